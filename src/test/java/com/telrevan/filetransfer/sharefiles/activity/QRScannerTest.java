/*
 * One test hands QRScanner's camera preview a synthetic NV21 frame holding the QR code of a
 * connection JSON. It then expects the scanner to finish with result code 1007 and the same text
 * under "qr_data". frame paints the code. The test registers a back camera, waits for the preview
 * to join the view, starts it by hand, reaches its Camera by field name and fires the preview
 * callback.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.util.QrCodeGenerator;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraPreview;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    /** An NV21 preview frame showing the QR code of text in its middle, inside the scanner's square. */
    static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 stores w*h luma bytes, then w*h/2 interleaved chroma bytes. Luma 255 is white and
        // chroma 128 adds no color; dark modules become luma 0 in a side-by-side square centred in
        // the frame. For a 640x480 preview, side is 240, and the code spans x 200 to 439 and y 120
        // to 359.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 255);
        Arrays.fill(data, w * h, data.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) data[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
            }
        }
        return data;
    }

    @Test
    public void aReceiversQrCodeSeenByTheCameraComesBackAs1007WithItsJson() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0, facing back, so the scanner has a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class).setup().visible().get();
        View frameView = scanner.findViewById(R.id.content_frame);
        // The camera opens on its own thread, then the preview joins the view
        ReceiverWaitingActivityTest.waitFor(() -> SendActivityTest.find(frameView, CameraPreview.class) != null);
        CameraPreview preview = SendActivityTest.find(frameView, CameraPreview.class);
        // A device calls this once the preview's surface exists; here no surface is ever made
        preview.showCameraPreview();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "mCameraWrapper"), "mCamera");

        String json = QrCodeGenerator.buildConnectionJson("AndroidShare_1234", TransferProtocol.DEFAULT_PORT, "secret12");
        // Sized from the camera's own preview size, so the byte count matches the frame the
        // scanner decodes.
        shadowOf(camera).invokePreviewCallback(frame(json, camera.getParameters().getPreviewSize()));
        ShadowLooper.idleMainLooper();

        assertTrue(scanner.isFinishing());
        assertEquals(1007, shadowOf(scanner).getResultCode());
        assertEquals(json, shadowOf(scanner).getResultIntent().getStringExtra("qr_data"));
    }
}
