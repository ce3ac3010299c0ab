package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base for DocumentListFragment and GalleryFragment; d0 only defers to super and adds nothing.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
