/*
 * Lists every song from SongQuery.loadSongItems vertically, with an empty-state view. onCreateView
 * builds the adapter and shows the empty view, then starts loadItems on a background thread.
 * loadObserver gets the result on the UI thread, replaces the rows and hides or keeps the empty
 * view. A tap posts a SongPage with the adapter's items and the position on the default EventBus.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.media.SongQuery;
import com.telrevan.filetransfer.sharefiles.model.SongItem;
import com.telrevan.filetransfer.sharefiles.util.SongPage;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Vertical list of SongQuery.loadSongItems results. Taps are posted on EventBus rather than
 * handled here.
 */
public class SongListFragment extends Fragment {
    private RecyclerView recyclerView;
    public ItemAdapter items;

    public FastAdapter adapter;
    private LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This layout names the list recyclerview, unlike recycle_view in common_view_fragment.
        View view = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        items = new ItemAdapter<>();
        adapter = FastAdapter.with(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = view.findViewById(R.id.empty_view);
        // Shown from the start, so the screen stays in the empty state until loadObserver decides
        // otherwise.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        // Started from onCreateView, so each time the view is recreated the list loads again.
        loadItems().continueWith(this.loadObserver, Task.UI_THREAD_EXECUTOR);
        adapter.withOnClickListener(new OnClickListener<SongItem>() {
            @Override
            public boolean onClick(View view, IAdapter<SongItem> clickedAdapter, SongItem songItem, int position) {
                // Carries clickedAdapter.getAdapterItems() and the tapped position. Only subscribers registered for
                // SongPage on the default bus react.
                EventBus.getDefault().post(new SongPage(clickedAdapter.getAdapterItems(), position));
                // true marks the tap as handled, so FastAdapter treats the click as consumed.
                return true;
            }
        });
        return view;
    }

    /**
     * getActivity() is read when the Callable runs and is null if the fragment has been detached
     * by then.
     */
    public Task<ArrayList<SongItem>> loadItems() {
        // Task.callInBackground runs the Callable on a Bolts background executor. The returned
        // Task completes with the Callable's list or with the exception it threw.
        return Task.callInBackground(new Callable<ArrayList<SongItem>>() {
            @Override
            public ArrayList<SongItem> call() {
                return SongQuery.loadSongItems(getActivity());
            }
        });
    }

    /**
     * Uses emptyView from onCreateView. A result of zero songs leaves the empty view shown.
     */
    private Continuation<ArrayList<SongItem>, Void> loadObserver = new Continuation<ArrayList<SongItem>, Void>() {
        @Override
        public Void then(Task<ArrayList<SongItem>> task) {
            // The list is cleared before the add, so a second load replaces the rows rather than
            // appending a second copy.
            items.clear();
            items.add(task.getResult());
            // For example, 12 songs hide the empty view and 0 songs show it again, which also
            // covers a reload that finds the list emptied.
            if (task.getResult().size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            // A Void continuation: this null becomes the value of the Task that continueWith
            // returns, and nothing here reads it.
            return null;
        }
    };
}
