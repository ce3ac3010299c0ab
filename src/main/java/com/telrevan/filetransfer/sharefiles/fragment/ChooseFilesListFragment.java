package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.media.FileQuery;
import com.telrevan.filetransfer.sharefiles.model.FileItem2;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.q.a_2;
import d.b.a.r.h;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single-column list of FileQuery.loadFiles results. Unlike its siblings it extends Fragment
 * directly. Picked files are kept as AppConfig send tasks.
 */
public class ChooseFilesListFragment extends Fragment {
    private RecyclerView recyclerView;
    private d.b.a.p.a_2 items;
    private b_2 adapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    public static ChooseFilesListFragment newInstance() {
        return new ChooseFilesListFragment();
    }

    /**
     * getContext() is read inside call(), when the Callable runs, so it reflects whether the
     * fragment is attached at that moment.
     */
    public f_2<List<a_2>> loadItems() {
        return f_2.d(new Callable<List<a_2>>() {
            @Override
            public List<a_2> call() {
                return FileQuery.loadFiles(getContext());
            }
        });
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
     * Reads items and emptyView, both assigned in onCreateView, so it can only work once the view
     * exists. Zero results leave the empty view shown.
     */
    private d_2<List<a_2>, Void> loadObserver = new d_2<List<a_2>, Void>() {
        @Override
        public Void a(f_2<List<a_2>> task) {
            items.j(task.i());
            if (task.i().size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        // Shown up front, so the blank list has a placeholder until the load result decides.
        emptyView.setVisibility(View.VISIBLE);
        items = new d.b.a.p.a_2<>();
        adapter = b_2.Z(items);
        // With one span the grid lays items out as a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        loadItems().f(loadObserver, f_2.i);
        adapter.b0(new h<FileItem2>() {
            @Override
            public boolean a(View v, c_2<FileItem2> holder, FileItem2 item, int position) {
                // Toggle. Adding the task before refreshSelectionView lets the returned view
                // include the new file and serve as the animation target.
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
     * Assumes the host is ChooseFileActivity; any other host throws ClassCastException. It returns
     * null while detached.
     */
    public ChooseFileActivity chooseActivity() {
        return (ChooseFileActivity) getActivity();
    }
}
