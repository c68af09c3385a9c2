/*
 * Checks how SplashActivity routes launches. It reads the theme stored in App.sh, starts the
 * matching main screen with the launch extras passed on, and finishes itself. launch() stores a
 * theme, runs one splash and returns the intent it started. The last call uses an empty theme to
 * check the fallback screen and the theme that gets stored.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenleno.www.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent launch(String theme) {
        // Written with commit, so the write is complete before the splash is built and reads it.
        App.sh.edit().putString("theme", theme).commit();
        Intent start = new Intent(SmsKit.app(), SplashActivity.class).putExtra("compose_address", "09121234567");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // Every launch must end with the splash finishing itself.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The launcher opens the stored theme's main screen and hands its extras on; a
     * fresh install stores RemoteTheme, so Settings can offer the other themes. */
    @Test
    public void launcherOpensTheStoredThemesScreen() {
        assertEquals(MainCarActivity.class.getName(), launch(SoftwareThemes.CarTheme).getComponent().getClassName());
        assertEquals(MainMotorcycleActivity.class.getName(), launch(SoftwareThemes.MotorcycleTheme).getComponent().getClassName());
        assertEquals(MainCarBmwActivity.class.getName(), launch(SoftwareThemes.CarBmwTheme).getComponent().getClassName());
        assertEquals(MainDGActivity.class.getName(), launch(SoftwareThemes.SimpleTheme).getComponent().getClassName());
        // An empty theme falls back to MainDGActivity, the same screen as SimpleTheme, keeps
        // compose_address, and leaves RemoteTheme stored.
        Intent next = launch("");
        assertEquals(MainDGActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09121234567", next.getStringExtra("compose_address"));
        assertEquals(SoftwareThemes.RemoteTheme, App.sh.getString("theme", ""));
    }
}
