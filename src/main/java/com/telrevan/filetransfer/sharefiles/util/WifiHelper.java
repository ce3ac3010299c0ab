/*
 * A process-wide singleton that wraps WifiManager and ConnectivityManager to scan, join a chosen
 * access point and read the current connection. startScan fills the cached scanResults and
 * configuredNetworks lists, which getScanResults and findScanResultBySsid read, so a scan has to
 * run before those are used. There are two ways to connect: connectWithSpecifier requests a
 * network pinned to the scan result's SSID and BSSID and binds the process to it, while connect
 * adds a legacy WifiConfiguration, enables it and polls. Both decide success with
 * isConnectedToBssid, checked on the main looper, and report through ConnectCallback.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.annimon.stream.Optional;

import java.util.List;
import java.util.Objects;

public class WifiHelper  {
    /**
     * Built on the first getInstance call and then reused.
     */
    private static WifiHelper instance;

    private WifiManager wifiManager;
    /**
     * Cache refreshed by startScan, connect and findNetworkIdBySsid; a SecurityException keeps the
     * previous contents.
     */
    List<WifiConfiguration> configuredNetworks;
    /**
     * Set only by startScan and null until it has run.
     */
    List<ScanResult> scanResults;
    /**
     * Static, and assigned only when the singleton is built, so it comes from the first caller's
     * context.
     */
    public static ConnectivityManager connectivityManager;
    // The last network request; a new request releases it, so requests do not pile up.
    private ConnectivityManager.NetworkCallback lastNetworkCallback;

    private WifiHelper(Context context) {

        // WifiManager is taken from the application context rather than the caller's context.
        wifiManager =
                (WifiManager)
                        context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);

        connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Looks for a saved network by SSID. The argument must include the surrounding quotes, as
     * WifiConfiguration stores them. Returns -1 when no match is found or no list is available.
     */
    private int findNetworkIdBySsid(String ssid) {
        try {
            configuredNetworks = wifiManager.getConfiguredNetworks();
        } catch (SecurityException ignored) {
        }
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                if (wifiConfig.SSID.equals(ssid)) {
                    return wifiConfig.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * The first caller's Context builds the instance; contexts passed on later calls are ignored.
     */
    public static WifiHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiHelper.class) {
                if (instance == null) {
                    instance = new WifiHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * WifiConfiguration expects the SSID and passphrase wrapped in double quotes: MyNet becomes
     * "MyNet" with the quotes included.
     */
    private String quote(String text) {
        return "\"" + text + "\"";
    }

    /**
     * Uses WifiNetworkSpecifier, available from API 29. The request is pinned to both the SSID and
     * the BSSID of the scan result, so only that access point satisfies it.
     */
    public void connectWithSpecifier(ScanResult scanResult, String password,
                                     ConnectCallback callback) {

        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsid(scanResult.SSID)
                .setBssid(MacAddress.fromString(scanResult.BSSID));

        String security = getSecurityType(scanResult);
        applySecurity(builder, security, password);

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(builder.build())
                .build();

        final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Routes the app's process traffic over the granted network.
                connectivityManager.bindProcessToNetwork(network);
                // After 500 ms on the main thread, a single check compares the connected BSSID
                // with the scan result's; there is no retry on this path.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnectedToBssid(wifiManager, Optional.ofNullable(scanResult).map(result -> result.BSSID).get())) {
                            callback.onConnected();
                        } else {
                            callback.onFailed();
                        }
                    }
                }, 500);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                callback.onFailed();
            }
        };

        // A previous request still registered is released before the new one is made.
        if (lastNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(lastNetworkCallback);
        }
        lastNetworkCallback = networkCallback;
        connectivityManager.requestNetwork(request, networkCallback);
    }

    // securityLevel as returned by getSecurityLevel: 1 means PSK, anything else is configured as open
    public void connect(int securityLevel, ScanResult scanResult, String password, ConnectCallback callback) {
        // getSSID returns the name in quotes, so it is compared with the quoted scan SSID. If that
        // network is already connected, success is reported at once with nothing changed.
        String currentSSID = getConnectionInfo().getSSID();
        NetworkInfo.DetailedState supState = WifiInfo.getDetailedStateOf(getConnectionInfo().getSupplicantState());
        if (supState == NetworkInfo.DetailedState.CONNECTED &&
                currentSSID.equals(quote(scanResult.SSID))
        ) {
            callback.onConnected();
            return;
        }

        try {
            configuredNetworks = wifiManager.getConfiguredNetworks();
        } catch (SecurityException ignored) {
        }

        // The new configuration gets a priority one above the highest saved one, so it is
        // preferred over the others.
        int priority = 0;
        if (configuredNetworks != null) {
            for (WifiConfiguration conf : configuredNetworks) {
                if (conf.priority > priority) {
                    priority = conf.priority;
                }
            }
        }

        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quote(scanResult.SSID);
        wifiConfig.priority = priority + 1;
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        switch (securityLevel) {
            case 1:
                wifiConfig.preSharedKey = quote(password);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                break;
            default:
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        // addNetwork returns -1 when it refuses the configuration. The id of an already saved
        // network with the same quoted SSID is then used, or -1 if there is none.
        int netId = wifiManager.addNetwork(wifiConfig);
        if (netId == -1) {
            netId = findNetworkIdBySsid(wifiConfig.SSID);
        }

        // Drops the current link, enables only the target network (disableOthers is true) and asks
        // the system to reconnect.
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // A single anonymous Runnable is reposted, so count keeps its value across the
            // retries.
            int count = 0;

            @Override
            public void run() {
                if (isConnectedToBssid(wifiManager, Optional.ofNullable(scanResult).map(result -> result.BSSID).get())) {
                    callback.onConnected();
                } else if (count < 5) {
                    // After the first check at 500 ms, up to five more checks run 500 ms apart on
                    // the main looper, so failure is reported about 3 s after the request.
                    count++;
                    new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                } else {
                    callback.onFailed();
                }
            }
        }, 500);
    }

    public void disableWifi() {
        if(wifiManager != null)
            wifiManager.setWifiEnabled(false);
    }

    public boolean disconnect() {
        if (wifiManager != null &&
                wifiManager.isWifiEnabled()) {
            // The current network is disabled before disconnecting so that it is not rejoined on
            // its own. Returns false when Wi-Fi is off.
            int netId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.disableNetwork(netId);
            return wifiManager.disconnect();
        }else
            return false;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public String getGatewayAddress() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int gateway = dhcpInfo.gateway;
        return ((gateway & 0xFF) + "." +
                (gateway >> 8 & 0xFF) + "." +
                (gateway >> 16 & 0xFF) + "." +
                (gateway >> 24 & 0xFF));
    }

    /**
     * Exact, case-sensitive match on the unquoted scan SSID; returns null if absent. startScan
     * must have filled scanResults first.
     */
    public ScanResult findScanResultBySsid(String ssid) {
        for (ScanResult scanResult : getScanResults()) {
            if (scanResult.SSID.equals(ssid)) {
                return scanResult;
            }
        }
        return null;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    /**
     * Checks from the last mode back: EAP gives 2, PSK gives 1, and WEP or no match both give 0.
     * For example, capabilities "[WPA2-PSK-CCMP][ESS]" return 1, the value connect treats as PSK.
     */
    public int getSecurityLevel(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        String[] securityModes = {"WEP", "PSK", "EAP"};
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityModes[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Order of precedence: EAP, then PSK, then WEP, otherwise OPEN.
     */
    public String getSecurityType(ScanResult scanResult) {
        String type = "OPEN";
        if (scanResult.capabilities.contains("EAP")) {
            type = "EAP";
        } else if (scanResult.capabilities.contains("PSK")) {
            type = "PSK";
        } else if (scanResult.capabilities.contains("WEP")) {
            type = "WEP";
        }
        return type;
    }


    /**
     * Counts as connected only when the system reports a BSSID equal to the given one and a
     * nonzero IP address, so an association without an address yet still fails.
     */
    public boolean isConnectedToBssid(WifiManager manager, String bssid) {
        return bssid != null
                && manager != null
                && manager.getConnectionInfo() != null
                && manager.getConnectionInfo().getBSSID() != null
                && manager.getConnectionInfo().getIpAddress() != 0
                && Objects.equals(bssid, manager.getConnectionInfo().getBSSID());
    }

    public boolean isWifiEnabled() {
        if (wifiManager == null)
            return false;
        return wifiManager.isWifiEnabled();
    }


    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public void applySecurity(WifiNetworkSpecifier.Builder builder, String security, String password) {
        int securityCode = -1;
        switch (security) {
            case "OPEN":
                securityCode = 0;
                break;
            case "WEP":
                securityCode = 1;
                break;
            case "PSK":
                securityCode = 2;
                break;
            case "EAP":
                securityCode = 3;
                break;
            default:
                break;
        }

        switch (securityCode) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                builder.setWpa2Passphrase(password);
                break;
            default:
                Log.i("", "");
                break;
        }
    }

    public void startScan() {
        // startScan only asks for a new scan. The results read straight after are what the system
        // holds at that moment, which may come from an earlier scan.
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }

    /**
     * connect reports one outcome per attempt through onConnected or onFailed; with
     * connectWithSpecifier the outcome follows each network callback.
     */
    public interface ConnectCallback {
        void onConnected();

        void onFailed();
    }
}
