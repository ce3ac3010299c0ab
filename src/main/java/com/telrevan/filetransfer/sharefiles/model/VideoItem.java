/*
 * FastAdapter row for a video file. bindView has Glide decode a thumbnail from the file path, and
 * shows the name, formatted size, last-modified date and extension. It shows a selector overlay
 * only while AppConfig lists the file among its send tasks.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The no-argument constructor leaves shareItem for its caller to assign; binding dereferences it
 * without a null check.
 */
public class VideoItem extends AbstractItem<VideoItem, VideoItem.VideoViewHolder> {

    public FileItem shareItem;

    public VideoItem() {
    }

    /**
     * Builds the FileItem from its parts; length is the byte count that bindView passes to
     * formatFileSize.
     */
    public VideoItem(String path, String name, long length) {
        shareItem = new FileItem();
        shareItem.setPath(path);
        shareItem.setName(name);
        shareItem.setSize(length);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_view;
    }

    @Override
    public int getType() {
        return R.id.id_video_view;
    }

    @Override
    public VideoViewHolder getViewHolder(View view) {
        return new VideoViewHolder(view);
    }

    public static class VideoViewHolder extends FastAdapter.ViewHolder<VideoItem> {

        protected View itemView;
        private ImageView thumbView;
        private ImageView selectorView;
        private TextView nameView;
        private TextView sizeView;
        private TextView dateView;
        private TextView typeView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbView = itemView.findViewById(R.id.id_thumb);
            selectorView = itemView.findViewById(R.id.selector);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            typeView = itemView.findViewById(R.id.tv_file_type);
            dateView = itemView.findViewById(R.id.tv_file_date);
        }

        @Override
        public void bindView(VideoItem item, List<Object> list) {
           // asBitmap makes Glide decode a still image from the local file URI and crop it to fill
           // the thumbnail view.
           RequestBuilder<Bitmap> requestBuilder = Glide.with(itemView.getContext())
                    .asBitmap();
            requestBuilder.load(Uri.fromFile(new File(item.shareItem.getPath())));
            requestBuilder.centerCrop()
                    .into(thumbView);

            // A null name is shown as an empty string rather than the text "null".
            nameView.setText(item.shareItem.getName() == null ? "" : item.shareItem.getName ());
            sizeView.setText(FileUtils.formatFileSize(item.shareItem.getSize()));
            File file = new File(item.shareItem.getPath());
            // File.lastModified returns 0 for a missing or unreadable file, so such a row shows
            // the epoch date. Date.toString gives the form "EEE MMM dd HH:mm:ss zzz yyyy", and
            // formatDate receives it in that form.
            Date date = new Date(file.lastModified());
            dateView.setText(FileUtils.formatDate(date.toString()));
            typeView.setText(FileUtils.getFileExtension(item.shareItem.getName()));

            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a row scrolled in would keep the selector of an earlier selected file.
            if (AppConfig.getInstance( ).containsSendTask(item.shareItem)) {
                selectorView.setVisibility(View.VISIBLE);
            } else {
                selectorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void unbindView(VideoItem t) {

        }
    }
}
