package com.telrevan.filetransfer.sharefiles.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.media.FileQuery;
import com.telrevan.filetransfer.sharefiles.model.DocumentFileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.q.a_2;
import d.b.a.r.h;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single-column document list. Its title and all navigation go through getFileViewer, so it only
 * works inside a FileViewerActivity.
 */
public class DocumentListFragment extends BaseFragment {

    private LinearLayout emptyView;
    public d.b.a.p.a_2 adapter;
    public b_2 wrapperAdapter;
    public RecyclerView recyclerView;


    public f_2<List<a_2>> loadDocuments() {
        return f_2.d(new Callable<List<a_2>>() {
            @Override
            public List<a_2> call() {
                return FileQuery.loadFiles(p());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_view_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);

        adapter = new d.b.a.p.a_2();
        wrapperAdapter = b_2.Z(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(p(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        wrapperAdapter.c0(true);

        getFileViewer().setToolbarTitle(ResourceStrings.getString(R.string.document));

        wrapperAdapter.b0(new h<DocumentFileItem>() {
            @Override
            public boolean a(View v, c_2<DocumentFileItem> adapter, DocumentFileItem item, int position) {

                // Only an exact "application/pdf" MIME type goes to PDFViewActivity. A null MIME
                // type falls through to the generic opener.
                if (item.file.getMimeType() != null && item.file.getMimeType().equals("application/pdf")) {
                    Intent intent = new Intent(p(), PDFViewActivity.class);
                    // The extras are keyed "path", "id", "name" and "pageNo"; renaming one breaks
                    // any reader that uses the old key.
                    intent.putExtra("path", item.file.getPath());
                    intent.putExtra("id", 1234);
                    intent.putExtra("name", item.file.getName());
                    intent.putExtra("pageNo", 0);
                    startActivity(intent);
                } else  {
                    try {
                        // Any exception from opening the file becomes a short toast instead of
                        // escaping the click handler.
                        FileUtils.openFile(p(), new File(item.file.getPath()));
                    } catch (Exception e) {
                        Toast.makeText(p(), ResourceStrings.getString(R.string.unable_to_process_request),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }
        });

        // The query starts 320 ms after the view is created; until it finishes, the list stays
        // empty.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDocuments().f(loadCallback, f_2.i);
            }
        }, 320);

        return view;
    }

    private d_2<List<a_2>, Void> loadCallback = new d_2<List<a_2>, Void>() {
        @Override
        public Void a(f_2<List<a_2>> task) {
            // Clear then add, so a reload replaces the documents rather than appending them.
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
