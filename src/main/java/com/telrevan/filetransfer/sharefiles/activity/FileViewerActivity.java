package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.FileListFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ReceivedFileFragment;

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
        switch (getIntent().getIntExtra("KEY_WEB_TRANSFER_FLAG", 0)) {
            case 5:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ReceivedFileFragment()).commit();
                break;
        }
    }

    /** Opens one kind's folder of the received files (apps, files, music, photos, videos). */
    public void openReceivedFolder(String name) {
        FileListFragment fragment = new FileListFragment();
        fragment.setMediaType(name);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
