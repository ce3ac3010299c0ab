/*
 * Tests the file chooser's five tabs against a fake media store and fake installed packages.
 * MediaProvider answers each media URI with at most one row describing a file written to a
 * temporary folder. installApp registers a package and its launcher entry with the shadow
 * PackageManager. Background list loads run on the Bolts background executor and post back to the
 * main looper, so settle must run after the activity starts and after each tab switch before any
 * view is read. setUp clears AppListLoader's static cache, because otherwise the app list from an
 * earlier test would be reused.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.QueryProvider;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.AppItem;
import com.telrevan.filetransfer.sharefiles.model.SectionHeader;
import com.telrevan.filetransfer.sharefiles.util.AppListLoader;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileActivityTest {

    /** The media store: one row a file the test wrote, each column as the query's projection asks. */
    public static class MediaProvider extends QueryProvider {
        /**
         * Keyed by URI path such as "/external/images/media", which media() builds from the table
         * name.
         */
        static final Map<String, File> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the projection the app asks for; an unknown path
            // gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = rows.get(uri.getPath());
            if (file != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String column = projection[i];
                    // Columns not named here get 1, which fills every other numeric field the
                    // query asks for.
                    row[i] = column.equals("_data") ? file.getPath() : column.equals("title") ? file.getName()
                            : column.equals("_size") ? file.length() : column.equals("mime_type") ? "application/pdf" : 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // AppListLoader keeps the first list of the process: let AppConfig's load end, then forget it
        settle();
        Field cache = AppListLoader.class.getDeclaredField("appCache");
        cache.setAccessible(true);
        // The field is static, so the first argument to set is null; this forces a fresh query of
        // the installed packages.
        cache.set(null, null);
        MediaProvider.rows.clear();
        // Registers the provider under the "media" authority, so every media query in the test
        // reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Waits for the lists' background loads and runs what they hand to the main thread. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        // The loop ends only after three checks in a row, 10 ms apart, find the pool idle and its
        // queue empty. Idling the looper can hand off new background work, which resets the count.
        for (int idle = 0; idle < 3; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
        }
    }

    private File write(String name, int size) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is size zero bytes, so its length is exactly size; 40 shows as "40B" in the
            // list.
            out.write(new byte[size]);
        }
        return file;
    }

    private void media(String table, String name, int size) throws Exception {
        MediaProvider.rows.put("/external/" + table, write(name, size));
    }

    private void installApp(String name, boolean system) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "org.example." + name.toLowerCase();
        // The APK file is 10 bytes, which is why the chosen list later shows "10B" for the app.
        app.publicSourceDir = write(name + ".apk", 10).getPath();
        // FLAG_SYSTEM decides whether the app is listed under the System header rather than
        // Downloads.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.nonLocalizedLabel = name;
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.applicationInfo = app;
        // Without a launcher resolve entry, the package would not appear in the apps list.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private ChooseFileActivity start() throws Exception {
        // Granting storage first skips the permission request, so the tabs are built during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getStoragePermissions());
        ChooseFileActivity activity = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        settle();
        return activity;
    }

    private RecyclerView tab(ChooseFileActivity activity, int position) throws Exception {
        // The fragment's view and list load only after its page is selected, so settle runs before
        // the view is read.
        activity.binding.viewPager.setCurrentItem(position);
        settle();
        Fragment[] fragments = {activity.appsFragment, activity.photosFragment, activity.videosFragment,
                activity.musicFragment, activity.documentsFragment};
        return fragments[position].getView().findViewById(R.id.recycle_view);
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int appPosition(ChooseFileActivity activity, String title) {
        // Other packages on the shadow device can be listed too, so the app is found by title
        // rather than by a fixed position.
        List<IItem> items = activity.appsFragment.items.getAdapterItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AppItem && title.equals(((AppItem) items.get(i)).shareItem.getTitle())) return i;
        }
        throw new AssertionError(title + " not listed");
    }

    private String count(ChooseFileActivity activity) {
        return activity.binding.selectionView.getText().toString();
    }

    @Test
    public void chooseFromTwoListsThenRemoveOneInTheChosenList() throws Exception {
        installApp("Notes", false);
        media("images/media", "beach.jpg", 20);
        media("video/media", "party.mp4", 30);
        media("audio/media", "song.mp3", 40);
        media("file", "report.pdf", 50);
        ChooseFileActivity activity = start();
        // Five tabs exist only because permission was granted before start.
        assertEquals(5, activity.binding.tabLayout.getTabCount());
        assertEquals("Documents", activity.binding.tabLayout.getTabAt(4).getText().toString());
        assertEquals("0 files chosen", count(activity));

        // Each media tab lists exactly its one provider row.
        for (int i = 1; i < 5; i++) {
            assertEquals(1, tab(activity, i).getAdapter().getItemCount());
        }
        TextView songSize = row(tab(activity, 3), 0).findViewById(R.id.tv_size);
        assertEquals("40B", songSize.getText().toString());
        TextView document = row(tab(activity, 4), 0).findViewById(R.id.tv_name);
        assertEquals("report.pdf", document.getText().toString());

        RecyclerView apps = tab(activity, 0);
        int notes = appPosition(activity, "Notes");
        row(apps, notes).performClick();
        assertEquals("1 file chosen", count(activity));
        RecyclerView photos = tab(activity, 1);
        row(photos, 0).performClick();
        // The click's effect on the counter is posted, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("2 files chosen", count(activity));

        // The chosen list, smallest first: the app (10 bytes), then the photo
        activity.binding.selectionView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's custom frame.
        RecyclerView chosen = (RecyclerView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, chosen.getAdapter().getItemCount());
        assertEquals("10B", ((TextView) row(chosen, 0).findViewById(R.id.tv_progress)).getText().toString());
        // Removing the smallest item, the app, leaves the photo and drops the count to one.
        row(chosen, 0).findViewById(R.id.btn_operation).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, chosen.getAdapter().getItemCount());
        assertEquals("1 file chosen", count(activity));
        // Both lists are still on screen: the broadcast made them follow
        assertEquals(View.GONE, row(apps, notes).findViewById(R.id.selector).getVisibility());
        assertEquals(View.VISIBLE, row(photos, 0).findViewById(R.id.selector).getVisibility());
    }

    @Test
    public void appsSplitUnderHeadersAndATapToggles() throws Exception {
        installApp("Notes", false);
        installApp("Clock", true);
        ChooseFileActivity activity = start();
        RecyclerView apps = tab(activity, 0);
        List<IItem> items = activity.appsFragment.items.getAdapterItems();
        // With one system app, its header is second to last and the app itself is last.
        int system = items.size() - 2;
        SectionHeader downloads = (SectionHeader) items.get(0);
        SectionHeader systemHeader = (SectionHeader) items.get(system);
        assertEquals("Downloads", downloads.title);
        // The Downloads count covers every item between the two headers: positions 1 to system
        // minus 1.
        assertEquals(Integer.toString(system - 1), downloads.count);
        assertEquals("System", systemHeader.title);
        assertEquals("1", systemHeader.count);
        assertEquals("Clock", ((AppItem) items.get(system + 1)).shareItem.getTitle());
        assertTrue(appPosition(activity, "Notes") < system);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) apps.getLayoutManager()).getSpanSizeLookup();
        // Headers span the full 4-column grid row; each app takes one cell.
        assertEquals(4, spans.getSpanSize(system));
        assertEquals(1, spans.getSpanSize(system + 1));
        // Tapping a header selects nothing.
        row(apps, system).performClick();
        assertEquals("0 files chosen", count(activity));

        // Two taps on the same app choose it and then unchoose it; the send list and the selector
        // must follow each time.
        for (String expected : new String[]{"1 file chosen", "0 files chosen"}) {
            row(apps, system + 1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected, count(activity));
            boolean chosen = expected.startsWith("1");
            assertEquals(chosen, AppConfig.getInstance().containsSendTask(((AppItem) items.get(system + 1)).shareItem));
            assertEquals(chosen ? View.VISIBLE : View.GONE, row(apps, system + 1).findViewById(R.id.selector).getVisibility());
        }
    }

    @Test
    public void asksForStorageThenListsShowTheirEmptyViews() throws Exception {
        ChooseFileActivity activity = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        // Without a grant, setup asks for exactly the storage permissions, and no tabs exist yet.
        assertArrayEquals(FileUtils.getStoragePermissions(), shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, activity.binding.tabLayout.getTabCount());
        // -1 is PackageManager.PERMISSION_DENIED for both permissions; the tabs are still built,
        // and the lists load empty.
        activity.onRequestPermissionsResult(1, FileUtils.getStoragePermissions(), new int[]{-1, -1});
        settle();
        for (int i = 1; i < 5; i++) {
            RecyclerView list = tab(activity, i);
            assertEquals(0, list.getAdapter().getItemCount());
            // The empty view is a sibling of the list inside the list's parent.
            assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility());
        }
    }
}
