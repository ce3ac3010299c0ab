/*
 * Exercises the Music tab of FileViewerActivity against FakeMediaStore with three pages: songs,
 * albums and artists. Setup installs the store with its one-second WAV, opens the tab with flag 3
 * and waits until the pages hold 3, 2 and 1 rows. Tests open album and artist popups, play songs
 * through the fragment's libvlc MediaPlayer, and check next, previous, back and recreation. The
 * small helpers at the end find lists, click rows, read text and reach the private player by
 * reflection.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import static com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.iconics.IconicsDrawable;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.media.SongQuery;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.SongItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.MediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<FileViewerActivity> controller;
    private FileViewerActivity activity;
    private MusicFragment music;

    @Before
    public void openMusic() throws Exception {
        // The WAV goes into a rule-managed temporary folder that is removed after each test.
        FakeMediaStore.install(folder.getRoot());
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 3);
        controller = Robolectric.buildActivity(FileViewerActivity.class, intent).setup();
        activity = controller.get();
        music = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The three pages list the device's songs, albums and artists
        waitFor(() -> list(R.id.view_pager, 0).getAdapter().getItemCount() == 3
                && list(R.id.view_pager, 1).getAdapter().getItemCount() == 2
                && list(R.id.view_pager, 2).getAdapter().getItemCount() == 1);
    }

    @After
    public void close() {
        // Runs the activity through pause, stop and destroy so each test's player is released
        // before the next begins.
        controller.pause().stop().destroy();
    }

    @Test
    public void albumPopupPlaysItsSongsUntilTheLast() throws Exception {
        click(list(R.id.view_pager, 1), 0);
        // The album popup lists only First's two songs, since the store filters by the album_id in
        // the selection.
        waitFor(() -> visible(R.id.show_popup) && list(R.id.recycle_view, -1).getAdapter().getItemCount() == 2);
        assertEquals("First", text(R.id.album_id));
        assertEquals("Ann", text(R.id.artist_id));
        assertEquals("2 Songs", text(R.id.song_count_id));
        assertEquals("Ann", artist(list(R.id.recycle_view, -1), 0));
        // The artist id read back equals the long above the int range, not a truncated value.
        assertEquals(FakeMediaStore.ARTIST, song(list(R.id.recycle_view, -1), 0).getArtistId());

        click(list(R.id.recycle_view, -1), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(visible(R.id.music_view));
        assertEquals("Alpha", text(R.id.title));
        // The play button follows the player's Playing and Paused events
        assertEquals(CommunityMaterial.Icon2.cmd_pause, playIcon());
        tap(R.id.player_overlay_play);
        assertFalse(player().isPlaying());
        assertEquals(CommunityMaterial.Icon2.cmd_play, playIcon());
        tap(R.id.player_overlay_play);
        assertEquals(CommunityMaterial.Icon2.cmd_pause, playIcon());

        // The end of a song plays the next one; next past the last stops and hides the bar
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals("Beta", text(R.id.title));
        // Next past Beta, the last song of the album, stops playback and hides the player bar.
        tap(R.id.playlist_next);
        assertFalse(visible(R.id.music_view));
        assertFalse(player().isPlaying());

        tap(R.id.close_id);
        assertFalse(visible(R.id.show_popup) || visible(R.id.popup_header));
    }

    @Test
    public void previousBeforeTheFirstSongStops() throws Exception {
        assertEquals("Ann", artist(list(R.id.view_pager, 0), 1));
        // Ids beyond the int range come whole, on this page and on the Music tab of the files to send
        assertEquals(FakeMediaStore.ARTIST, song(list(R.id.view_pager, 0), 1).getArtistId());
        // SongQuery, used by the Music tab of the files to send, is checked for the same whole
        // long id.
        assertEquals(FakeMediaStore.ARTIST, SongQuery.loadSongs(activity).get(1).shareItem.getArtistId());
        click(list(R.id.view_pager, 0), 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Beta", text(R.id.title));
        // Previous from Beta goes to Alpha; a second previous has nowhere to go and hides the bar.
        tap(R.id.playlist_previous);
        assertEquals("Alpha", text(R.id.title));
        tap(R.id.playlist_previous);
        assertFalse(visible(R.id.music_view));
    }

    @Test
    public void aRecreatedScreenLetsItsPlayerGo() throws Exception {
        click(list(R.id.view_pager, 0), 0);
        ShadowLooper.idleMainLooper();
        MediaPlayer player = player();
        assertTrue(player.isPlaying());
        // The player is kept from before recreate so the old instance can be checked after the
        // screen is rebuilt.
        controller.recreate();
        activity = controller.get();
        assertFalse(player.isPlaying());
    }

    @Test
    public void radioButtonsAndPagesFollowEachOther() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Each radio button moves the pager: albums to page 1, artists to page 2; moving the pager
        // back checks the tracks button.
        tap(R.id.button_albums);
        assertEquals(1, pager.getCurrentItem());
        tap(R.id.button_artists);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.button_tracks)).isChecked());
    }

    @Test
    public void backClosesThePopupFirstThenStopsAndLeaves() throws Exception {
        click(list(R.id.view_pager, 2), 0);
        waitFor(() -> visible(R.id.show_popup) && list(R.id.recycle_view, -1).getAdapter().getItemCount() == 3);
        assertEquals("Ann", text(R.id.album_id));
        // The artist popup shows album and track counts taken from the artists row:
        // number_of_albums 2 and number_of_tracks 3.
        assertEquals("2 albums, 3 songs", text(R.id.artist_id));
        assertEquals("Ann", artist(list(R.id.recycle_view, -1), 0));
        assertEquals(FakeMediaStore.FIRST, song(list(R.id.recycle_view, -1), 0).albumId);
        click(list(R.id.recycle_view, -1), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha", text(R.id.title));

        // The first back only closes the popup and leaves playback going; the second stops the
        // player and finishes the activity.
        activity.onBackPressed();
        assertFalse(visible(R.id.show_popup));
        assertFalse(activity.isFinishing());
        assertTrue(player().isPlaying());
        activity.onBackPressed();
        assertFalse(player().isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * A negative page means the list is found directly by id, as the popup's list is; otherwise it
     * is the recyclerview inside that pager page's fragment.
     */
    private RecyclerView list(int id, int page) {
        if (page < 0) return activity.findViewById(id);
        ViewPager pager = activity.findViewById(id);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerview);
    }

    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String artist(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.song_artist)).getText().toString();
    }

    private static FileItem song(RecyclerView list, int position) {
        // Goes through the FastAdapter's item to the FileItem the row shares, which holds the ids
        // read from the store.
        return ((SongItem) ((FastAdapter) list.getAdapter()).getItem(position)).shareItem;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after each tap so posted updates are visible to the next check.
        ShadowLooper.idleMainLooper();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Object playIcon() {
        return ((IconicsDrawable) ((ImageView) activity.findViewById(R.id.player_overlay_play)).getDrawable()).getIcon();
    }

    /**
     * Reads the fragment's private mediaPlayer field; renaming that field makes this throw
     * NoSuchFieldException.
     */
    private MediaPlayer player() throws Exception {
        java.lang.reflect.Field field = MusicFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(music);
    }
}
