package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.databinding.ActivityChooseFileBinding;

/**
 * Where the user picks the files to send.
 */
public class ChooseFileActivity extends AppCompatActivity {

    ActivityChooseFileBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_choose_file);
    }
}
