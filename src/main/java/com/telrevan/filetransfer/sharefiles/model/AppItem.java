/*
 * Grid cell for an installed app in a FastAdapter list. bindView reads the icon and title from
 * shareItem and asks the AppConfig singleton whether that FileItem is queued to send. The item has
 * no constructor that sets shareItem, so shareItem must be assigned before the cell is bound.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;

import java.util.List;

/**
 * Grid cell for an installed app; the wrapped FileItem holds its APK path, label, size and icon.
 */
public class AppItem extends AbstractItem<AppItem, AppItem.AppViewHolder> {

    public FileItem shareItem;

    @Override
    public int getLayoutRes() {
        return R.layout.item_app_view;
    }

    @Override
    public int getType() {
        return R.id.apk_item_id;
    }

    @Override
    public AppViewHolder getViewHolder(View view) {
        return new AppViewHolder(view);
    }

    public static class AppViewHolder extends FastAdapter.ViewHolder<AppItem> {

        ImageView thumbView;
        TextView nameView;
        ImageView selectorView;

        public AppViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.id_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            selectorView = itemView.findViewById(R.id.selector);
        }

        @Override
        public void bindView(AppItem item, List<Object> payloads) {
            // getAppIcon returns the transient icon, which is null on a FileItem that has been
            // deserialized, so such a cell has no image.
            thumbView.setImageDrawable(item.shareItem.getAppIcon());
            nameView.setText(item.shareItem.getTitle());
            // This is re-evaluated on every bind, so a change to the send tasks shows only once
            // the adapter rebinds the cell.
            selectorView.setVisibility(AppConfig.getInstance().containsSendTask(item.shareItem) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void unbindView(AppItem item) {
        }
    }
}
