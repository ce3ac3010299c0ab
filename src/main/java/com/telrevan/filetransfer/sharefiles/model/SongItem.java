package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import d.b.a.b_2.d_2;
import d.b.a.q.a_2;

import java.util.List;

public class SongItem extends a_2<SongItem, SongItem.SongViewHolder> {

    public FileItem shareItem;

    /**
     * Leaves shareItem null; it must be assigned before the row is bound, because binding reads
     * its fields without a null check.
     */
    public SongItem() {
    }

    public SongItem(FileItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    public int a() {
        return R.layout.item_song;
    }

    @Override
    public int j() {
        return R.id.id_song_view;
    }

    @Override
    public SongViewHolder q(View view) {
        return new SongViewHolder(view);
    }

    public static class SongViewHolder extends d_2<SongItem> {

        protected View itemView;
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            albumArtView = (ImageView) itemView.findViewById(R.id.albumArt);
        }

        @Override
        public void N(SongItem item, List<Object> list) {
            // subtitle goes into the artist slot; album art uses the same albumId lookup as
            // MusicItem2.
            titleView.setText(item.shareItem.title);
            artistView.setText(item.shareItem.subtitle);
           com.bumptech.glide.b_2.t(itemView.getContext())
                    .s(FileUtils.getAlbumArtUri(item.shareItem.albumId))
                    .S(R.drawable.music_icon)
                    .i(R.drawable.music_icon)
                    .c()
                    .t0(albumArtView);
        }

        @Override
        public void Q(SongItem t) {

        }
    }
}
