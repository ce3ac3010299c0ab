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
 * Row for a received file: size arrives already formatted as text, and icon is a drawable resource
 * id.
 */
public class ReceiverFileItem extends AbstractItem<ReceiverFileItem, ReceiverFileItem.ReceiverFileViewHolder> {

    public int icon;
    public String name;
    public String size;
    public long modified;

    /**
     * Argument order is name, size, modified, icon; size is a String while modified is a long.
     */
    public ReceiverFileItem(String name, String size, long modified, int icon) {
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.icon = icon;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.receiver_file_item;
    }

    @Override
    public int getType() {
        return R.id.receiver_file_id;
    }

    @Override
    public ReceiverFileViewHolder getViewHolder(View view) {
        return new ReceiverFileViewHolder(view);
    }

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
            sizeView.setText(item.size);
            nameView.setText(item.name);
            countView.setText(FileUtils.formatFileSize(item.modified));
        }

        @Override
        public void unbindView(ReceiverFileItem t) {

        }
    }
}
