/*
 * Sends the chosen files to a receiving phone. After location permission, it scans Wi-Fi and finds
 * the receiver either by a scanned QR code or through a filtered network list. The QR code
 * supplies the network, password and port; the list path uses DEFAULT_PORT and asks for a password
 * on secured networks. connect joins the network through WifiHelper, and its callback starts send
 * on the UI thread. send writes every send task over one socket on AppConfig's thread pool,
 * posting refreshes back to the UI thread as progress changes.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.adapter.OngoingTransferAdapter;
import com.telrevan.filetransfer.sharefiles.adapter.WifiScanAdapter;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.PeerAddress;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.TransferProtocol;
import com.telrevan.filetransfer.sharefiles.util.WifiHelper;
import com.telrevan.filetransfer.sharefiles.util.WifiScanFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Connects to the receiving phone, by its QR code (KEY_SCAN) or by its network picked from the
 * Wi-Fi scan list, then sends every send task to the receiver's address (the Wi-Fi gateway, which
 * is the receiver's hotspot) in TransferProtocol's format, showing their progress.
 */
public class SendActivity extends AppCompatActivity {

    /**
     * A boolean extra: true opens the QR scanner, and false or absent shows the network list.
     */
    public static final String KEY_SCAN = "scan";
    private static final String TAG = "Send";
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * onRequestPermissionsResult treats any request code other than REQUEST_LOCATION as the camera
     * request.
     */
    private static final int REQUEST_LOCATION = 3;

    private WifiHelper wifi;
    private TextView status;
    private RecyclerView list;
    private OngoingTransferAdapter sendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        status = findViewById(R.id.tv_status);
        list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        wifi = WifiHelper.getInstance(this);
        // Wi-Fi is switched on before anything else, because the scan and the connection both need
        // it.
        wifi.enableWifi();
        // Without the location permission the scan results are empty
        if (FileUtils.hasPermissions(this, FileUtils.getLocationPermissions())) {
            connectToReceiver();
        } else {
            ActivityCompat.requestPermissions(this, FileUtils.getLocationPermissions(), REQUEST_LOCATION);
        }
    }

    private void connectToReceiver() {
        // The scan starts on both paths. The list and the lookup by network name later read its
        // results.
        wifi.startScan();
        if (!getIntent().getBooleanExtra(KEY_SCAN, false)) {
            // The list is built from the scan results available at this moment. Results from the
            // scan just started may not be in it yet.
            showNetworks();
        } else if (FileUtils.hasPermissions(this, FileUtils.getCameraPermissions())) {
            scan();
        } else {
            ActivityCompat.requestPermissions(this, FileUtils.getCameraPermissions(), REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            if (FileUtils.hasPermissions(this, FileUtils.getLocationPermissions())) {
                connectToReceiver();
            } else {
                Toast.makeText(this, R.string.location_refused, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (FileUtils.hasPermissions(this, FileUtils.getCameraPermissions())) {
            scan();
        } else {
            // Without the camera the code cannot be read: the network list is the other way
            showNetworks();
        }
    }

    private void scan() {
        status.setText(R.string.send_scan_qr);
        startActivityForResult(new Intent(this, QRScanner.class), REQUEST_SCAN);
    }

    /** The QR code's JSON gives the receiver's network (ssid, password) and port. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String qr = data == null ? null : data.getStringExtra("qr_data");
        // Only result code 1007 from the scanner, with a qr_data extra, continues. A cancel or any
        // other result closes the screen.
        if (requestCode != REQUEST_SCAN || resultCode != 1007 || qr == null) {
            finish();
            return;
        }
        try {
            JSONObject json = new JSONObject(qr);
            // For example {"ssid":"DIRECT-share","port":…} has no "protected" key, so optBoolean
            // gives false and the password is passed as null. A missing "ssid" or "port" throws
            // JSONException, which is reported with the raw QR text.
            String ssid = json.getString("ssid");
            // The receiver's network must already be in the scan results. Otherwise the failure is
            // reported with its name.
            ScanResult network = wifi.findScanResultBySsid(ssid);
            if (network == null) {
                failed(ssid);
                return;
            }
            connect(network, json.optBoolean("protected") ? json.getString("password") : null, json.getInt("port"));
        } catch (JSONException e) {
            failed(qr);
        }
    }

    private void showNetworks() {
        status.setText(R.string.send_choose_network);
        WifiScanAdapter adapter = new WifiScanAdapter(this,
                WifiScanFilter.filterScanResults(wifi.getScanResults() == null ? new ArrayList<>() : wifi.getScanResults()));
        adapter.setListener(new WifiScanAdapter.WifiClickListener() {
            @Override
            public void onWifiSelected(ScanResult scanResult) {
                // Security level 0 joins without a password. Every other level first asks for one
                // in a dialog.
                if (wifi.getSecurityLevel(scanResult) == 0) {
                    connect(scanResult, null, TransferProtocol.DEFAULT_PORT);
                    return;
                }
                EditText password = new EditText(SendActivity.this);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(SendActivity.this)
                        .setTitle(getString(R.string.send_password, scanResult.SSID))
                        .setView(password)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                connect(scanResult, password.getText().toString(), TransferProtocol.DEFAULT_PORT))
                        .show();
            }
        });
        list.setAdapter(adapter);
    }

    private void connect(ScanResult network, String password, int port) {
        status.setText(getString(R.string.send_connecting, network.SSID));
        WifiHelper.ConnectCallback callback = new WifiHelper.ConnectCallback() {
            @Override
            public void onConnected() {
                // send and failed update views, so both callbacks are moved onto the UI thread.
                runOnUiThread(() -> send(port));
            }

            @Override
            public void onFailed() {
                runOnUiThread(() -> failed(network.SSID));
            }
        };
        // From Android 10 the connection goes through a network specifier request. Older versions
        // pass the network's security level to the legacy connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wifi.connectWithSpecifier(network, password, callback);
        } else {
            wifi.connect(wifi.getSecurityLevel(network), network, password, callback);
        }
    }

    private void failed(String name) {
        status.setText(getString(R.string.send_failed, name));
        Toast.makeText(this, getString(R.string.send_failed, name), Toast.LENGTH_LONG).show();
    }

    /** Shows the send tasks and sends them one after another over one connection. */
    private void send(int port) {
        sendAdapter = new OngoingTransferAdapter(this);
        list.setAdapter(sendAdapter);
        refresh();
        // The address is read on the UI thread before the background task starts. The receiver's
        // hotspot is the gateway of the network just joined.
        final String address = wifi.getGatewayAddress();
        AppConfig.threadPool.execute(() -> {
            try (Socket socket = TransferProtocol.connect(new PeerAddress(InetAddress.getByName(address), port))) {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                // The loop runs over a copy of the send tasks, so changes to the map during
                // sending do not disturb it.
                for (FileItem item : new ArrayList<>(AppConfig.getInstance().getSendTasks().values())) {
                    // Progress callbacks refresh the list as each file is written. The refresh
                    // after it shows the file finished.
                    TransferProtocol.writeFile(out, item, this::postRefresh);
                    postRefresh();
                }
            } catch (IOException e) {
                Log.d(TAG, "send: " + e);
                runOnUiThread(() -> failed(address));
            }
        });
    }

    private void postRefresh() {
        runOnUiThread(this::refresh);
    }

    private void refresh() {
        // sendAdapter is created in send, and refresh is only reached from there, so it is set by
        // the time this runs.
        sendAdapter.reloadEntries();
        sendAdapter.notifyDataSetChanged();
        status.setText(getString(R.string.send_total, FileUtils.formatFileSize(AppConfig.getInstance().getSendTotalSize())));
    }
}
