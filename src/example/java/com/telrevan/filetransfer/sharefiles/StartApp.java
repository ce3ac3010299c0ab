package com.telrevan.filetransfer.sharefiles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.pdfviewer.PDFViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would (AppConfig, then MainActivity) and saves
 * what the screen shows as target/screenshots/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telrevan.filetransfer.sharefiles", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        screenshot(activity, "home");
    }

    /** Opens a two-page PDF in the app's viewer and saves its first page as target/screenshots/pdf.png. */
    @Test
    public void pdfPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra("path", PDFViewTest.writePdf("doc.pdf").getPath()).putExtra("name", "Doc");
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().visible().get();
        PDFViewTest.waitFor(() -> PDFViewTest.centerPixel(activity.pdfView) == Color.BLACK);
        screenshot(activity, "pdf");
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
