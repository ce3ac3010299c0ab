/*
 * Looks up string resources by id through AppConfig.getInstance().getString.
 */
package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.AppConfig;

public class ResourceStrings {

    public static String getString(int resId) {
        return AppConfig.getInstance().getString(resId);
    }
}
