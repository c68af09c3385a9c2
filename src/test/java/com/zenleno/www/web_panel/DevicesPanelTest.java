/*
 * Exercises the online devices panel for the account PHONE: the Google-map and OpenStreetMap
 * panels, the device list and its search, the renewal sheet and payment link, the refresh
 * countdown, password change, logout and account switching. setUp gives each test a
 * PanelGoogleActivity that has already received the account's two devices from the StandIn server
 * and shows them in a laid-out list. tearDown stops StandIn and calls Panels.dropDatabase. The
 * panels fetch off the main thread and fill adapters, markers and dialogs only afterwards, so many
 * checks wait with StandIn.waitFor. Started activities are popped from the shadow queue one per
 * call.
 */
package com.zenleno.www.web_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.model.StateVO;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.sms_panel.LoginActivity;
import com.zenleno.www.sms_panel.UsersListActivity;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.webservice.Web;

import org.junit.After;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DevicesPanelTest {
    /**
     * The account whose two devices the server returns; setUp launches the panel with it and its
     * password.
     */
    private static final String PHONE = "+989000000000";
    private PanelGoogleActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Panels.startPicasso();
        // Panels.account supplies the launch intent for this account and password.
        activity = Robolectric.buildActivity(PanelGoogleActivity.class,
                Panels.account(PanelGoogleActivity.class, PHONE, "TEST_PANEL_PASSWORD")).setup().get();
        list = activity.findViewById(R.id.r_list);
        // The adapter is set only once the devices have arrived, so this wait marks the end of the
        // first fetch.
        StandIn.waitFor(() -> list.getAdapter() != null);
        activity.change_layout(list);
        // A RecyclerView creates no child rows until it is measured and laid out. The 1000 by 2000
        // box holds both rows, so getChildAt(0) and getChildAt(1) are the first two items.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
        Panels.dropDatabase();
    }

    private String name(int row) {
        // The child index equals the adapter position only because all rows fit and the list is
        // not scrolled.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_name)).getText().toString();
    }

    /** The account's devices in the list and on the map; search filters; "length" is the full-list index. */
    @Test
    public void listsDevicesSearchesAndOpensTheTappedOne() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sedan", name(0));
        assertEquals("Motorcycle", name(1));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        StandIn.waitFor(() -> map[0] != null);
        assertEquals(2, map[0].getMarkers().size());
        for (int i = 0; i < 2; i++) // the computed icon is kept
            assertEquals(map[0].getMarkers().get(i).getIcon().getResourceId(), PanelGoogleActivity.div_ic[i]);

        // Tapping a current device opens the live screen with its id, and length carries its index
        // in the full list.
        list.getChildAt(0).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveShowGoogleActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("101", live.getStringExtra("id"));
        assertEquals(0, live.getExtras().getInt("length"));

        // the info window of the second device: its index, not its position on the map
        Marker motorcycle = map[0].getMarkers().get(1);
        map[0].tapMarker(motorcycle);
        map[0].tapInfoWindow();
        live = shadowOf(activity).getNextStartedActivity();
        // The info window of the second marker opens device 103 with index 1.
        assertEquals("103", live.getStringExtra("id"));
        assertEquals(1, live.getExtras().getInt("length"));

        // the filtered list hands the index in the full list
        ((EditText) activity.findViewById(R.id.input_search)).setText("moto");
        // Laid out again because the filter changed the items; without this the old children would
        // still be shown.
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Motorcycle", name(0));
        int[] position = new int[1];
        ((DeviceAdapter) list.getAdapter()).setClickListener((data, pos, expired) -> position[0] = pos);
        list.getChildAt(0).performClick();
        assertEquals(1, position[0]);
    }

    /** An expired device opens the renewal sheet instead of the live screen. */
    @Test
    public void expiredDeviceOpensRenewal() {
        // The second row, Motorcycle, is expired in the server's data.
        list.getChildAt(1).performClick();
        // Fragment commits run later, so they are executed before the sheet is looked up by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ExtendPanelDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Renewal: gateways from the stand-in, devices, period, gateway and buyer chosen, the returned link opened, unpaid. */
    @Test
    public void renewalOpensTheUnpaidPaymentLink() throws Exception {
        list.getChildAt(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("ExtendPanelDialog").getView();
        RadioGroup banks = sheet.findViewById(R.id.radio_group_bank);
        // Gateways arrive from the server after the sheet opens. The second of the two is chosen,
        // and the payment page later names it.
        StandIn.waitFor(() -> banks.getChildCount() == 2);
        assertEquals("Mellat", ((RadioButton) banks.getChildAt(0)).getText().toString());
        banks.check(banks.getChildAt(1).getId());

        Spinner devices = sheet.findViewById(R.id.spinner);
        // The device at spinner index 2 is the tapped Motorcycle and starts selected; the row at
        // index 1 is ticked through its checkbox to add another device.
        assertEquals("Motorcycle", ((StateVO) devices.getAdapter().getItem(2)).getTitle());
        assertTrue(((StateVO) devices.getAdapter().getItem(2)).isSelected());
        ((CheckBox) devices.getAdapter().getView(1, null, devices).findViewById(R.id.row_check)).setChecked(true);
        ((RadioButton) sheet.findViewById(R.id.r_six_months)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.input_name)).setText("Ali");
        ((EditText) sheet.findViewById(R.id.input_family)).setText("Rezaei");
        EditText mobile = sheet.findViewById(R.id.input_mobile);
        // A mobile number without the leading 0 must be rejected with a field error; with the 0
        // the payment goes ahead.
        mobile.setText("9121234567");
        sheet.findViewById(R.id.btn_pay).performClick();
        assertNotNull(mobile.getError());
        mobile.setText("09121234567");
        sheet.findViewById(R.id.btn_pay).performClick();

        Intent[] link = new Intent[1];
        // Polls until the panel starts a view of the payment link; the assignment inside the
        // condition keeps the intent that ended the wait.
        StandIn.waitFor(() -> (link[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, link[0].getAction());
        // Expected as the zenleno.server system property followed by payment/1.
        assertEquals(System.getProperty("zenleno.server") + "payment/1", link[0].getDataString());
        // Fetches the linked page; with the \A delimiter, next() returns the whole body as one
        // token.
        try (Scanner page = new Scanner(new URL(link[0].getDataString()).openStream(), "UTF-8")) {
            String text = page.useDelimiter("\\A").next();
            // The page must name the gateway chosen above, the amount and an unpaid status.
            assertTrue(text.contains("Gateway: Saman") && text.contains("Amount: 1200000 Rial") && text.contains("Status: unpaid"));
        }
    }

    /**
     * The web-map panel (a PanelOSMOfflineActivity on OpenStreetMap's online tiles) opens with no offline file,
     * places the devices' markers, lists the same devices and opens the tapped one.
     */
    @Test
    public void osmPanelListsAndOpensDevices() throws Exception {
        // No offline map file exists, so the OSM panel has to show online tiles.
        assertFalse(Utils.hasOfflineMap(activity));
        PanelOSMActivity osm = Robolectric.buildActivity(PanelOSMActivity.class,
                new Intent(activity, PanelOSMActivity.class).putExtra("db_phone", PHONE)).setup().get();
        RecyclerView rows = osm.findViewById(R.id.r_list);
        StandIn.waitFor(() -> rows.getAdapter() != null);
        Layers layers = ((MapView) osm.findViewById(R.id.mapView)).getLayerManager().getLayers();
        // The bottom layer downloads tiles, which confirms the online map.
        assertTrue(layers.get(0) instanceof TileDownloadLayer);
        int markers = 0;
        // Each device marker is its own mapsforge layer, so counting Marker layers counts the
        // devices shown.
        for (Layer layer : layers) {
            if (layer instanceof org.mapsforge.map.layer.overlay.Marker) markers++;
        }
        assertEquals(2, markers);
        // Switches to the device tab and lays out its list so the rows exist as children.
        osm.change_layout(osm.findViewById(R.id.lvldevice));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Intent live = shadowOf(osm).getNextStartedActivity();
        assertEquals(LiveShowOSMActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("101", live.getStringExtra("id"));
        assertEquals(0, live.getExtras().getInt("length"));
        // The second device opens renewal here too, as on the Google panel.
        rows.getChildAt(1).performClick();
        osm.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(osm.getSupportFragmentManager().findFragmentByTag("ExtendPanelDialog"));

        // back on the map: the refresh keeps one search watcher, and the countdown shows again
        RecyclerView.Adapter<?> first = rows.getAdapter();
        osm.change_layout(osm.findViewById(R.id.lvlmap));
        // The refresh on the map tab sets a new adapter, so waiting for a different one marks the
        // end of that refresh.
        StandIn.waitFor(() -> rows.getAdapter() != first);
        // A watcher added again on every refresh would make this two or more.
        assertEquals(1, watchers(osm.findViewById(R.id.input_search)).size());
        TextView countdown = osm.findViewById(R.id.timer);
        // The countdown text is filled after the refresh, so it is awaited before its visibility
        // is checked.
        StandIn.waitFor(() -> countdown.getText().length() > 0);
        assertEquals(View.VISIBLE, countdown.getVisibility());
    }

    /** The text watchers of a field. */
    private static List<?> watchers(TextView field) throws Exception {
        // mListeners is TextView's private list of the watchers added with addTextChangedListener;
        // reflection reads it as it stands.
        Field listeners = TextView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(field);
    }

    /** A recycled row of a device without a name shows no earlier device's name. */
    @Test
    public void unnamedDeviceRowShowsNoEarlierName() {
        LastCars.Data sedan = new LastCars.Data();
        sedan.setName("Sedan");
        // The second item is a Data with no name set.
        DeviceAdapter adapter = new DeviceAdapter(activity, Arrays.asList(sedan, new LastCars.Data()));
        // One holder bound twice acts as a recycled row: first for the named device, then for the
        // unnamed one.
        DeviceAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The name field must be cleared on the second bind, not left showing Sedan.
        assertEquals("", row.txtName.getText().toString());
    }

    /** The map tab tapped again while its fetch is out: one countdown, stopped by the settings tab. */
    @Test
    public void mapTabTappedTwiceRunsOneCountdown() throws Exception {
        // Web's OkHttp client is private; its dispatcher gives the number of calls in flight.
        Field client = Web.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(Web.getInstance())).dispatcher();
        // Two taps on the map tab before its fetch has returned.
        activity.change_layout(activity.findViewById(R.id.lvlmap));
        activity.change_layout(activity.findViewById(R.id.lvlmap));
        // Once no call is running and the main looper has idled, both replies have been handled on
        // the main thread.
        StandIn.waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings tab must stop the countdown; two more seconds of main-looper time leave the
        // car name view GONE.
        activity.change_layout(activity.findViewById(R.id.lvlsetting));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.car_name).getVisibility());
    }

    /** A reply that comes before the map is drawn once the map is ready. */
    @Test
    public void replyBeforeTheMapIsDrawnWhenItIsReady() throws Exception {
        // Only created, not yet started or resumed.
        org.robolectric.android.controller.ActivityController<PanelGoogleActivity> controller = Robolectric.buildActivity(
                PanelGoogleActivity.class, new Intent(activity, PanelGoogleActivity.class).putExtra("db_phone", PHONE)).create();
        PanelGoogleActivity panel = controller.get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) panel.getFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        StandIn.waitFor(() -> map[0] != null);
        Field mMap = PanelGoogleActivity.class.getDeclaredField("mMap");
        mMap.setAccessible(true);
        // With mMap cleared, the activity handles the coming reply as if the map were not ready.
        mMap.set(panel, null);
        // Start and resume let the fetch run; the adapter appearing shows that the reply arrived
        // while no map was set.
        controller.start().resume();
        RecyclerView rows = panel.findViewById(R.id.r_list);
        StandIn.waitFor(() -> rows.getAdapter() != null);
        // Handing the map over now must draw markers for the reply that was already received.
        panel.onMapReady(map[0]);
        assertEquals(2, map[0].getMarkers().size());
    }

    /** A phone with no stored account opens login instead of crashing (Google and offline panels). */
    @Test
    public void panelsWithoutTheAccountOpenLogin() {
        // A phone with no stored account, for both panels.
        PanelGoogleActivity google = Robolectric.buildActivity(PanelGoogleActivity.class,
                new Intent(activity, PanelGoogleActivity.class).putExtra("db_phone", "+989111111111")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(google).getNextStartedActivity().getComponent().getClassName());
        assertTrue(google.isFinishing());
        PanelOSMOfflineActivity offline = Robolectric.buildActivity(PanelOSMOfflineActivity.class,
                new Intent(activity, PanelOSMOfflineActivity.class).putExtra("db_phone", "+989111111111")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }

    /** Refresh interval, password change on the server, logout, switch account. */
    @Test
    public void intervalPasswordLogoutAndSwitchAccount() {
        // The interval chooser is on the map tab.
        activity.change_layout(activity.findViewById(R.id.lvlmap));
        activity.findViewById(R.id.choose_seconds).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ((RadioButton) choose.findViewById(R.id.thirty_seconds)).setChecked(true);
        choose.findViewById(R.id.ok).performClick();
        assertEquals("30s", ((TextView) activity.findViewById(R.id.choose_seconds)).getText().toString());
        TextView countdown = activity.findViewById(R.id.timer);
        // the next refresh in 30 s: the first tick reads 30, or 29 once a millisecond has passed
        StandIn.waitFor(() -> countdown.getText().toString().matches(".* (30|29) .*"));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_seconds).getVisibility());

        activity.change_layout(activity.findViewById(R.id.lvlsetting));
        ((EditText) activity.findViewById(R.id.pass1)).setText("wrong");
        // Called directly as the button's handler, with a null view.
        activity.change_pass(null);
        assertEquals("رمز عبور فعلی اشتباه است.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.pass1)).setText("TEST_PANEL_PASSWORD");
        ((EditText) activity.findViewById(R.id.pass2)).setText("5678");
        ((EditText) activity.findViewById(R.id.pass3)).setText("5678");
        activity.change_pass(null);
        // A successful change on the server finishes the panel, and the toast is read after that.
        StandIn.waitFor(activity::isFinishing);
        assertEquals("رمز جدید با موفقیت ثبت شد.", ShadowToast.getTextOfLatestToast());
        UsersDAO dao = UsersDbBuilder.getInstance().getDatabase(activity).getUsersDAO();
        // The new password is also saved with the stored account.
        assertEquals("5678", dao.getUserWithId(PHONE).getPassword());

        // the saved accounts; choosing one opens its panel
        Panels.account(PanelGoogleActivity.class, "+989121234567", "1234");
        // The panel's next started activity is the saved-accounts list, which holds two rows now
        // that a second account is stored.
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), users.getComponent().getClassName());
        UsersListActivity chooser = Robolectric.buildActivity(UsersListActivity.class, users).setup().get();
        ListView accounts = chooser.findViewById(R.id.list_users);
        assertEquals(2, accounts.getAdapter().getCount());
        // The test does not fix the order of accounts, so it picks the row that is not PHONE: 1 if
        // row 0 is PHONE, otherwise 0.
        int other = accounts.getAdapter().getItem(0).toString().equals(PHONE) ? 1 : 0;
        // performItemClick with a null view drives the list's item listener for that position.
        accounts.performItemClick(null, other, other);
        Intent panel = shadowOf(chooser).getNextStartedActivity();
        assertEquals("+989121234567", panel.getStringExtra("db_phone"));

        // the new password reaches the server: the panel of the first account loads with it
        PanelGoogleActivity again = Robolectric.buildActivity(PanelGoogleActivity.class,
                new Intent(activity, PanelGoogleActivity.class).putExtra("db_phone", PHONE)).setup().get();
        RecyclerView rows = again.findViewById(R.id.r_list);
        // The adapter appears only after the panel has loaded PHONE's devices with the stored
        // password 5678, so this wait also checks that the server took the change.
        StandIn.waitFor(() -> rows.getAdapter() != null);
        // Logout removes PHONE's stored account and opens login.
        again.logout(null);
        assertNull(dao.getUserWithId(PHONE));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
