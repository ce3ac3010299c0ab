package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.MusicFragment;

/**
 * Shows the home tile's files under a toolbar. KEY_WEB_TRANSFER_FLAG gives the tile's order: 1
 * gallery, 2 video, 3 music, 4 document, 5 received.
 */
public class FileViewerActivity extends AppCompatActivity {

    Toolbar toolbar;
    MusicFragment musicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_viewer);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        switch (getIntent().getIntExtra("KEY_WEB_TRANSFER_FLAG", 0)) {
            case 3:
                musicFragment = new MusicFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, musicFragment).commit();
                break;
        }
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    // The music page first closes its popup, then stops playback before leaving
    @Override
    public void onBackPressed() {
        if (musicFragment != null && !musicFragment.handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
