/*
 * Tests MainMotorcycleActivity as the user meets it: tagged command buttons, touch-held keys,
 * dialogs, the date picker, voice input, the device spinner that switches themes, the server
 * announcement and the idle lock. setUp saves two motorcycle-theme numbers and one BMW car-theme
 * number, and stores the second motorcycle number as number_sp with voice on, so the screen opens
 * on that device. Each test calls open itself, which lets a test save more numbers first. touch
 * dispatches one event and drains the main looper, so whatever the touch posts has run before the
 * asserts.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.database.Message;
import com.zenleno.www.utility.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMotorcycleActivityTest {

    private ActivityController<MainMotorcycleActivity> controller;
    private MainMotorcycleActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        SmsKit.grant();
        SmsKit.addNumber("Bike", "09121234567", SoftwareThemes.MotorcycleTheme);
        SmsKit.addNumber("Bike2", "09131234567", SoftwareThemes.MotorcycleTheme);
        SmsKit.addNumber("Car", "09351112222", SoftwareThemes.CarBmwTheme);
        // commit writes synchronously, so the values are stored before open builds the screen.
        App.sh.edit().putString("number_sp", "09131234567").putBoolean("on_voice", true).commit();
    }

    @After
    public void tearDown() {
        // The controller is null when a test fails before calling open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandIn.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainMotorcycleActivity.class).setup();
        activity = controller.get();
    }

    private static void touch(View view, int action, long downTime) {
        // One pointer at (5,5); events given the same downTime belong to one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest sent SMS is checked, so each call must directly follow the send it checks.
     */
    private static void assertSent(String to, String text) {
        assertEquals(to, SmsKit.lastSent().getDestinationAddress());
        assertEquals(text, SmsKit.lastSent().getText());
    }

    /** Every command goes as its SMS to the restored device's number and is stored. */
    @Test
    public void commandsAreSentToTheChosenDevice() {
        open();
        // The number from number_sp, the second saved device, rather than the first.
        String to = "09131234567";
        View root = activity.findViewById(R.id.r_main);
        root.findViewWithTag("status").performClick();
        assertSent(to, "وضعیت");
        // A command makes the sending indicator visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sending).getVisibility());
        root.findViewWithTag("location").performClick();
        assertSent(to, "موقعیت");
        root.findViewWithTag("silent").performClick();
        assertSent(to, "بیصدا");
        root.findViewWithTag("other").performClick();
        assertSent(to, "شوک");

        long down = SystemClock.uptimeMillis();
        touch(activity.findViewById(R.id.img_new_lock), MotionEvent.ACTION_DOWN, down);
        touch(activity.findViewById(R.id.img_new_lock), MotionEvent.ACTION_UP, down);
        // The lock and unlock keys act on the touch release instead of a click and send the v_lock
        // and v_open strings.
        assertSent(to, activity.getString(R.string.v_lock));
        touch(activity.findViewById(R.id.img_new_unlock), MotionEvent.ACTION_DOWN, down);
        touch(activity.findViewById(R.id.img_new_unlock), MotionEvent.ACTION_UP, down);
        assertSent(to, activity.getString(R.string.v_open));

        // The starter is sent only after a hold through the countdown.
        TextView countdown = activity.findViewById(R.id.timer_trunk);
        touch(activity.findViewById(R.id.keyless), MotionEvent.ACTION_DOWN, down);
        // The countdown runs in real time; the release comes only once its text reads START.
        StandIn.waitFor(() -> "START".contentEquals(countdown.getText()));
        touch(activity.findViewById(R.id.keyless), MotionEvent.ACTION_UP, down);
        assertSent(to, "استارتر");

        SmsKit.click(activity, "سوییچ");
        Dialog engine = ShadowDialog.getLatestDialog();
        ((RadioButton) engine.findViewById(R.id.khamoosh1)).setChecked(true);
        engine.findViewById(R.id.ok).performClick();
        assertSent(to, "خاموش1");

        // A report from the date picked in TarikhbegirActivity.
        SmsKit.click(activity, "گزارش");
        // The report button starts TarikhbegirActivity for a result; the picker is built from that
        // intent, confirmed with its preset date, and its result intent is handed back to the main
        // screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(TarikhbegirActivity.class, pick).setup().get();
        SmsKit.click(picker, picker.getString(R.string.newweb_confirm));
        String report = shadowOf(picker).getResultIntent().getStringExtra("result");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The report text built by the picker is sent unchanged.
        assertTrue(report.startsWith("گزارش."));
        assertSent(to, report);

        // A voice command: the recognizer's answer "alarm" sends the warning command.
        View voice = activity.findViewById(R.id.img_voice);
        // A tap on the voice key starts speech recognition; this relies on on_voice being true in
        // setUp.
        touch(voice, MotionEvent.ACTION_DOWN, down);
        touch(voice, MotionEvent.ACTION_UP, down);
        Intent listen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer's result list holds the v_alarm phrase, and the screen answers it by
        // sending the v_warning string.
        shadowOf(activity).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(activity.getString(R.string.v_alarm)))));
        assertSent(to, activity.getString(R.string.v_warning));

        List<Message> stored = SmsKit.messages();
        // Ten stored sends: four tagged buttons, lock, unlock, starter, engine, report and voice;
        // the last one is outgoing, so getRecd is false.
        assertEquals(10, stored.size());
        assertEquals(to, stored.get(0).getPhone());
        assertFalse(stored.get(9).getRecd());

        SmsKit.click(activity, "تماس");
        // The call button dials the same device through a tel: URI.
        assertEquals("tel:" + to, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The server's announcement and the chat icon show up; picking a device of another theme opens its screen,
     * one of the open screen's theme stays on it; an unnamed device shows its number.
     */
    @Test
    public void announcementChatAndDeviceOfAnotherTheme() {
        // Saved before open with no name, this device is listed by its number at position 3, after
        // Bike, Bike2 and Car.
        SmsKit.addNumber("", "09141234567", SoftwareThemes.MotorcycleTheme);
        open();
        // The announcement dialog and the chat icon both arrive after the screen opens, so the
        // wait covers both.
        StandIn.waitFor(() -> activity.findViewById(R.id.img_chat).getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != null);
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertEquals("Service notice", ((TextView) announcement.findViewById(R.id.txt_title)).getText().toString());
        announcement.findViewById(R.id.txt_confirm).performClick();
        // Confirming stores the title under last_announcement_title.
        assertEquals("Service notice", SettingHelper.getString(activity, "last_announcement_title", ""));

        activity.findViewById(R.id.img_chat).performClick();
        assertEquals(com.zenleno.www.chat.ConversationSupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Spinner devices = activity.findViewById(R.id.spinner);
        // A touch precedes the selection as it would from a user; the car screen below is driven
        // the same way.
        touch(devices, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        devices.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainCarBmwActivity.class.getName(), next.getComponent().getClassName());
        // Switching to a device of another theme stores its theme and number and opens that
        // theme's screen.
        assertEquals(SoftwareThemes.CarBmwTheme, App.sh.getString("theme", ""));
        assertEquals("09351112222", App.sh.getString("number_sp", ""));
        assertEquals("09141234567", devices.getAdapter().getItem(3));
        // Cleared so the next assert sees only what picking Bike starts; Bike shares this screen's
        // theme, so nothing starts.
        shadowOf(activity).clearNextStartedActivities();
        devices.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The car screen lists the same devices, and its position 3, the unnamed motorcycle
        // device, leads back to this screen.
        ActivityController<MainCarActivity> car = Robolectric.buildActivity(MainCarActivity.class).setup();
        Spinner carDevices = car.get().findViewById(R.id.spinner);
        touch(carDevices, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        carDevices.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMotorcycleActivity.class.getName(),
                shadowOf(car.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SoftwareThemes.MotorcycleTheme, App.sh.getString("theme", ""));
        // tearDown only takes down the main controller, so this one is taken down here.
        car.pause().stop().destroy();
    }

    /** With no action for 20 seconds the lock overlay shows (one timer); its button hides it. */
    @Test
    public void screenLocksAfterTwentyIdleSeconds() {
        // The start is taken before open, so elapsed time covers the screen's whole life.
        long start = System.currentTimeMillis();
        open();
        View lock = activity.findViewById(R.id.lock);
        StandIn.waitFor(() -> System.currentTimeMillis() - start > 9_000);
        // This wait ends early if the overlay shows, which before 18 s fails the next assert; the
        // wait after it then needs the overlay to come at all.
        StandIn.waitFor(() -> lock.getVisibility() == View.VISIBLE || System.currentTimeMillis() - start > 18_000);
        assertEquals(View.GONE, lock.getVisibility());
        StandIn.waitFor(() -> lock.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.open_lock).performClick();
        // The button hides the overlay at once, without waiting on the looper.
        assertEquals(View.GONE, lock.getVisibility());
    }
}
