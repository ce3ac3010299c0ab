package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;

import java.io.File;
import java.util.List;

/**
 * Grid cell for an image or a video of a folder, showing its thumbnail.
 */
public class FileItem3 extends AbstractItem<FileItem3, FileItem3.ThumbViewHolder> {

    public FileItem file;

    public FileItem3(FileItem file) {
        this.file = file;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_gallery_image;
    }

    @Override
    public int getType() {
        return R.id.id_gallery_image;
    }

    @Override
    public ThumbViewHolder getViewHolder(View view) {
        return new ThumbViewHolder(view);
    }

    public static class ThumbViewHolder extends FastAdapter.ViewHolder<FileItem3> {

        ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.id_thumb);
        }

        @Override
        public void bindView(FileItem3 item, List<Object> payloads) {
            Glide.with(itemView.getContext())
                    .load(new File(item.file.getPath()))
                    .placeholder(R.drawable.music_icon)
                    .error(R.drawable.music_icon)
                    .centerCrop()
                    .into(thumbView);
        }

        @Override
        public void unbindView(FileItem3 item) {
        }
    }
}
