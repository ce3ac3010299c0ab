/*
 * Shows a folder's gallery items in a grid and passes a tapped item to the host
 * FileViewerActivity. setFileData stores items, title and mode in fields and in the arguments
 * Bundle. onCreateView reloads the three fields from that Bundle, fills a FastAdapter through its
 * ItemAdapter and sets the toolbar title. At tap time the click listener reads the fields to
 * choose which viewer method opens the list at the tapped position.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.model.GalleryItem;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;

/**
 * Fields are filled by setFileData, which has to run before onCreateView because the view reads
 * items and title there.
 */
public class FolderContentsFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public FastAdapter adapter;
    public ItemAdapter itemList;
    public ArrayList<GalleryItem> items;
    public String title;
    public int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no Bundle was set, so setFileData, or
        // a Bundle restored by the system, must come before the view is built. The fields that
        // setFileData wrote are overwritten here with the Bundle's values.
        items = (ArrayList<GalleryItem>) requireArguments().getSerializable("items");
        title = requireArguments().getString("title");
        // getInt yields 0 when the key is missing, and 0 sends taps down the openMediaItem branch.
        mode = requireArguments().getInt("mode");
        View rootView = inflater.inflate(R.layout.common_view_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        // A null title falls back to the generic gallery string.
        if (title!=null)
            getViewerActivity().setToolbarTitle(title);
        else
            getViewerActivity().setToolbarTitle(ResourceStrings.getString(R.string.gallery));
        // itemList is assigned inside the call, so one ItemAdapter backs the FastAdapter and also
        // receives the add below. Each onCreateView builds a fresh pair, so the list is added once
        // per view.
        adapter = FastAdapter.with(itemList = new ItemAdapter<>());
        // Two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.withSelectable(true);
        itemList.add(this.items);
        this.adapter.withOnClickListener(new OnClickListener<GalleryItem>() {
            @Override
            public boolean onClick(View view, IAdapter<GalleryItem> clickedAdapter, GalleryItem item, int position) {
                // Mode and items are read when an item is tapped, not when the view is built, so a
                // later setFileData call changes what opens. The position indexes the same items
                // list in both branches.
                if (1001 == mode) {
                    getViewerActivity().openGalleryItem(items, position);
                } else {
                    getViewerActivity().openMediaItem(items, position);
                }
                // Returning true tells FastAdapter that the tap was handled.
                return true;
            }
        });
        return rootView;
    }

    public FileViewerActivity getViewerActivity() {
        // Assumes the host is a FileViewerActivity; any other host makes the cast throw
        // ClassCastException. The result is null while the fragment is detached.
        return (FileViewerActivity)this.getActivity();
    }

    public void setFileData(ArrayList<GalleryItem> items, String title, int mode) {
        this.items = items;
        this.title = title;
        this.mode = mode;
        // Kept in the arguments too, which a fragment recreated by the system gets back
        Bundle arguments = new Bundle();
        arguments.putSerializable("items", items);
        arguments.putString("title", title);
        arguments.putInt("mode", mode);
        // setArguments replaces any earlier Bundle, so only the latest items, title and mode
        // survive a recreation.
        setArguments(arguments);
    }
}
