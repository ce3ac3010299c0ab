package com.telrevan.filetransfer.sharefiles.model;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's view model, bound to activity_main. The screen keeps no state of its own yet.
 */
public class MainViewModel extends ViewModel {
}
