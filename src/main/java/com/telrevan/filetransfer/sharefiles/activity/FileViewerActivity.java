package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrevan.filetransfer.sharefiles.R;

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
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
}
