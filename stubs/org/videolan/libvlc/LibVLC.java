/*
 * Stand-in for org.videolan.libvlc.LibVLC (libvlc-android is native code that cannot load on the
 * JVM). See MediaPlayer for what the stand-in player does.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    /** The options (e.g. "-vvv") change nothing, as nothing is decoded. */
    public LibVLC(Context context, List<String> options) {
    }

    /** Holds no native resources, so there is nothing to free. */
    public void release() {
    }
}
