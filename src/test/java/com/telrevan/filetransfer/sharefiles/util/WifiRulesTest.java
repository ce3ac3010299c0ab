/*
 * Tests of the Wi-Fi rules: which scan results the app lists, how WifiHelper joins a hotspot when
 * reading saved networks is refused, and how it grades a network's security. Scan results come
 * from ShadowScanResult and connection state from the shadow WifiManager. A test therefore puts
 * the phone on a network by setting its connection info and then stepping the main looper.
 */
package com.telrevan.filetransfer.sharefiles.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    /**
     * Only the name and capabilities vary. The BSSID is fixed, and the connect test gives the
     * phone's connection the same BSSID.
     */
    static ScanResult network(String ssid, String capabilities) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -40, 2437);
    }

    @Test
    public void theListKeepsTheAppsHotspotsAndOpenNetworksOnly() {
        // A null list gives null, and an empty one comes back as the same object, not a copy.
        assertNull(WifiScanFilter.filterScanResults(null));
        List<ScanResult> none = new ArrayList<>();
        assertSame(none, WifiScanFilter.filterScanResults(none));

        ScanResult appHotspot = network("AndroidShare_4821", "[WPA2-PSK-CCMP][ESS]");
        ScanResult oldAppHotspot = network("XD_HOTSPOT_7", "[WPA2-PSK-CCMP][ESS]");
        ScanResult open = network("Cafe", "[ESS]");
        ScanResult openWps = network("Library", "[WPS][ESS]");
        // The input order is kept. Both hotspot names stay whatever their security, and PSK and
        // EAP networks go. Shop, whose [WPS] follows [ESS], is expected to be dropped, while
        // Library is kept.
        List<ScanResult> kept = WifiScanFilter.filterScanResults(Arrays.asList(appHotspot,
                network("Home", "[WPA2-PSK-CCMP][ESS]"), oldAppHotspot, open,
                network("Shop", "[ESS][WPS]"), openWps, network("Office", "[WPA2-EAP-CCMP][ESS]")));
        assertEquals(Arrays.asList(appHotspot, oldAppHotspot, open, openWps), kept);
    }

    /** A phone that does not let the app read its saved networks. */
    @Implements(WifiManager.class)
    public static class NoSavedNetworks extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // Every call is refused, so connect runs with no saved network readable.
            throw new SecurityException("saved networks");
        }
    }

    /** Below Android 10 the app configures the network itself, then checks every 500 ms that the phone joined it. */
    @Test
    @Config(shadows = NoSavedNetworks.class)
    public void olderPhonesJoinTheNetworkWhileTheScreenGoesOn() throws Exception {
        // WifiHelper keeps its instance in a static field. Clearing it makes getInstance build a
        // helper under this test's shadow instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        WifiHelper wifi = WifiHelper.getInstance(RuntimeEnvironment.getApplication());
        List<String> told = new ArrayList<>();
        wifi.connect(1, network("AndroidShare_4821", "[WPA2-PSK-CCMP][ESS]"), "secret12", new WifiHelper.ConnectCallback() {
            @Override
            public void onConnected() {
                told.add("connected");
            }

            @Override
            public void onFailed() {
                told.add("failed");
            }
        });
        // The first check finds the phone not yet there; the main thread is free meanwhile
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // At 600 ms only the 500 ms check has run, and it found no connection, so nothing was
        // reported.
        assertEquals(new ArrayList<>(), told);
        // A connection to the scan result's BSSID, with an address, is what the next check must
        // find.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The clock reaches 1100 ms, past the 1000 ms check, which reports success exactly once.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("connected"), told);
    }

    @Test
    public void securityLevelAndTypeNameTheStrongestModeListed() {
        WifiHelper wifi = WifiHelper.getInstance(RuntimeEnvironment.getApplication());
        // Each row holds the capabilities, the expected level and the expected type. The last row
        // mixes WPA-PSK, WPA2-EAP and WEP and still expects EAP at level 2.
        String[][] cases = {
                {"[ESS]", "0", "OPEN"},
                {"[WEP][ESS]", "0", "WEP"},
                {"[WPA2-PSK-CCMP][ESS]", "1", "PSK"},
                {"[WPA2-EAP-CCMP][ESS]", "2", "EAP"},
                {"[WPA-PSK-TKIP][WPA2-EAP-CCMP][WEP][ESS]", "2", "EAP"},
        };
        for (String[] c : cases) {
            // The capability string serves as the failure message, so a failing row names itself.
            assertEquals(c[0], Integer.parseInt(c[1]), wifi.getSecurityLevel(network("X", c[0])));
            assertEquals(c[0], c[2], wifi.getSecurityType(network("X", c[0])));
        }
    }
}
