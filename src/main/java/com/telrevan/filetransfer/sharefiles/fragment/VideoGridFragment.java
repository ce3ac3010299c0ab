package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.media.VideoQuery;
import com.telrevan.filetransfer.sharefiles.model.Folder;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Two-column grid of VideoQuery.loadVideoFolders results. Tapping a folder opens it through
 * FileViewerActivity.
 */
public class VideoGridFragment extends BaseFragment {
    public b_2 adapter;

    public a_2 items;
    public RecyclerView recyclerView;
    private LinearLayout emptyView;

    /**
     * getContext() is read when the Callable runs, not when loadItems is called.
     */
    public f_2<ArrayList<Folder>> loadItems() {
        return f_2.d(new Callable<ArrayList<Folder>>() {
            @Override
            public ArrayList<Folder> call() {
                return VideoQuery.loadVideoFolders(getContext());
            }
        });
    }

    /**
     * Needs items and emptyView from onCreateView. Zero folders show the empty view.
     */
    private d_2<ArrayList<Folder>, Void> loadObserver = new d_2<ArrayList<Folder>, Void>() {
        @Override
        public Void a(f_2<ArrayList<Folder>> task) {
            items.l();
            items.j(task.i());
            emptyView.setVisibility(task.i().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        this.emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        items = new a_2<>();
        adapter = b_2.Z(items);
        // No span lookup is set, so each folder fills one of the two cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.c0(true);

        // Runs during onCreateView, so the host activity must already be a FileViewerActivity by
        // then.
        chooseActivity().setTitle(ResourceStrings.getString2(R.string.video));
        adapter.b0(new h<Folder>() {
            @Override
            public boolean a(View v, c_2<Folder> holder, Folder folder, int position) {
                // Passes the folder's path, its entry name and its contents to the activity.
                chooseActivity().openFolder(folder.getPath(), folder.entry.getName(), folder.contents);
                return true;
            }
        });

        // Load the folders after a short delay
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread 320 ms after onCreateView posts it. Until then
                        // the grid is empty and emptyView keeps its layout visibility.
                        loadItems().f(loadObserver, f_2.i);
                    }
                }, 320L);
        return view;
    }

    /**
     * Assumes the host is FileViewerActivity; any other host throws ClassCastException.
     */
    public FileViewerActivity chooseActivity() {
        return (FileViewerActivity) getActivity();
    }
}
