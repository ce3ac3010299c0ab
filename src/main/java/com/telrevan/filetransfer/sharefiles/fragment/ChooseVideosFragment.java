/*
 * Lists the videos from VideoQuery in a single column for picking in the choose-file screen, and a
 * tap toggles the video's shareItem in the shared AppConfig send tasks. onCreateView creates the
 * list and FastAdapter and starts the load on a Bolts background thread. loadCallback places the
 * result on the UI thread and sets the empty view. After each tap the host ChooseFileActivity
 * refreshes its selection view, the thumbnail flies there when a video is added, and all rows are
 * rebound.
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

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.media.VideoQuery;
import com.telrevan.filetransfer.sharefiles.model.VideoItem;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single-column list of VideoQuery.loadVideos results. Picked videos go to AppConfig send tasks.
 */
public class ChooseVideosFragment extends BaseFragment {
    /**
     * items holds the video rows; adapter wraps it and is what refresh notifies.
     */
    public ItemAdapter items;
    public FastAdapter adapter;

    /**
     * Package-private fields set in onCreateView.
     */
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    /**
     * Creates the fragment with no arguments; setup waits for onCreateView.
     */
    public static ChooseVideosFragment newInstance() {
        return new ChooseVideosFragment();
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getContext() is read when the Callable runs, so it reflects attachment at that moment.
     */
    public Task<List<AbstractItem>> loadItems() {
        return Task.callInBackground(new Callable<List<AbstractItem>>() {
            @Override
            public List<AbstractItem> call() {
                return VideoQuery.loadVideos(getContext());
            }
        });
    }

    /**
     * Relies on items and emptyView from onCreateView. An empty result keeps the empty view shown.
     */
    private Continuation<List<AbstractItem>, Void> loadCallback = new Continuation<List<AbstractItem>, Void>() {
        @Override
        public Void then(Task<List<AbstractItem>> task) {
            // The result goes into the ItemAdapter made in the same onCreateView, which starts
            // empty.
            items.add(task.getResult());
            // Example: 7 videos hide the empty view; none keep it shown.
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);
        // Visible until the load result arrives.
        emptyView.setVisibility(View.VISIBLE);
        items = new ItemAdapter<>();
        // The click listener and notifications go through this wrapper.
        adapter = FastAdapter.with(items);
        // One span, so rows stack like a list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The continuation runs on the main thread after onCreateView returns, so the click
        // listener is already set.
        loadItems().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
        adapter.withOnClickListener(new OnClickListener<VideoItem>() {
            @Override
            public boolean onClick(View v, IAdapter<VideoItem> holder, VideoItem item, int position) {
                // Toggle. Adding before refreshSelectionView makes the returned view already
                // include this video as the fly target.
                if (AppConfig.getInstance().containsSendTask(item.shareItem)) {
                    AppConfig.getInstance().removeSendTask(item.shareItem);
                    // A removal only refreshes the selection view; nothing is animated.
                    chooseActivity().refreshSelectionView();
                } else {
                    AppConfig.getInstance().addSendTask(item.shareItem);
                    // The flight starts from the tapped row's own thumbnail, found by id_thumb
                    // inside that row.
                    View thumb = v.findViewById(R.id.id_thumb);
                    View target = chooseActivity().refreshSelectionView();
                    FlyAnimationHelper.flyToTarget(getActivity(), thumb, target, null);
                }
                // Rebinds every row after the send tasks change.
                refresh();
                // true tells FastAdapter this click is consumed.
                return true;
            }
        });
        return view;
    }

    /**
     * Assumes the host is ChooseFileActivity; any other host throws ClassCastException.
     */
    public ChooseFileActivity chooseActivity() {
        return (ChooseFileActivity) getActivity();
    }
}
