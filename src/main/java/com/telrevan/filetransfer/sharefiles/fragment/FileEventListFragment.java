package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.media.SongQuery;
import com.telrevan.filetransfer.sharefiles.model.SongItem;
import com.telrevan.filetransfer.sharefiles.util.SongPage;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Vertical list of SongQuery.loadSongItems results. Taps are posted on EventBus rather than
 * handled here.
 */
public class FileEventListFragment extends Fragment {
    private RecyclerView recyclerView;
    public a_2 items;

    public b_2 adapter;
    private LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This layout names the list recyclerview, unlike recycle_view in common_view_fragment.
        View view = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        items = new a_2<>();
        adapter = b_2.Z(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        // Started from onCreateView, so each time the view is recreated the list loads again.
        loadItems().f(this.loadObserver, f_2.i);
        adapter.b0(new h<SongItem>() {
            @Override
            public boolean a(View view, c_2<SongItem> holder, SongItem songItem, int position) {
                // Carries holder.b() and the tapped position. Only subscribers registered for
                // SongPage on the default bus react.
                EventBus.getDefault().post(new SongPage(holder.b(), position));
                return true;
            }
        });
        return view;
    }

    /**
     * getActivity() is read when the Callable runs and is null if the fragment has been detached
     * by then.
     */
    public f_2<ArrayList<SongItem>> loadItems() {
        return f_2.d(new Callable<ArrayList<SongItem>>() {
            @Override
            public ArrayList<SongItem> call() {
                return SongQuery.loadSongItems(getActivity());
            }
        });
    }

    /**
     * Uses emptyView from onCreateView. A result of zero songs leaves the empty view shown.
     */
    private d_2<ArrayList<SongItem>, Void> loadObserver = new d_2<ArrayList<SongItem>, Void>() {
        @Override
        public Void a(f_2<ArrayList<SongItem>> task) {
            items.l();
            items.j(task.i());
            if (task.i().size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            return null;
        }
    };
}
