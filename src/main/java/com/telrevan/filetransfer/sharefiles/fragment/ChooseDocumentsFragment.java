package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.media.SongQuery;
import com.telrevan.filetransfer.sharefiles.model.MusicItem2;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Single-column list of SongQuery.loadSongs results, typed as MusicItem2. Picked entries go to
 * AppConfig send tasks.
 */
public class ChooseDocumentsFragment extends BaseFragment {
    public a_2 items;
    public b_2 adapter;

    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    public static ChooseDocumentsFragment newInstance() {
        return new ChooseDocumentsFragment();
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
    public f_2<ArrayList<MusicItem2>> loadItems() {
        return f_2.d(new Callable<ArrayList<MusicItem2>>() {
            @Override
            public ArrayList<MusicItem2> call() {
                return SongQuery.loadSongs(getContext());
            }
        });
    }

    /**
     * Needs items and emptyView, assigned in onCreateView. Zero songs keep the empty view shown.
     */
    private d_2<ArrayList<MusicItem2>, Void> loadCallback = new d_2<ArrayList<MusicItem2>, Void>() {
        @Override
        public Void a(f_2<ArrayList<MusicItem2>> task) {
            items.j(task.i());
            emptyView.setVisibility(task.i().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        // Placeholder stays up until the load result says otherwise.
        emptyView.setVisibility(View.VISIBLE);
        items = new a_2<>();
        adapter = b_2.Z(items);
        // One span makes the grid act as a vertical list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        loadItems().f(loadCallback, f_2.i);
        adapter.b0(new h<MusicItem2>() {
            @Override
            public boolean a(View v, c_2<MusicItem2> holder, MusicItem2 item, int position) {
                // Toggle. The add comes before refreshSelectionView so the returned view already
                // counts the item and receives the flying thumbnail.
                if (AppConfig.getInstance().containsSendTask(item.item)) {
                    AppConfig.getInstance().removeSendTask(item.item);
                    chooseActivity().refreshSelectionView();
                } else {
                    AppConfig.getInstance().addSendTask(item.item);
                    View thumb = v.findViewById(R.id.id_thumb);
                    View target = chooseActivity().refreshSelectionView();
                    FlyAnimationHelper.flyToTarget(getActivity(), thumb, target, null);
                }
                // Rebinds every row after the send tasks change.
                refresh();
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
