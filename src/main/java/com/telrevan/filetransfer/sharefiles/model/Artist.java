/*
 * Builds an artist card from a FileItem. The constructor packs the artist id, name and both counts
 * into an ArtistInfo. The view holder shows a fixed artist icon, the name and the two counts
 * joined on one line.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.ArtistInfo;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.util.List;

/**
 * Artist card: the artist's name with its album and song counts.
 */
public class Artist extends AbstractItem<Artist, Artist.ArtistViewHolder> {

    public ArtistInfo info;

    public Artist(FileItem item) {
        info = new ArtistInfo(item.getArtistId(), item.getArtistName(), item.getCount(), item.getTrackCount());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_artist;
    }

    @Override
    public int getType() {
        return R.id.id_artist_view;
    }

    @Override
    public ArtistViewHolder getViewHolder(View view) {
        return new ArtistViewHolder(view);
    }

    public static class ArtistViewHolder extends FastAdapter.ViewHolder<Artist> {

        ImageView artView;
        TextView nameView;
        TextView countView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.artist_art);
            nameView = itemView.findViewById(R.id.artist_name);
            countView = itemView.findViewById(R.id.artist_count);
        }

        @Override
        public void bindView(Artist artist, List<Object> payloads) {
            // No picture is loaded per artist; every card gets the same drawable.
            artView.setImageResource(R.drawable.artist_cover_icon);
            nameView.setText(artist.info.name);
            // Each count goes through its plural resource, Nalbums or Nsongs, so the wording
            // follows the number. formatTwoStrings then joins the two phrases into the single
            // count line.
            countView.setText(FileUtils.formatTwoStrings(itemView.getContext(),
                    FileUtils.getQuantityString(itemView.getContext(), R.plurals.Nalbums, artist.info.albumCount),
                    FileUtils.getQuantityString(itemView.getContext(), R.plurals.Nsongs, artist.info.songCount)));
        }

        /**
         * Nothing to release: the views hold only a resource image and text, and the next bind
         * overwrites them.
         */
        @Override
        public void unbindView(Artist artist) {
        }
    }
}
