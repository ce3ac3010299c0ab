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
import com.telrevan.filetransfer.sharefiles.media.ImageQuery;
import com.telrevan.filetransfer.sharefiles.model.MusicItem;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.q.a_2;
import d.b.a.r.h;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Three-column grid of ImageQuery.loadImages results. Picked entries go to AppConfig send tasks.
 */
public class ChooseThreeColumnFragment extends BaseFragment {

    public d.b.a.p.a_2 items;
    public b_2 adapter;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    public static ChooseThreeColumnFragment newInstance() {
        return new ChooseThreeColumnFragment();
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
     * getContext() is read when the Callable runs, not when loadItems is called.
     */
    public f_2<List<a_2>> loadItems() {
        return f_2.d(new Callable<List<a_2>>() {
            @Override
            public List<a_2> call() {
                return ImageQuery.loadImages(getContext());
            }
        });
    }

    /**
     * Depends on items and emptyView from onCreateView. An empty result keeps the empty view
     * shown.
     */
    private d_2<List<a_2>, Void> loadCallback = new d_2<List<a_2>, Void>() {
        @Override
        public Void a(f_2<List<a_2>> task) {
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
        // Visible until the load result arrives.
        emptyView.setVisibility(View.VISIBLE);
        items = new d.b.a.p.a_2<>();
        adapter = b_2.Z(items);
        // No span lookup is set, so each item takes one of the three cells.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        loadItems().f(loadCallback, f_2.i);
        adapter.b0(new h<MusicItem>() {
            @Override
            public boolean a(View v, c_2<MusicItem> holder, MusicItem item, int position) {
                // Toggle. The task is added before refreshSelectionView so the returned view
                // already reflects it as the fly target.
                if (AppConfig.getInstance().containsSendTask(item.item)) {
                    AppConfig.getInstance().removeSendTask(item.item);
                    chooseActivity().refreshSelectionView();
                } else {
                    AppConfig.getInstance().addSendTask(item.item);
                    View thumb = v.findViewById(R.id.id_thumb);
                    View target = chooseActivity().refreshSelectionView();
                    FlyAnimationHelper.flyToTarget(getActivity(), thumb, target, null);
                }
                // Rebinds every cell after the send tasks change.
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
