/*
 * Song row for a FastAdapter list, wrapping the FileItem passed to the constructor. The holder
 * loads album art through Glide, fills two text views from public fields and toggles the selector
 * from AppConfig's send tasks. It shares item_music_view with DocumentFileItem but reports its own
 * type id, so holders of the two are never mixed.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * List entry for a music file; the wrapped FileItem's title, subtitle and albumId drive the row.
 */
public class MusicRowItem extends AbstractItem<MusicRowItem, MusicRowItem.MusicViewHolder> {

    public FileItem shareItem;

    public MusicRowItem(FileItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_music_view;
    }

    @Override
    public int getType() {
        return R.id.id_music_view;
    }

    @Override
    public MusicViewHolder getViewHolder(View view) {
        return new MusicViewHolder(view);
    }

    public static class MusicViewHolder extends FastAdapter.ViewHolder<MusicRowItem> {

        /**
         * This field hides RecyclerView.ViewHolder's own itemView. The constructor sets it to the
         * same view, so both names refer to one object.
         */
        protected View itemView;
        ImageView thumbView;
        TextView nameView;
        TextView sizeView;
        ImageView selectorView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectorView = itemView.findViewById(R.id.selector);
            thumbView = itemView.findViewById(R.id.id_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
        }

        @Override
        public void bindView(MusicRowItem item, List<Object> list) {
           // The thumbnail comes from the album art URI built from albumId, not from the audio
           // file itself.
           Glide.with(itemView.getContext())
                    .load(FileUtils.getAlbumArtUri(item.shareItem.albumId))
                    .placeholder(R.drawable.music_icon)
                    .error(R.drawable.music_icon)
                    .centerCrop()
                    .into(thumbView);
            // title and subtitle are read directly from the public fields; a null value leaves the
            // TextView empty.
            nameView.setText(item.shareItem.title);
            // subtitle goes into tv_size, the slot where DocumentFileItem shows the formatted file
            // size.
            sizeView.setText(item.shareItem.subtitle);
            // The selector shows only while this FileItem is among AppConfig's send tasks; both
            // branches set visibility, so the result never depends on the view's earlier state.
            if (AppConfig.getInstance( ).containsSendTask(item.shareItem)) {
                selectorView.setVisibility(View.VISIBLE);
            } else {
                selectorView.setVisibility(View.GONE);
            }
        }

        /**
         * Nothing to undo here, because the next bind overwrites the image, both texts and the
         * selector.
         */
        @Override
        public void unbindView(MusicRowItem t) {

        }

    }
}
