/*
 * Drives MainDGActivity under Robolectric through its command buttons, incoming replies, lifecycle
 * changes, the web-panel login and the lock's blink. Each test starts from setUp's state: SMS
 * granted, StandIn started, one saved number named Car with an empty theme, and the activity
 * already created, started and resumed. tearDown takes the activity down, stops StandIn and drops
 * the Panels database, so a login made in one test is gone before the next test's first webPanel
 * call. webPanel is the shared route to the panel, used both before and after logging in.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.Panels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainDGActivityTest {

    private ActivityController<MainDGActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Every media source gets info of 100 ms length and no preparation delay, so any player
        // the screen prepares can be prepared under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        StandIn.start();
        SmsKit.grant();
        // The number is saved before the activity is built, so the screen's spinner lists it as
        // its only device.
        SmsKit.addNumber("Car", "09121234567", "");
        controller = Robolectric.buildActivity(MainDGActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        StandIn.stop();
        // Without this, the account logged in by one test would still be there when the next test
        // expects LoginActivity from the panel button.
        Panels.dropDatabase();
    }

    private Intent webPanel() {
        SmsKit.click(controller.get(), "پنل");
        // The start can come after the click returns, so the helper waits until one is queued;
        // peek leaves it queued and get then takes it, so a second call sees only later starts.
        StandIn.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * The default theme's screen sends its commands, camera included, keeps its history and its replies
     * through a call and a later pause, and opens the web panel on the account logged in through LoginActivity.
     */
    @Test
    public void sendsCommandsAndOpensTheWebPanel() {
        MainDGActivity main = controller.get();
        SmsKit.click(main, "وضعیت");
        // The single saved number is the destination, in the 0-prefixed form it was saved in.
        assertEquals("09121234567", SmsKit.lastSent().getDestinationAddress());
        assertEquals("وضعیت", SmsKit.lastSent().getText());
        SmsKit.click(main, "دوربین");
        assertEquals("دوربین", SmsKit.lastSent().getText());
        // Both sends are stored, giving two messages before any reply.
        assertEquals(2, SmsKit.messages().size());

        // The reply comes from the +98 form of the saved number and is still matched to it; stored
        // messages are then the two sends, this reply and, at index 3, the reply after the
        // restart, so the call button stores none.
        SmsKit.receive("+989121234567", "جواب اول");
        SmsKit.click(main, "تماس");
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        // After a full stop and restart the screen must still receive and store replies.
        controller.pause().stop().start().resume();
        SmsKit.receive("+989121234567", "جواب دوم");
        assertEquals("جواب دوم", SmsKit.messages().get(3).getMessage());
        ViewGroup cards = main.findViewById(R.id.container);
        // One card per stored message, four in all; another pause and resume must not add
        // duplicates.
        assertEquals(4, cards.getChildCount());
        controller.pause().resume();
        assertEquals(4, cards.getChildCount());

        // With no account logged in, the panel button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), webPanel().getComponent().getClassName());
        // Robolectric does not launch started intents, so LoginActivity is built on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("9121234567");
        ((EditText) login.findViewById(R.id.pass)).setText("1234");
        login.findViewById(R.id.l_login).performClick();
        // The screen finishes once login succeeds; the wait covers sign-in that completes off the
        // test's call.
        StandIn.waitFor(login::isFinishing);
        Intent panel = webPanel();
        assertEquals(PanelOSMActivity.class.getName(), panel.getComponent().getClassName());
        // After login the panel button opens the web panel with panel index 0 and the phone in its
        // +98 form.
        assertEquals(0, panel.getIntExtra("panel", -1));
        assertEquals("+989121234567", panel.getStringExtra("db_phone"));
    }

    /**
     * An SMS from a short code is not one of the saved numbers: it is skipped, and the screen stays up. A short
     * saved number gets its commands.
     */
    @Test
    public void shortNumbers() {
        // A short code matches no saved number, so only the saved number's reply is stored, at
        // index 0.
        SmsKit.receive("10001", "خوش آمدید");
        SmsKit.receive("+989121234567", "جواب");
        assertEquals(1, SmsKit.messages().size());
        assertEquals("جواب", SmsKit.messages().get(0).getMessage());

        SmsKit.addNumber("Gate", "123456", "");
        // Gate is saved after the screen is up; after the restart it is picked at spinner position
        // 1, after Car.
        controller.pause().stop().start().resume();
        MainDGActivity main = controller.get();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
        // Spinner selection listeners run through the main looper, so it is drained before the
        // command is sent.
        shadowOf(Looper.getMainLooper()).idle();
        SmsKit.click(main, "وضعیت");
        assertEquals("123456", SmsKit.lastSent().getDestinationAddress());
        // Index 1, because the earlier reply holds index 0.
        assertEquals("123456", SmsKit.messages().get(1).getPhone());
    }

    /** The lock's blink starts on each of its three views, even when the UI thread runs the starts late. */
    @Test
    public void lockBlinksEachOfItsThreeViews() throws Exception {
        MainDGActivity main = controller.get();
        // Threads alive before the call are recorded, so only the ones startAnimations starts are
        // joined, each for at most 10 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MainActivity.startAnimations(main);
        for (Thread blink : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(blink)) {
                blink.join(10_000);
            }
        }
        // The blink threads post their starts to the UI thread; idling runs the posts only now,
        // and each view must still end with exactly one animation.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.view1, R.id.view2, R.id.view3}) {
            View view = main.findViewById(id);
            assertEquals(1, shadowOf(view).getAnimations().size());
        }
    }
}
