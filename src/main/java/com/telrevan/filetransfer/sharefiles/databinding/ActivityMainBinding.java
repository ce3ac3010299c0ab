/*
 * Declares the main screen's binding: final references to the top layout, the list and the two
 * buttons, plus two variables filled in later. Views are fixed at construction. The view model and
 * activity start null and are set through the abstract setters, which the subclass implements.
 * Code that uses the buttons depends on setActivity having run.
 */
package com.telrevan.filetransfer.sharefiles.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.MainActivity;
import com.telrevan.filetransfer.sharefiles.model.MainViewModel;

/**
 * Binding of activity_main: its views with ids, and the view model and activity that MainActivity sets.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final RelativeLayout topLayout;
    public final RecyclerView recyclerView;
    public final Button sendButton;
    public final Button receiveButton;

    /**
     * Both stay null until setViewModel and setActivity are called.
     */
    protected MainViewModel mViewModel;
    protected MainActivity mActivity;

    protected ActivityMainBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                  RelativeLayout topLayout, RecyclerView recyclerView, Button sendButton, Button receiveButton) {
        super(bindingComponent, root, localFieldCount);
        this.topLayout = topLayout;
        this.recyclerView = recyclerView;
        this.sendButton = sendButton;
        this.receiveButton = receiveButton;
    }

    public abstract void setViewModel(MainViewModel viewModel);

    /**
     * In the implementation this also attaches the Send and Receive click handlers, so the buttons
     * do nothing until it is called.
     */
    public abstract void setActivity(MainActivity activity);
}
