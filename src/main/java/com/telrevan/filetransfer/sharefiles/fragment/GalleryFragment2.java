package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.model.FileItem3;
import com.telrevan.filetransfer.sharefiles.util.ResourceHelper;

import d.b.a.b_2;
import d.b.a.p.a_2;

import java.util.ArrayList;

/**
 * Fields are filled by setFileData, which has to run before onCreateView because the view reads
 * items and title there.
 */
public class GalleryFragment2 extends BaseFragment {

    public RecyclerView recyclerView;
    public b_2 adapter;
    public a_2 itemList;
    public ArrayList<FileItem3> items;
    public String title;
    public int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_view_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        // A null title falls back to the generic gallery string.
        if (title!=null)
            getViewerActivity().setToolbarTitle(title);
        else
            getViewerActivity().setToolbarTitle(ResourceHelper.getString2(R.string.gallery));
        adapter = b_2.Z(itemList = new a_2<>());
        // Two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(p(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.c0(true);
        itemList.j(this.items);
        this.adapter.b0(new d.b.a.r.h<FileItem3>() {
            @Override
            public boolean a(View view, d.b.a.c_2<FileItem3> clickedAdapter, FileItem3 item, int n) {
                // Mode and items are read when an item is tapped, not when the view is built, so a
                // later setFileData call changes what opens. Position n indexes the same items
                // list in both branches.
                int mode = GalleryFragment2.this.mode;
                FileViewerActivity fileViewerActivity = GalleryFragment2.this.getViewerActivity();
                if (1001 == mode) {
                    fileViewerActivity.openGalleryItem(GalleryFragment2.this.items, n);
                } else {
                    fileViewerActivity.openMediaItem(GalleryFragment2.this.items, n);
                }
                return true;
            }
        });
        return rootView;
    }

    public FileViewerActivity getViewerActivity() {
        return (FileViewerActivity)this.h();
    }

    public void setFileData(ArrayList<FileItem3> items, String title, int mode) {
        this.items = items;
        this.title = title;
        this.mode = mode;
    }
}
