/*
 * Sets up the settings screen by running the base AppCompatActivity setup and then taking the
 * window title from the setting string resource; no layout is inflated here.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.filetransfer.sharefiles.R;

/**
 * The settings screen. The app names no setting yet, so it shows only its title.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has to run before the title is set, so the activity is fully
        // initialised when setTitle is called.
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting);
    }
}
