/*
 * Shows a received APK as a list row. The item keeps the name, byte length and icon it was given,
 * and the view holder copies them into its views on bind. DocumentItem reuses this holder with its
 * own layout and type.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.util.List;

/**
 * Row for a received APK: its icon, file name and size.
 */
public class ApkItem extends AbstractItem<ApkItem, ApkItem.ApkViewHolder> {

    public String name;
    public long length;
    public Drawable icon;

    /**
     * The icon is kept as given; a null icon leaves the icon view empty after bind.
     */
    public ApkItem(String name, long length, Drawable icon) {
        this.name = name;
        this.length = length;
        this.icon = icon;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_apk_file;
    }

    @Override
    public int getType() {
        // DocumentItem overrides this and the layout, so both kinds of row can share one adapter
        // without mixing holders.
        return R.id.apk_file_id;
    }

    @Override
    public ApkViewHolder getViewHolder(View view) {
        return new ApkViewHolder(view);
    }

    public static class ApkViewHolder extends FastAdapter.ViewHolder<ApkItem> {

        ImageView iconView;
        TextView nameView;
        TextView sizeView;

        public ApkViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_view);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
        }

        @Override
        public void bindView(ApkItem item, List<Object> payloads) {
            iconView.setImageDrawable(item.icon);
            nameView.setText(item.name);
            // The raw byte count goes through formatFileSize before display.
            sizeView.setText(FileUtils.formatFileSize(item.length));
        }

        @Override
        public void unbindView(ApkItem item) {
        }
    }
}
