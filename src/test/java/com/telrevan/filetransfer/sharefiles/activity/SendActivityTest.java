/*
 * Runs a full send in one Robolectric process against a live ReceiverWaitingActivity, driving the
 * radio through the shadow WifiManager and ConnectivityManager. Setup starts the receiver's
 * hotspot, fakes the scan list and DHCP info, writes two cache files and queues the photo and
 * notes as send tasks in the AppConfig singleton. send() then adds a song from the Music tab and
 * opens SendActivity by QR code or by network list. networkComesUp only works after the app has
 * registered a network callback. Both success tests end in the same arrival checks.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.adapter.OngoingTransferAdapter;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;
import com.telrevan.filetransfer.sharefiles.util.WifiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The receiver and the sender in one run: the receiver's hotspot is this machine (loopback). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
public class SendActivityTest {

    /**
     * Must equal the SSID the receiver's hotspot is started with and the scan result the sender is
     * expected to list first; BSSID is what networkComesUp reports to mark a successful join.
     */
    static final String SSID = "AndroidShare_4821";
    static final String BSSID = "02:00:00:00:00:01";

    ActivityController<ReceiverWaitingActivity> receiver;
    ShadowWifiManager wifi;
    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * module folder; it arrives in the photos folder.
     */
    File photo = new File("src/main/res/drawable/music_icon.png");
    File notes;
    File song;

    @Before
    public void receiverWaitsAndTwoFilesAreChosen() throws Exception {
        // Location and storage permissions are granted before any activity is built, so no
        // permission prompt interrupts setup.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getLocationPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getStoragePermissions());
        // Clears the WifiHelper singleton so each test builds a fresh helper on the current shadow
        // WifiManager instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        WifiManager manager = app.getSystemService(WifiManager.class);
        wifi = shadowOf(manager);
        // The receiver is built and set up before its hotspot is started and before the scan
        // results exist.
        receiver = Robolectric.buildActivity(ReceiverWaitingActivity.class).setup();
        ReceiverWaitingActivityTest.WifiDevice.start(manager, SSID, "secret12");
        // Three networks: a secured one not offered, the receiver's hotspot, and the open "Cafe"
        // that later tests tap at list position 1.
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(SSID, BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:03", "[ESS]", -60, 2437)));
        // Once joined, the hotspot's owner is the gateway
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        wifi.setDhcpInfo(dhcp);

        notes = new File(app.getCacheDir(), "notes.txt");
        // A fixed seed keeps the content the same on every run; 150,000 bytes shows as 150000 /
        // 1024 = 146.48KB in the progress text.
        byte[] text = new byte[150_000];
        new Random(1).nextBytes(text);
        Files.write(notes.toPath(), text);
        // The phone's one song, for the Music tab
        song = new File(app.getCacheDir(), "song.mp3");
        // The first 40,000 bytes of the same data, shown as 40000 / 1024 = 39.06KB.
        Files.write(song.toPath(), Arrays.copyOf(text, 40_000));
        // The fake media store's rows are static, so they are cleared before this run's only audio
        // row (the song) is added under the media authority.
        ChooseFileActivityTest.MediaProvider.rows.clear();
        ChooseFileActivityTest.MediaProvider.rows.put("/external/audio/media", song);
        Robolectric.setupContentProvider(ChooseFileActivityTest.MediaProvider.class, "media");
        // Queued directly as send tasks with their sizes; the song picked in send() makes the
        // third task, which is why three files are expected to arrive.
        for (File file : new File[]{photo, notes}) {
            FileItem item = new FileItem();
            item.setPath(file.getAbsolutePath());
            item.setSize(file.length());
            AppConfig.getInstance().addSendTask(item);
        }
    }

    @After
    public void receiverLeaves() {
        // Destroying the receiver each time keeps its hotspot and listeners from reaching the next
        // test.
        receiver.destroy();
    }

    /** The phone joins the network with this BSSID; the system tells the app it is there. */
    static void networkComesUp(ShadowWifiManager wifi, String bssid) {
        // Fakes a completed join: the connection info carries the given BSSID and the loopback
        // address, then the first registered network callback is told the network is available.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        wifi.setConnectionInfo(info);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Throws if the app has not yet requested a network, so this must follow a tap on a
        // network or a scanned QR result.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        // Lets 600 ms of posted main-thread work run so the app can compare the BSSID and react.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first matching
     * descendant, else null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The song chosen on the Music tab, Send, then one of the two ways to connect (0 the QR code, 1 the list). */
    static SendActivity send(int way) throws Exception {
        ChooseFileActivity choose = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        // Page 3 is the Music tab; settle() lets the pager and its fragment finish loading before
        // the list is read.
        choose.binding.viewPager.setCurrentItem(3);
        ChooseFileActivityTest.settle();
        RecyclerView songs = choose.musicFragment.getView().findViewById(R.id.recycle_view);
        // Selecting the only song adds it to the send tasks alongside the photo and notes.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        choose.binding.sendButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
        // The activity ChooseFileActivity started, with its intent, is built and made visible so
        // its RecyclerViews lay out rows.
        return Robolectric.buildActivity(SendActivity.class, shadowOf(choose).getNextStartedActivity()).setup().visible().get();
    }

    /**
     * Waits until three files have arrived and every send and receive task has status 1 with three
     * rows on each side, then checks the bytes and rows.
     */
    public void theFilesArriveAndBothSidesShowThemComplete(SendActivity sender) throws Exception {
        RecyclerView sent = sender.findViewById(R.id.rv_list);
        RecyclerView received = receiver.get().findViewById(R.id.rv_receive);
        Map<String, FileItem> arrived = AppConfig.getInstance().getReceiveTasks();
        ReceiverWaitingActivityTest.waitFor(() -> arrived.size() == 3
                && arrived.values().stream().allMatch(f -> f.getStatus() == 1)
                && AppConfig.getInstance().getSendTasks().values().stream().allMatch(f -> f.getStatus() == 1)
                && received.getAdapter().getItemCount() == 3 && sent.getChildCount() == 3);
        // Under the QR code the receiver's list shows two rows: the last two
        received.scrollToPosition(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String folder = StoragePaths.getReceivedFilesPath();
        // Each file lands in a folder for its kind: photos, music or files, byte for byte equal to
        // its source.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, "photos/music_icon.png").toPath()));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(folder, "music/song.mp3").toPath()));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(folder, "files/notes.txt").toPath()));
        // The sender ticks each file; the receiver shows each whole, with no bar left
        for (RecyclerView list : new RecyclerView[]{sent, received}) {
            View songRow = list.findViewHolderForAdapterPosition(1).itemView;
            View notesRow = list.findViewHolderForAdapterPosition(2).itemView;
            assertEquals(View.GONE, notesRow.findViewById(R.id.pb_file).getVisibility());
            // Both sides show the full size twice once complete: 39.06KB for the 40,000-byte song
            // and 146.48KB for the 150,000-byte notes.
            assertEquals("39.06KB/39.06KB", ((TextView) songRow.findViewById(R.id.tv_progress)).getText().toString());
            assertEquals("146.48KB/146.48KB", ((TextView) notesRow.findViewById(R.id.tv_progress)).getText().toString());
        }
        // Only the sender's rows carry a visible tick.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, sent.getChildAt(i).findViewById(R.id.iv_tick).getVisibility());
        }
    }

    /** The user picks the receiver's network in the list and types its password; the phone joins it. */
    public SendActivity sendByTheWifiList() throws Exception {
        // Way 1 chooses the network list rather than the QR scanner.
        SendActivity sender = send(1);
        RecyclerView networks = sender.findViewById(R.id.rv_list);
        ShadowLooper.idleMainLooper();
        // The app's hotspot and the open network are offered; the home network is not
        assertEquals(2, networks.getChildCount());
        assertEquals(SSID, ((TextView) networks.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        networks.getChildAt(0).performClick();

        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password box is found by type because the dialog's layout has no id used here; it
        // must match the password the hotspot was started with.
        find(password.getWindow().getDecorView(), EditText.class).setText("secret12");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the join request first so a network callback exists before networkComesUp fires it.
        ShadowLooper.idleMainLooper();
        networkComesUp(wifi, BSSID);
        return sender;
    }

    @Test
    public void pickedFromTheWifiListWithItsPasswordTheFilesGoAcross() throws Exception {
        theFilesArriveAndBothSidesShowThemComplete(sendByTheWifiList());
    }

    @Test
    public void scannedFromTheReceiversQrCodeTheFilesGoAcross() throws Exception {
        // With camera permission already granted, choosing the QR way starts the scanner for a
        // result instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getCameraPermissions());
        SendActivity sender = send(0);
        Intent scan = shadowOf(sender).getNextStartedActivityForResult().intent;
        assertEquals(QRScanner.class.getName(), scan.getComponent().getClassName());

        ImageView qr = receiver.get().findViewById(R.id.iv_qr);
        // The receiver draws its QR code asynchronously, so the test waits for the image before
        // decoding it.
        ReceiverWaitingActivityTest.waitFor(() -> qr.getDrawable() != null);
        String json = ReceiverWaitingActivityTest.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // Returns the decoded JSON to SendActivity as the scanner would, with request code 1007
        // and the qr_data extra.
        shadowOf(sender).receiveResult(scan, 1007, new Intent().putExtra("qr_data", json));
        networkComesUp(wifi, BSSID);
        theFilesArriveAndBothSidesShowThemComplete(sender);
    }

    @Test
    public void aNetworkThatDoesNotTakeUsTellsTheUser() throws Exception {
        // With no send tasks the Choose screen's Send button stays disabled, and SendActivity is
        // opened directly without an intent.
        AppConfig.getInstance().getSendTasks().clear();
        assertFalse(Robolectric.buildActivity(ChooseFileActivity.class).setup().get().binding.sendButton.isEnabled());
        SendActivity sender = Robolectric.buildActivity(SendActivity.class).setup().get();
        RecyclerView networks = sender.findViewById(R.id.rv_list);
        ShadowLooper.idleMainLooper();
        // An open network: no password is asked; the phone stays on another network
        networks.getChildAt(1).performClick();
        // Reports a BSSID that is neither Cafe's nor the hotspot's, so the app must treat the join
        // as failed: a toast and nothing received.
        networkComesUp(wifi, "02:00:00:00:00:99");
        assertEquals("Could not reach Cafe", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppConfig.getInstance().getReceiveTasks().size());
    }

    @Test
    public void aNetworkThatRefusesUsTellsTheUser() {
        SendActivity sender = Robolectric.buildActivity(SendActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) sender.findViewById(R.id.rv_list)).getChildAt(1).performClick();
        // A wrong password, or the user declines the system's offer to join
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A network request that fails reports onUnavailable; the status text then names the
        // tapped network.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onUnavailable();
        ShadowLooper.idleMainLooper();
        assertEquals("Could not reach Cafe", ((TextView) sender.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The photo is sent, the notes are on their way, an empty file is still to go; one row shows each in turn. */
    @Test
    public void aFileOnItsWayShowsHowFarItHasGone() {
        // The photo is marked sent and the notes 37,500 of 150,000 bytes through, which is 25% and
        // 36.62KB/146.48KB.
        AppConfig.getInstance().getSendTasks().get(photo.getAbsolutePath()).setStatus(1);
        AppConfig.getInstance().getSendTasks().get(notes.getAbsolutePath()).setTransferredSize(37_500);
        Context app = RuntimeEnvironment.getApplication();
        FileItem empty = new FileItem();
        // The empty task is never written to disk and has no size set, so its row must show zero
        // without dividing by a size.
        empty.setPath(new File(app.getCacheDir(), "empty.txt").getPath());
        AppConfig.getInstance().addSendTask(empty);
        OngoingTransferAdapter adapter = new OngoingTransferAdapter(app);
        // One holder is bound three times, so each bind must reset what the previous bind set.
        OngoingTransferAdapter.OngoingItemHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Position 1 is the sent photo, whose action button is hidden.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.INVISIBLE, row.actionButton.getVisibility());
        adapter.onBindViewHolder(row, 2);
        assertEquals(25, row.progressBar.getProgress());
        assertEquals("36.62KB/146.48KB", row.progress.getText().toString());
        assertEquals(View.GONE, row.tickIcon.getVisibility());
        assertEquals(View.VISIBLE, row.actionButton.getVisibility());
        // Position 0 is the empty file; progress drops from the notes' 25 back to 0.
        adapter.onBindViewHolder(row, 0);
        assertEquals(0, row.progressBar.getProgress());
        assertEquals("0B/0B", row.progress.getText().toString());
    }
}
