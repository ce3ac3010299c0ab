/*
 * Stand-in for org.videolan.libvlc.IVLCVout, the video output of a MediaPlayer (its
 * views and the listener told of the video's size). Nothing is drawn on the views.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    /** From now on the listener hears the size of each video that starts playing. */
    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
