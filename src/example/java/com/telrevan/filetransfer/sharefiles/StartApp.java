package com.telrevan.filetransfer.sharefiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.activity.ChooseFileActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivityTest;
import com.telrevan.filetransfer.sharefiles.activity.SendActivity;
import com.telrevan.filetransfer.sharefiles.activity.SendActivityTest;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher would (AppConfig, then MainActivity) and saves
 * what the screen shows as target/screenshots/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telrevan.filetransfer.sharefiles", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        screenshot(activity, "home");
    }

    /** Receive: the QR code and, after a sender sent two files, the list (receive.png). */
    @Test
    @Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
    public void receive() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.binding.receiveButton.performClick();
        ActivityController<ReceiverWaitingActivity> controller = Robolectric.buildActivity(ReceiverWaitingActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().visible();
        Activity activity = controller.get();
        ReceiverWaitingActivityTest.WifiDevice.start(activity.getSystemService(WifiManager.class), "DIRECT-share", "pass1234");
        ImageView qr = activity.findViewById(R.id.iv_qr);
        ReceiverWaitingActivityTest.waitFor(() -> qr.getDrawable() != null);
        ReceiverWaitingActivityTest.send(TransferProtocol.DEFAULT_PORT, "src/main/res/drawable/video_background.png", "README.md");
        Map<String, FileItem> tasks = AppConfig.getInstance().getReceiveTasks();
        ReceiverWaitingActivityTest.waitFor(() -> tasks.size() == 2 && tasks.values().stream().allMatch(f -> f.getStatus() == 1));
        screenshot(activity, "receive");
        controller.destroy();
    }

    /** The send screen with the app itself chosen: target/screenshots/choose_files.png. */
    @Test
    public void chooseFiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.getStoragePermissions());
        Activity activity = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        RecyclerView apps = activity.findViewById(R.id.recycle_view);
        for (int i = 0; i < 100 && apps.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        screenshot(activity, "choose_files");
    }

    /** Send: the sending list once two chosen files went to the receiver by its network (send.png). */
    @Test
    @Config(shadows = ReceiverWaitingActivityTest.WifiDevice.class)
    public void send() throws Exception {
        SendActivityTest run = new SendActivityTest();
        run.receiverWaitsAndTwoFilesAreChosen();
        SendActivity sender = run.sendByTheWifiList();
        run.bothFilesArriveAndBothSidesShowThemComplete(sender);
        screenshot(sender, "send");
        run.receiverLeaves();
    }

    /** Lets the screen settle (images load off the main thread), then draws it into a PNG. */
    static void screenshot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
