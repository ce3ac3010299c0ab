/*
 * filterScanResults copies matching entries into a new list. An entry is kept if isAppHotspot
 * matches its SSID, or if its capabilities string is exactly one of two values without security
 * flags.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters Wi-Fi scan results, keeping this app's own hotspot
 * broadcasts and open networks.
 */
public class WifiScanFilter {

    public static List<ScanResult> filterScanResults(List<ScanResult> scanResults) {
        // Null or empty input is returned as the same object, not a new list.
        if (scanResults == null || scanResults.size() == 0) {
            return scanResults;
        }

        List<ScanResult> filtered = new ArrayList<>();
        for (ScanResult result : scanResults) {
            if (isAppHotspot(result.SSID)) {
                filtered.add(result);
                continue;
            }
            // The match is exact, so capabilities with any extra flag are dropped.
            if ((result.capabilities != null) && result.capabilities.equals("[ESS]")) {
                filtered.add(result);
            } else if ((result.capabilities != null) && result.capabilities.equals("[WPS][ESS]")) {
                filtered.add(result);
            }
        }
        return filtered;
    }

    private static boolean isAppHotspot(String ssid) {
        // Substring match: the marker can appear anywhere in the SSID.
        return ssid.contains("XD_HOTSPOT") || ssid.contains("AndroidShare");
    }
}
