/*
 * Shows the send tasks held by AppConfig as a RecyclerView list with one row per FileItem. Each
 * row has an icon, a display name, a size readout and, depending on status, a progress bar, an
 * action button or a tick. The constructor calls reloadEntries, which copies the task map's
 * entries into a list sorted with FileUtils.SIZE_COMPARATOR. onBindViewHolder and getItemCount
 * both read that list by position. The list is a snapshot, so a change to the task map only
 * appears after reloadEntries runs again and the adapter is notified, which reloadEntries does not
 * do itself.
 */
package com.telrevan.filetransfer.sharefiles.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OngoingTransferAdapter extends RecyclerView.Adapter<OngoingTransferAdapter.OngoingItemHolder> {


    /**
     * Sorted snapshot of the task map's entries; RecyclerView positions index into this list, not
     * into the map.
     */
    List<Map.Entry<String, FileItem>> entries;
    private Context context;

    /**
     * The map AppConfig returned when the entries were last reloaded.
     */
    private Map<String, FileItem> taskMap;

    /**
     * Caches the row's child views, looked up once by id when the holder is created, so binding
     * does not search the view tree each time.
     */
    public class OngoingItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public ProgressBar progressBar;
        public TextView progress;
        public Button actionButton;
        public ImageView tickIcon;

        public OngoingItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_shortcut);
            name = itemView.findViewById(R.id.tv_name);
            progress = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.pb_file);
            actionButton = itemView.findViewById(R.id.btn_operation);
            tickIcon = itemView.findViewById(R.id.iv_tick);
        }
    }

   /**
    * Builds the entry list straight away, so getItemCount has a list to measure before the first
    * bind.
    */
   public OngoingTransferAdapter(Context context) {
        this.context = context;
        reloadEntries();
    }


    @Override
    public void onBindViewHolder(OngoingItemHolder holder, int position) {

        // The position stays in range only while entries is not replaced without notifying the
        // adapter.
        FileItem file = this.entries.get(position).getValue();


        // A recycled holder may still carry a hidden bar or button or a visible tick from an
        // earlier row, so all three are reset first.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.tickIcon.setVisibility(View.GONE);

        // The first matching type picks the icon: an APK uses the FileItem's app icon, and video
        // and image load through Glide cropped to the centre. Music uses a fixed drawable, and
        // anything else gets a grey generic file icon.
        if (StoragePaths.isApk(file.getPath())) {
            holder.icon.setImageDrawable(file.getAppIcon());
        } else if (StoragePaths.isVideo(file.getPath())) {
            // asBitmap makes Glide deliver a single still bitmap for the video file rather than an
            // animated resource.
            RequestBuilder videoRequest = Glide.with(this.context).asBitmap().centerCrop();
            videoRequest.load(Uri.fromFile(new File(file.getPath())));
            videoRequest.into(holder.icon);
        } else if (StoragePaths.isImage(file.getPath())) {
            Glide.with(this.context).load(file.getPath()).centerCrop().placeholder(R.drawable.music_icon).into(holder.icon);
        } else if (StoragePaths.isMusic(file.getPath())) {
            holder.icon.setImageResource(R.drawable.music_icon);
        } else {
            holder.icon.setImageDrawable(IconFactory.greyIcon24(CommunityMaterial.Icon.cmd_file));
        }


        holder.name.setText(StoragePaths.getDisplayName(file.getPath()));


        // status 1: transfer complete, -1: no progress to show
        if (file.getStatus() == 1) {
            long totalSize = file.getTotalSize();
            holder.progressBar.setVisibility(View.GONE);
            // A finished file shows its total size on both sides, for example "12 KB/12 KB".
            holder.progress.setText(FileUtils.formatFileSize(totalSize) + "/" + FileUtils.formatFileSize(totalSize));
            // INVISIBLE rather than GONE keeps the button's space, so finished rows line up with
            // rows still in progress.
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else if (file.getStatus() == -1) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            long transferredSize = file.getTransferredSize();
            long totalSize = file.getTotalSize();
            holder.progress.setText(FileUtils.formatFileSize(transferredSize) + "/" + FileUtils.formatFileSize(totalSize));
            // Long arithmetic with the multiply first. For example, 3000 of 12000 bytes gives
            // 300000 / 12000 = 25 percent. An empty file has no percentage to show yet.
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
    public OngoingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_transfer, parent, false);

        return new OngoingItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    /**
     * Reads the send tasks again and rebuilds the sorted list; callers must notify the adapter
     * afterwards for the view to show the change.
     */
    public void reloadEntries() {
        taskMap = AppConfig.getInstance().getSendTasks();

        entries = new ArrayList(taskMap.entrySet());
        Collections.sort(entries, FileUtils.SIZE_COMPARATOR);
    }
}
