/*
 * Robolectric tests of the receiving side. WifiDevice replaces WifiManager so that a test decides
 * when the local-only hotspot starts or fails. waitFor alternates real sleeps with main-looper
 * time, so background work and the results it posts both advance. decodeQr reads the shown QR
 * bitmap back with ZXing, and send plays the sender over loopback through TransferProtocol. The
 * tests go from the home button through the QR code to two received files listed in order, cover a
 * denied permission and a failed hotspot, and rebind one adapter row across AppConfig's receive
 * tasks.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.MainActivity;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.adapter.TransferListAdapter;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.PeerAddress;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
public class ReceiverWaitingActivityTest {

    /** The Wi-Fi device: keeps the hotspot callback, so that the test starts the hotspot. */
    @Implements(WifiManager.class)
    public static class WifiDevice extends ShadowWifiManager {
        /**
         * Static, so it holds the callback of the last activity that asked for a hotspot. start
         * and the onFailed call need such a request first, or they throw a NullPointerException.
         */
        public static WifiManager.LocalOnlyHotspotCallback callback;

        /**
         * Keeps the callback and starts nothing. The handler is ignored, so the callbacks later
         * run on the test's own thread.
         */
        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            WifiDevice.callback = callback;
        }

        /** Starts the hotspot the activity asked for. */
        public static void start(WifiManager wifi, String ssid, String password) {
            // Hands the activity a reservation whose WPA2 configuration carries the chosen name
            // and passphrase, as a device does once its hotspot is up.
            callback.onStarted(wifi.new LocalOnlyHotspotReservation(new SoftApConfiguration.Builder()
                    .setSsid(ssid).setPassphrase(password, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()));
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds or 10 s have passed. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms looper time and a 50 ms real sleep, about 10 s of wall time.
        // The sleep lets other threads run, and the looper step delivers what they posted.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        // A final idle, then a plain assertion failure if the condition never held.
        assertEquals(true, condition.call());
    }

    static String decodeQr(Bitmap bitmap) throws Exception {
        // Copies the bitmap's ARGB pixels into a luminance source, binarizes it and decodes it; a
        // bitmap without a readable code throws.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Sends the files at these paths to the port as the sender does. */
    public static void send(int port, String... paths) throws Exception {
        // One connection carries all the files, each written in turn. Closing the socket after the
        // last one ends the stream.
        try (Socket socket = TransferProtocol.connect(new PeerAddress(InetAddress.getLoopbackAddress(), port))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            for (String path : paths) {
                FileItem item = new FileItem();
                item.setPath(path);
                TransferProtocol.writeFile(out, item, null);
            }
        }
    }

    @Test
    public void showsQrReceivesTwoFilesAndListsThem() throws Exception {
        // Granted first, so the activity goes on to ask for the hotspot instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getLocationPermissions());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.binding.receiveButton.performClick();
        // The intent the receive button recorded is replayed here, since Robolectric only records
        // it.
        ActivityController<ReceiverWaitingActivity> controller =
                Robolectric.buildActivity(ReceiverWaitingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ReceiverWaitingActivity activity = controller.get();
        // Only now is the hotspot up, so the QR code and the network name can appear.
        WifiDevice.start(activity.getSystemService(WifiManager.class), "DIRECT-share", "pass1234");

        ImageView qr = activity.findViewById(R.id.iv_qr);
        waitFor(() -> qr.getDrawable() != null);
        JSONObject json = new JSONObject(decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals("DIRECT-share", json.getString("ssid"));
        assertEquals(TransferProtocol.DEFAULT_PORT, json.getInt("port"));
        assertEquals("pass1234", json.getString("password"));
        assertEquals("Network: DIRECT-share", ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());

        File notes = new File(activity.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "meeting at noon".getBytes());
        // A real PNG from the project's resources, found relative to the working directory.
        String photo = new File("src/main/res/drawable/music_icon.png").getAbsolutePath();
        send(json.getInt("port"), photo, notes.getPath());

        RecyclerView list = activity.findViewById(R.id.rv_receive);
        String received = StoragePaths.getReceivedFilesPath();
        Map<String, FileItem> tasks = AppConfig.getInstance().getReceiveTasks();
        // Tasks are keyed by destination path: the received root, a folder chosen by kind (photos
        // for the PNG, files for the text), then the name. The wait also covers status 1 on the
        // note and the photo's thumbnail before any row is read.
        waitFor(() -> list.getChildCount() == 2 && tasks.get(received + "files/notes.txt").getStatus() == 1
                && tasks.get(received + "photos/music_icon.png").getThumbnail() != null);
        FileItem image = tasks.get(received + "photos/music_icon.png");
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(new File(image.getPath()).toPath()));
        assertArrayEquals("meeting at noon".getBytes(), Files.readAllBytes(new File(received, "files/notes.txt").toPath()));
        // Sorted by size: the note first; both complete, the photo offers Open
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // "meeting at noon" is 15 bytes, hence 15B/15B and the 15 in the total.
        assertEquals("15B/15B", ((TextView) list.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.btn_operation).getVisibility());
        assertEquals("Open", ((TextView) list.getChildAt(1).findViewById(R.id.btn_operation)).getText().toString());
        assertEquals("Total: " + FileUtils.formatFileSize(15 + new File(photo).length()),
                ((TextView) activity.findViewById(R.id.tv_total_size)).getText().toString());
        controller.destroy();
    }

    @Test
    public void withoutLocationOrHotspotItSaysSo() {
        // No permission is granted yet, so setup asks for the location permissions.
        ReceiverWaitingActivity activity = Robolectric.buildActivity(ReceiverWaitingActivity.class).setup().get();
        assertArrayEquals(FileUtils.getLocationPermissions(), shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial (-1) under request code 1 must show the toast and close the activity.
        activity.onRequestPermissionsResult(1, FileUtils.getLocationPermissions(), new int[]{-1});
        assertEquals("Sharing over Wi-Fi needs the location permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Allowed, but the phone cannot open the hotspot (tethering is on, say)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getLocationPermissions());
        // This new activity's request replaced WifiDevice.callback, so the failure reaches it and
        // not the closed one.
        activity = Robolectric.buildActivity(ReceiverWaitingActivity.class).setup().get();
        WifiDevice.callback.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_INCOMPATIBLE_MODE);
        assertEquals("The hotspot could not be opened", ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());
    }

    /** Rows are recycled: each takes only its own file's button and action, and an empty file just begun shows 0%. */
    @Test
    public void aRecycledRowShowsOnlyItsOwnFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apps = StoragePaths.getReceivedFilesPath() + "apps/";
        // A received copy of an app the phone has: Run
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Makes the package manager read share.apk as this app's own package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apps + "share.apk", installed);
        String[] paths = {apps + "share.apk", StoragePaths.getReceivedFilesPath() + "photos/beach.jpg",
                StoragePaths.getReceivedFilesPath() + "files/notes.txt", StoragePaths.getReceivedFilesPath() + "files/empty.txt"};
        // The bound positions match a size-ascending order: 0 is empty.txt (0 B), 1 is notes.txt,
        // 2 is beach.jpg and 3 is share.apk.
        long[] sizes = {300, 200, 100, 0};
        int[] states = {1, 1, 1, 0};
        for (int i = 0; i < paths.length; i++) {
            FileItem item = new FileItem();
            item.setPath(paths[i]);
            item.setSize(sizes[i]);
            item.setStatus(states[i]);
            AppConfig.getInstance().putReceiveTask(item);
        }
        TransferListAdapter adapter = new TransferListAdapter(app);
        // A single holder, rebound four times below as a RecyclerView does when it recycles a row.
        TransferListAdapter.TransferItemHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        Button button = row.itemView.findViewById(R.id.btn_operation);
        adapter.onBindViewHolder(row, 2);
        assertEquals("Open", button.getText().toString());
        adapter.onBindViewHolder(row, 3);
        assertEquals("Run", button.getText().toString());
        button.performClick();
        // The Run tap on this archive records no started activity on the application.
        assertNull(shadowOf(app).getNextStartedActivity());

        adapter.onBindViewHolder(row, 1);
        // The finished notes.txt has no action, so the button hides but keeps its space.
        assertEquals(View.INVISIBLE, button.getVisibility());
        adapter.onBindViewHolder(row, 0);
        // Status 0, still under way, brings the button back, now showing Cancel.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Cancel", button.getText().toString());
        assertEquals("0B/0B", ((TextView) row.itemView.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(0, ((ProgressBar) row.itemView.findViewById(R.id.pb_file)).getProgress());
    }
}
