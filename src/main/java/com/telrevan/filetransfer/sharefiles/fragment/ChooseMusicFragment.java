/*
 * Lists songs for picking in the choose-file screen and keeps each tap in step with the shared
 * AppConfig send tasks. onCreateView builds a one-column grid and a FastAdapter, then starts
 * SongQuery.loadSongs on a Bolts background thread. loadCallback fills the adapter on the UI
 * thread. A tap adds or removes the row's shareItem, asks the host ChooseFileActivity to update
 * its selection view, flies the thumbnail there on an add, and rebinds all rows so they can show
 * the new state.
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
import com.telrevan.filetransfer.sharefiles.media.SongQuery;
import com.telrevan.filetransfer.sharefiles.model.MusicRowItem;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Single-column list of SongQuery.loadSongs results, typed as MusicRowItem. Picked entries go to
 * AppConfig send tasks.
 */
public class ChooseMusicFragment extends BaseFragment {
    /**
     * items holds the song rows; adapter wraps it and is the one refresh notifies.
     */
    public ItemAdapter items;
    public FastAdapter adapter;

    /**
     * Assigned in onCreateView and stay null until then.
     */
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    /**
     * Creates the fragment with no arguments; all setup happens in onCreateView.
     */
    public static ChooseMusicFragment newInstance() {
        return new ChooseMusicFragment();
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
    public Task<ArrayList<MusicRowItem>> loadItems() {
        return Task.callInBackground(new Callable<ArrayList<MusicRowItem>>() {
            @Override
            public ArrayList<MusicRowItem> call() {
                return SongQuery.loadSongs(getContext());
            }
        });
    }

    /**
     * Needs items and emptyView, assigned in onCreateView. Zero songs keep the empty view shown.
     */
    private Continuation<ArrayList<MusicRowItem>, Void> loadCallback = new Continuation<ArrayList<MusicRowItem>, Void>() {
        @Override
        public Void then(Task<ArrayList<MusicRowItem>> task) {
            // The result is appended to items. Each onCreateView creates a fresh ItemAdapter, so a
            // new view starts from empty.
            items.add(task.getResult());
            // Example: 30 songs hide the empty view; none leaves it visible.
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);
        // Placeholder stays up until the load result says otherwise.
        emptyView.setVisibility(View.VISIBLE);
        items = new ItemAdapter<>();
        // The click listener and refresh act on this wrapper, not on items directly.
        adapter = FastAdapter.with(items);
        // One span makes the grid act as a vertical list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The continuation is posted to the UI thread, so it runs after this method has set the
        // click listener and returned.
        loadItems().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
        adapter.withOnClickListener(new OnClickListener<MusicRowItem>() {
            @Override
            public boolean onClick(View v, IAdapter<MusicRowItem> holder, MusicRowItem item, int position) {
                // Toggle. The add comes before refreshSelectionView so the returned view already
                // counts the item and receives the flying thumbnail.
                if (AppConfig.getInstance().containsSendTask(item.shareItem)) {
                    // Removing plays no animation; only the selection view is updated.
                    AppConfig.getInstance().removeSendTask(item.shareItem);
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
                // true tells FastAdapter the click was handled.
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
