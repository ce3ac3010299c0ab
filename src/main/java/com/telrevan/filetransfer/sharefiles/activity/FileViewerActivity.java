/*
 * Picks the root fragment from KEY_WEB_TRANSFER_FLAG and places it in the container. The open
 * methods are called by those fragments to go deeper. openFolder, openGalleryItem and
 * openReceivedFolder replace the container's fragment and push a back-stack entry, so back returns
 * one level. openMediaItem instead starts PlayerActivity. The back key is offered to MusicFragment
 * before the default handling runs.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.DocumentListFragment;
import com.telrevan.filetransfer.sharefiles.fragment.FileListFragment;
import com.telrevan.filetransfer.sharefiles.fragment.FullImageFragment;
import com.telrevan.filetransfer.sharefiles.fragment.GalleryFragment;
import com.telrevan.filetransfer.sharefiles.fragment.FolderContentsFragment;
import com.telrevan.filetransfer.sharefiles.fragment.MusicFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ReceivedFileFragment;
import com.telrevan.filetransfer.sharefiles.fragment.VideoGridFragment;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.GalleryItem;

import java.util.ArrayList;

/**
 * Shows the home tile's files under a toolbar. KEY_WEB_TRANSFER_FLAG gives the tile's order: 1
 * gallery, 2 video, 3 music, 4 document, 5 received.
 */
public class FileViewerActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_viewer);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A flag of 0 (absent) or any value outside 1 to 5 leaves fragment null, so the screen
        // shows only the toolbar.
        Fragment fragment = null;
        switch (getIntent().getIntExtra("KEY_WEB_TRANSFER_FLAG", 0)) {
            case 1:
                fragment = new GalleryFragment();
                break;
            case 2:
                fragment = new VideoGridFragment();
                break;
            case 3:
                fragment = new MusicFragment();
                break;
            case 4:
                fragment = new DocumentListFragment();
                break;
            case 5:
                fragment = new ReceivedFileFragment();
                break;
        }
        // After recreation the fragment manager restores the shown fragment itself. Adding a new
        // one then would place a second fragment in the container.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** Through the action bar, so the activity's own title set after onStart does not replace it. */
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** Shows a folder's images (mode 1001) or videos (mode 1002); back returns to the folders. */
    public void openFolder(String title, String path, ArrayList<GalleryItem> items, int mode) {
        FolderContentsFragment fragment = new FolderContentsFragment();
        fragment.setFileData(items, title, mode);
        // The folder's path names the back-stack entry.
        showOnTop(fragment, path);
    }

    /** Shows the images full screen from the tapped one; back returns to the folder. */
    public void openGalleryItem(ArrayList<GalleryItem> items, int position) {
        FullImageFragment fragment = new FullImageFragment();
        fragment.setImages(items, position);
        showOnTop(fragment, null);
    }

    /** Plays the folder's videos from the tapped one. */
    public void openMediaItem(ArrayList<GalleryItem> items, int position) {
        // PlayerActivity receives the FileItem of each GalleryItem, kept in the same order so
        // video_position still points at the tapped video.
        ArrayList<FileItem> videoFiles = new ArrayList<>();
        for (GalleryItem item : items) {
            videoFiles.add(item.file);
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("video_files", videoFiles);
        intent.putExtra("video_position", position);
        startActivity(intent);
    }

    /** Opens one kind's folder of the received files (apps, files, music, photos, videos). */
    public void openReceivedFolder(String name) {
        FileListFragment fragment = new FileListFragment();
        fragment.setMediaType(name);
        showOnTop(fragment, null);
    }

    private void showOnTop(Fragment fragment, String name) {
        // replace plus addToBackStack means popping the entry restores the previous fragment in
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(name).commit();
    }

    // The music page first closes its popup, then stops playback before leaving
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        // handleBack returning false means the music page consumed the key, and the activity
        // stays. True lets the default back handling run.
        if (shown instanceof MusicFragment && !((MusicFragment) shown).handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
