/*
 * Turns hotspot connection details into a QR code bitmap. buildConnectionJson serializes the SSID,
 * port and optional password, and createQrBitmap encodes any string into a square black-and-white
 * bitmap. createQrBitmapObservable chains the two at 400 pixels inside an RxJava Observable, so
 * the work runs only on subscription.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeGenerator {

    /**
     * A WriterException or JSONException thrown in subscribe reaches the subscriber through
     * onError.
     */
    public static Observable<Bitmap> createQrBitmapObservable(final String ssid, final int port, final String password) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws WriterException, JSONException {
                emitter.onNext(createQrBitmap(buildConnectionJson(ssid, port, password), 400));
                emitter.onComplete();
            }
        });
    }

    public static String buildConnectionJson(String ssid, int port, String password) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ssid", ssid);
        json.put("port", port);
        // Only null means unprotected: ("Net", 8080, null) yields ssid, port and protected=false
        // with no password key, while an empty string still yields protected=true.
        if (password == null) {
            json.put("protected", false);
        } else {
            json.put("protected", true);
            json.put("password", password);
        }
        return json.toString();
    }

    public static Bitmap createQrBitmap(String content, int size) throws WriterException {
        HashMap hints = new HashMap();
        // Level L is the lowest error correction, which leaves the most room for data in a given
        // symbol size.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // RGB_565 has no alpha, which is enough for pure black and white pixels.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        // Pixels are set one at a time from the size-by-size matrix, so a size of 400 means
        // 160,000 setPixel calls.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
