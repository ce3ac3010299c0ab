/*
 * Stand-in for org.videolan.libvlc.MediaPlayer, for video and audio files alike. It decodes
 * nothing: it keeps its Media, whether it plays, its time and the media's length (see Media), and
 * sends libvlc's events to its listener on the main thread, as libvlc does:
 * - setMedia: MediaChanged; play: Opening, Playing (and Vout with the video's size to an attached
 *   IVLCVout listener), or Opening, EncounteredError for a missing file;
 * - while playing, time follows the clock (SystemClock.uptimeMillis, so Robolectric's
 *   ShadowLooper.idleFor moves it): TimeChanged and PositionChanged every 250 ms, EndReached when
 *   the time reaches a known length (play then starts again from 0);
 * - pause: Paused; stop: Stopped (time back to 0); setTime: TimeChanged, PositionChanged.
 * Event numbers are libvlc's.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

/**
 * Unlike libvlc's player, which wraps a native instance, this stub keeps all its state in plain
 * fields and runs everything through a main-looper Handler, so no event or tick happens until that
 * looper runs.
 */
public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener listener;
    private Media media;
    private boolean playing;
    /** Time at the last play, pause, seek or tick, and when that was. */
    private long time;
    private long since;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time = getTime();
            since = SystemClock.uptimeMillis();
            if (media.length > 0 && time >= media.length) {
                playing = false;
                send(Event.EndReached);
                return;
            }
            send(Event.TimeChanged);
            send(Event.PositionChanged);
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * The LibVLC argument is ignored here, while libvlc's constructor builds its native player
     * from that instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        stopTicking();
        this.media = media;
        time = 0;
        send(Event.MediaChanged);
    }

    public void play() {
        if (media == null || playing) return;
        send(Event.Opening);
        if (!media.exists()) {
            send(Event.EncounteredError);
            return;
        }
        if (media.length > 0 && time >= media.length) time = 0;
        playing = true;
        since = SystemClock.uptimeMillis();
        send(Event.Playing);
        if (media.width > 0) videoOutput.layout(media.width, media.height);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) return;
        time = getTime();
        stopTicking();
        send(Event.Paused);
    }

    public void stop() {
        stopTicking();
        time = 0;
        if (media != null) send(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Milliseconds played, -1 without media. */
    public long getTime() {
        if (media == null) return -1;
        long t = playing ? time + SystemClock.uptimeMillis() - since : time;
        return media.length > 0 ? Math.min(t, media.length) : t;
    }

    public void setTime(long time) {
        if (media == null) return;
        this.time = Math.max(0, media.length > 0 ? Math.min(time, media.length) : time);
        since = SystemClock.uptimeMillis();
        send(Event.TimeChanged);
        send(Event.PositionChanged);
    }

    /** Milliseconds, 0 when the media's length is unknown, -1 without media. */
    public long getLength() {
        return media == null ? -1 : media.length;
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public void detachViews() {
        videoOutput.detachViews();
    }

    /** Stops and hears no more events. */
    public void release() {
        stopTicking();
        listener = null;
        media = null;
    }

    private void stopTicking() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** Events reach the listener set at the time they are handled, as libvlc posts them too. */
    private void send(int type) {
        final Event event = new Event(type);
        handler.post(() -> {
            if (listener != null) listener.onEvent(event);
        });
    }

    private class VideoOutput implements IVLCVout {
        OnNewVideoLayoutListener layoutListener;

        /**
         * An empty body in this stub: libvlc renders the video onto the given SurfaceView, but
         * here nothing is ever drawn, and the only video output is the layout callback that play
         * sends.
         */
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        /** Square pixels, the whole picture visible. */
        void layout(final int width, final int height) {
            send(Event.Vout);
            handler.post(() -> {
                if (layoutListener != null) layoutListener.onNewVideoLayout(this, width, height, width, height, 1, 1);
            });
        }
    }
}
