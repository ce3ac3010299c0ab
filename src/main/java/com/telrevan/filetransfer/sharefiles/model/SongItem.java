/*
 * FastAdapter row that shows a FileItem as a song, with its title, subtitle and album art.
 * shareItem must be set before binding, because bindView reads it without a null check. The
 * no-argument constructor leaves it null.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class SongItem extends AbstractItem<SongItem, SongItem.SongViewHolder> {

    /**
     * The wrapped FileItem supplies the title, subtitle and albumId. Nothing here copies it.
     */
    public FileItem shareItem;

    public SongItem() {
    }

    public SongItem(FileItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_song;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so song rows recycle only song holders.
        return R.id.id_song_view;
    }

    @Override
    public SongViewHolder getViewHolder(View view) {
        return new SongViewHolder(view);
    }

    public static class SongViewHolder extends FastAdapter.ViewHolder<SongItem> {

        protected View itemView;
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            albumArtView = itemView.findViewById(R.id.albumArt);
        }

        @Override
        public void bindView(SongItem item, List<Object> list) {
            // subtitle goes into the artist slot; album art uses the same albumId lookup as
            // MusicRowItem.
            titleView.setText(item.shareItem.title);
            artistView.setText(item.shareItem.subtitle);
           // The music icon shows while the art loads and also replaces it when the load fails,
           // for example when the album has no art. centerCrop fills the art view without
           // distortion.
           Glide.with(itemView.getContext())
                    .load(FileUtils.getAlbumArtUri(item.shareItem.albumId))
                    .placeholder(R.drawable.music_icon)
                    .error(R.drawable.music_icon)
                    .centerCrop()
                    .into(albumArtView);
        }

        /**
         * Nothing is released; the next bind overwrites the text and starts a new Glide load into
         * the same view.
         */
        @Override
        public void unbindView(SongItem t) {

        }
    }
}
