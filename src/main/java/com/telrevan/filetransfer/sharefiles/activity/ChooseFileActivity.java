/*
 * Lets the user pick files across five tabbed lists, which record their choices as AppConfig's
 * send tasks. The count below the tabs and the send button's enabled state follow the size of that
 * map. Removing a file in the chosen-files dialog sends an app-only broadcast, and this activity's
 * receiver answers it by refreshing the count and all five lists. The lists are built only once
 * storage permission is settled. The send button asks for the connection method and starts
 * SendActivity with KEY_SCAN.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.adapter.SelectedItemAdapter;
import com.telrevan.filetransfer.sharefiles.databinding.ActivityChooseFileBinding;
import com.telrevan.filetransfer.sharefiles.fragment.ChooseAppsFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ChooseDocumentsFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ChooseMusicFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ChoosePhotosFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ChooseVideosFragment;
import com.telrevan.filetransfer.sharefiles.receiver.ActionReceiver;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

/**
 * Where the user picks the files to send: a tab for apps, photos, videos, music and documents, and
 * below them the view that counts the chosen files (AppConfig's send tasks) and opens their list.
 */
public class ChooseFileActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult does not check this code, because storage is the only request
     * this screen makes.
     */
    private static final int REQUEST_STORAGE = 1;

    ActivityChooseFileBinding binding;
    /**
     * These fragment fields are assigned only in showLists. Each call replaces them with new
     * instances.
     */
    ChooseAppsFragment appsFragment;
    ChoosePhotosFragment photosFragment;
    ChooseVideosFragment videosFragment;
    ChooseMusicFragment musicFragment;
    ChooseDocumentsFragment documentsFragment;

    // A file removed from the chosen list: the count and every list follow
    private final ActionReceiver receiver = new ActionReceiver() {
        @Override
        public void onFileListChanged() {
            // The count is refreshed first. The lists follow so each one can show what is still
            // chosen.
            refreshSelectionView();
            appsFragment.refresh();
            photosFragment.refresh();
            videosFragment.refresh();
            musicFragment.refresh();
            documentsFragment.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout and sets it as the content view. It returns the binding that holds
        // selectionView, sendButton, viewPager and tabLayout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_choose_file);
        IntentFilter filter = new IntentFilter(ActionReceiver.ACTION_CHOOSE_FILE_LIST_CHANGED);
        // From API 33 the registration can say whether other apps may reach the receiver.
        // RECEIVER_NOT_EXPORTED admits only this app's own broadcasts, like the one sent with
        // setPackage in showChosenFiles.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        binding.selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChosenFiles();
            }
        });
        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseConnection();
            }
        });
        // Called before the lists exist, so files already in AppConfig's send tasks are counted
        // right away.
        refreshSelectionView();
        if (FileUtils.hasPermissions(this, FileUtils.getStoragePermissions())) {
            showLists();
        } else {
            // The lists then wait for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, FileUtils.getStoragePermissions(), REQUEST_STORAGE);
        }
    }

    /** Granted or not, the lists come: without storage the media lists show their empty views. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showLists();
    }

    void showLists() {
        appsFragment = ChooseAppsFragment.newInstance();
        photosFragment = ChoosePhotosFragment.newInstance();
        videosFragment = ChooseVideosFragment.newInstance();
        musicFragment = ChooseMusicFragment.newInstance();
        documentsFragment = ChooseDocumentsFragment.newInstance();
        // The fragments and titles arrays must pair index by index: 0 apps, 1 photos, 2 videos, 3
        // music, 4 documents.
        final Fragment[] fragments = {appsFragment, photosFragment, videosFragment, musicFragment, documentsFragment};
        final int[] titles = {R.string.choose_apps, R.string.choose_photos, R.string.choose_videos, R.string.music, R.string.choose_documents};
        // With this behavior only the page on screen is resumed. The pages beside it are kept but
        // stay only started.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // The tabs take their labels from getPageTitle and follow the pager's page changes.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    /**
     * Shows how many files are chosen (sending needs one) and returns that view, where a chosen
     * thumbnail flies to.
     */
    public View refreshSelectionView() {
        int count = AppConfig.getInstance().getSendTasks().size();
        // The count selects the plural form, for example the "one" form for 1 and the "other" form
        // for 3 in English.
        binding.selectionView.setText(FileUtils.getQuantityString(this, R.plurals.choose_files_count, count));
        // With zero chosen files the send button is disabled, so SendActivity is never started
        // with nothing to send.
        binding.sendButton.setEnabled(count > 0);
        return binding.selectionView;
    }

    /** The two ways to reach the receiver: its QR code or its network in the Wi-Fi list. */
    void chooseConnection() {
        // Item 0 starts SendActivity with KEY_SCAN true, which opens the QR scanner. Item 1 passes
        // false, which opens the network list.
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.send_scan_qr), getString(R.string.send_choose_network)},
                        (dialog, which) -> startActivity(new Intent(this, SendActivity.class).putExtra(SendActivity.KEY_SCAN, which == 0)))
                .show();
    }

    /** The chosen files with their sizes; a removal is told to the whole screen by broadcast. */
    void showChosenFiles() {
        final SelectedItemAdapter adapter = new SelectedItemAdapter(this);
        adapter.setListener(new SelectedItemAdapter.SelectionListener() {
            @Override
            public void onItemRemoved() {
                // setPackage limits delivery to this app, so the not-exported receiver registered
                // in onCreate gets the broadcast.
                sendBroadcast(new Intent(ActionReceiver.ACTION_CHOOSE_FILE_LIST_CHANGED).setPackage(getPackageName()));
            }
        });
        // Each opening builds a new list and adapter, so the dialog shows the send tasks as they
        // are at that moment.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        new AlertDialog.Builder(this).setTitle(R.string.choose_chosen_files).setView(list).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The receiver must be removed before the
        // activity goes away.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
