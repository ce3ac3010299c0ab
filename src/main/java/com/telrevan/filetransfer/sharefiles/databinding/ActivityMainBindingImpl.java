/*
 * Looks up the main screen's views by id in the given root and stores the view model and activity
 * the caller sets. Of the two, only the activity changes what the views do.
 */
package com.telrevan.filetransfer.sharefiles.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.telrevan.filetransfer.sharefiles.MainActivity;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.MainViewModel;

/**
 * activity_main's binding: setActivity joins the Send button to activity.onChooseFile and the
 * Receive button to activity.onReceiverFile.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.top_layout), root.findViewById(R.id.recycler_view),
                root.findViewById(R.id.btn_send), root.findViewById(R.id.btn_receive));
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        // Only stored; no view in this binding is updated from it.
        mViewModel = viewModel;
    }

    @Override
    public void setActivity(final MainActivity activity) {
        mActivity = activity;
        // A null activity clears both listeners, so no listener keeps pointing at an earlier
        // activity. A non-null one is captured by the method reference and held as long as the
        // listener is set.
        sendButton.setOnClickListener(activity == null ? null : activity::onChooseFile);
        receiveButton.setOnClickListener(activity == null ? null : activity::onReceiverFile);
    }
}
