package com.telrevan.filetransfer.sharefiles.util;

import android.graphics.Bitmap;

import d.a.b.a_2;
import d.a.b.s;
import d.a.b.u.b_2;

import e.a.c_2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeGenerator {

    /**
     * The JSON and the 400x400 bitmap are built inside the anonymous class, not when this method
     * runs.
     */
    public static e.a.b_2<Bitmap> createQrBitmapObservable(final String ssid, final int port, final String password) {
        return e.a.b_2.a(new e.a.d_2<Bitmap>() {
            @Override
            public void a(c_2<Bitmap> emitter) throws s, JSONException {
                emitter.c(QrCodeGenerator.createQrBitmap(QrCodeGenerator.buildConnectionJson(ssid, port, password), 400));
                emitter.a();
            }
        });
    }

    /**
     * A null password gives "protected": false with no password key. An empty string still counts
     * as protected. Example: ssid "X", port 8080, null password gives keys ssid, port and
     * protected only.
     */
    public static String buildConnectionJson(String ssid, int port, String password) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ssid", ssid);
        json.put("port", port);
        if (password == null) {
            json.put("protected", false);
        } else {
            json.put("protected", true);
            json.put("password", password);
        }
        return json.toString();
    }

    public static Bitmap createQrBitmap(String content, int size) throws s {
        HashMap hints = new HashMap();
        hints.put(d.a.b.f_2.ERROR_CORRECTION, d.a.b.z.c.f_2.L);
        b_2 matrix = new d.a.b.z.b_2().a(content, a_2.QR_CODE, size, size, hints);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Set modules become opaque black (0xFF000000) and the rest opaque white
                // (0xFFFFFFFF). A size of 400 means 160,000 setPixel calls.
                bitmap.setPixel(x, y, matrix.d(x, y) ? -16777216 : -1);
            }
        }
        return bitmap;
    }
}
