package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenleno.www.App;
import com.zenleno.www.StandIn;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.web_panel.PanelOSMActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainDGActivityTest {

    private ActivityController<MainDGActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        StandIn.start();
        SmsKit.grant();
        SmsKit.addNumber("Car", "09121234567", "");
        SettingHelper.putString(SmsKit.app(), "PANEL_USER_PHONE", "+989121234567");
        controller = Robolectric.buildActivity(MainDGActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        StandIn.stop();
    }

    private Intent webPanel(String pass) {
        App.sh.edit().putString("phone", "+989121234567").putString("pass", pass).commit();
        SmsKit.click(controller.get(), "پنل");
        StandIn.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** The default theme's screen sends its commands, and opens the web panel on the last logged-in account (S22). */
    @Test
    public void sendsCommandsAndOpensTheWebPanel() {
        SmsKit.click(controller.get(), "وضعیت");
        assertEquals("09121234567", SmsKit.lastSent().getDestinationAddress());
        assertEquals("وضعیت", SmsKit.lastSent().getText());
        assertEquals(1, SmsKit.messages().size());

        Intent panel = webPanel("1234");
        assertEquals(PanelOSMActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(0, panel.getIntExtra("panel", -1));
        assertEquals("+989121234567", panel.getStringExtra("db_phone"));
        assertEquals(LoginActivity.class.getName(), webPanel("wrong").getComponent().getClassName());
    }
}
