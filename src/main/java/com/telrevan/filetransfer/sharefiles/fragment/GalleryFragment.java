/*
 * Lists the image folders from ImageQuery.loadImageFolders in a two-column grid and hands a tapped
 * folder to the host FileViewerActivity. The query is posted on the inherited handler after 320 ms
 * and runs on a Bolts background thread; loadCallback then applies its result on the UI thread.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.media.ImageQuery;
import com.telrevan.filetransfer.sharefiles.model.Folder;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class GalleryFragment extends BaseFragment {

    private LinearLayout emptyView;
    public ItemAdapter adapter;
    public FastAdapter wrapperAdapter;
    public RecyclerView recyclerView;

    /**
     * requireContext is called on the background thread, so the fragment must still be attached
     * when the task runs.
     */
    public Task<ArrayList<Folder>> loadGalleries() {
        return Task.callInBackground(new Callable<ArrayList<Folder>>() {
            @Override
            public ArrayList<Folder> call() {
                return ImageQuery.loadImageFolders(requireContext());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_view_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);

        adapter = new ItemAdapter();
        wrapperAdapter = FastAdapter.with(adapter);

        // A span count of 2 places two folders in each row.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.withSelectable(true);

        getFileViewer().setToolbarTitle(ResourceStrings.getString(R.string.gallery));


        wrapperAdapter.withOnClickListener(new OnClickListener<Folder>() {
            @Override
            public boolean onClick(View v, IAdapter<Folder> adapter, Folder item, int position) {
                // Passes the folder title, the parent path of item.file, its items and mode.
                getFileViewer().openFolder(item.getTitle(), item.file.getParentPath(), item.getItems(), item.mode);
                // Returning true tells FastAdapter that the click was handled.
                return true;
            }
        });

        // The 320 ms delay goes through BaseFragment's handler, so if the view is destroyed first,
        // the load is never started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGalleries().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
            }
        }, 320);

        return view;
    }

    /**
     * Clearing before adding makes a repeated load replace the folders. emptyView appears only
     * when there are no folders: 0 shows it, and 3 hides it.
     */
    private Continuation<ArrayList<Folder>, Void> loadCallback = new Continuation<ArrayList<Folder>, Void>() {
        @Override
        public Void then(Task<ArrayList<Folder>> task) {
            adapter.clear();
            adapter.add(task.getResult());
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    public FileViewerActivity getFileViewer() {
        // Throws ClassCastException if getActivity() returns anything other than a FileViewerActivity or
        // null.
        return ((FileViewerActivity)getActivity());
    }
}
