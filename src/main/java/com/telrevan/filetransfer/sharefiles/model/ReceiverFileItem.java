/*
 * FastAdapter row that binds four fields to four views: an icon by resource id, the name, the
 * ready-made subtitle text, and totalSize turned into readable text by FileUtils.formatFileSize.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * Row for a received folder: the subtitle arrives already formatted as text, totalSize is the
 * folder's bytes, and icon is a drawable resource id.
 */
public class ReceiverFileItem extends AbstractItem<ReceiverFileItem, ReceiverFileItem.ReceiverFileViewHolder> {

    public int icon;
    public String name;
    public String subtitle;
    public long totalSize;

    /**
     * Argument order is name, subtitle, totalSize, icon; subtitle is a String while totalSize is a long.
     */
    public ReceiverFileItem(String name, String subtitle, long totalSize, int icon) {
        this.name = name;
        this.subtitle = subtitle;
        this.totalSize = totalSize;
        this.icon = icon;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.receiver_file_item;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so only ReceiverFileItem rows reuse these
        // holders.
        return R.id.receiver_file_id;
    }

    @Override
    public ReceiverFileViewHolder getViewHolder(View view) {
        return new ReceiverFileViewHolder(view);
    }

    /**
     * Views are looked up once per holder and then reused for every item bound to it.
     */
    protected static class ReceiverFileViewHolder extends FastAdapter.ViewHolder<ReceiverFileItem> {

        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView countView;

        public ReceiverFileViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon_view);
            nameView = itemView.findViewById(R.id.folder_name);
            sizeView = itemView.findViewById(R.id.folder_size);
            countView = itemView.findViewById(R.id.folder_count);
        }

        @Override
        public void bindView(ReceiverFileItem item, List<Object> list) {

            iconView.setImageResource(item.icon);
            // The subtitle string goes into the view with id folder_size as it is, with no further
            // formatting.
            sizeView.setText(item.subtitle);
            nameView.setText(item.name);
            // The byte count of totalSize is formatted and shown in the view with id folder_count,
            // next to the subtitle.
            countView.setText(FileUtils.formatFileSize(item.totalSize));
        }

        /**
         * Nothing is released, because bindView overwrites all four views on the next bind.
         */
        @Override
        public void unbindView(ReceiverFileItem t) {

        }
    }
}
