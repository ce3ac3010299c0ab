/*
 * Gives the choose-file screen typed, final references to its tab bar, pager, selection counter
 * and send button, so callers reach them without looking them up again. A subclass finds each view
 * and passes it in through the constructor. The constructor hands the root view and local field
 * count on to ViewDataBinding and then stores the four views.
 */
package com.telrevan.filetransfer.sharefiles.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_choose_file: its tabs, the pager of the choose fragments, the view that
 * counts the chosen files and the send button.
 */
public abstract class ActivityChooseFileBinding extends ViewDataBinding {

    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final TextView selectionView;
    public final Button sendButton;

    /**
     * Each view is stored exactly as passed, null included, and cannot be replaced later because
     * the fields are final.
     */
    protected ActivityChooseFileBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                        TabLayout tabLayout, ViewPager viewPager, TextView selectionView,
                                        Button sendButton) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.selectionView = selectionView;
        this.sendButton = sendButton;
    }
}
