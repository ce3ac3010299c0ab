/*
 * A gallery folder card for a FastAdapter grid. One FileItem represents the folder, and its bucket
 * name and parent directory supply the title and path. Callers fill the items list through
 * getItems; the card shows only its size.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A media folder (bucket) with its images or videos; mode is 1001 for images and 1002 for videos.
 * The first file found stands for the folder: its bucket name is the title and its thumbnail the
 * cover.
 */
public class Folder extends AbstractItem<Folder, Folder.FolderViewHolder> {

    public FileItem file;
    public int mode;
    /**
     * The list is final and never replaced, and getItems hands out this same list rather than a
     * copy, which is how callers add to it.
     */
    private final ArrayList<GalleryItem> items = new ArrayList<>();

    public Folder(FileItem file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }

    public String getTitle() {
        return file.getBucketName();
    }

    public String getPath() {
        // Taken from the representative file's path, so it is that file's directory; for example,
        // /sdcard/DCIM/Camera for /sdcard/DCIM/Camera/a.jpg.
        return file.getParentPath();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_folder;
    }

    @Override
    public int getType() {
        return R.id.id_folder_view;
    }

    @Override
    public FolderViewHolder getViewHolder(View view) {
        return new FolderViewHolder(view);
    }

    public static class FolderViewHolder extends FastAdapter.ViewHolder<Folder> {

        ImageView thumbView;
        TextView nameView;
        TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.id_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
        }

        @Override
        public void bindView(Folder folder, List<Object> payloads) {
            // The cover is the representative file loaded by its path, with the music icon as
            // placeholder and on failure.
            GalleryItem.loadThumbnail(thumbView, folder.file.getPath());
            nameView.setText(folder.getTitle());
            // The size is read at bind time. Items added later appear only on the next bind, and
            // an empty folder shows 0.
            countView.setText(String.valueOf(folder.getItems().size()));
        }

        @Override
        public void unbindView(Folder folder) {
        }
    }
}
