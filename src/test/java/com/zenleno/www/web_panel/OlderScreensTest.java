package com.zenleno.www.web_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The older screens, started with the extras they read, talk to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @After
    public void down() {
        StandIn.stop();
    }

    @Test
    public void olderScreensOpenAndReachTheServer() throws Exception {
        StandIn.start();
        App.sh.edit().putString("phone", "+989121234567").putString("pass", "1234").commit();

        // PanelActivity lists the account's one device, then changes the password and keeps the new one.
        ActivityController<PanelActivity> pc = Robolectric.buildActivity(PanelActivity.class).setup();
        PanelActivity panel = pc.get();
        ViewGroup list = panel.findViewById(R.id.container);
        StandIn.waitFor(() -> list.getChildCount() == 1);
        ((EditText) panel.findViewById(R.id.pass1)).setText("1234");
        ((EditText) panel.findViewById(R.id.pass2)).setText("5678");
        ((EditText) panel.findViewById(R.id.pass3)).setText("5678");
        panel.change_pass(null);
        StandIn.waitFor(() -> "رمز جدید با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5678", App.sh.getString("pass", ""));
        list.getChildAt(0).performClick();
        Intent carInfo = shadowOf(panel).getNextStartedActivity();
        pc.pause().stop().destroy();

        // CarInfoActivity: the settings tab shows the device's settings and hides again.
        ActivityController<CarInfoActivity> cc = Robolectric.buildActivity(CarInfoActivity.class, carInfo).setup();
        CarInfoActivity car = cc.get();
        car.change_layout(car.findViewById(R.id.setting));
        StandIn.waitFor(() -> "860000000000102".equals(((TextView) car.findViewById(R.id.imei)).getText().toString()));
        car.change_layout(car.findViewById(R.id.track));
        assertEquals(View.GONE, car.findViewById(R.id.layout_setting).getVisibility());
        cc.pause().stop().destroy();

        // CarInfoActivityTemp: its info tab shows the device from the stand-in.
        ActivityController<CarInfoActivityTemp> tc = Robolectric.buildActivity(CarInfoActivityTemp.class,
                new Intent().putExtra("id", "102").putExtra("name", "Van").putExtra("length", 1)).setup();
        CarInfoActivityTemp temp = tc.get();
        temp.change_layout(temp.findViewById(R.id.info));
        StandIn.waitFor(() -> "860000000000102".equals(((TextView) temp.findViewById(R.id.imei)).getText().toString()));
        tc.pause().stop().destroy();
    }

    /**
     * PanelActivity: a reply that comes before the map is drawn once the map is ready, at the device's
     * latitude and longitude; a pause and resume or a swipe leaves one polling loop; a failed first request
     * closes the progress dialog.
     */
    @Test
    public void panelDrawsEarlyReplyAndPollsOnce() throws Exception {
        StandIn.start();
        App.sh.edit().putString("phone", "+989121234567").putString("pass", "1234").commit();
        ActivityController<PanelActivity> pc = Robolectric.buildActivity(PanelActivity.class).create();
        PanelActivity panel = pc.get();
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapFragment) panel.getFragmentManager().findFragmentById(R.id.google_map))
                .getMapAsync(m -> map[0] = m);
        StandIn.waitFor(() -> map[0] != null);
        // the map is not ready yet when the first reply comes
        java.lang.reflect.Field mMap = PanelActivity.class.getDeclaredField("mMap");
        mMap.setAccessible(true);
        mMap.set(panel, null);
        pc.start().resume();
        StandIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        panel.onMapReady(map[0]);
        ViewGroup list = panel.findViewById(R.id.container);
        assertEquals(1, list.getChildCount());
        assertEquals(35.756915, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(51.309328, map[0].getMarkers().get(0).getPosition().longitude, 1e-6);

        pc.pause().resume();
        StandIn.waitFor(() -> pollers() == 1);
        java.lang.reflect.Field swipe = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) swipe.get(panel.findViewById(R.id.cars_container))).onRefresh();
        StandIn.waitFor(() -> pollers() == 1);
        pc.pause().stop().destroy();

        // no server answers: the error is shown and the dialog closes
        System.setProperty("zenleno.server", "http://127.0.0.1:1/");
        ActivityController<PanelActivity> failed = Robolectric.buildActivity(PanelActivity.class).setup();
        StandIn.waitFor(() -> "خطا در دریافت اطلاعات".equals(ShadowToast.getTextOfLatestToast()));
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        failed.pause().stop().destroy();
    }

    /** The threads running a PanelActivity polling loop. */
    private static long pollers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> java.util.Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().endsWith("PanelActivity$Get_cars_Map"))).count();
    }

    /** The points last_car knows, oldest first: point i has Time i + 1. */
    private final List<String> points = new CopyOnWriteArrayList<>();
    /** The reports that reports hands out, one a request, the last one again after them. */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger reportsServed = new AtomicInteger();

    /**
     * A tracking server of the test's own: last_car answers the points after the request's
     * last_time (all of them when it is empty), reports the next report; anything else is 404.
     */
    private HttpServer startServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String answer = null;
            if (path.startsWith("/api/last_car")) {
                Matcher last = Pattern.compile("\"last_time\":\"(\\d*)\"").matcher(body);
                int from = last.find() && !last.group(1).isEmpty() ? Integer.parseInt(last.group(1)) : 0;
                answer = "{\"success\":\"true\",\"data\":[" + String.join(",", points.subList(Math.min(from, points.size()), points.size())) + "]}";
            } else if (path.startsWith("/api/reports")) {
                answer = reports.get(Math.min(reportsServed.getAndIncrement(), reports.size() - 1));
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("zenleno.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** One position as last_car and reports give it; the screens take Longitude as the latitude. */
    private static String point(int time, double lat, double lng) {
        return "{\"Time\":\"" + time + "\",\"Longitude\":" + lat + ",\"Latitude\":" + lng
                + ",\"Speed\":\"30\",\"COG\":3,\"Temperature\":\"20\",\"park_time\":0}";
    }

    private static String report(String... points) {
        return "{\"success\":\"true\",\"fuel\":8,\"data\":[" + String.join(",", points) + "]}";
    }

    private static GoogleMap map(Activity screen, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(id)).getMapAsync(ready -> map[0] = ready);
        StandIn.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static int liveIndex(Activity screen) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField("live_idx");
            field.setAccessible(true);
            return field.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean at(Marker marker, double lat) {
        return marker.getPosition().latitude == lat;
    }

    /**
     * Live tracking on both car screens: my-location before the info tab, an empty first poll, a
     * first poll of two points, one point after all were played, and polling again on return.
     */
    @Test
    public void carInfoLiveTrackingKeepsUp() throws Exception {
        HttpServer server = startServer();
        try {
            liveTrackingKeepsUp(CarInfoActivity.class);
            liveTrackingKeepsUp(CarInfoActivityTemp.class);
        } finally {
            server.stop(0);
        }
    }

    private <T extends Activity> void liveTrackingKeepsUp(Class<T> screen) {
        points.clear();
        ActivityController<T> cc = Robolectric.buildActivity(screen,
                new Intent().putExtra("id", "102").putExtra("name", "Van")).setup();
        T car = cc.get();
        GoogleMap live = map(car, R.id.map_track);

        // Without the location permission the my-location button asks for it, info tab or not.
        ArrayList<View> found = new ArrayList<>();
        car.findViewById(R.id.layout_track).findViewsWithText(found, "موقعیت من", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();

        // The first poll finds no point yet: the countdown to the next one starts.
        TextView timer = car.findViewById(R.id.timer);
        StandIn.waitFor(() -> timer.getText().toString().startsWith("00:"));
        assertEquals(0, live.getMarkers().size());

        // The next poll brings two points: the car drives through both.
        points.add(point(1, 35.71, 51.41));
        points.add(point(2, 35.72, 51.42));
        car.findViewById(R.id.setting).performClick();
        car.findViewById(R.id.track).performClick();
        StandIn.waitFor(() -> liveIndex(car) == 2);
        assertEquals(1, live.getMarkers().size());
        assertTrue(at(live.getMarkers().get(0), 35.72));

        // Once both are played, a poll with one new point moves the car on.
        points.add(point(3, 35.73, 51.43));
        car.findViewById(R.id.setting).performClick();
        car.findViewById(R.id.track).performClick();
        StandIn.waitFor(() -> liveIndex(car) == 3);
        assertTrue(at(live.getMarkers().get(0), 35.73));

        // Back from another app on the track tab, polling goes on.
        points.add(point(4, 35.74, 51.44));
        cc.pause().stop();
        cc.restart().resume();
        StandIn.waitFor(() -> liveIndex(car) == 4);
        assertTrue(at(live.getMarkers().get(0), 35.74));
        cc.pause().stop().destroy();
    }

    /**
     * Playback on both car screens: play before a report, a report leaves the live map alone, and
     * a new report after seeking is drawn and played from its start.
     */
    @Test
    public void carInfoPlaybackStartsEachReportAtItsStart() throws Exception {
        HttpServer server = startServer();
        try {
            playbackStartsEachReportAtItsStart(CarInfoActivity.class);
            playbackStartsEachReportAtItsStart(CarInfoActivityTemp.class);
        } finally {
            server.stop(0);
        }
    }

    private <T extends Activity> void playbackStartsEachReportAtItsStart(Class<T> screen) {
        points.clear();
        points.add(point(1, 35.70, 51.40));
        reports.clear();
        reports.add(report(point(1, 35.61, 51.31), point(2, 35.62, 51.32), point(3, 35.63, 51.33), point(4, 35.64, 51.34)));
        reports.add(report(point(5, 35.81, 51.51), point(6, 35.82, 51.52)));
        reportsServed.set(0);
        ActivityController<T> cc = Robolectric.buildActivity(screen,
                new Intent().putExtra("id", "102").putExtra("name", "Van")).setup();
        T car = cc.get();
        GoogleMap live = map(car, R.id.map_track);
        GoogleMap play = map(car, R.id.map_play);
        StandIn.waitFor(() -> live.getMarkers().size() == 1);
        Marker carMarker = live.getMarkers().get(0);

        // Play before any report: the screen says there is nothing to play.
        car.findViewById(R.id.play_seek).performClick();
        assertEquals("محلی ثیت نشده است", ShadowToast.getTextOfLatestToast());

        // Today's report is drawn on the playback map; the live map keeps the car.
        car.findViewById(R.id.playback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        StandIn.waitFor(() -> reportsServed.get() == 1 && play.getMarkers().size() > 0);
        assertEquals(3, play.getPolylines().size());
        assertTrue(live.getMarkers().contains(carMarker));

        // After a drag to the third point, the next report is drawn whole and plays from its start.
        SeekBar seek = car.findViewById(R.id.seekbar_track);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
        car.findViewById(R.id.playback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        StandIn.waitFor(() -> reportsServed.get() == 2 && play.getMarkers().size() > 0 && at(play.getMarkers().get(0), 35.81));
        assertEquals(1, play.getPolylines().size());
        Marker playMarker = play.getMarkers().get(0);
        car.findViewById(R.id.play_seek).performClick();
        StandIn.waitFor(playMarker::isInfoWindowShown);
        cc.pause().stop().destroy();
    }
}
