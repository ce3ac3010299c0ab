/*
 * Shows the receive tasks from AppConfig as RecyclerView rows. Each row has a thumbnail or type
 * icon, a display name, a size readout and a status-dependent action. loadEntries, run by the
 * constructor, and refresh both copy the task map into a list sorted with
 * FileUtils.SIZE_COMPARATOR; refresh also notifies the view, so it is the call to use after the
 * map changes. For a finished transfer the row looks at the file's received path. An APK gets
 * Install or Run depending on ApkUtils.isInstalled, an image, music or video file gets Open
 * through StoragePaths.launchFile, and any other file gets no visible button.
 */
package com.telrevan.filetransfer.sharefiles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.ApkUtils;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TransferListAdapter extends RecyclerView.Adapter<TransferListAdapter.TransferItemHolder> {


    /**
     * Sorted snapshot of the receive task entries, indexed by RecyclerView position.
     */
    private List<Map.Entry<String, FileItem>> entries;
    private Context context;

    /**
     * The map AppConfig returned at the last load or refresh.
     */
    private Map<String, FileItem> taskMap;

    /**
     * Holds the views of one row inflated from item_send_transfer, the same layout the ongoing
     * send list uses.
     */
    public class TransferItemHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView name;
        protected ProgressBar progressBar;
        protected TextView progress;
        protected Button actionButton;
        protected ImageView tickIcon;

        public TransferItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_shortcut);
            name = itemView.findViewById(R.id.tv_name);
            progress = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.pb_file);
            actionButton = itemView.findViewById(R.id.btn_operation);
            tickIcon = itemView.findViewById(R.id.iv_tick);
        }
    }


    public TransferListAdapter(Context context) {
        this.context = context;
        // Builds the list straight away, so getItemCount has a list to measure before the first
        // bind.
        loadEntries();
    }

    public void loadEntries() {
        taskMap = AppConfig.getInstance().getReceiveTasks();

        entries = new ArrayList(taskMap.entrySet());
        Collections.sort(entries, FileUtils.SIZE_COMPARATOR);
    }


    @Override
    public void onBindViewHolder(TransferItemHolder holder, int position) {

        FileItem file = this.entries.get(position).getValue();


        // Holders are recycled, so the bar, button and tick are reset here before the status
        // branches below hide or show them for this row.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.tickIcon.setVisibility(View.GONE);

        // Received files use the FileItem's thumbnail bitmap when one is present and otherwise
        // fall back to a per-type icon; nothing is loaded from disk here.
        if (StoragePaths.isApk(file.getPath())) {

            if(file.getThumbnail() != null){
                holder.icon.setImageBitmap(file.getThumbnail());
            } else {
                holder.icon.setImageDrawable(IconFactory.greyIcon24(CommunityMaterial.Icon.cmd_android));
            }
        } else if (StoragePaths.isVideo(file.getPath())) {


            if(file.getThumbnail() != null){
                holder.icon.setImageBitmap(file.getThumbnail());
            } else {
                holder.icon.setImageResource(R.drawable.music_icon);
            }
        } else if (StoragePaths.isImage(file.getPath())) {
            if(file.getThumbnail() != null){
                holder.icon.setImageBitmap(file.getThumbnail());
            } else {
                holder.icon.setImageDrawable(IconFactory.greyIcon24(CommunityMaterial.Icon.cmd_file_image));
            }
        } else if (StoragePaths.isMusic(file.getPath())) {
            // Music always gets the fixed drawable, even when a thumbnail exists.
            holder.icon.setImageResource(R.drawable.music_icon);
        } else {
            holder.icon.setImageDrawable(IconFactory.greyIcon24(CommunityMaterial.Icon.cmd_file));
        }


        holder.name.setText(StoragePaths.getDisplayName(file.getPath()));


        // status 1: transfer complete, -1: no progress to show
        if (file.getStatus() == 1) {
            long totalSize = file.getTotalSize();
            holder.progressBar.setVisibility(View.GONE);
            // A finished file shows total over total, for example "2 KB/2 KB".
            holder.progress.setText(FileUtils.formatFileSize(totalSize) + "/" + FileUtils.formatFileSize(totalSize));
            holder.actionButton.setVisibility(View.VISIBLE);
            // The tick starts hidden in this branch and is shown only for APKs, below.
            holder.tickIcon.setVisibility(View.INVISIBLE);

            // The type is judged on the path where the file was saved on this device.
            if (StoragePaths.isApk(StoragePaths.getReceivedPath(file.getPath()))) {
                // Checked on every bind, so once the package is installed a redraw turns Install
                // into Run.
                if (!ApkUtils.isInstalled(context, StoragePaths.getReceivedPath(file.getPath()))) {
                    holder.actionButton.setText(context.getResources().getString(R.string.str_install));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The received path is worked out again at click time from the
                            // captured file.
                            ApkUtils.install(context, StoragePaths.getReceivedPath(file.getPath()));
                        }
                    });
                } else {
                    holder.actionButton.setText(context.getResources().getString(R.string.str_run));
                    // A recycled holder must not keep another row's action
                    holder.actionButton.setOnClickListener(null);
                }
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else if (StoragePaths.isImage(file.getPath()) || StoragePaths.isMusic(file.getPath()) || StoragePaths.isVideo(file.getPath())) {
                holder.actionButton.setText(context.getResources().getString(R.string.str_open));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the saved copy, not the sender's path.
                        StoragePaths.launchFile(context, StoragePaths.getReceivedPath(file.getPath()));
                    }
                });
            } else {
                // INVISIBLE keeps the button's space, so rows without an action keep the same
                // layout as rows with one.
                holder.actionButton.setVisibility(View.INVISIBLE);
            }
        } else if (file.getStatus() == -1) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            long transferredSize = file.getTransferredSize();
            long totalSize = file.getTotalSize();
            holder.progress.setText(FileUtils.formatFileSize(transferredSize) + "/" + FileUtils.formatFileSize(totalSize));
            // The multiply comes first so the integer percentage is not lost. For example, 512 of
            // 2048 bytes gives 51200 / 2048 = 25, while dividing first would give 0. Long
            // arithmetic keeps transferredSize * 100 from overflowing for files above about 21 MB.
            // An empty file has no percentage to show yet.
            int progressPercent = totalSize == 0 ? 0 : (int) ((transferredSize * 100) / totalSize);
            // A fixed maximum of 100 lets the bar take the percentage directly, whatever the file
            // size.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(progressPercent);
            holder.actionButton.setText(context.getString(R.string.str_cancel));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public TransferItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_transfer, parent, false);
        // Each call creates a fresh holder; RecyclerView reuses holders across positions, which is
        // why binding resets visibility first.
        return new TransferItemHolder(view);
    }

    /**
     * Does the same rebuild as loadEntries, then calls notifyDataSetChanged, which redraws every
     * row because no finer change is reported.
     */
    public void refresh(){
        taskMap = AppConfig.getInstance().getReceiveTasks();
        entries = new ArrayList(taskMap.entrySet());
        Collections.sort(entries, FileUtils.SIZE_COMPARATOR);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }
}
