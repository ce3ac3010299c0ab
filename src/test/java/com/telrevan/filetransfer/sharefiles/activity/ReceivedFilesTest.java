/*
 * Robolectric tests of the Received file browser. write lays zero-filled files of a given size
 * under the received-files root. openReceived fills one folder per kind plus a plain file, taps
 * the fifth tile on MainActivity and starts the FileViewerActivity that tap asked for. openFolder
 * taps a named row and polls until the list fragment's shimmer hides. The tests check each row's
 * texts and icon, the item class each folder yields, a folder's list after the activity is
 * recreated, and empty scans when nothing is there.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.telrevan.filetransfer.sharefiles.MainActivity;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.FileListFragment;
import com.telrevan.filetransfer.sharefiles.fragment.ReceivedFileFragment;
import com.telrevan.filetransfer.sharefiles.model.ApkItem;
import com.telrevan.filetransfer.sharefiles.model.DocumentItem;
import com.telrevan.filetransfer.sharefiles.model.ImageItem;
import com.telrevan.filetransfer.sharefiles.model.MusicItem;
import com.telrevan.filetransfer.sharefiles.model.VideoItem;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * A fixed screen size, so the same rows are laid out on each run; the checks count laid-out
 * children, not adapter items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ReceivedFilesTest {

    /**
     * Paths are relative to the received root and parents are made first. The content is all
     * zeros, so only the byte count matters.
     */
    static void write(String path, int bytes) throws Exception {
        File file = new File(StoragePaths.getReceivedFilesPath(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** Writes a received folder of each kind, then opens the Received tile as a user does. */
    public static FileViewerActivity openReceived() throws Exception {
        // 2060 zero bytes are no readable APK. With notes.txt the folder holds 2070 B, shown as
        // 2.02KB (2070 / 1024 ≈ 2.02).
        write("apps/broken.apk", 2060);
        write("apps/notes.txt", 10);
        write("files/letter.txt", 10);
        write("files/report.pdf", 20);
        write("music/song.mp3", 30);
        write("photos/cat.png", 40);
        write("videos/clip.mp4", 50);
        write("readme", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Position 4 is the Received tile. The intent its click records is replayed into a
        // FileViewerActivity, made visible so its rows lay out and take clicks.
        home.binding.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** Taps the row of the named folder and waits until its files replace the shimmer. */
    public static FileListFragment openFolder(FileViewerActivity viewer, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        RecyclerView rows = viewer.findViewById(R.id.recycle_view);
        // Clicks every row whose name matches; if none does, the fragment lookup below does not
        // yield a loading list and the test fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.folder_name)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Commits the fragment swap at once, so the container already holds the list fragment.
        viewer.getSupportFragmentManager().executePendingTransactions();
        FileListFragment list = (FileListFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.container);
        View shimmer = list.getView().findViewById(R.id.shimmer_layout);
        // The shimmer shows while the scan runs. Each round sleeps 10 ms of real time for the scan
        // and moves the main clock 1 s to run what it posts, for up to 500 rounds.
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        for (int i = 0; i < 500 && shimmer.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals(View.GONE, shimmer.getVisibility());
        return list;
    }

    /**
     * Checks the count, and that every item is exactly this class, not a subclass.
     */
    private static void assertKinds(FileListFragment list, Class<?> kind, int count) {
        assertEquals(count, list.adapter.getAdapterItemCount());
        for (Object item : list.adapter.getAdapterItems()) {
            assertEquals(kind, item.getClass());
        }
    }

    @Test
    public void receivedFoldersAndEachKindsFilesShow() throws Exception {
        // Robolectric's MimeTypeMap starts empty; this mapping gives report.pdf a MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        FileViewerActivity viewer = openReceived();
        assertEquals("Received", viewer.toolbar.getTitle().toString());
        RecyclerView rows = viewer.findViewById(R.id.recycle_view);
        assertEquals(6, rows.getChildCount());
        // A plain file is a row too: no children, size 0, and the image icon like any unknown name.
        String[] names = {"apps", "files", "music", "photos", "videos", "readme"};
        // Each row's count text is read from R.id.folder_size and its size text from
        // R.id.folder_count. For files, 10 + 20 = 30B.
        String[] counts = {"2 apps", "2 files", "1 music", "1 photos", "1 videos", "0 readme"};
        String[] sizes = {"2.02KB", "30B", "30B", "40B", "50B", "0B"};
        int[] icons = {R.drawable.apk_icon, R.drawable.files_icon, R.drawable.musics_icon,
                R.drawable.image_icon, R.drawable.video_icon, R.drawable.image_icon};
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by name, so their order is not checked.
            int k = Arrays.asList(names).indexOf(((TextView) row.findViewById(R.id.folder_name)).getText().toString());
            assertEquals(counts[k], ((TextView) row.findViewById(R.id.folder_size)).getText().toString());
            assertEquals(sizes[k], ((TextView) row.findViewById(R.id.folder_count)).getText().toString());
            assertEquals(icons[k], shadowOf(((ImageView) row.findViewById(R.id.icon_view)).getDrawable()).getCreatedFromResId());
        }

        // Only APKs are listed; one that cannot be read shows the Android icon.
        FileListFragment apps = openFolder(viewer, "apps");
        assertEquals("apps", viewer.toolbar.getTitle().toString());
        assertKinds(apps, ApkItem.class, 1);
        assertEquals(CommunityMaterial.Icon.cmd_android, ((IconicsDrawable) ((ApkItem) apps.adapter.getAdapterItem(0)).icon).getIcon());
        // Returns to the folder rows, which the next openFolder needs in order to find its row.
        viewer.getSupportFragmentManager().popBackStackImmediate();

        FileListFragment files = openFolder(viewer, "files");
        assertKinds(files, DocumentItem.class, 2);
        for (Object item : files.adapter.getAdapterItems()) {
            DocumentItem document = (DocumentItem) item;
            assertEquals(document.name.endsWith(".pdf") ? CommunityMaterial.Icon.cmd_file_pdf : CommunityMaterial.Icon.cmd_file_document,
                    ((IconicsDrawable) document.icon).getIcon());
        }
        viewer.getSupportFragmentManager().popBackStackImmediate();

        assertKinds(openFolder(viewer, "music"), MusicItem.class, 1);
        viewer.getSupportFragmentManager().popBackStackImmediate();
        assertKinds(openFolder(viewer, "videos"), VideoItem.class, 1);
        viewer.getSupportFragmentManager().popBackStackImmediate();
        FileListFragment photos = openFolder(viewer, "photos");
        assertKinds(photos, ImageItem.class, 1);
        // Photos use a grid of three spans.
        assertEquals(3, photos.layoutManager.getSpanCount());
        assertEquals(1, photos.recyclerView.getChildCount());
    }

    @Test
    public void aFolderRecreatedByTheSystemListsItsFilesAgain() throws Exception {
        write("music/song.mp3", 30);
        // Opened straight from an intent rather than through MainActivity. After recreate the
        // container holds a new fragment, so the loop polls it, as openFolder polls the shimmer,
        // until its items arrive.
        ActivityController<FileViewerActivity> controller = Robolectric.buildActivity(FileViewerActivity.class,
                new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 5)).setup().visible();
        openFolder(controller.get(), "music");
        controller.recreate();
        FileListFragment music = (FileListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        for (int i = 0; i < 500 && music.adapter.getAdapterItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertKinds(music, MusicItem.class, 1);
        // The title must come back along with the folder.
        assertEquals("music", controller.get().toolbar.getTitle().toString());
    }

    @Test
    public void missingFoldersListNothing() {
        // Nothing is written first, so both scans must come back empty rather than fail.
        assertTrue(new ReceivedFileFragment().loadReceivedFiles().isEmpty());
        assertTrue(new FileListFragment().scanFiles("music").isEmpty());
    }
}
