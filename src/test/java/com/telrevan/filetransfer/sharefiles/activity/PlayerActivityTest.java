/*
 * Robolectric tests that drive PlayerActivity through a two-video playlist built from tiny MP4
 * headers in a temporary folder. writeVideo assembles each header from length-prefixed boxes made
 * by box. start writes two 2000 ms videos, passes them and a start index in the intent, builds the
 * activity and drains the main looper, setting controller for tests that drive the lifecycle. The
 * tests then move the main looper's clock to advance playback, and read the title, time and length
 * texts, the play icon and overlay visibility.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * A fresh folder for each test, so the newFile calls in start never meet an a.mp4 or b.mp4
     * that already exists, which newFile rejects.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ActivityController<PlayerActivity> controller;

    /** An MP4 header the player reads its length from: ftyp, moov with mvhd (ms) and a 320x240 tkhd. */
    static void writeVideo(File file, int lengthMs) throws IOException {
        // mvhd content: version and flags 0, two time fields 0, a timescale of 1000 units per
        // second, then the duration, so lengthMs is in milliseconds; 2000 shows as 0:02.
        byte[] mvhd = box("mvhd", 0, 0, 0, 1000, lengthMs);
        // Width and height in 16.16 fixed point: 320 << 16 = 20971520. The 320 is the surface
        // width the lifecycle test later expects.
        byte[] trak = box("trak", box("tkhd", 0, 320 << 16, 240 << 16));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", 0x69736f6d, 0));
            out.write(box("moov", mvhd, trak));
        }
    }

    /**
     * Writes the content first so its size is known, then a 4-byte big-endian length that counts
     * the 8-byte header plus the content, then the type and the content. Each Integer becomes 4
     * bytes and each byte[] (a nested box) is copied whole; any other argument fails the cast.
     * Example: ftyp with two ints has 8 content bytes, so its length field is 16.
     */
    private static byte[] box(String type, Object... content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object c : content) {
            if (c instanceof Integer) out.writeInt((Integer) c);
            else out.write((byte[]) c);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream boxOut = new DataOutputStream(b);
        boxOut.writeInt(8 + bytes.size());
        boxOut.writeBytes(type);
        boxOut.write(bytes.toByteArray());
        return b.toByteArray();
    }

    /**
     * Each video becomes a FileItem under the "video_files" extra, with the start index under
     * "video_position". setup runs create, start and resume, and the idle runs what the activity
     * posted before the caller asserts.
     */
    private PlayerActivity start(int position) throws IOException {
        ArrayList<FileItem> videos = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File file = dir.newFile(name);
            writeVideo(file, 2000);
            FileItem item = new FileItem();
            item.setPath(file.getPath());
            videos.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("video_files", videos).putExtra("video_position", position);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Fails with a ClassCastException unless the button holds an IconicsDrawable; the icon enum is
     * what the tests compare.
     */
    private static Object playIcon(PlayerActivity activity) {
        return ((IconicsDrawable) ((ImageView) activity.findViewById(R.id.player_overlay_play)).getDrawable()).getIcon();
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void endOfVideoPlaysNextAndNextPastLastCloses() throws Exception {
        PlayerActivity activity = start(0);
        assertEquals("a.mp4", text(activity, R.id.title_header));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("0:01", text(activity, R.id.player_overlay_time));
        assertEquals("0:02", text(activity, R.id.player_overlay_length));

        // 1000 + 1100 = 2100 ms passes the 2000 ms end of a.mp4, so playback has moved on to index
        // 1.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.currentIndex);
        assertEquals("b.mp4", text(activity, R.id.title_header));
        assertFalse(activity.isFinishing());

        // From the last video, next has nowhere to go and closes the player.
        activity.findViewById(R.id.playlist_next).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAndReturningPlaysOnTheViewsAgain() throws Exception {
        PlayerActivity activity = start(0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        SurfaceView surface = activity.findViewById(R.id.player_surface);
        // Shrunk to 1, so a later width of 320 can only come from the layout applied after
        // returning.
        surface.getLayoutParams().width = 1;
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // 0:01 holds whether the first 500 ms survived the return (1500 ms) or playback restarted
        // (1000 ms), so this shows only that time runs again.
        assertEquals("0:01", text(activity, R.id.player_overlay_time));
        // The video's layout reaches the attached views, which size the surface to it
        assertEquals(320, surface.getLayoutParams().width);
    }

    @Test
    public void previousPastFirstCloses() throws Exception {
        // Starts at index 1: one previous reaches a.mp4 at index 0, and a second has nowhere to go
        // and closes.
        PlayerActivity activity = start(1);
        activity.findViewById(R.id.playlist_previous).performClick();
        assertEquals("a.mp4", text(activity, R.id.title_header));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.playlist_previous).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsTimeSeekBarSeeksOverlayHidesAndShows() throws Exception {
        PlayerActivity activity = start(0);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The button shows what a tap does: pause while it plays, play while paused
        assertEquals(CommunityMaterial.Icon2.cmd_pause_circle_outline, playIcon(activity));
        activity.findViewById(R.id.player_overlay_play).performClick();
        // Paused at 0:01, another 1500 ms must leave the time where it was.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("0:01", text(activity, R.id.player_overlay_time));
        assertEquals(CommunityMaterial.Icon2.cmd_play_circle_outline, playIcon(activity));

        SeekBar seekBar = activity.findViewById(R.id.player_overlay_seekbar);
        // Called directly, as a user drag would call it with fromUser true. Progress 500 and time
        // 0:00 afterwards are therefore the activity's own updates.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        ShadowLooper.idleMainLooper();
        assertEquals("0:00", text(activity, R.id.player_overlay_time));
        assertEquals(500, seekBar.getProgress());

        // Six seconds untouched hides the overlay; a tap on the frame brings the controls back.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        activity.findViewById(R.id.frame_view).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
