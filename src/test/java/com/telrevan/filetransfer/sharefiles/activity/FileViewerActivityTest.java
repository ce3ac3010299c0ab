package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrevan.filetransfer.sharefiles.QueryProvider;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.fragment.FullImageFragment;
import com.telrevan.filetransfer.sharefiles.fragment.GalleryFragment;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
            MatrixCursor cursor = new MatrixCursor(FileUtils.MEDIA_PROJECTION);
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
        MediaProvider.images.add(new Object[]{MediaProvider.images.size() + 1, name, file.getPath(), bucket});
        return file;
    }

    /** Starts the viewer for a home tile and waits for its folders to load. */
    public static FileViewerActivity startViewer(int order) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", order);
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 100 && list(activity).getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return activity;
    }

    public static RecyclerView list(FileViewerActivity activity) {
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
        MediaProvider.images.add(new Object[]{9, "gone.png", dir.getRoot() + "/Camera/gone.png", "Camera"});
        addImage(dir.getRoot(), "Screenshots", "c.png", Color.GREEN);

        FileViewerActivity activity = startViewer(1);
        assertEquals("Gallery", activity.toolbar.getTitle());
        RecyclerView folders = list(activity);
        assertEquals(2, folders.getAdapter().getItemCount());
        int camera = -1;
        for (int i = 0; i < 2; i++) {
            TextView name = folders.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            if (name.getText().toString().equals("Camera")) camera = i;
        }
        TextView count = folders.findViewHolderForAdapterPosition(camera).itemView.findViewById(R.id.tv_count);
        assertEquals("2", count.getText().toString());

        tap(activity, camera);
        assertEquals("Camera", activity.toolbar.getTitle());
        assertEquals(2, list(activity).getAdapter().getItemCount());

        tap(activity, 1);
        assertTrue(shown(activity) instanceof FullImageFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof GalleryFragment);
        assertEquals("Gallery", activity.toolbar.getTitle());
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
}
