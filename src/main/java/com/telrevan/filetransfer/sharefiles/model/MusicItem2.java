package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import d.b.a.b_2.d_2;
import d.b.a.q.a_2;

import java.util.List;

/**
 * List entry for a music file; the wrapped FileItem's title, subtitle and albumId drive the row.
 */
public class MusicItem2 extends a_2<MusicItem2, MusicItem2.MusicViewHolder> {

    public FileItem shareItem;

    public MusicItem2(FileItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    public int a() {
        return R.layout.item_music_view;
    }

    @Override
    public int j() {
        return R.id.id_music_view;
    }

    @Override
    public MusicViewHolder q(View view) {
        return new MusicViewHolder(view);
    }

    public static class MusicViewHolder extends d_2<MusicItem2> {

        protected View itemView;
        ImageView thumbView;
        TextView nameView;
        TextView sizeView;
        ImageView selectorView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectorView = (ImageView) itemView.findViewById(R.id.selector);
            thumbView = (ImageView)itemView.findViewById(R.id.id_thumb);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            sizeView = (TextView)itemView.findViewById(R.id.tv_size);
        }

        @Override
        public void N(MusicItem2 item, List<Object> list) {
           // The thumbnail comes from the album art URI built from albumId, not from the audio
           // file itself.
           com.bumptech.glide.b_2.t(itemView.getContext())
                    .s(FileUtils.getAlbumArtUri(item.shareItem.albumId))
                    .S(R.drawable.music_icon)
                    .i(R.drawable.music_icon)
                    .c()
                    .t0(thumbView);
            nameView.setText(item.shareItem.title);
            sizeView.setText(item.shareItem.subtitle);
            // The selector shows only while this FileItem is among AppConfig's send tasks; both
            // branches set visibility, so the result never depends on the view's earlier state.
            if (AppConfig.getInstance( ).containsSendTask(item.shareItem)) {
                selectorView.setVisibility(View.VISIBLE);
            } else {
                selectorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void Q(MusicItem2 t) {

        }

    }
}
