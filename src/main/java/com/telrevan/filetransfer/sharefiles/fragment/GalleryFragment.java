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
import com.telrevan.filetransfer.sharefiles.media.ImageQuery;
import com.telrevan.filetransfer.sharefiles.model.Folder;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Two-column grid of image folders. Tapping one hands it to the host FileViewerActivity.
 */
public class GalleryFragment extends BaseFragment {

    private LinearLayout emptyView;
    public a_2 adapter;
    public b_2 wrapperAdapter;
    public RecyclerView recyclerView;

    public f_2<ArrayList<Folder>> loadGalleries() {
        return f_2.d(new Callable<ArrayList<Folder>>() {
            @Override
            public ArrayList<Folder> call() {
                return ImageQuery.loadImageFolders(p());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_view_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);

        adapter = new a_2();
        wrapperAdapter = b_2.Z(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(p(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.c0(true);

        getFileViewer().setToolbarTitle(ResourceStrings.getString(R.string.gallery));


        wrapperAdapter.b0(new h<Folder>() {
            @Override
            public boolean a(View v, c_2<Folder> adapter, Folder item, int position) {
                // Passes the folder title, the parent path of item.file and item.count.
                getFileViewer().openFolder(item.getTitle(), item.file.getParentPath(), item.count);
                return true;
            }
        });

        // The load starts 320 ms after view creation; the grid stays empty until it completes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGalleries().f(loadCallback, f_2.i);
            }
        }, 320);

        return view;
    }

    private d_2<ArrayList<Folder>, Void> loadCallback = new d_2<ArrayList<Folder>, Void>() {
        @Override
        public Void a(f_2<ArrayList<Folder>> task) {
            // Clear then add, so a reload replaces the folders instead of duplicating them.
            adapter.l();
            adapter.j(task.i());
            emptyView.setVisibility(task.i().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    public FileViewerActivity getFileViewer() {
        // Throws ClassCastException if h() returns anything other than a FileViewerActivity or
        // null.
        return ((FileViewerActivity)h());
    }
}
