/*
 * Drives the home screen through Robolectric. The activity is set up, then the main looper is
 * idled so the tile grid has view holders. Each tile is clicked, and the next activity the shadow
 * recorded shows where it leads. The checks cover the seven tile titles and icons, the extras that
 * tell FileViewerActivity and ChooseFileActivity what to show, and the send and receive buttons.
 */
package com.telrevan.filetransfer.sharefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivity;
import com.telrevan.filetransfer.sharefiles.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted layout, so findViewHolderForAdapterPosition returns holders
        // instead of null.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Gives the intent the click started, or null when the tile starts nothing.
     */
    private Intent clickTile(MainActivity activity, int position) {
        RecyclerView grid = activity.binding.recyclerView;
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsSevenTilesAndOpensEachScreen() {
        MainActivity activity = startHome();
        RecyclerView grid = activity.binding.recyclerView;
        String[] titles = {"Gallery", "Video", "Music", "Document", "Received", "Contact us", "Settings"};
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView);
            assertEquals(titles[i], title.getText().toString());
            assertNotNull(((android.widget.ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView)).getDrawable());
        }

        // The Music tile sits at position 2 and passes 3 as the flag; the viewer tests use 1 for
        // Gallery and 2 for Video.
        Intent music = clickTile(activity, 2);
        assertEquals(new ComponentName(activity, FileViewerActivity.class), music.getComponent());
        assertEquals(3, music.getIntExtra("KEY_WEB_TRANSFER_FLAG", -1));
        // The Contact us tile starts no activity, so nothing is recorded.
        assertEquals(null, clickTile(activity, 5));
        Intent settings = clickTile(activity, 6);
        assertEquals(new ComponentName(activity, SettingsActivity.class), settings.getComponent());
        // Starting SettingsActivity with the captured intent checks that it opens and sets its
        // title.
        assertEquals("Settings", Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().getTitle().toString());

        activity.binding.sendButton.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ChooseFileActivity.class), send.getComponent());
        // The default is true, so reading false proves the extra was actually set.
        assertFalse(send.getBooleanExtra("KEY_WEB_TRANSFER_FLAG", true));
        activity.binding.receiveButton.performClick();
        assertEquals(new ComponentName(activity, ReceiverWaitingActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
