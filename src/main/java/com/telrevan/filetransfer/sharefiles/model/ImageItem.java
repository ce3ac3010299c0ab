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
 * Grid cell showing a received photo from its path.
 */
public class ImageItem extends AbstractItem<ImageItem, ImageItem.ImageViewHolder> {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_image_file;
    }

    @Override
    public int getType() {
        return R.id.image_file_id;
    }

    @Override
    public ImageViewHolder getViewHolder(View view) {
        return new ImageViewHolder(view);
    }

    public static class ImageViewHolder extends FastAdapter.ViewHolder<ImageItem> {

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_thumb);
        }

        @Override
        public void bindView(ImageItem item, List<Object> payloads) {
            Glide.with(imageView.getContext()).load(new File(item.path)).centerCrop().into(imageView);
        }

        @Override
        public void unbindView(ImageItem item) {
        }
    }
}
