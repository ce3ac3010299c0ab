/*
 * Lists document files in a single-column grid and lets the user add each file to, or remove it
 * from, the shared send list. onCreateView sets up the adapter, shows the empty view and starts
 * loadItems, whose result loadObserver applies on the UI thread. Taps toggle the file's entry in
 * AppConfig's send tasks, update the host ChooseFileActivity's selection view and redraw the list.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.media.FileQuery;
import com.telrevan.filetransfer.sharefiles.model.DocumentFileItem;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.List;
import java.util.concurrent.Callable;

public class ChooseDocumentsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ItemAdapter items;
    private FastAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    public static ChooseDocumentsFragment newInstance() {
        return new ChooseDocumentsFragment();
    }

    /**
     * Runs FileQuery.loadFiles on a background thread and reads getContext on that thread;
     * onCreateView chains loadObserver onto the returned task.
     */
    public Task<List<AbstractItem>> loadItems() {
        return Task.callInBackground(new Callable<List<AbstractItem>>() {
            @Override
            public List<AbstractItem> call() {
                return FileQuery.loadFiles(getContext());
            }
        });
    }

    /**
     * Redraws all rows so selection state matches AppConfig; it does nothing until onCreateView
     * has created the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the loaded files without clearing earlier items, and hides the empty view once at
     * least one file has arrived.
     */
    private Continuation<List<AbstractItem>, Void> loadObserver = new Continuation<List<AbstractItem>, Void>() {
        @Override
        public Void then(Task<List<AbstractItem>> task) {
            items.add(task.getResult());
            if (task.getResult().size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);
        // The empty view starts visible, so it shows while the background query is still running
        // and stays up if no files come back.
        emptyView.setVisibility(View.VISIBLE);
        items = new ItemAdapter<>();
        adapter = FastAdapter.with(items);
        // A span count of 1 makes the grid lay its items out as a vertical list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        loadItems().continueWith(loadObserver, Task.UI_THREAD_EXECUTOR);
        adapter.withOnClickListener(new OnClickListener<DocumentFileItem>() {
            @Override
            public boolean onClick(View v, IAdapter<DocumentFileItem> holder, DocumentFileItem item, int position) {
                // A file already queued is removed. Any other file is queued, and its thumbnail is
                // animated toward the target view that refreshSelectionView returns after the add.
                if (AppConfig.getInstance().containsSendTask(item.shareItem)) {
                    AppConfig.getInstance().removeSendTask(item.shareItem);
                    chooseActivity().refreshSelectionView();
                } else {
                    AppConfig.getInstance().addSendTask(item.shareItem);
                    View thumb = v.findViewById(R.id.id_thumb);
                    View target = chooseActivity().refreshSelectionView();
                    FlyAnimationHelper.flyToTarget(getActivity(), thumb, target, null);
                }
                // Redrawing after either branch updates the row's selected look, and returning
                // true marks the click as consumed.
                refresh();
                return true;
            }
        });
        return view;
    }

    /**
     * Assumes the host is a ChooseFileActivity; any other host makes the cast throw
     * ClassCastException.
     */
    public ChooseFileActivity chooseActivity() {
        return (ChooseFileActivity) getActivity();
    }
}
