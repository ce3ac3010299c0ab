/*
 * Runs the receiving side. Once location permission is granted, HotspotHelper starts a local-only
 * hotspot, and its callback leads to startReceiving. startReceiving binds a server socket on
 * DEFAULT_PORT, builds the QR code on AppConfig's thread pool, and runs an accept loop on that
 * same pool. Each connection is read as a sequence of header and data records. Every file is added
 * to AppConfig's receive tasks on the UI thread, and the list and total are refreshed as bytes
 * arrive. onDestroy closes the socket, which ends the accept loop, and releases the hotspot
 * reservation.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.adapter.TransferListAdapter;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.HotspotHelper;
import com.telrevan.filetransfer.sharefiles.util.QrCodeGenerator;
import com.telrevan.filetransfer.sharefiles.util.StoragePaths;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import io.reactivex.schedulers.Schedulers;

/**
 * Where this phone waits for a sender and receives its files: it opens a local-only hotspot, shows
 * the QR code of its network and port, and lists the files as they arrive (TransferProtocol).
 */
public class ReceiverWaitingActivity extends AppCompatActivity {

    private static final String TAG = "ReceiverWaiting";
    private static final int REQUEST_LOCATION = 1;

    /**
     * Called by HotspotHelper once the local hotspot has started or has failed. The password is
     * passed before the network name.
     */
    public interface HotspotListener {
        void onHotspotStarted(String password, String ssid);

        void onHotspotFailed();
    }

    private ImageView qrImage;
    private TextView networkName;
    private TextView totalSize;
    private TransferListAdapter adapter;
    /**
     * Set on the UI thread in startReceiving and read by the accept loop on a pool thread. Closing
     * it in onDestroy is what stops that loop.
     */
    private ServerSocket serverSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_waiting);
        qrImage = findViewById(R.id.iv_qr);
        networkName = findViewById(R.id.tv_ssid);
        totalSize = findViewById(R.id.tv_total_size);
        RecyclerView recyclerView = findViewById(R.id.rv_receive);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransferListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The list and total first show receive tasks already held in AppConfig, before any sender
        // connects.
        refresh();
        // The local-only hotspot needs the location permission
        if (FileUtils.hasPermissions(this, FileUtils.getLocationPermissions())) {
            startHotspot();
        } else {
            ActivityCompat.requestPermissions(this, FileUtils.getLocationPermissions(), REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (FileUtils.hasPermissions(this, FileUtils.getLocationPermissions())) {
            startHotspot();
        } else {
            Toast.makeText(this, R.string.location_refused, Toast.LENGTH_LONG).show();
            // Receiving is impossible without the hotspot, so the screen closes.
            finish();
        }
    }

    private void startHotspot() {
        HotspotHelper.startLocalHotspot(this, new HotspotListener() {
            @Override
            public void onHotspotStarted(String password, String ssid) {
                startReceiving(password, ssid);
            }

            @Override
            public void onHotspotFailed() {
                // No socket is opened in this case, so nothing listens and no QR code is drawn.
                networkName.setText(R.string.str_hotspot_failed);
            }
        });
    }

    private void startReceiving(String password, String ssid) {
        // The hotspot may start after the user has left
        if (isDestroyed()) {
            HotspotHelper.closeReservation();
            return;
        }
        try {
            // The port is fixed. If it is still bound, for example by a receiver that was not
            // destroyed, the error is only logged and no QR code appears.
            serverSocket = new ServerSocket(TransferProtocol.DEFAULT_PORT);
        } catch (IOException e) {
            Log.e(TAG, "listen", e);
            return;
        }
        networkName.setText(getString(R.string.str_network_name, ssid));
        // The QR code carries the network name, the bound port and the password. The bitmap is
        // built on a pool thread and set on the UI thread.
        QrCodeGenerator.createQrBitmapObservable(ssid, serverSocket.getLocalPort(), password)
                .subscribeOn(Schedulers.from(AppConfig.threadPool))
                .subscribe(bitmap -> runOnUiThread(() -> qrImage.setImageBitmap(bitmap)),
                        e -> Log.e(TAG, "qr", e));
        AppConfig.threadPool.execute(this::acceptSenders);
    }

    /** Takes one sender at a time until the listening socket is closed. */
    private void acceptSenders() {
        // After close() in onDestroy, accept throws. The exception is caught below, and the loop
        // then sees the closed socket and ends.
        while (!serverSocket.isClosed()) {
            // try-with-resources closes each sender's socket before the next accept, so senders
            // are served one after another.
            try (Socket socket = serverSocket.accept()) {
                receive(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
            } catch (IOException e) {
                // A dropped connection leaves its file incomplete in the list
                Log.d(TAG, "receive: " + e);
            }
        }
    }

    private void receive(DataInputStream in) throws IOException {
        FileItem item;
        // One connection can carry many files. A null header ends this sender's stream.
        while ((item = TransferProtocol.readHeader(in)) != null) {
            final FileItem incoming = item;
            // The task is added and the list refreshed on the UI thread, so the adapter's data
            // changes only there. incoming is a final copy of item for the lambda.
            runOnUiThread(() -> {
                AppConfig.getInstance().putReceiveTask(incoming);
                refresh();
            });
            // Each progress callback posts a refresh, so the row's progress follows the bytes
            // written.
            TransferProtocol.readData(in, item, this::postRefresh);
            // Thumbnails are made only after the whole file has been read.
            if (StoragePaths.isImage(item.getPath())) {
                item.setThumbnail(FileUtils.loadFileThumbnail(item.getPath()));
            } else if (StoragePaths.isVideo(item.getPath())) {
                item.setThumbnail(FileUtils.loadThumbnailOrDefault(item.getPath()));
            }
            // This last refresh shows the finished file with its thumbnail.
            postRefresh();
        }
    }

    private void postRefresh() {
        runOnUiThread(this::refresh);
    }

    private void refresh() {
        adapter.refresh();
        // The total comes from AppConfig, so it includes every receive task, not only this
        // connection's.
        totalSize.setText(getString(R.string.str_received_total,
                FileUtils.formatFileSize(AppConfig.getInstance().getReceiveTotalSize())));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
        // Also called when the hotspot has not started yet. If it starts later, startReceiving
        // sees isDestroyed and releases it again.
        HotspotHelper.closeReservation();
    }
}
