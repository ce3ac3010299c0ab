/*
 * Grid cell that binds a FileItem by its path. The thumbnail comes through
 * GalleryItem.loadThumbnail and the selector from AppConfig's send tasks. The three-argument
 * constructor builds that FileItem from a received file's name, path and length.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import java.util.List;

/**
 * Grid cell for a photo or a music file: its thumbnail (the music icon where the file has none),
 * its name and the selector while it is among the send tasks.
 */
public class MusicItem extends AbstractItem<MusicItem, MusicItem.MusicViewHolder> {

    public FileItem shareItem;

    /**
     * Leaves shareItem null, so the caller must assign it before the adapter binds the item,
     * because bindView reads its path.
     */
    public MusicItem() {
    }

    public MusicItem(String name, String path, long length) {
        shareItem = new FileItem();
        shareItem.setName(name);
        shareItem.setPath(path);
        shareItem.setSize(length);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_music_cell;
    }

    @Override
    public int getType() {
        return R.id.id_music_cell;
    }

    @Override
    public MusicViewHolder getViewHolder(View view) {
        return new MusicViewHolder(view);
    }

    public static class MusicViewHolder extends FastAdapter.ViewHolder<MusicItem> {

        ImageView thumbView;
        TextView nameView;
        ImageView selectorView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.id_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            selectorView = itemView.findViewById(R.id.selector);
        }

        @Override
        public void bindView(MusicItem item, List<Object> payloads) {
            GalleryItem.loadThumbnail(thumbView, item.shareItem.getPath());
            // The label is derived from the path on every bind; the name stored by the constructor
            // is not what the cell shows.
            nameView.setText(StoragePaths.getDisplayName(item.shareItem.getPath()));
            // Evaluated on each bind, so a change in the send tasks shows once the cell is
            // rebound.
            selectorView.setVisibility(AppConfig.getInstance().containsSendTask(item.shareItem) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void unbindView(MusicItem item) {
        }
    }
}
