/*
 * Checks the offline map download in Settings, including resuming from a leftover part file and
 * recovering from one that is already full, the pin OffMapActivity draws for a location message,
 * and both geo-fence screens turning two tapped corners into a region SMS. Each test starts with
 * SMS and fine location granted and StandIn running. downloadMap is the first step of every test
 * that needs the offline map, and fence is the path shared by both fence screens, from the taps to
 * the SMS that Settings sends. The Persian-locale test runs the two fence tests again under a
 * fa-IR default locale.
 */
package com.zenleno.www.sms_panel;

import static com.zenleno.www.sms_panel.UserActions.click;
import static com.zenleno.www.sms_panel.UserActions.lastSms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.geo_fence.GeographicalFenceActivity;
import com.zenleno.www.geo_fence.GeographicalFenceOfflineActivity;
import com.zenleno.www.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/** The offline map from the server, the map of a location SMS, and the geo-fence screens. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Before
    public void setUp() throws Exception {
        UserActions.grantSms();
        // Location is granted on the application before any map screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** Settings' download row fetches the server's map file, as the user does before any offline map. */
    private void downloadMap() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        click(settings, "دانلود نقشه آفلاین");
        // Settings finishes once the download ends, so waiting on that ensures the file is
        // complete before hasOfflineMap is checked.
        StandIn.waitFor(settings::isFinishing);
        assertTrue(Utils.hasOfflineMap(settings));
    }

    /** A location link alone, as SMSBReceiver passes it on with empty fields, still gets its pin. */
    @Test
    public void locationSmsIsMarkedOnTheOfflineMap() {
        downloadMap();
        // The data lines give longitude 51.4123, then latitude 35.7012, then 0 and two empty
        // fields.
        OffMapActivity map = Robolectric.buildActivity(OffMapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OffMapActivity.class).putExtra("data", "51.4123\n35.7012\n0\n\n")).setup().get();
        // If the map holds several TappableMarker layers, the last one is the one checked.
        OffMapActivity.TappableMarker pin = null;
        for (Layer layer : ((MapView) map.findViewById(R.id.mapview1)).getLayerManager().getLayers()) {
            if (layer instanceof OffMapActivity.TappableMarker) pin = (OffMapActivity.TappableMarker) layer;
        }
        assertNotNull(pin);
        assertEquals(35.7012, pin.getLatLong().latitude, 1e-9);
        assertEquals(51.4123, pin.getLatLong().longitude, 1e-9);
    }

    @Test
    public void anInterruptedDownloadGoesOnFromItsPartFile() throws Exception {
        downloadMap();
        File map = Utils.getSharedOfflineMapFile(RuntimeEnvironment.getApplication());
        byte[] whole = Files.readAllBytes(map.toPath());
        // A part file of 1000 zero bytes is left beside the map, and the map is removed, as after
        // an interrupted download.
        byte[] part = new byte[1000];
        Files.write(new File(map.getParentFile(), "iran.map.part").toPath(), part);
        assertTrue(map.delete());
        downloadMap();
        byte[] resumed = Files.readAllBytes(map.toPath());
        // Resuming keeps the part file's bytes and fetches the rest: the full length, zeros in the
        // first 1000 bytes, and the server's bytes from 1000 on.
        assertEquals(whole.length, resumed.length);
        assertArrayEquals(part, Arrays.copyOf(resumed, 1000));
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(resumed, 1000, whole.length));
    }

    /** A part file already as long as the map fails once, then the next try downloads the map again. */
    @Test
    public void aWholePartFileIsDownloadedAgainOnTheNextTry() throws Exception {
        downloadMap();
        File map = Utils.getSharedOfflineMapFile(RuntimeEnvironment.getApplication());
        byte[] whole = Files.readAllBytes(map.toPath());
        // The part file already has the map's full length.
        Files.write(new File(map.getParentFile(), "iran.map.part").toPath(), whole);
        assertTrue(map.delete());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        click(settings, "دانلود نقشه آفلاین");
        // The first try ends with the failure toast; the next downloadMap must then produce the
        // whole map, byte for byte.
        StandIn.waitFor(() -> "دانلود نقشه انجام نشد.".equals(ShadowToast.getTextOfLatestToast()));
        downloadMap();
        assertArrayEquals(whole, Files.readAllBytes(map.toPath()));
    }

    private static void tap(View view, float x, float y) {
        // Down and up 50 ms apart at one point make a tap; pass(500) then lets the screen handle
        // it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        UserActions.pass(500);
    }

    /** Two corners tapped, the region label tapped: Settings opens with the region and sends it to the device. */
    private void fence(Activity screen, View map) {
        // Corners at a quarter and three quarters of the view, such as (100,200) and (300,600) on
        // a 400 by 800 map.
        tap(map, map.getWidth() / 4f, map.getHeight() / 4f);
        tap(map, map.getWidth() * 3 / 4f, map.getHeight() * 3 / 4f);
        View region = screen.findViewById(R.id.txt_region);
        // The region label appears only once two corners are set.
        assertEquals(View.VISIBLE, region.getVisibility());
        region.performClick();
        UserActions.pass(200);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        // The region is the word region followed by four comma-separated numbers, each with an
        // optional minus and exactly four decimals, such as region,12.3456,-1.0000,0.5000,78.9012.
        assertTrue(next.getStringExtra("geo_region").matches("region(,-?\\d*\\.\\d{4}){4}"));
        // The fence screen finishes once it hands the region to Settings.
        assertTrue(screen.isFinishing());
        // Settings built from that intent sends the region to the number passed as the phone
        // extra.
        Robolectric.buildActivity(Settings.class, next).setup();
        UserActions.pass(200);
        assertEquals("09121111111", lastSms().getDestinationAddress());
        assertEquals(next.getStringExtra("geo_region"), lastSms().getText());
        // The region's corners are also stored in settings; the Persian-locale test removes them
        // before the offline screen runs.
        assertTrue(!App.sh.getString("p2_lat", "").isEmpty());
    }

    @Test
    public void offlineFenceIsSentAsSms() {
        downloadMap();
        // The offline-map setting is turned on before the offline fence screen is built.
        App.sh.edit().putBoolean("on_offline_map", true).apply();
        GeographicalFenceOfflineActivity screen = Robolectric.buildActivity(GeographicalFenceOfflineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeographicalFenceOfflineActivity.class).putExtra("phone", "09121111111")).setup().get();
        // taps are placed on the map as last drawn: the screen draws it once its thread has made a frame
        View map = screen.findViewById(R.id.mapViewOffline);
        // Each draw goes to a bitmap of the map's size; convertScreenPixels returns null until a
        // frame exists, so the loop redraws until it returns a point.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        StandIn.waitFor(() -> {
            map.draw(canvas);
            return GeographicalFenceOfflineActivity.convertScreenPixels(screen, 0, 0) != null;
        });
        fence(screen, map);
    }

    @Test
    public void onlineFenceIsSentAsSms() {
        GeographicalFenceActivity screen = Robolectric.buildActivity(GeographicalFenceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeographicalFenceActivity.class).putExtra("phone", "09121111111")).setup().get();
        fence(screen, screen.findViewById(R.id.mapView));
    }

    /** A phone set to Persian still sends the region in the digits and point the device reads. */
    @Test
    public void fenceOnAPersianPhoneIsSentInLatinDigits() {
        Locale locale = Locale.getDefault();
        // Under fa-IR, locale-formatted numbers may not use ASCII digits and a dot, and the
        // pattern in fence accepts only those, so both screens must still produce them.
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            onlineFenceIsSentAsSms();
            // the offline screen starts without a stored region
            App.sh.edit().remove("p1_lat").remove("p1_lon").remove("p2_lat").remove("p2_lon").commit();
            offlineFenceIsSentAsSms();
        } finally {
            // Restored in finally so a failure does not leave fa-IR as the default for later
            // tests.
            Locale.setDefault(locale);
        }
    }
}
