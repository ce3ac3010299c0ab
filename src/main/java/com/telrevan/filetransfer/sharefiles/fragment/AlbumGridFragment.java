/*
 * Shows the albums from AlbumQuery as cards in a two-column grid and announces a tapped album on
 * the default EventBus. onCreateView builds the views, adapters and spacing first, then starts the
 * load on a Bolts background thread. loadCallback runs on the UI thread, where it replaces the
 * adapter's contents and shows or hides the empty view. Because loadCallback reads adapter and
 * emptyView, both must be assigned before the load starts, and onCreateView assigns them first.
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
import com.telrevan.filetransfer.sharefiles.media.AlbumQuery;
import com.telrevan.filetransfer.sharefiles.model.Album;
import com.telrevan.filetransfer.sharefiles.util.AlbumInfo;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two-column grid of albums. Tapping a card posts an AlbumInfo built from the album's info id,
 * title and artist, in that constructor order.
 */
public class AlbumGridFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by loadCallback; it shows while the list has no albums.
     */
    private LinearLayout emptyView;
    /**
     * Holds the Album items; wrapperAdapter wraps it and is what the RecyclerView displays.
     */
    public ItemAdapter adapter;
    public FastAdapter wrapperAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        emptyView = view.findViewById(R.id.empty_view);
        // Visible from the start, so the screen reads as empty until loadCallback runs and hides
        // it for a non-empty result.
        emptyView.setVisibility(View.VISIBLE);

        adapter = new ItemAdapter();
        wrapperAdapter = FastAdapter.with(adapter);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The dimension is converted to whole pixels, and that one value is used on every side of
        // every card.
        int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);

        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        // A zero-size result leaves emptyView showing.
        loadAlbums().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);

        // loadCallback is posted to the UI thread, so it cannot run before this listener is set in
        // the same onCreateView call.
        wrapperAdapter.withOnClickListener(new OnClickListener<Album>() {
            @Override
            public boolean onClick(View v, IAdapter<Album> adapter, Album item, int position) {
                EventBus.getDefault().post(new AlbumInfo(item.info.albumId, item.info.title, item.info.artist));
                // Returning true tells FastAdapter the click was handled.
                return true;
            }
        });
        return view;
    }

    /**
     * Task.UI_THREAD_EXECUTOR makes this run on the main thread, which is why it may change the
     * adapter and views directly.
     */
    private Continuation<List<Album>, Void> loadCallback = new Continuation<List<Album>, Void>() {
        @Override
        public Void then(Task<List<Album>> task) {
            // Clearing first makes every load a full replacement rather than an append.
            adapter.clear();
            adapter.add(task.getResult());
            // Example: 12 albums hide the empty view; 0 albums leave it visible.
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    /**
     * getActivity() is read on the background thread when the Callable runs. The returned Task
     * completes with the album list.
     */
    public Task<List<Album>> loadAlbums() {
        return Task.callInBackground(new Callable<List<Album>>() {
            @Override
            public List<Album> call() {
                return AlbumQuery.loadAlbums(getActivity());
            }
        });
    }


    /**
     * An inner, non-static class, so each decoration holds a reference to the fragment that
     * created it.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every side gets the full spacing, so neighbouring cards end up two spacings apart while
         * the outer border gets one. With 8 px, that is 16 px between cards and 8 px at the edge.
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
