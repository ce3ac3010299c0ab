/*
 * Lists the files picked for sending, taken from AppConfig's send tasks, as rows with an icon, the
 * full path, the total size and a delete button. loadEntries copies the task map into a list
 * sorted by FileUtils.SIZE_COMPARATOR, and binding and the item counts read that list by position.
 * Pressing delete removes the task from the map, reloads and redraws the whole list, then calls
 * the optional SelectionListener so the screen holding the adapter can react to the smaller
 * selection.
 */
package com.telrevan.filetransfer.sharefiles.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SelectedItemAdapter extends RecyclerView.Adapter<SelectedItemAdapter.SelectedItemHolder> {


    /**
     * Sorted snapshot of the send task entries, indexed by RecyclerView position.
     */
    List<Map.Entry<String, FileItem>> entries;
    /**
     * May stay null; the delete handler checks it before calling.
     */
    SelectionListener listener;

    private Context context;



    private Map<String, FileItem> taskMap;


    public class SelectedItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView progress;
        ImageView deleteButton;


        public SelectedItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_shortcut);
            name = itemView.findViewById(R.id.tv_name);
            progress = itemView.findViewById(R.id.tv_progress);
            deleteButton = itemView.findViewById(R.id.btn_operation);
            // The red close icon is set once when the holder is created, not on every bind.
            deleteButton.setImageDrawable(IconFactory.tintedIcon(CommunityMaterial.Icon.cmd_close_circle_outline, R.color.red));

        }
    }


    public SelectedItemAdapter(Context context) {
        this.context = context;
        loadEntries();
    }

    /**
     * Replaces the snapshot without notifying the view; the delete handler follows it with
     * notifyDataSetChanged.
     */
    public void loadEntries() {
        taskMap = AppConfig.getInstance().getSendTasks();

        entries = new ArrayList(taskMap.entrySet());
        Collections.sort(entries, FileUtils.SIZE_COMPARATOR);
    }


    @Override
    public void onBindViewHolder(SelectedItemHolder holder, int position) {

        FileItem file = this.entries.get(position).getValue();

        // A row whose task value is null is not rebound here.
        if (file != null) {

            // Icons follow the same type order as the ongoing list: APK, video, image, music, then
            // a generic file.
            if (StoragePaths.isApk(file.getPath())) {
                holder.icon.setImageDrawable(file.getAppIcon());
            } else if (StoragePaths.isVideo(file.getPath())) {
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


            // This row shows the full path, where the transfer lists show only a display name.
            holder.name.setText(file.getPath());

            holder.progress.setText(FileUtils.formatFileSize(file.getTotalSize()));

            // The handler captures this row's file rather than its position, so it still removes
            // the right task after the list has been reordered or has shrunk.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the map entry whose key equals the file's path; if no key matches,
                    // the map and the list stay as they were.
                    AppConfig.getInstance().getSendTasks().remove(file.getPath());
                    // The list is rebuilt and fully redrawn because every later position shifts
                    // down by one after a removal.
                    loadEntries();
                    notifyDataSetChanged();
                    if (listener != null) {
                        // Called after the redraw, so a listener that reads getEntryCount already
                        // sees the new count.
                        listener.onItemRemoved();

                    }
                }
            });

        }
    }

    @Override
    public SelectedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_item_transfer, parent, false);

        return new SelectedItemHolder(view);
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }


    /**
     * Returns the same value as getItemCount, and already reflects a removal by the time the
     * listener is called.
     */
    public int getEntryCount() {
        return entries.size();
    }


    /**
     * Callback fired once for each delete press, after the list has been reloaded.
     */
    public interface SelectionListener {
        void onItemRemoved();
    }
}
