/*
 * Drives the app's SMS receiver with SMS_RECEIVED broadcasts built by SmsKit and checks what each
 * message leads to: which raw alert sound plays, what lands in the message table, which screen or
 * notification opens, and what data the map screen gets. Every test starts from one saved device,
 * stored in the local 0912 form, while the broadcasts come from the +98 form of the same number.
 * Sounds are observed through the ShadowMediaPlayer info provider rather than through the players.
 * Started screens are popped one at a time from the application's queue.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.database.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSBReceiverTest {

    /**
     * International form of the saved number 09121234567; the stored message comes back with the
     * local form, so the receiver matches one form to the other.
     */
    private static final String DEVICE = "+989121234567";
    /**
     * Filled by the media info provider in setUp, once per data source handed to a player, in play
     * order; assertions compare it to sounds(...) as an ordered list.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        // Includes BROADCAST_SMS along with the SMS and phone permissions, so the broadcasts sent
        // by SmsKit.receive reach the receiver.
        SmsKit.grant();
        SmsKit.addNumber("Bike", "09121234567", SoftwareThemes.MotorcycleTheme);
        // Turns the volume setting on so alert sounds are played and therefore recorded in played.
        App.sh.edit().putBoolean("on_volume", true).commit();
        // Records each data source given to a shadow player; the returned MediaInfo gives it a 100
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /**
     * Builds the android.resource URIs expected for these raw ids, keeping their order, so
     * sounds(a, b) gives the DataSource for a followed by the one for b.
     */
    private List<DataSource> sounds(int... raw) {
        List<DataSource> list = new ArrayList<>();
        for (int r : raw) {
            list.add(DataSource.toDataSource("android.resource://com.zenleno.www/" + r));
        }
        return list;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent started through the application, or null if there
        // is none; each call consumes one, so a second call sees the next start.
        return shadowOf(SmsKit.app()).getNextStartedActivity();
    }

    /** The keyword rules pick the alert sound, on Persian text written with Arabic letters too. */
    @Test
    public void keywordRulesPlayTheirSound() {
        SmsKit.receive(DEVICE, "هشدار خطر: درب خودرو باز شد");
        SmsKit.receive(DEVICE, "اعتبار سيمكارت رو به اتمام است");
        SmsKit.receive(DEVICE, "خودرو روشن است، ترمز دستی کشیده است");
        SmsKit.receive(DEVICE, "خودرو از محدوده تعریف شده خارج شد");
        // The same kind of danger text from a number that is not saved plays nothing, which is why
        // five messages give only four expected sounds.
        SmsKit.receive("+989359999999", "خطر: درب خودرو باز شد");
        assertEquals(sounds(R.raw.danger_door_open, R.raw.alarm_low_sim_card_charging,
                R.raw.alarm_car_is_on_parking_brake, R.raw.alarm_car_out_of_defined_range), played);
        // No theme stored: no danger screen.
        assertNull(nextStarted());
    }

    /** Parts joined, message stored through the open screen's listener. */
    @Test
    public void partsJoinedAndHandedToTheOpenScreen() throws Exception {
        // The message is stored through the open screen's listener, so the screen must be set up
        // before the broadcast arrives.
        StandIn.start();
        ActivityController<MainMotorcycleActivity> screen = Robolectric.buildActivity(MainMotorcycleActivity.class).setup();
        // Two strings become two PDUs in one broadcast, and the receiver must join them in order
        // into one body.
        SmsKit.receive(DEVICE, "دزدگیر در حالت ", "بیصدا فعال شد");
        // Read back through Db_handler, so the assertions check what was persisted rather than
        // what the screen shows.
        List<Message> stored = SmsKit.messages();
        screen.pause().stop().destroy();
        assertEquals(1, stored.size());
        assertEquals("09121234567", stored.get(0).getPhone());
        assertEquals("دزدگیر در حالت بیصدا فعال شد", stored.get(0).getMessage());
        assertTrue(stored.get(0).getRecd());
        assertEquals(sounds(R.raw.alarm_lock_silently), played);
    }

    /** A danger alert opens the theme's screen, which plays the danger gif of the alert. */
    @Test
    public void dangerOpensTheScreenWithItsGif() throws Exception {
        // Storing a theme is what lets a danger message open a screen; keywordRulesPlayTheirSound
        // shows that none opens without one.
        App.sh.edit().putString("theme", SoftwareThemes.CarBmwTheme).commit();
        SmsKit.receive(DEVICE, "خطر: درب خودرو باز شد");
        Intent alert = nextStarted();
        assertEquals(MainCarBmwActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getBooleanExtra("check_danger_voice", false));
        // The alert travels as an id extra; this message gives 6, and the background test's
        // message gives 5.
        assertEquals(6, alert.getIntExtra("danger_id", 0));

        StandIn.start();
        // The screen is built from the very intent the receiver started, so it sees
        // check_danger_voice and danger_id exactly as the receiver set them.
        ActivityController<MainCarBmwActivity> screen = Robolectric.buildActivity(MainCarBmwActivity.class, alert).setup();
        View gif = screen.get().findViewById(R.id.img_gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // open_door_danger_bmw.gif is one orange frame
        assertEquals(0xFFEF6C00, ((BitmapDrawable) ((android.widget.ImageView) gif).getDrawable()).getBitmap().getPixel(0, 0));
        screen.pause().stop().destroy();
    }

    /** In the background the danger alert becomes a full-screen notification. */
    @Test
    public void dangerInBackgroundNotifies() {
        App.sh.edit().putString("theme", SoftwareThemes.MotorcycleTheme).commit();
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.pid = android.os.Process.myPid();
        // A process entry for this app at cached importance makes ActivityManager report the app
        // as backgrounded, which switches the receiver from starting the screen to posting a
        // notification.
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) SmsKit.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
        SmsKit.receive(DEVICE, "خطر: ضربه به موتور");
        assertNull(nextStarted());
        Notification n = shadowOf((NotificationManager) SmsKit.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertNotNull(n.fullScreenIntent);
        // getSavedIntent unwraps the PendingIntent, so its target class and extras can be checked.
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(MainMotorcycleActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(5, screen.getIntExtra("danger_id", 0));
    }

    /** A location SMS from a saved device opens the map with "lon\nlat\nspeed\n..." lines. */
    @Test
    public void locationSmsOpensTheMap() {
        // The q parameter holds latitude then longitude. The map data puts longitude first, then
        // latitude, then the text after Speed:, then the remaining lines, giving 51.4002, 35.7001,
        // 12Kmh, ON, OK.
        SmsKit.receive(DEVICE, "https://maps.google.com/maps?q=35.7001,51.4002&z=15\nSpeed:12Kmh\nON\nOK");
        Intent map = nextStarted();
        assertEquals(OffMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("51.4002\n35.7001\n12Kmh\nON\nOK", map.getStringExtra("data"));

        // A link on another host is still read as a location; with no speed line the speed becomes
        // 0 and the two trailing lines are empty.
        SmsKit.receive(DEVICE, "http://maps.tracker.example/maps?q=35.1,51.2");
        assertEquals("51.2\n35.1\n0\n\n", nextStarted().getStringExtra("data"));
        // The same link from an unsaved number starts nothing.
        SmsKit.receive("+989359999999", "http://maps.tracker.example/maps?q=35.1,51.2");
        assertNull(nextStarted());
    }
}
