/*
 * Builds an album card from a FileItem and binds it in a FastAdapter list. The values are copied
 * into AlbumInfo once, at construction, so later setter calls on the FileItem do not reach the
 * card. The view holder reads only that copy.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.AlbumInfo;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.util.List;

/**
 * Album card. info holds the album id, the album title and the artist.
 */
public class Album extends AbstractItem<Album, Album.AlbumViewHolder> {

    public AlbumInfo info;

    public Album(FileItem item) {
        info = new AlbumInfo(item.getAlbumId(), item.getTitle(), item.getArtist());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_album;
    }

    @Override
    public int getType() {
        // The view id resource serves as the FastAdapter item type, so it has to differ from the
        // other item types that share one adapter.
        return R.id.id_album_view;
    }

    @Override
    public AlbumViewHolder getViewHolder(View view) {
        return new AlbumViewHolder(view);
    }

    public static class AlbumViewHolder extends FastAdapter.ViewHolder<Album> {

        ImageView artView;
        TextView titleView;
        TextView artistView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.album_art);
            titleView = itemView.findViewById(R.id.album_title);
            artistView = itemView.findViewById(R.id.album_artist);
        }

        @Override
        public void bindView(Album album, List<Object> payloads) {
            // Glide loads asynchronously into artView. The placeholder shows until the load
            // finishes, and the same icon stays when the album id has no art.
            Glide.with(itemView.getContext())
                    .load(FileUtils.getAlbumArtUri(album.info.albumId))
                    .placeholder(R.drawable.album_cover_icon)
                    .error(R.drawable.album_cover_icon)
                    .centerCrop()
                    .into(artView);
            titleView.setText(album.info.title);
            artistView.setText(album.info.artist);
        }

        /**
         * Nothing is released here; the next bindView starts a new Glide load into the same view,
         * which replaces the old one.
         */
        @Override
        public void unbindView(Album album) {
        }
    }
}
