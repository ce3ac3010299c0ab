/*
 * Lists the artists from ArtistQuery in a two-column grid of cards and posts a tapped artist's
 * details as an ArtistInfo on the default EventBus. onCreateView creates the empty view and
 * adapters, sets the layout and spacing, then starts loadItems on a Bolts background thread.
 * loadCallback is run on the UI thread with the result, replaces the adapter contents and decides
 * whether the empty view shows. Both emptyView and adapter are assigned before the load is
 * started, and loadCallback depends on that.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.media.ArtistQuery;
import com.telrevan.filetransfer.sharefiles.model.Artist;
import com.telrevan.filetransfer.sharefiles.util.ArtistInfo;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two-column grid of artists, with the same load and empty-view rules as the album grid.
 */
public class ArtistGridFragment extends Fragment {

    /**
     * Read by loadCallback; visible whenever the loaded list has no artists.
     */
    private LinearLayout emptyView;
    /**
     * Holds the Artist items; wrapperAdapter wraps it for the RecyclerView and carries the click
     * listener.
     */
    public ItemAdapter adapter;
    public FastAdapter wrapperAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        emptyView = view.findViewById(R.id.empty_view);
        // Visible until loadCallback sees a non-empty list, so an empty result needs no extra
        // handling.
        emptyView.setVisibility(View.VISIBLE);

        adapter = new ItemAdapter();
        wrapperAdapter = FastAdapter.with(adapter);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The album-grid spacing dimension is reused here, so the artist and album grids space
        // their cards the same way.
        int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
        recyclerView.setAdapter(wrapperAdapter);

        // The continuation is posted to the main thread, so it runs after onCreateView returns and
        // after the click listener below is set.
        loadItems().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
        wrapperAdapter.withOnClickListener(new OnClickListener<Artist>() {
            @Override
            public boolean onClick(View v, IAdapter<Artist> adapter, Artist item, int position) {
                // The ArtistInfo arguments are id, name, album count, song count in this order; swapping
                // two of the same type would compile silently.
                EventBus.getDefault().post(new ArtistInfo(item.info.artistId, item.info.name, item.info.albumCount, item.info.songCount));
                // true marks the click as consumed by this listener.
                return true;
            }
        });
        return view;
    }

    /**
     * Bound to the UI thread through Task.UI_THREAD_EXECUTOR, so it may touch the adapter and the
     * empty view.
     */
    private Continuation<List<Artist>, Void> loadCallback = new Continuation<List<Artist>, Void>() {
        @Override
        public Void then(Task<List<Artist>> task) {
            // Clear before adding, so a reload replaces the artists instead of duplicating them.
            adapter.clear();
            adapter.add(task.getResult());
            // Example: 5 artists hide the empty view; an empty list keeps it shown.
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    /**
     * The query runs on a Bolts background thread; getActivity() is read there, when the Callable
     * runs.
     */
    public Task<List<Artist>> loadItems() {
        return Task.callInBackground(new Callable<List<Artist>>() {
            @Override
            public List<Artist> call() {
                return ArtistQuery.loadArtists(getActivity());
            }
        });
    }


    /**
     * An inner class, so each instance keeps a reference to the enclosing fragment.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every side gets the full spacing, so adjacent cards are two spacings apart and the
         * border gets one. With 8 px, that is 16 px between cards and 8 px at the edge.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }
}
