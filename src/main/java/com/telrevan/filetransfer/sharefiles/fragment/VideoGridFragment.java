/*
 * Shows video folders in a two-column grid inside a FileViewerActivity, and opens a folder's
 * contents when it is tapped. onCreateView builds the adapter and sets the toolbar title and click
 * handler, then defers the folder load by 320 ms. loadItems queries on a background thread, and
 * loadObserver fills the grid on the UI thread.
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
import com.telrevan.filetransfer.sharefiles.media.VideoQuery;
import com.telrevan.filetransfer.sharefiles.model.Folder;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class VideoGridFragment extends BaseFragment {
    public FastAdapter adapter;

    public ItemAdapter items;
    public RecyclerView recyclerView;
    private LinearLayout emptyView;

    /**
     * Runs VideoQuery.loadVideoFolders off the UI thread and reads getContext there; the resulting
     * list goes to loadObserver.
     */
    public Task<ArrayList<Folder>> loadItems() {
        return Task.callInBackground(new Callable<ArrayList<Folder>>() {
            @Override
            public ArrayList<Folder> call() {
                return VideoQuery.loadVideoFolders(getContext());
            }
        });
    }

    /**
     * Clears before adding, so a second load replaces the folders rather than duplicating them.
     * The empty view appears only for an empty result.
     */
    private Continuation<ArrayList<Folder>, Void> loadObserver = new Continuation<ArrayList<Folder>, Void>() {
        @Override
        public Void then(Task<ArrayList<Folder>> task) {
            items.clear();
            items.add(task.getResult());
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        this.emptyView = view.findViewById(R.id.empty_view);
        items = new ItemAdapter<>();
        adapter = FastAdapter.with(items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.withSelectable(true);

        // The toolbar title is set each time the view is created, so it comes back whenever this
        // fragment's view is rebuilt.
        getViewerActivity().setToolbarTitle(ResourceStrings.getString(R.string.video));
        adapter.withOnClickListener(new OnClickListener<Folder>() {
            @Override
            public boolean onClick(View v, IAdapter<Folder> holder, Folder folder, int position) {
                // Passes the folder's title, its path, its items and mode to the activity.
                getViewerActivity().openFolder(folder.getTitle(), folder.getPath(), folder.getItems(), folder.mode);
                // Returning true marks the tap as handled once the folder has been handed to the
                // activity.
                return true;
            }
        });

        // Load the folders after a short delay
        handler
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The load starts 320 ms after view creation. Its continuation touches
                        // items and emptyView on the UI thread, and onCreateView has assigned both
                        // by then.
                        loadItems().continueWith(loadObserver, Task.UI_THREAD_EXECUTOR);
                    }
                }, 320L);
        return view;
    }

    /**
     * Casting ties this fragment to a FileViewerActivity host; any other host makes the cast throw
     * ClassCastException.
     */
    public FileViewerActivity getViewerActivity() {
        return (FileViewerActivity) getActivity();
    }
}
