/*
 * Lists the entries of the received-files directory as a one-column list and opens the tapped
 * folder in the host activity. onCreateView builds the adapter and fills it from
 * loadReceivedFiles. That method gives each entry a count of the files directly inside it, their
 * summed size and an icon picked by getFolderIcon from the folder's name. The host must be a
 * FileViewerActivity, because the click handler and the toolbar title both cast to it.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.model.ReceiverFileItem;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReceivedFileFragment extends Fragment {

    public FastAdapter adapter;
    public ItemAdapter itemAdapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_received_file, container, false);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        adapter = FastAdapter.with(this.itemAdapter = new ItemAdapter<>());
        // A grid with a span count of 1 lays the items out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this.requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        this.adapter.withSelectable(true);
        // The items are read from storage once, when the view is created; files received later
        // appear only after the view is rebuilt.
        this.itemAdapter.add(loadReceivedFiles());
        this.adapter.withOnClickListener(new OnClickListener<ReceiverFileItem>() {
            @Override
            public boolean onClick(View view, IAdapter<ReceiverFileItem> clickedAdapter, ReceiverFileItem receiverFileItem, int position) {
                // Passes only the entry's name, so the activity finds the folder by name.
                getViewerActivity().openReceivedFolder(receiverFileItem.name);
                return true;
            }
        });
        getViewerActivity().setToolbarTitle(ResourceStrings.getString(R.string.str_receive_file));
        return rootView;
    }

    public FileViewerActivity getViewerActivity() {
        // A direct cast, so any host other than FileViewerActivity fails here with a
        // ClassCastException.
        return (FileViewerActivity)this.getActivity();
    }


    public List<AbstractItem> loadReceivedFiles() {
        List<AbstractItem> list = new ArrayList<AbstractItem>();
        File receivedDirectory = new File(StoragePaths.getReceivedFilesPath());
        // A missing directory, or a plain file at that path, gives an empty list.
        if (receivedDirectory.isDirectory()) {
            File[] receivedFiles = receivedDirectory.listFiles();
            if (receivedFiles != null) {
                for (int i = 0; receivedFiles.length > i; ++i) {
                    long size = 0;
                    StringBuilder subtitle = new StringBuilder();
                    // listFiles returns null for an entry that is a plain file or cannot be read,
                    // and that case takes the "0 " branch with size 0.
                    File[] files=receivedFiles[i].listFiles();
                    if (files!=null) {
                        subtitle.append(files.length)
                                .append(" ").append(receivedFiles[i].getName());

                        // Example: a folder "music" holding files of 1000, 2000 and 500 bytes gets
                        // the subtitle "3 music" and a size of 3500. Only direct children are
                        // counted, and subfolders add their own length, not their contents.
                        for (int j = 0; files.length > j; j++) {
                            size = size
                                    + files[j].length();
                        }
                    }else {
                        subtitle.append("0 ").append(receivedFiles[i].getName());
                    }
                    ReceiverFileItem entryItem = new ReceiverFileItem(
                            receivedFiles[i].getName(), subtitle.toString(),
                            size, getFolderIcon(receivedFiles[i].getName()));
                    list.add(entryItem);
                }
            }
        }
        return list;
    }

    public int getFolderIcon(String folderName) {
        // Matching is exact and case-sensitive; any other name, like "photos", gets the image
        // icon.
        int resId;
        if (folderName.equals("apps")) {
            resId = R.drawable.apk_icon;
        } else if (folderName.equals("files")) {
            resId = R.drawable.files_icon;
        } else if (folderName.equals("music")) {
            resId = R.drawable.musics_icon;
        } else if (folderName.equals("photos")) {
            resId = R.drawable.image_icon;
        } else if (folderName.equals("videos")) {
            resId = R.drawable.video_icon;
        } else {
            resId = R.drawable.image_icon;
        }
        return resId;
    }
}
