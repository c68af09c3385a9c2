/*
 * Tests LoginActivity's form against the StandIn server: the local checks, the server's refusals,
 * and a successful login. StandIn starts before the activity is built and stops after each test,
 * and Panels.dropDatabase clears saved data afterwards. login fills the three fields and clicks
 * l_login. Results arrive asynchronously, so each step waits on the main looper for a toast, a
 * dialog or the activity finishing.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.Panels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be running, and zenleno.server set, before the activity is built.
        StandIn.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
        Panels.dropDatabase();
    }

    private void login(String code, String phone, String pass) {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.pass)).setText(pass);
        activity.findViewById(R.id.l_login).performClick();
    }

    private String waitToast() {
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset is needed: without it, the next waitToast would return at once on this toast.
        ShadowToast.reset();
        return text;
    }

    /** The checks run in order, the test panel's number is refused, 403 and 404 show their messages. */
    @Test
    public void checksInOrderAndServerRefusals() {
        // The checks run in a fixed order, each stopping the login: a code of "+" alone, then an
        // empty phone, then an empty password.
        login("+", "", "");
        assertEquals("لطفا کد کشور را درست وارد کنید.", waitToast());
        login("+98", "", "");
        assertEquals("لطفا شماره همراه را وارد کنید.", waitToast());
        login("+98", "9121234567", "");
        assertEquals("لطفا پسورد خود را وارد کنید.", waitToast());
        // The test panel's number is refused even with that panel's password.
        login("+98", "9000000000", "TEST_PANEL_PASSWORD");
        assertEquals("شما نمیتوانید با این شماره لاگین کنید.", waitToast());
        login("+98", "9121234567", "wrong");
        assertEquals("نام کاربری یا رمز عبور اشتباه است.", waitToast());
        login("+98", "9129999999", "1234");
        // This account gets an error dialog instead of a toast, and nothing is saved for it. Its
        // ok button finishes the activity.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNull(UsersDbBuilder.getInstance().getDatabase(activity).getUsersDAO().getUserWithId("+989129999999"));
        error.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A good login saves the account and opens the panel the map setting names. */
    @Test
    public void successSavesAccountAndOpensChosenPanel() {
        // The leading zero is dropped when the code is added, so 09121234567 is saved as
        // +989121234567, the same key as 9121234567.
        login("+98", "09121234567", "1234");
        StandIn.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanelOSMActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+989121234567", next.getStringExtra("db_phone"));
        assertEquals(0, next.getIntExtra("panel", -1));
        Users saved = UsersDbBuilder.getInstance().getDatabase(activity).getUsersDAO().getUserWithId("+989121234567");
        assertEquals("1234", saved.getPassword());
        // The saved server URL is the one the login reply returned, not a value typed into the
        // form.
        assertEquals("https://tracking-panel.example", saved.getUrlServer());

        // With the default map setting the OSM panel opens; with on_google_map set, the next login
        // opens PanelGoogleActivity instead.
        App.sh.edit().putBoolean("on_google_map", true).apply();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login("+98", "9121234567", "1234");
        StandIn.waitFor(activity::isFinishing);
        assertEquals(PanelGoogleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
