/*
 * Image or video cell in a FastAdapter grid, and the unit that folders and the contents fragment
 * pass around. The static loadThumbnail helper is shared with the Folder and MusicItem cells, and
 * this holder binds by handing the file's path to it.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Grid cell for an image or a video of a folder, showing its thumbnail. Serializable for the
 * fragments' arguments: only its file goes with it.
 */
public class GalleryItem extends AbstractItem<GalleryItem, GalleryItem.ThumbViewHolder> implements Serializable {

    /**
     * FileItem is Serializable with a transient icon and thumbnail, so a serialized item keeps the
     * path and metadata but loses those two.
     */
    public FileItem file;

    public GalleryItem(FileItem file) {
        this.file = file;
    }

    /** The file's picture, cropped to the view; the music icon while it loads or where there is none. */
    public static void loadThumbnail(ImageView view, String path) {
        // Glide.with(view.getContext()) ties the request to that context's lifecycle. A null path
        // makes new File throw NullPointerException before Glide is reached.
        Glide.with(view.getContext())
                .load(new File(path))
                .placeholder(R.drawable.music_icon)
                .error(R.drawable.music_icon)
                .centerCrop()
                .into(view);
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

    public static class ThumbViewHolder extends FastAdapter.ViewHolder<GalleryItem> {

        ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.id_thumb);
        }

        @Override
        public void bindView(GalleryItem item, List<Object> payloads) {
            loadThumbnail(thumbView, item.file.getPath());
        }

        /**
         * Nothing is cleared here; the next loadThumbnail into the same view replaces the earlier
         * request.
         */
        @Override
        public void unbindView(GalleryItem item) {
        }
    }
}
