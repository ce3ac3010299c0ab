/*
 * Home screen that inflates activity_main through data binding and binds both a MainViewModel and
 * this activity to it. It sets the top area to half the screen height minus 50 and shows the
 * category tiles from FileUtils.getCategories in a three-column grid. A tap on a tile is routed by
 * the tile's order: 7 opens settings, 6 does nothing, and every other value opens
 * FileViewerActivity with that order as an extra. onChooseFile and onReceiverFile open the file
 * chooser and the receiver waiting screen.
 */
package com.telrevan.filetransfer.sharefiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivity;
import com.telrevan.filetransfer.sharefiles.activity.SettingsActivity;
import com.telrevan.filetransfer.sharefiles.databinding.ActivityMainBinding;
import com.telrevan.filetransfer.sharefiles.model.HomeItem;
import com.telrevan.filetransfer.sharefiles.model.MainViewModel;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

public class MainActivity extends AppCompatActivity {
    private MainViewModel viewModel;
    public ActivityMainBinding binding;

    /**
     * Puts the boolean false under "KEY_WEB_TRANSFER_FLAG"; FileViewerActivity receives an int
     * order under the same key.
     */
    public void onChooseFile(View view) {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        intent.putExtra("KEY_WEB_TRANSFER_FLAG", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        // The provider keeps the view model scoped to this activity, so a recreated activity gets
        // the same instance; NewInstanceFactory builds it with its no-argument constructor.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);

        // For example, a screen height of 1920 gives 1920 / 2 - 50 = 910 for the top layout.
        int h =  FileUtils.getScreenHeight() / 2 - 50;

        //设置父布局高度
        ViewGroup.LayoutParams layoutParams = binding.topLayout.getLayoutParams();
        layoutParams.height = h;
        // The params are set again so that the view picks up the new height.
        binding.topLayout.setLayoutParams(layoutParams);

        ItemAdapter<HomeItem> itemAdapter = new ItemAdapter<>();
        FastAdapter<HomeItem> homeItemFastAdapter = FastAdapter.with(itemAdapter);
        // Three columns, vertical scrolling, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        // The items at positions 0 and 6 span two columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three columns, the rows are 0 and 1, then 2, 3 and 4, then 5 and 6, because
                // the tiles at positions 0 and 6 each take two spans.
                if (position == 0) return 2;
                if (position == 6) return 2;
                return 1;
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(homeItemFastAdapter);

        itemAdapter.add(FileUtils.getCategories());
        homeItemFastAdapter.withOnClickListener(new OnClickListener<HomeItem>() {
            @Override
            public boolean onClick(View v, IAdapter<HomeItem> adapter, HomeItem item, int position) {
                // The destination depends on the item's order field, not on its position, so
                // moving tiles in the list doesn't change where a tap goes.
                int order = item.order;
                // A tap on order 6 starts nothing, but it still counts as handled because the
                // method returns true below.
                if (order == 7) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                } else if (order == 6) {
                } else {
                    Intent intent = new Intent(MainActivity.this, FileViewerActivity.class);
                    intent.putExtra("KEY_WEB_TRANSFER_FLAG", item.order);
                    startActivity(intent);
                }
                // Returning true marks the click as consumed.
                return true;
            }
        });
    }


    /**
     * Starts the receiver waiting screen without any extras.
     */
    public void onReceiverFile(View view) {
        startActivity(new Intent(this, ReceiverWaitingActivity.class));
    }
}
