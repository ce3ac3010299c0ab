package com.telrevan.filetransfer.sharefiles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.filetransfer.sharefiles.R;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler;

/**
 * Returns the scanned text to the caller under "qr_data" with result code 1007.
 */
public class QRScanner extends AppCompatActivity implements ResultHandler {

    private ZXingScannerView scannerView;
    public String scanResult;

    @Override
    public void handleResult(Result scanResult) {
        this.scanResult = scanResult.getText();

        Intent i = new Intent();
        i.putExtra("qr_data", this.scanResult);
        setResult(1007, i);

        finish();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Leaving by back still returns result code 1007, set before the base handling finishes.
        // "qr_data" is null if nothing was scanned.
        i.putExtra("qr_data", this.scanResult);
        setResult(1007, i);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qrscanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is registered again on every resume, before startCamera() is called.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
