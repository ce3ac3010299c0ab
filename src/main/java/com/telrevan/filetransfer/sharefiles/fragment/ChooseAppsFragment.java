/*
 * Shows installed apps in a four-column grid, and tapping an app adds it to or removes it from the
 * shared send list. onCreateView builds the adapter and grid, starts an asynchronous app-list load
 * whose continuation fills the adapter on the UI thread, and installs the click handler. Each tap
 * updates AppConfig's send tasks, refreshes the host ChooseFileActivity's selection view and
 * redraws this grid, so the host must be a ChooseFileActivity.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.model.AppItem;
import com.telrevan.filetransfer.sharefiles.util.AppListLoader;
import com.telrevan.filetransfer.sharefiles.util.FlyAnimationHelper;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.List;

public class ChooseAppsFragment extends BaseFragment {

    public ItemAdapter items;
    public FastAdapter adapter;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    private LinearLayout emptyView;

    public static ChooseAppsFragment newInstance() {
        return new ChooseAppsFragment();
    }

    /**
     * Rebinds every visible item so selection marks follow AppConfig changes, and does nothing
     * until onCreateView has created the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread once the app list has loaded. It appends the result to items without
     * clearing earlier entries, and shows the empty view only when zero items arrived.
     */
    private Continuation<List<AbstractItem>, Void> loadCallback = new Continuation<List<AbstractItem>, Void>() {
        @Override
        public Void then(Task<List<AbstractItem>> task) {
            items.add(task.getResult());
            emptyView.setVisibility(task.getResult().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.common_view_fragment, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        this.emptyView = view.findViewById(R.id.empty_view);
        items = new ItemAdapter<>();
        adapter = FastAdapter.with(items);
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // An app takes one cell, a header spans the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header span of 4 matches the four columns given to the grid layout manager,
                // so a header fills exactly one row.
                int type = adapter.getItemViewType(position);
                if (type == R.id.apk_item_id)
                    return 1;
                else if (type == R.id.header_id)
                    return 4;
                else
                    return -1;
            }
        });
        recyclerView.setAdapter(adapter);
        AppListLoader.getAppListAsync().continueWith(loadCallback, Task.UI_THREAD_EXECUTOR);
        // A tap toggles the app: an app already in the send tasks is removed, and any other app is
        // added and its thumbnail flies to the view that refreshSelectionView returns.
        adapter.withOnClickListener(new OnClickListener<AppItem>() {
            @Override
            public boolean onClick(View v, IAdapter<AppItem> holder, AppItem item, int position) {
                if (AppConfig.getInstance().containsSendTask(item.shareItem)) {
                    AppConfig.getInstance().removeSendTask(item.shareItem);
                    chooseActivity().refreshSelectionView();
                } else {
                    AppConfig.getInstance().addSendTask(item.shareItem);
                    View thumb = v.findViewById(R.id.id_thumb);
                    // The selection view is refreshed after addSendTask, so the returned target
                    // already reflects the newly added app.
                    View target = chooseActivity().refreshSelectionView();
                    FlyAnimationHelper.flyToTarget(getActivity(), thumb, target, null);
                }
                // Redrawing after either branch keeps each cell's selected look in step with
                // AppConfig, and returning true marks the click as consumed.
                refresh();
                return true;
            }
        });
        return view;
    }

    /**
     * Casting ties this fragment to a ChooseFileActivity host; any other host makes the cast throw
     * ClassCastException.
     */
    public ChooseFileActivity chooseActivity() {
        return (ChooseFileActivity) getActivity();
    }

}
