/*
 * Shows the documents returned by FileQuery.loadFiles in a single-column list and opens one when
 * it is tapped. onCreateView builds the RecyclerView with a FastAdapter wrapping an ItemAdapter,
 * then posts the load on the inherited handler 320 ms later. The query runs on a Bolts background
 * thread, and loadCallback applies its result on the UI thread. Because the delay goes through
 * BaseFragment's handler, a load still waiting when the view is torn down is never started.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.media.FileQuery;
import com.telrevan.filetransfer.sharefiles.model.DocumentFileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class DocumentListFragment extends BaseFragment {

    private LinearLayout emptyView;
    public ItemAdapter adapter;
    public FastAdapter wrapperAdapter;
    public RecyclerView recyclerView;


    /**
     * The query runs on a Bolts background thread, and requireContext is read on that thread, so
     * the fragment must still be attached when the task runs.
     */
    public Task<List<AbstractItem>> loadDocuments() {
        return Task.callInBackground(new Callable<List<AbstractItem>>() {
            @Override
            public List<AbstractItem> call() {
                return FileQuery.loadFiles(requireContext());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_view_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);

        adapter = new ItemAdapter();
        wrapperAdapter = FastAdapter.with(adapter);

        // A GridLayoutManager with a span count of 1 lays the items out as a plain single-column
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        wrapperAdapter.withSelectable(true);

        getFileViewer().setToolbarTitle(ResourceStrings.getString(R.string.document));

        wrapperAdapter.withOnClickListener(new OnClickListener<DocumentFileItem>() {
            @Override
            public boolean onClick(View v, IAdapter<DocumentFileItem> adapter, DocumentFileItem item, int position) {

                // Only an exact application/pdf MIME type opens the in-app PDF viewer. A null type
                // or any other type, such as text/plain, takes the generic open path below.
                if (item.shareItem.getMimeType() != null && item.shareItem.getMimeType().equals("application/pdf")) {
                    // PDFViewActivity receives the item's path and name, a fixed id of 1234 and a
                    // pageNo of 0.
                    Intent intent = new Intent(requireContext(), PDFViewActivity.class);
                    intent.putExtra("path", item.shareItem.getPath());
                    intent.putExtra("id", 1234);
                    intent.putExtra("name", item.shareItem.getName());
                    intent.putExtra("pageNo", 0);
                    startActivity(intent);
                } else  {
                    // Any exception from FileUtils.openFile is caught and shown as a short toast,
                    // so it never leaves the click handler.
                    try {
                        FileUtils.openFile(requireContext(), new File(item.shareItem.getPath()));
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), ResourceStrings.getString(R.string.unable_to_process_request),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning true tells FastAdapter that the click was handled.
                return true;
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDocuments().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
            }
        }, 320);

        return view;
    }

    /**
     * Runs on the UI thread. Clearing before adding makes a repeated load replace the list rather
     * than append to it. emptyView shows only for an empty result: 0 documents shows it, and 5
     * hides it.
     */
    private Continuation<List<AbstractItem>, Void> loadCallback = new Continuation<List<AbstractItem>, Void>() {
        @Override
        public Void then(Task<List<AbstractItem>> task) {
            adapter.clear();
            adapter.add(task.getResult());
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    public FileViewerActivity getFileViewer() {
        // Throws ClassCastException if getActivity() returns anything other than a FileViewerActivity or
        // null.
        return ((FileViewerActivity)getActivity());
    }

}
