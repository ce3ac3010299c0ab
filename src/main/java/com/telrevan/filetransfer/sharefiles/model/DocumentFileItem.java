/*
 * List row for a shared document in a FastAdapter list. It inflates item_music_view, the same
 * layout MusicRowItem uses, but it reports its own type id, so RecyclerView keeps separate holder
 * pools for the two.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.util.List;

/**
 * List row for a document: its type's icon, name and size, and the selector while it is among the
 * send tasks.
 */
public class DocumentFileItem extends AbstractItem<DocumentFileItem, DocumentFileItem.FileViewHolder> {

    /**
     * There is no constructor, so this must be set before the row is bound; bindView reads it
     * directly.
     */
    public FileItem shareItem;

    @Override
    public int getLayoutRes() {
        return R.layout.item_music_view;
    }

    @Override
    public int getType() {
        return R.id.id_file_view;
    }

    @Override
    public FileViewHolder getViewHolder(View view) {
        return new FileViewHolder(view);
    }

    public static class FileViewHolder extends FastAdapter.ViewHolder<DocumentFileItem> {

        ImageView thumbView;
        TextView nameView;
        TextView sizeView;
        ImageView selectorView;

        public FileViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.id_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            selectorView = itemView.findViewById(R.id.selector);
        }

        @Override
        public void bindView(DocumentFileItem item, List<Object> payloads) {
            // The icon depends only on getMimeType, so all files of one MIME type share an icon.
            thumbView.setImageDrawable(FileUtils.getDocumentIcon(item.shareItem.getMimeType()));
            nameView.setText(item.shareItem.getName());
            sizeView.setText(FileUtils.formatFileSize(item.shareItem.getSize()));
            // This is checked only on bind, so a change to the send tasks shows after the row is
            // rebound.
            selectorView.setVisibility(AppConfig.getInstance().containsSendTask(item.shareItem) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void unbindView(DocumentFileItem item) {
        }
    }
}
