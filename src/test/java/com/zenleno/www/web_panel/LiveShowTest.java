/*
 * Drives the live device screen and its OSM and offline subclasses under Robolectric against a
 * local StandIn HTTP server, checking markers, routes, device info, settings, service reminders,
 * playback and the payment sheet. Each test gets a fresh server from up(), then opens a screen
 * through open(), which saves the account in the Room users database and fetches lastCars with the
 * Retrofit service before building the activity with the extras the panels pass. Some tests first
 * call relay(), which puts a local HttpServer between the app and the server and rewrites chosen
 * answers. down() stops both servers and closes and clears the Room builders' databases, and most
 * helpers poll their conditions through StandIn.waitFor.
 */
package com.zenleno.www.web_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.model.CarInformation;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.model.Reports;
import com.zenleno.www.room.ReportsDAO;
import com.zenleno.www.room.ReportsDbBuilder;
import com.zenleno.www.room.ReportsSetting;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.server.StandInServer;
import com.zenleno.www.sms_panel.TarikhbegirActivity;
import com.zenleno.www.utility.Persian_jalali;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.webservice.WebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

/** Jobs 3 and 4: the live device screen (and its OSM/offline subclasses) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {
    /**
     * The account open() stores in Room and the one every direct service call uses; tests that
     * need another account, like the warranty test, pass their own phone and password.
     */
    static final String PHONE = "+989000000000", PASS = "TEST_PANEL_PASSWORD";
    /**
     * Reassigned in each up(), so relay handlers and link assertions always read the base URL of
     * the current test's server.
     */
    private static StandInServer server;
    /**
     * Stays null unless a test calls relay(); down() stops it and resets it so a later test
     * without a relay finds nothing left over.
     */
    private static HttpServer relay;

    @Before
    public void up() throws Exception {
        server = StandIn.start(); // fresh data: settings and scores of a test stay out of the next
    }

    @After
    public void down() throws Exception {
        if (relay != null) {
            // A delay of 0 stops the relay without waiting for exchanges still in progress, before
            // the server it forwards to is stopped.
            relay.stop(0);
            relay = null;
        }
        StandIn.stop();
        // the builders are app-wide singletons: the next test gets its own files
        for (Object builder : new Object[]{UsersDbBuilder.getInstance(), ReportsDbBuilder.getInstance()}) {
            // Reflection reaches the field named database in each builder; setAccessible lets the
            // test read and write it whatever its declared visibility.
            Field database = builder.getClass().getDeclaredField("database");
            database.setAccessible(true);
            // The database is closed before the reference is dropped; the null check covers a
            // builder that this test never used.
            if (database.get(builder) != null) ((androidx.room.RoomDatabase) database.get(builder)).close();
            database.set(builder, null);
        }
    }

    static WebService service() {
        // Sets the static WebBase.baseUrl to the same host open() stores for the user before
        // Web.getInstance() hands out its WebService.
        WebBase.baseUrl = "https://tracking-panel.example/";
        return Web.getInstance().getWebService();
    }

    /** Starts the screen as the panels do: the account saved in Room, lastCars from the stand-in. */
    static LiveShowGoogleActivity open(Class<? extends LiveShowGoogleActivity> screen, String phone, String pass, int length) throws Exception {
        // Picasso.get() takes its context from its provider (declared in the manifest), which Robolectric does not create
        Robolectric.setupContentProvider(PicassoProvider.class);
        UsersDAO users = UsersDbBuilder.getInstance().getDatabase(RuntimeEnvironment.getApplication()).getUsersDAO();
        // An existing row is reused, so a second open() in the same test keeps the password stored
        // by the first one.
        Users user = users.getUserWithId(phone);
        if (user == null) {
            user = new Users();
            user.setPhoneNumber(phone);
            user.setPassword(pass);
            user.setUrlServer("https://tracking-panel.example");
            users.insert(user);
        }
        // A synchronous call on the test thread; the entry at index length supplies name and id,
        // so a list with no entry at that index throws IndexOutOfBoundsException.
        LastCars lastCars = service().getLastCars(phone, pass).execute().body();
        // Panel 0 and the whole lastCars object go in as extras, while password and server URL are
        // read back from the Room row, not from the arguments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("name", lastCars.getData().get(length).getName())
                .putExtra("id", lastCars.getData().get(length).getDeviceID())
                .putExtra("length", length).putExtra("panel", 0).putExtra("lastCars", lastCars)
                .putExtra("db_phone", phone).putExtra("db_pass", user.getPassword()).putExtra("db_url", user.getUrlServer());
        // setup() runs the lifecycle through resume, so the screen has already issued its first
        // requests when open() returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static GoogleMap map(Activity a) {
        // A one-element array because the lambda may only write through an effectively final
        // reference; the asynchronous callback fills it and waitFor polls until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map_track)).getMapAsync(m -> map[0] = m);
        StandIn.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Puts a relay in front of the stand-in and points the app's hosts at it: the answer to a path that odd
     * holds is what odd makes of the stand-in's {status, body}; every other answer passes unchanged.
     */
    static void relay(Map<String, UnaryOperator<String[]>> odd) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the system
        // property.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", x -> {
            // server.baseUrl() ends with a slash, as the Excel link assertion shows, so the
            // request URI loses its leading slash: "/api/pay?a=1" becomes baseUrl + "api/pay?a=1",
            // with the query kept.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + x.getRequestURI().toString().substring(1)).openConnection();
            c.setRequestMethod(x.getRequestMethod());
            byte[] sent = x.getRequestBody().readAllBytes();
            // A body and its Content-Type are forwarded only when the app sent bytes, so bodiless
            // requests pass with just their method.
            if (sent.length > 0) {
                c.setRequestProperty("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
                c.setDoOutput(true);
                c.getOutputStream().write(sent);
            }
            int status = c.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so those
            // are read from getErrorStream, which may be null; a missing body becomes zero bytes.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // The lookup key is the path without its leading slash and without the query, so
            // "/api/device_info?x=1" looks up "api/device_info".
            UnaryOperator<String[]> edit = odd.get(x.getRequestURI().getPath().substring(1));
            if (edit != null) {
                // Editors receive and return {status as text, body}; the status is parsed back, so
                // an editor must return a numeric string.
                String[] answer = edit.apply(new String[]{String.valueOf(status), new String(body, StandardCharsets.UTF_8)});
                status = Integer.parseInt(answer[0]);
                body = answer[1].getBytes(StandardCharsets.UTF_8);
            }
            // The upstream content type is copied, with application/json used when the upstream
            // answer gave none.
            x.getResponseHeaders().set("Content-Type", c.getContentType() == null ? "application/json" : c.getContentType());
            // For HttpServer a length of -1 means no body and 0 would mean chunked, so an empty
            // body is sent with -1.
            x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        relay.start();
        System.setProperty("zenleno.server", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
    }

    /** Runs the main looper for a second, for answers that change nothing to wait for. */
    static void settle() {
        // The condition only becomes true once a wall-clock second has passed, so waitFor keeps
        // going for that second.
        long end = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    static Dialog dialog() {
        // Tests call this again after each click, because a newer dialog may have replaced the one
        // they held.
        return ShadowDialog.getLatestDialog();
    }

    static void waitToast(String text) {
        // Matches only the newest toast; an older toast with the same text still showing would
        // already satisfy it.
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on a date field of the playback dialog, answered through TarikhbegirActivity. */
    static void pick(Activity a, int field, int y, int m, int d, int h, int min) {
        // The click asks for TarikhbegirActivity for a result; Robolectric records that intent
        // instead of starting it, so the picker is built from it here.
        dialog().findViewById(field).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        TarikhbegirActivity picker = Robolectric.buildActivity(TarikhbegirActivity.class, request).setup().get();
        int[] ids = {R.id.np_year, R.id.np_month, R.id.np_day, R.id.np_hour, R.id.np_minute};
        int[] values = {y, m, d, h, min};
        // The values go in as year, month, day, hour and minute, in the order of ids.
        for (int i = 0; i < ids.length; i++) ((NumberPicker) picker.findViewById(ids[i])).setValue(values[i]);
        picker.confirm(null);
        // The picker's result code and intent are delivered back to a as the answer to the
        // recorded request.
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void pick(Activity a, int field, Calendar c) {
        Persian_jalali j = new Persian_jalali();
        // Calendar.MONTH counts from 0, so 1 is added before the conversion; hour and minute pass
        // through unconverted.
        j.georgian_to_jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        pick(a, field, j.year, j.month, j.day, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    static void assertAt(LatLng at, String lat, String lng) {
        // Marker positions are doubles, compared with a tolerance of 1e-9 to the coordinate
        // strings parsed the same way.
        assertEquals(Double.parseDouble(lat), at.latitude, 1e-9);
        assertEquals(Double.parseDouble(lng), at.longitude, 1e-9);
    }

    @Test
    public void liveScreenShowsLastPositionAndDeviceInfo() throws Exception {
        // Index 0 opens the first device of the account's lastCars list.
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        GoogleMap map = map(a);
        StandIn.waitFor(() -> !map.getMarkers().isEmpty());
        // The expected position comes from the lastCars extra open() passed, the same data the
        // screen received.
        LastCars.Data last = ((LastCars) a.getIntent().getSerializableExtra("lastCars")).getData().get(0);
        Marker live = map.getMarkers().get(0);
        assertAt(live.getPosition(), last.getLatitude(), last.getLongitude());
        assertEquals(90f, live.getRotation(), 0.01f); // the stand-in's COG 3, in twelfths of a turn
        // Tapping the marker shows its info window, whose text begins with the device name and a
        // newline.
        map.tapMarker(live);
        assertTrue(((TextView) a.findViewById(R.id.info_window_text)).getText().toString().startsWith("Sedan\n"));
        // Without the location permission the my-location button asks for it, before the info tab was opened too.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The my-location button is found by its content description inside layout_track; get(0)
        // throws if no view matches.
        a.findViewById(R.id.layout_track).findViewsWithText(found, "موقعیت من", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();

        // The info tab fills its views from asynchronous answers, so the wait covers both imei and
        // representation before any check.
        a.findViewById(R.id.info).performClick();
        TextView imei = a.findViewById(R.id.imei);
        StandIn.waitFor(() -> imei.length() > 0 && ((TextView) a.findViewById(R.id.representation)).length() > 0);
        assertEquals("860000000000101", imei.getText().toString());
        assertEquals("Sedan", ((TextView) a.findViewById(R.id.carname)).getText().toString());
        assertEquals("Tehran Agency", ((TextView) a.findViewById(R.id.representation)).getText().toString());
    }

    @Test
    public void playbackPresetAndPickedRangeAndExcelLink() throws Exception {
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        GoogleMap map = map(a);
        a.findViewById(R.id.playback).performClick();
        RadioGroup range = dialog().findViewById(R.id.date_rg);
        range.check(R.id.day3);
        dialog().findViewById(R.id.ok).performClick();
        // One polyline joins each pair of consecutive points, so the route has one line fewer than
        // it has points.
        StandIn.waitFor(() -> map.getPolylines().size() == 48); // the stand-in's whole day: 49 points

        // custom range left empty: the link asks for today instead of crashing
        a.findViewById(R.id.playback).performClick();
        range.check(R.id.custom_day);
        dialog().findViewById(R.id.btn_dl_excel).performClick();
        String link = shadowOf(a).getNextStartedActivity().getDataString();
        // With no custom dates picked, the link carries day=0 instead of a start and end time.
        assertEquals(server.baseUrl() + "getReports?phone=" + PHONE + "&id=101&pass=" + PASS + "&type=excel&day=0", link);

        // 12:30 stays 12:30 in the link; 1402/01/01 is 2023-03-21
        pick(a, R.id.start_time, 1402, 1, 1, 12, 30);
        // The end time is 00:05 on the day after the start, so the range crosses midnight.
        pick(a, R.id.end_time, 1402, 1, 2, 0, 5);
        dialog().findViewById(R.id.btn_dl_excel).performClick();
        link = shadowOf(a).getNextStartedActivity().getDataString();
        // The expected times are the local date-times turned into epoch milliseconds in the system
        // zone, so the check holds in any zone the tests run in.
        ZoneId zone = ZoneId.systemDefault();
        // endsWith is used because the start of the link matches the earlier assertion.
        assertTrue(link, link.endsWith("&type=excel&startTime=" + LocalDateTime.of(2023, 3, 21, 12, 30).atZone(zone).toInstant().toEpochMilli()
                + "&tillTime=" + LocalDateTime.of(2023, 3, 22, 0, 5).atZone(zone).toInstant().toEpochMilli()));

        // the last six hours, picked in Jalali: the route drawn is the stand-in's answer to that range
        Calendar till = Calendar.getInstance(), from = (Calendar) till.clone();
        // Six hours back from now may fall on the previous day; each Calendar is converted to
        // Jalali on its own.
        from.add(Calendar.HOUR_OF_DAY, -6);
        pick(a, R.id.start_time, from);
        pick(a, R.id.end_time, till);
        dialog().findViewById(R.id.ok).performClick();
        // Seconds are fixed at 00 because the picker has only minutes; Locale.US keeps ASCII
        // digits in the formatted dates.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:00", Locale.US);
        // The same range is asked for directly, and the route drawn must have one polyline fewer
        // than this answer has points.
        Reports expected = service().getReports("101", f.format(from.getTime()), f.format(till.getTime()), "", PHONE, PASS).execute().body();
        StandIn.waitFor(() -> map.getPolylines().size() == expected.getData().size() - 1);
        // Guards against both sides agreeing on an empty or very short route.
        assertTrue(expected.getData().size() > 10);
        assertAt(map.getMarkers().get(0).getPosition(), expected.getData().get(0).getLatitude(), expected.getData().get(0).getLongitude());
    }

    @Test
    public void settingsAndRepresentativeScoreReachTheServer() throws Exception {
        // The OSM subclass extends LiveShowGoogleActivity, so it is handled through the same type.
        LiveShowGoogleActivity a = open(LiveShowOSMActivity.class, PHONE, PASS, 0);
        a.findViewById(R.id.setting).performClick();
        EditText fuel = a.findViewById(R.id.fuel);
        // Typing starts only after the settings are loaded from the server, so the loaded values
        // cannot overwrite the typed ones.
        StandIn.waitFor(() -> fuel.length() > 0);
        fuel.setText("12");
        ((EditText) a.findViewById(R.id.max_speed)).setText("130");
        ((EditText) a.findViewById(R.id.car_edited_name)).setText("Sedan 2");
        // The save handler is called directly with a null view.
        a.set_dev_setting(null);
        waitToast("تغییرات با موفقیت ثبت شد");
        // The saved values are read back from the server rather than from the screen.
        CarInformation.Data info = service().deviceInfo(PHONE, PASS, "101").execute().body().getData().get(0);
        assertEquals(12, info.getFuel());
        assertEquals("130", info.getMaxSpeed());
        assertEquals("Sedan 2", info.getName());

        a.findViewById(R.id.info).performClick();
        a.findViewById(R.id.representation).performClick();
        ((RatingBar) dialog().findViewById(R.id.rating_my_score)).setRating(3f);
        waitToast("امتیاز با موفقیت ثبت شد.");
        // The score is compared with zero tolerance, since 3 must come back exactly.
        assertEquals(3f, service().getRepresentative("860000000000101").execute().body().getData().getMyScore(), 0f);
    }

    @Test
    public void warrantyWarningOncePerImeiAndPurchaseButtons() throws Exception {
        // A different account, on the offline subclass, for the device at index 0.
        LiveShowGoogleActivity a = open(LiveShowOfflineActivity.class, "+989121234567", "1234", 0);
        a.findViewById(R.id.info).performClick();
        // The warning dialog appears after the info tab is opened; it is confirmed so the same
        // IMEI is seen again by the second screen.
        StandIn.waitFor(() -> dialog() != null && dialog().findViewById(R.id.txt_confirm) != null);
        dialog().findViewById(R.id.txt_confirm).performClick();

        LiveShowGoogleActivity b = open(LiveShowOfflineActivity.class, "+989121234567", "1234", 0);
        // The count of shown dialogs must not grow while the second screen loads info for the same
        // IMEI.
        int shown = ShadowDialog.getShownDialogs().size();
        b.findViewById(R.id.info).performClick();
        StandIn.waitFor(() -> ((TextView) b.findViewById(R.id.imei)).length() > 0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Each row pairs a button with the Pid argument its ExtendPanelDialog must carry.
        int[][] buttons = {{R.id.btn_to_extend, 1}, {R.id.btn_to_warranty, 3}, {R.id.btn_to_vip, 2}};
        for (int[] button : buttons) {
            b.findViewById(button[0]).performClick();
            // Pending transactions are run so findFragmentByTag sees the dialog the click added,
            // and again after dismiss so the next button starts with none.
            b.getSupportFragmentManager().executePendingTransactions();
            ExtendPanelDialog extend = (ExtendPanelDialog) b.getSupportFragmentManager().findFragmentByTag("ExtendPanelDialog");
            assertEquals(button[1], extend.getArguments().getInt("Pid"));
            extend.dismiss();
            b.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /** Job 4: service reminders per device in the reports database, reset (again after reopening), and the due dialog. */
    @Test
    public void serviceRemindersStoredPerDeviceResetAndDue() throws Exception {
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        a.findViewById(R.id.setting).performClick();
        // The reset button stays hidden while no oil filter reminder is stored.
        assertEquals(View.GONE, a.findViewById(R.id.btn_reset_oil_filter).getVisibility());
        // oil filter: 1 km since 1402/1/1, picked in the Persian date picker (it opens on that day)
        ((EditText) a.findViewById(R.id.input_oil_filter_report)).setText("1");
        a.findViewById(R.id.txt_oil_filter_report_date).performClick();
        // Tapping the date text opens an alert dialog picker; its positive button accepts the date
        // it opens on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ((TextView) a.findViewById(R.id.txt_oil_filter_report_date)).length() > 0);
        a.confirm_oil_filter(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_reset_oil_filter).getVisibility());
        // oil service: 5000 km, more than the day's route; air filter: changed today
        Calendar now = Calendar.getInstance();
        // Today's date in Jalali, used for the air filter so that reminder is not due.
        Persian_jalali today = new Persian_jalali();
        today.georgian_to_jalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // Rows of items and views line up: oil service, air filter, then fuel filter, each with a
        // kilometre value and a date.
        String[][] items = {{"5000", "1402/1/1"}, {"1", today.year + "/" + today.month + "/" + today.day}, {"100", "1402/1/1"}};
        int[][] views = {{R.id.input_oil_service_report, R.id.txt_oil_service_report_date},
                {R.id.input_air_filter_report, R.id.txt_air_filter_report_date}, {R.id.input_fuel_filter_report, R.id.txt_fuel_filter_report_date}};
        // Dates are written straight into the text views instead of going through the picker.
        for (int i = 0; i < items.length; i++) {
            ((EditText) a.findViewById(views[i][0])).setText(items[i][0]);
            ((TextView) a.findViewById(views[i][1])).setText(items[i][1]);
        }
        a.confirm_oil_service(null);
        a.confirm_air_filter(null);
        a.confirm_fuel_filter(null);
        // The fuel filter is stored and then reset, which empties its field and hides its reset
        // button.
        a.reset_fuel_filter(null);
        waitToast(a.getString(R.string.database_remove_success));
        assertEquals("", ((EditText) a.findViewById(R.id.input_fuel_filter_report)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_reset_fuel_filter).getVisibility());
        ReportsDAO dao = ReportsDbBuilder.getInstance().getDatabase(a).getReportsDAO();
        ReportsSetting row = dao.getReportWithId(101);
        // The fuel filter kilometre field is empty after the reset, which leaves the trailing
        // space in the expected string.
        assertEquals("1 1402/1/1 5000 1402/1/1 ", row.getOilFilterKm() + " " + row.getOilFilterDate() + " "
                + row.getOilServiceKm() + " " + row.getOilServiceDate() + " " + row.getFuelFilterKm());
        // The row is keyed by device id, so device 103, never opened here, has none.
        assertNull(dao.getReportWithId(103));

        // another screen of the device reads them back; a playback of the whole day finds the oil filter due
        LiveShowGoogleActivity b = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        b.findViewById(R.id.setting).performClick();
        // The second screen reads the stored reminders back from the reports database.
        assertEquals("1", ((EditText) b.findViewById(R.id.input_oil_filter_report)).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_reset_oil_filter).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.btn_reset_fuel_filter).getVisibility());
        b.findViewById(R.id.playback).performClick();
        ((RadioGroup) dialog().findViewById(R.id.date_rg)).check(R.id.day3);
        dialog().findViewById(R.id.ok).performClick();
        // The whole day's route is longer than the oil filter's 1 km, so the due dialog with
        // txt_desc appears.
        StandIn.waitFor(() -> dialog().findViewById(R.id.txt_desc) != null);
        assertEquals(b.getString(R.string.oil_filter_expire), ((TextView) dialog().findViewById(R.id.txt_desc)).getText().toString().trim());
    }

    /** Device info without a framework version, and a representative request that fails with 500: the info view is still filled. */
    @Test
    public void infoFilledWithoutFrameworkVersionOrRepresentative() throws Exception {
        // Drops FrameworkVersion from the first device in the device_info answer and turns the
        // representative answer into a 500 while keeping its body.
        relay(Map.of("api/device_info", answer -> {
            JsonObject info = JsonParser.parseString(answer[1]).getAsJsonObject();
            info.getAsJsonArray("data").get(0).getAsJsonObject().remove("FrameworkVersion");
            return new String[]{answer[0], info.toString()};
        }, "api/representative", answer -> new String[]{"500", answer[1]}));
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        a.findViewById(R.id.info).performClick();
        TextView imei = a.findViewById(R.id.imei);
        StandIn.waitFor(() -> imei.length() > 0);
        assertEquals("860000000000101", imei.getText().toString());
        assertEquals("", ((TextView) a.findViewById(R.id.framework_version)).getText().toString());
        // The battery text is still built and ends with the same unit text even though the
        // representative request failed.
        assertTrue(((TextView) a.findViewById(R.id.baq_batry_asli)).getText().toString().endsWith(" ولت"));
        assertEquals(View.GONE, a.findViewById(R.id.root_representation).getVisibility());
    }

    /** The first live answer has an unparsable coordinate: the next answer places the live marker instead of crashing. */
    @Test
    public void liveMarkerPlacedAfterUnparsableFirstCoordinate() throws Exception {
        // Holds the first real answer; the first request gets an edited copy, and every later one
        // gets this original with status 200.
        String[] good = new String[1];
        relay(Map.of("api/last_car", answer -> {
            if (good[0] != null) {
                return new String[]{"200", good[0]};
            }
            good[0] = answer[1];
            JsonObject odd = JsonParser.parseString(answer[1]).getAsJsonObject();
            // A comma decimal separator makes the latitude unparsable as a double.
            odd.getAsJsonArray("data").get(0).getAsJsonObject().addProperty("Latitude", "35,7");
            return new String[]{answer[0], odd.toString()};
        }));
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        GoogleMap map = map(a);
        // Loading hides once the first, edited answer has been handled, at which point no marker
        // may exist yet.
        StandIn.waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(map.getMarkers().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the 10 s timer asks again
        StandIn.waitFor(() -> !map.getMarkers().isEmpty());
        LastCars.Data last = ((LastCars) a.getIntent().getSerializableExtra("lastCars")).getData().get(0);
        // The marker placed after the second answer sits at the coordinates from the lastCars
        // extra.
        assertAt(map.getMarkers().get(0).getPosition(), last.getLatitude(), last.getLongitude());
    }

    /** Playback runs on its own thread; switching tab clears its route while a step is on its way. */
    @Test
    public void playbackSurvivesTabSwitch() throws Exception {
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        GoogleMap map = map(a);
        a.findViewById(R.id.playback).performClick();
        ((RadioGroup) dialog().findViewById(R.id.date_rg)).check(R.id.day3);
        dialog().findViewById(R.id.ok).performClick();
        StandIn.waitFor(() -> map.getPolylines().size() == 48);
        // Lets any answers still on their way finish before playback starts.
        settle();
        a.play_seek(a.findViewById(R.id.play_seek));
        long end = System.currentTimeMillis() + 5000;
        // Sleeps until the main looper holds a posted task or five seconds pass, so the tab switch
        // lands while a step is still waiting to run.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5); // the first step posted to the main thread, not yet run
        }
        a.findViewById(R.id.info).performClick();
        settle();
        // The info layout is shown after the switch and the wait that follows it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
    }

    /** The renewal sheet closed before the pay request's 404 comes back: the answer is dropped, nothing crashes. */
    @Test
    public void payAnswerAfterTheSheetClosed() throws Exception {
        // Set on the relay's thread when the pay answer passes, and polled from the test thread
        // below.
        boolean[] answered = new boolean[1];
        relay(Map.of("api/pay", answer -> {
            answered[0] = true;
            return new String[]{"404", answer[1]};
        }));
        LiveShowGoogleActivity a = open(LiveShowGoogleActivity.class, PHONE, PASS, 0);
        a.findViewById(R.id.info).performClick();
        StandIn.waitFor(() -> ((TextView) a.findViewById(R.id.imei)).length() > 0);
        a.findViewById(R.id.btn_to_extend).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        ExtendPanelDialog extend = (ExtendPanelDialog) a.getSupportFragmentManager().findFragmentByTag("ExtendPanelDialog");
        View sheet = extend.getView();
        RadioGroup banks = sheet.findViewById(R.id.radio_group_bank);
        // Banks are loaded asynchronously into the radio group, and the form is filled only after
        // they arrive.
        StandIn.waitFor(() -> banks.getChildCount() > 0);
        ((EditText) sheet.findViewById(R.id.input_name)).setText("Ali");
        ((EditText) sheet.findViewById(R.id.input_family)).setText("Rezaei");
        ((EditText) sheet.findViewById(R.id.input_mobile)).setText("09121234567");
        // Dialogs counted before paying; the late 404 must not add one.
        int shown = ShadowDialog.getShownDialogs().size();
        sheet.findViewById(R.id.btn_pay).performClick();
        // The sheet is dismissed right after the click, before the relay answers.
        extend.dismiss();
        a.getSupportFragmentManager().executePendingTransactions();
        StandIn.waitFor(() -> answered[0]);
        settle();
        // The count is checked after the answer arrives and the looper has had a second to run.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
