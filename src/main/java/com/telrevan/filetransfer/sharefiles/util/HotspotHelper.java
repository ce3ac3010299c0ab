/*
 * Offers two ways to bring up a Wi-Fi access point. One calls the hidden WifiManager methods
 * setWifiApEnabled and isWifiApEnabled through reflection and reports only whether the call threw.
 * The other uses the public local-only hotspot API. Its reservation and the configuration chosen
 * by the system go into static fields, and closeReservation releases the reservation.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivity;

import java.lang.reflect.Method;

public class HotspotHelper {

    private static final String LOG_TAG = ReceiverWaitingActivity.class.getSimpleName();
    /**
     * Null until startLocalHotspot's onStarted stores the system-chosen configuration; afterwards
     * it holds the SSID and passphrase given to the listener.
     */
    public static WifiConfiguration config = null;
    /**
     * The local-only hotspot stays up only while this reservation is held; closeReservation closes
     * it.
     */
    private static WifiManager.LocalOnlyHotspotReservation reservation;


    public static boolean startHotspot(Context cx, String ssid) {
        final WifiManager wifiManager =
                (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // Only the SSID is set; every other field keeps its WifiConfiguration default.
            WifiConfiguration apConfig = new WifiConfiguration();
            apConfig.SSID = ssid;

            // If the hotspot is already on, turn Wi-Fi off and stop the hotspot first
            if (isApEnabled(cx)) {
                wifiManager.setWifiEnabled(false);
                stopApHotspot(cx);
            }

            // setWifiApEnabled is a hidden API, so it is called through reflection
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // A true return means only that the call did not throw, not that the hotspot came up.
            method.invoke(wifiManager, apConfig, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void stopApHotspot(Context cx) {
        // The reflective call is given a null configuration and false. Any Throwable is swallowed,
        // so on a device without the method this does nothing.
        WifiManager wifiManager = (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method method = null;

        try {
            method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, null, false);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isApEnabled(Context cx) {
        WifiManager wifiManager = (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // getDeclaredMethod finds only methods declared on WifiManager's runtime class itself.
            // Any failure gives false, so false can also mean "state unknown".
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static void closeReservation() {
        if (reservation != null) {
            // LocalOnlyHotspotReservation and its close method exist only from API 26 (O), hence
            // the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reservation.close();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static void startLocalHotspot(final Context context, final ReceiverWaitingActivity.HotspotListener listener) {
            // The system picks the SSID and passphrase of a local-only hotspot; the caller cannot
            // choose them.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Callbacks run on the main looper. Start and failure reach the listener; a stop is
            // just logged.
            manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                        @Override
                        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                            super.onStarted(reservation);
                            Log.d(LOG_TAG, "Wifi Hotspot is on now");
                            HotspotHelper.reservation = reservation;
                            config = reservation.getWifiConfiguration();
                            // The listener gets the passphrase first and the SSID second.
                            listener.onHotspotStarted(config.preSharedKey, config.SSID);
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Log.d(LOG_TAG, "onStopped: ");
                        }

                        @Override
                        public void onFailed(int reason) {
                            super.onFailed(reason);
                            Log.d(LOG_TAG, "onFailed: ");
                            // The numeric reason goes only to super and is not passed on; the
                            // listener learns only that starting failed.
                            listener.onHotspotFailed();
                        }
                    },
                    new Handler(Looper.getMainLooper())
            );
        }
}
