package com.telrevan.filetransfer.sharefiles.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    static ScanResult network(String ssid, String capabilities) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -40, 2437);
    }

    @Test
    public void theListKeepsTheAppsHotspotsAndOpenNetworksOnly() {
        assertNull(WifiScanFilter.filterScanResults(null));
        List<ScanResult> none = new ArrayList<>();
        assertSame(none, WifiScanFilter.filterScanResults(none));

        ScanResult appHotspot = network("AndroidShare_4821", "[WPA2-PSK-CCMP][ESS]");
        ScanResult oldAppHotspot = network("XD_HOTSPOT_7", "[WPA2-PSK-CCMP][ESS]");
        ScanResult open = network("Cafe", "[ESS]");
        ScanResult openWps = network("Library", "[WPS][ESS]");
        List<ScanResult> kept = WifiScanFilter.filterScanResults(Arrays.asList(appHotspot,
                network("Home", "[WPA2-PSK-CCMP][ESS]"), oldAppHotspot, open,
                network("Shop", "[ESS][WPS]"), openWps, network("Office", "[WPA2-EAP-CCMP][ESS]")));
        assertEquals(Arrays.asList(appHotspot, oldAppHotspot, open, openWps), kept);
    }

    @Test
    public void securityLevelAndTypeNameTheStrongestModeListed() {
        WifiHelper wifi = WifiHelper.getInstance(RuntimeEnvironment.getApplication());
        String[][] cases = {
                {"[ESS]", "0", "OPEN"},
                {"[WEP][ESS]", "0", "WEP"},
                {"[WPA2-PSK-CCMP][ESS]", "1", "PSK"},
                {"[WPA2-EAP-CCMP][ESS]", "2", "EAP"},
                {"[WPA-PSK-TKIP][WPA2-EAP-CCMP][WEP][ESS]", "2", "EAP"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), wifi.getSecurityLevel(network("X", c[0])));
            assertEquals(c[0], c[2], wifi.getSecurityType(network("X", c[0])));
        }
    }
}
