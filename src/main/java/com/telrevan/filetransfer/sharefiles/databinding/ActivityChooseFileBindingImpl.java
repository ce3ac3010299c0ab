/*
 * Finds the four choose-file views by id in the inflated root and hands them to the abstract
 * binding.
 */
package com.telrevan.filetransfer.sharefiles.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.telrevan.filetransfer.sharefiles.R;

/**
 * activity_choose_file's binding; the layout has no variables.
 */
public class ActivityChooseFileBindingImpl extends ActivityChooseFileBinding {

    public ActivityChooseFileBindingImpl(DataBindingComponent bindingComponent, View root) {
        // localFieldCount is 0 because no observable field is tracked. An id missing from the
        // layout leaves its field null, because findViewById returns null.
        super(bindingComponent, root, 0, root.findViewById(R.id.tab_layout), root.findViewById(R.id.view_pager),
                root.findViewById(R.id.selection_view), root.findViewById(R.id.send_button));
    }
}
