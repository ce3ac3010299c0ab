package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Base for DocumentListFragment and GalleryFragment; onCreate only defers to super and adds nothing.
 * Work posted on handler goes with the view: what has not run when the view is destroyed is dropped.
 */
public class BaseFragment extends Fragment {

    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
