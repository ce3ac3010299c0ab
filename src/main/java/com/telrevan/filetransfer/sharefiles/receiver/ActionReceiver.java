/*
 * Abstract broadcast receiver that acts only on ACTION_CHOOSE_FILE_LIST_CHANGED. It logs the
 * action and calls onFileListChanged, which each subclass implements. It ignores every other
 * action.
 */
package com.telrevan.filetransfer.sharefiles.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class ActionReceiver extends BroadcastReceiver {

    public static final String TAG = ActionReceiver.class.getSimpleName();
    public static final String ACTION_CHOOSE_FILE_LIST_CHANGED = "ACTION_CHOOSE_FILE_LIST_CHANGED";

    public abstract void onFileListChanged();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_CHOOSE_FILE_LIST_CHANGED)) {
            Log.i(TAG, "ACTION_CHOOSE_FILE_LIST_CHANGED--->>>");
            onFileListChanged();
        }
    }
}
