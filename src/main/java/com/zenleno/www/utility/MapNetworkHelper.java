/*
 * Reports on the main thread whether one HEAD request to a fixed HTTPS address succeeds. The
 * callback overload runs the probe on a new thread and posts the boolean back through a
 * main-looper Handler. The Runnable overload maps that boolean to one of two optional Runnables.
 * The probe's target is fixed in the code and is not a map tile address.
 */
package com.zenleno.www.utility;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class MapNetworkHelper {

    public interface OsmAvailabilityCallback {
        void onResult(boolean available);
    }

    public static void checkOpenStreetMapAccess(OsmAvailabilityCallback callback) {
        new Thread(() -> {
            boolean result = isOsmTileReachable();

            new Handler(Looper.getMainLooper()).post(() -> {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }).start();
    }

    private static boolean isOsmTileReachable() {

        HttpURLConnection connection = null;

        try {

            URL url = new URL("https://www.gstatic.com/generate_204");

            connection = (HttpURLConnection) url.openConnection();

            // Each limit is 2.5 s, so an unreachable host ends in a timeout exception and a false
            // result instead of a long wait.
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("HEAD");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 Android");

            int code = connection.getResponseCode();

            // Any 2xx or 3xx counts as reachable, checked after redirects are followed: 204 gives
            // true, 404 or 500 gives false.
            return code >= 200 && code < 400;

        } catch (Exception e) {

            // No network, a timeout or any other exception all read as unreachable.
            return false;

        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }

    }

    /**
     * Either Runnable may be null; the matching branch then does nothing.
     */
    public static void checkOpenStreetMapAccess(Runnable onAvailable, Runnable onUnavailable) {

        checkOpenStreetMapAccess(available -> {

            if (available) {

                if (onAvailable != null) {
                    onAvailable.run();
                }

            } else {

                if (onUnavailable != null) {
                    onUnavailable.run();
                }

            }

        });

    }

}
