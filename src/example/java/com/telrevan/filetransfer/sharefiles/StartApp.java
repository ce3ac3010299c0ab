/*
 * Robolectric tests that drive the app's screens into a given state and draw each window into a
 * PNG under target/screenshots. Each test builds an activity directly or through helpers of the
 * other test classes, taps or waits until background loading has posted its results, then calls
 * screenshot. The waits poll in loops that idle the main looper between short sleeps, because
 * lists and images are filled off the main thread. Tests share static state through the AppConfig
 * singleton and FileViewerActivityTest.MediaProvider.images, so each test sets up what it reads.
 */
package com.telrevan.filetransfer.sharefiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivityTest;
import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceivedFilesTest;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivityTest;
import com.telrevan.filetransfer.sharefiles.activity.SendActivity;
import com.telrevan.filetransfer.sharefiles.activity.SendActivityTest;
import com.telrevan.filetransfer.sharefiles.fragment.FakeMediaStore;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.pdfviewer.PDFViewTest;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * Starts the app under Robolectric as the launcher would (AppConfig, then MainActivity) and saves
 * what the screen shows as target/screenshots/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    /**
     * Builds MainActivity from the same intent the launcher sends. setup() runs create, start and
     * resume, and visible() attaches the window so the decor view is laid out before it is drawn.
     */
    @Test
    public void start() throws Exception {
        // The intent names its component explicitly, so only MainActivity can answer it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telrevan.filetransfer.sharefiles", MainActivity.class.getName());
        // Without visible() the decor view would keep a width and height of 0, and
        // Bitmap.createBitmap rejects a zero size.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        screenshot(activity, "home");
    }

    /** Receive: the QR code and, after a sender sent two files, the list (receive.png). */
    @Test
    @Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
    public void receive() throws Exception {
        // Location permission is granted up front, so ReceiverWaitingActivity goes straight to
        // startHotspot instead of showing a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getLocationPermissions());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under Robolectric the click only records the started intent. The next line builds the
        // receiver screen from that recorded intent.
        home.binding.receiveButton.performClick();
        ActivityController<ReceiverWaitingActivity> controller = Robolectric.buildActivity(ReceiverWaitingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible();
        Activity activity = controller.get();
        ReceiverWaitingActivityTest.WifiDevice.start(activity.getSystemService(WifiManager.class), "DIRECT-share", "pass1234");
        ImageView qr = activity.findViewById(R.id.iv_qr);
        // The QR image is set only after startReceiving has opened the server socket, so once it
        // appears something is listening for the send below.
        ReceiverWaitingActivityTest.waitFor(() -> qr.getDrawable() != null);
        // Sends to DEFAULT_PORT, which is the port the receiver binds in startReceiving.
        ReceiverWaitingActivityTest.send(TransferProtocol.DEFAULT_PORT, "src/main/res/drawable/video_background.png", "README.md");
        Map<String, FileItem> tasks = AppConfig.getInstance().getReceiveTasks();
        // Waits until both files are in AppConfig's receive tasks and every one of them has status
        // 1.
        ReceiverWaitingActivityTest.waitFor(() -> tasks.size() == 2 && tasks.values().stream().allMatch(f -> f.getStatus() == 1));
        screenshot(activity, "receive");
        // Destroying the activity runs onDestroy, which closes the server socket and the hotspot
        // reservation. Without this, the port would still be held when a later test starts another
        // receiver.
        controller.destroy();
    }

    /** The Gallery tile over two folders of images the test writes into target/media. */
    private static FileViewerActivity gallery() throws Exception {
        // Clearing the static image list first means the viewer sees exactly these three images:
        // two in Camera and one in Screenshots, that is, two folders.
        File dir = new File("target/media");
        FileViewerActivityTest.MediaProvider.images.clear();
        FileViewerActivityTest.addImage(dir, "Camera", "red.png", Color.RED);
        FileViewerActivityTest.addImage(dir, "Camera", "blue.png", Color.BLUE);
        FileViewerActivityTest.addImage(dir, "Screenshots", "green.png", Color.GREEN);
        // Flag 1 selects GalleryFragment in FileViewerActivity.
        return FileViewerActivityTest.startViewer(1);
    }

    @Test
    public void galleryFolders() throws Exception {
        screenshot(gallery(), "gallery_folders");
    }

    @Test
    public void galleryFolder() throws Exception {
        FileViewerActivity activity = gallery();
        // The first tap opens one of the two folders, as the screenshot's name says.
        FileViewerActivityTest.tap(activity, 1);
        screenshot(activity, "gallery_folder");
    }

    @Test
    public void galleryImage() throws Exception {
        FileViewerActivity activity = gallery();
        FileViewerActivityTest.tap(activity, 1);
        // The second tap is made inside the opened folder.
        FileViewerActivityTest.tap(activity, 1);
        screenshot(activity, "gallery_image");
    }

    /** Music: an album's popup over the pages, its first song playing in the bar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the popup's paddings are pixels of such a phone
    public void music() throws Exception {
        // Flag 3 selects MusicFragment. FakeMediaStore is installed over a fresh temporary
        // directory, so every run starts from the same content.
        FakeMediaStore.install(Files.createTempDirectory("music").toFile());
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 3);
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager's adapter is cast to FragmentPagerAdapter to reach the fragment of page 1, and
        // its list's first row is tapped. The next tap is on the first row of the activity's own
        // recycle_view.
        tapFirstRow(((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerview));
        tapFirstRow(activity.findViewById(R.id.recycle_view));
        screenshot(activity, "music");
    }

    /** Waits for the list's first row (lists load off the main thread), then taps it. */
    static void tapFirstRow(RecyclerView list) throws Exception {
        // Tries for up to 300 rounds of 10 ms, about 3 seconds. If no row is bound by then, it
        // returns without tapping and without failing.
        for (int i = 0; i < 300; i++) {
            // Idling runs the adapter updates and layout that were posted from the loader, so a
            // row can be bound before it is looked up.
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            if (row != null) {
                row.itemView.performClick();
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The send screen with the app itself chosen: target/screenshots/choose_files.png. */
    @Test
    public void chooseFiles() throws Exception {
        // Storage permission is granted, so onCreate calls showLists directly instead of
        // requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getStoragePermissions());
        Activity activity = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        RecyclerView apps = activity.findViewById(R.id.recycle_view);
        // Polls for up to 100 rounds of 50 ms, about 5 seconds, until the apps list has at least
        // two rows. Position 1 must be bound before the click on the next line.
        for (int i = 0; i < 100 && apps.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        screenshot(activity, "choose_files");
    }

    @Test
    public void receivedFiles() throws Exception {
        // Registers the pdf extension with Robolectric's MimeTypeMap, so a lookup for .pdf
        // resolves to application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        FileViewerActivity viewer = ReceivedFilesTest.openReceived();
        screenshot(viewer, "received");
        ReceivedFilesTest.openFolder(viewer, "files");
        screenshot(viewer, "received_files");
    }

    /** Opens a two-page PDF in the app's viewer and saves its first page as target/screenshots/pdf.png. */
    @Test
    public void pdfPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra("path", PDFViewTest.writePdf("doc.pdf").getPath()).putExtra("name", "Doc");
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().visible().get();
        // A black center pixel means the first page has been rendered into the view. Drawing
        // earlier would capture a blank page.
        ReceiverWaitingActivityTest.waitFor(() -> PDFViewTest.centerPixel(activity.pdfView) == Color.BLACK);
        screenshot(activity, "pdf");
    }

    /** Send: the sending list once three chosen files went to the receiver by its network (send.png). */
    @Test
    @Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
    public void send() throws Exception {
        // The steps run in order on one instance because each step uses the state the previous one
        // left. receiverLeaves comes last, after the screenshot, to release the receiver.
        SendActivityTest run = new SendActivityTest();
        run.receiverWaitsAndTwoFilesAreChosen();
        SendActivity sender = run.sendByTheWifiList();
        run.theFilesArriveAndBothSidesShowThemComplete(sender);
        screenshot(sender, "send");
        run.receiverLeaves();
    }

    /** Lets the screen settle (images load off the main thread), then draws it into a PNG. */
    static void screenshot(Activity activity, String name) throws Exception {
        // Twenty rounds of idling and 50 ms sleeps, about one second, give loaders on other
        // threads time to post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so it covers the whole window,
        // including the bars the activity draws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use. The call does nothing if the folder already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
