/*
 * Exercises FileViewerActivity's gallery and video screens with a content provider serving rows in
 * FileUtils.MEDIA_PROJECTION order (id, name, path, bucket). startViewer waits until the folder
 * list has loaded. tap clicks a cell and idles the looper so the next screen is in place. The
 * tests cover grouping by folder, opening the full-image pager, the back stack, restoring from
 * saved state, and opening the player. drag and pinch feed synthetic touch events to check that a
 * zoomed image pans to its edges before the pager turns the page.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrevan.filetransfer.sharefiles.QueryProvider;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.FullImageFragment;
import com.telrevan.filetransfer.sharefiles.fragment.GalleryFragment;
import com.telrevan.filetransfer.sharefiles.lib.view.PinchImageView;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The media store: rows of images or videos (by the URI asked for), oldest first. */
    public static class MediaProvider extends QueryProvider {
        public static final List<Object[]> images = new ArrayList<>();
        public static final List<Object[]> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection asked for is ignored; rows always follow MEDIA_PROJECTION's column
            // order.
            MatrixCursor cursor = new MatrixCursor(FileUtils.MEDIA_PROJECTION);
            // A URI whose path contains "video" gets the video rows; every other URI gets the
            // images.
            for (Object[] row : uri.getPath().contains("video") ? videos : images) cursor.addRow(row);
            return cursor;
        }
    }

    /** Writes a solid PNG into dir/bucket and gives the media store its row. */
    public static File addImage(File dir, String bucket, String name, int color) throws Exception {
        File file = new File(new File(dir, bucket), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Row id is the list size plus 1, so ids rise in the order images are added: the first
        // added is the oldest.
        MediaProvider.images.add(new Object[]{MediaProvider.images.size() + 1, name, file.getPath(), bucket});
        return file;
    }

    /** Starts the viewer for a home tile and waits for its folders to load. */
    public static FileViewerActivity startViewer(int order) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The flag selects the tile: 1 opens the gallery and 2 opens videos.
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", order);
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().visible().get();
        // Polls up to 100 times, running main-thread tasks due within 100 ms, until the folder
        // list has items.
        for (int i = 0; i < 100 && list(activity).getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return activity;
    }

    public static RecyclerView list(FileViewerActivity activity) {
        // Idling first lets pending adapter updates land before the list is read.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.recycle_view);
    }

    public static void tap(FileViewerActivity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(FileViewerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void galleryGroupsFoldersAndOpensFullImageAtTappedPosition() throws Exception {
        MediaProvider.images.clear();
        addImage(dir.getRoot(), "Camera", "a.png", Color.RED);
        addImage(dir.getRoot(), "Camera", "b.png", Color.BLUE);
        // This row names a file that was never written, and the Camera count of 2 shows it is left
        // out.
        MediaProvider.images.add(new Object[]{9, "gone.png", dir.getRoot() + "/Camera/gone.png", "Camera"});
        addImage(dir.getRoot(), "Screenshots", "c.png", Color.GREEN);

        FileViewerActivity activity = startViewer(1);
        assertEquals("Gallery", activity.toolbar.getTitle());
        RecyclerView folders = list(activity);
        assertEquals(2, folders.getAdapter().getItemCount());
        int camera = -1;
        // Folder order is not fixed, so Camera's position is looked up by name.
        for (int i = 0; i < 2; i++) {
            TextView name = folders.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            if (name.getText().toString().equals("Camera")) camera = i;
        }
        TextView count = folders.findViewHolderForAdapterPosition(camera).itemView.findViewById(R.id.tv_count);
        assertEquals("2", count.getText().toString());

        tap(activity, camera);
        assertEquals("Camera", activity.toolbar.getTitle());
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // Tapping the second image opens the pager at index 1 over both Camera images.
        tap(activity, 1);
        assertTrue(shown(activity) instanceof FullImageFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The first back returns to the Camera image list, and the second returns to the folder
        // list.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof GalleryFragment);
        assertEquals("Gallery", activity.toolbar.getTitle());
    }

    @Test
    public void anImageRestoredAfterTheProcessEndsShowsItsFolderAndBackTheFolder() throws Exception {
        MediaProvider.images.clear();
        for (String name : new String[]{"a.png", "b.png"}) addImage(dir.getRoot(), "Camera", name, Color.RED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 1);
        ActivityController<FileViewerActivity> controller = Robolectric.buildActivity(FileViewerActivity.class, intent).setup();
        // Waits for the single Camera folder, then opens it and the second image.
        ReceiverWaitingActivityTest.waitFor(() -> list(controller.get()).getAdapter().getItemCount() == 1);
        tap(controller.get(), 0);
        tap(controller.get(), 1);
        // The process ends and the activity comes back from its saved state
        Bundle state = new Bundle();
        // Passing the bundle through a Parcel makes it survive as it would across a process
        // restart.
        controller.pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals("Camera", activity.toolbar.getTitle());
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void leavingTheGalleryAtOnceLeavesNoLoadBehind() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ActivityController<FileViewerActivity> controller = Robolectric.buildActivity(FileViewerActivity.class,
                new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 1)).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void videoFolderOpensPlayerPlayingTappedVideo() throws Exception {
        MediaProvider.videos.clear();
        File movies = dir.newFolder("Movies");
        for (String name : new String[]{"x.mp4", "y.mp4"}) {
            File file = new File(movies, name);
            PlayerActivityTest.writeVideo(file, 5000);
            MediaProvider.videos.add(new Object[]{MediaProvider.videos.size() + 1, name, file.getPath(), "Movies"});
        }
        FileViewerActivity activity = startViewer(2);
        assertEquals("Video", activity.toolbar.getTitle());
        tap(activity, 0);
        assertEquals("Movies", activity.toolbar.getTitle());
        tap(activity, 1);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<FileItem> videos = (ArrayList<FileItem>) play.getSerializableExtra("video_files");
        assertEquals(2, videos.size());
        // The newest row comes first, so the second cell is the older x.mp4.
        assertEquals(1, play.getIntExtra("video_position", -1));
        assertTrue(videos.get(1).getPath().endsWith("x.mp4"));
    }

    /** Where the image's left side stands: 0 at its left edge, more negative as it pans left. */
    private static float left(PinchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MTRANS_X is the horizontal translation of the image matrix.
        return values[Matrix.MTRANS_X];
    }

    /** One finger across the pager by dx, a few pixels first, as a drag begins. */
    private static void drag(ViewPager pager, float dx) {
        long t = SystemClock.uptimeMillis();
        // From x 160: one 5 px step in the drag's direction, half the distance, the full distance,
        // then release at the end point.
        float[] xs = {160, 160 + Math.signum(dx) * 5, 160 + dx / 2, 160 + dx, 160 + dx};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart at a fixed y of 200.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0));
        }
        // Running a second of main-thread time lets page scroll animations settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Two fingers about the image's middle, 200 px apart, spread to 500 px: twice the size. */
    private static void pinch(PinchImageView image) {
        long t = SystemClock.uptimeMillis();
        // Finger distance at each event: a second finger lands 200 px away, the fingers spread to
        // 500 px, then they lift one at a time.
        float[] spans = {200, 200, 250, 500, 500, 500};
        // Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Only the first and last events have a single finger down.
            int fingers = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                coords[f] = new MotionEvent.PointerCoords();
                // The fingers sit symmetrically about the view's centre, half the span to each
                // side.
                coords[f].x = image.getWidth() / 2f + (f == 0 ? -1 : 1) * spans[i] / 2;
                coords[f].y = image.getHeight() / 2f;
            }
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], fingers, properties, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    @Test
    public void zoomedImagePansToItsEdgesAndADragPastTheEdgeTurnsThePage() throws Exception {
        MediaProvider.images.clear();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) addImage(dir.getRoot(), "Camera", name, Color.RED);
        FileViewerActivity activity = startViewer(1);
        tap(activity, 0);
        tap(activity, 1);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        PinchImageView[] shown = new PinchImageView[1];
        // The page shown is the child whose left equals the pager's scroll; the wait ends when its
        // bitmap is set and it is laid out 320 px wide.
        ReceiverWaitingActivityTest.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown[0] = pager.getChildAt(i).findViewById(R.id.photoView);
            }
            return shown[0] != null && shown[0].getDrawable() instanceof BitmapDrawable && shown[0].getWidth() == 320;
        });
        PinchImageView image = shown[0];
        // Doubling makes the image 640 px in a 320 px view, so its left side can range from 0 to
        // -320.
        pinch(image);

        // A rightward drag at the left edge cannot move it past 0.
        drag(pager, 300);
        assertEquals(0, left(image), 0);
        // At the left edge a drag to the left pans; at the right edge it turns the page
        drag(pager, -100);
        assertEquals(-100, left(image), 0);
        drag(pager, -300);
        // -100 minus 300 would be -400; panning stops at -320, and the page does not turn yet.
        assertEquals(-320, left(image), 0.5);
        assertEquals(1, pager.getCurrentItem());
        // Now at the right edge, a further left drag turns to the third image.
        drag(pager, -100);
        assertEquals(2, pager.getCurrentItem());
    }
}
