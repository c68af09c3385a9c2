/*
 * Covers the sound settings screen and how MainMotorcycleActivity follows it, the release of media
 * players after sounds play, the about screen's version text, and the support chat opened from the
 * control screen's chat icon. Switch states are written to App.sh and read by other screens. A
 * test that flips them in SoundSettingsActivity checks the effect in a second activity built
 * afterwards. Only tests that call StandIn.start() use its server, and tearDown stops it either
 * way.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.chat.ConversationSupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Sound settings, about, and the support chat of the control screen. */
@RunWith(RobolectricTestRunner.class)
public class SoundAboutChatTest {

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void soundSwitchesAreSavedAndTheControlScreenFollowsThem() {
        // on_welcome is stored before the screen opens, so its switch must start checked;
        // on_volume is unset, so its switch starts off.
        App.sh.edit().putBoolean("on_welcome", true).apply();
        SoundSettingsActivity sound = Robolectric.buildActivity(SoundSettingsActivity.class).setup().get();
        SwitchCompat volume = sound.findViewById(R.id.switch_volume);
        assertFalse(volume.isChecked());
        assertTrue(((SwitchCompat) sound.findViewById(R.id.switch_welcome)).isChecked());
        // Each click toggles a switch and saves its new state at once, as the App.sh reads right
        // after show.
        volume.performClick();
        sound.findViewById(R.id.switch_voice).performClick();
        assertTrue(App.sh.getBoolean("on_volume", false));
        assertTrue(App.sh.getBoolean("on_voice", false));

        UserActions.grantSms();
        // Built after on_voice was saved as true, so the voice icon must be visible.
        MainMotorcycleActivity main = Robolectric.buildActivity(MainMotorcycleActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_voice).getVisibility());
        // The sound screen is still alive and keeps saving switch changes after another screen has
        // opened.
        sound.findViewById(R.id.switch_voice).performClick();
        assertFalse(App.sh.getBoolean("on_voice", true));
    }

    /** With the volume on, each sound lets go of its player: a click once played, an alert at its cutoff. */
    @Test
    public void playedSoundsReleaseTheirPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports 100 ms and no preparation delay, far below the 10 s passed
        // later.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Collects the shadow of every MediaPlayer created from here on, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SoundSettingsActivity sound = Robolectric.buildActivity(SoundSettingsActivity.class).setup().get();
        // Sound is on only after this click, because on_volume starts unset in a fresh test.
        sound.findViewById(R.id.switch_volume).performClick();
        SmsKit.grant();
        SmsKit.addNumber("Bike", "09121234567", SoftwareThemes.MotorcycleTheme);
        MainMotorcycleActivity main = Robolectric.buildActivity(MainMotorcycleActivity.class).setup().get();
        // Tapping the view tagged status plays a click sound, the first of the two expected
        // players.
        main.findViewById(R.id.r_main).findViewWithTag("status").performClick();
        SmsKit.receive("+989121234567", "هشدار خطر: درب خودرو باز شد");
        // Ten seconds of main-looper time let the alert reach its cutoff and let every pending
        // release run.
        UserActions.pass(10_000);
        // The two players are the click and the alert; END is the state a player reaches after
        // release(), so neither is left held.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("نسخه 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void chatIconOpensTheSupportChatOfTheServer() throws Exception {
        // The chat URL is expected on this base URL.
        String server = StandIn.start().baseUrl();
        UserActions.grantSms();
        App.sh.edit().putString("theme", "MotorcycleTheme").apply();
        MainMotorcycleActivity main = Robolectric.buildActivity(MainMotorcycleActivity.class).setup().get();
        View chatIcon = main.findViewById(R.id.img_chat);
        // The icon is not visible right after setup, so the test waits for it before clicking.
        StandIn.waitFor(() -> chatIcon.getVisibility() == View.VISIBLE);
        chatIcon.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationSupportActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is built from the exact intent the icon started, so the extras it
        // carries reach the web view.
        WebView page = Robolectric.buildActivity(ConversationSupportActivity.class, chat).setup().get().findViewById(R.id.web_chat);
        // The page loads asynchronously, so the test waits for a loaded URL and then compares it
        // with the base URL plus the chat path and code.
        StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server + "chat?code=SUPPORT-7", shadowOf(page).getLastLoadedUrl());
    }
}
