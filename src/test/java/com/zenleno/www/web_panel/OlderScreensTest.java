package com.zenleno.www.web_panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

        // PanelActivity lists the account's one device, then changes the password and keeps the new one (S6).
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

        // CarInfoActivity: the settings tab shows the device's settings and hides again (S7).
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
}
