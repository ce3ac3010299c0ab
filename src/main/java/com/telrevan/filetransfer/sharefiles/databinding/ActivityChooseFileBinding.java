package com.telrevan.filetransfer.sharefiles.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_choose_file: its tabs and the pager of the choose fragments.
 */
public abstract class ActivityChooseFileBinding extends ViewDataBinding {

    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    protected ActivityChooseFileBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                        TabLayout tabLayout, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
