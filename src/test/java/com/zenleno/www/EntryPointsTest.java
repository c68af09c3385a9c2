/*
 * Checks each outside entry point in two ways: the manifest's intent filter must route the intent
 * to the expected class, and that class must hand off to its next screen. The open helper first
 * asserts the resolution, then creates the activity only as far as onCreate, expects it to be
 * finishing, and returns the one intent it started (or null). Settings held in App.sh and
 * SettingHelper are written before each launch, because they decide which target is chosen.
 * Services are checked only for their declarations and for a create and destroy that does not
 * throw.
 */
package com.zenleno.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zenleno.www.firebase.MyFirebaseMessagingService;
import com.zenleno.www.sms_panel.AfterShortcut;
import com.zenleno.www.sms_panel.ComposeSmsActivity;
import com.zenleno.www.sms_panel.MyDummySmsService;
import com.zenleno.www.sms_panel.OffMapActivity;
import com.zenleno.www.sms_panel.RespondService;
import com.zenleno.www.sms_panel.SplashActivity;
import com.zenleno.www.utility.OpenLinkActivity;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.web_panel.CallBackBank;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMOfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The components Android starts from outside the app, each through its manifest intent filter. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest resolves the intent to, and returns what it started next. */
    private Intent open(Intent intent, Class<? extends Activity> expected) {
        // This fails as soon as the manifest filter stops routing the intent to the expected
        // class, before any app code runs.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The activity is only created, never resumed, because each of these entry activities is
        // expected to finish in onCreate.
        Activity a = Robolectric.buildActivity(expected, intent).create().get();
        assertTrue(a.isFinishing());
        // This returns null when the activity finished without starting anything;
        // mapLinkToAPlaceNameClosesWithoutAMap relies on that.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void composeOpensSplashWithAddressAndBody() {
        // The address comes from the smsto: URI and the body from the sms_body extra. Both are
        // passed on as compose_address and compose_body, with compose_mode set to true.
        Intent next = open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:09121234567"))
                .putExtra("sms_body", "status"), ComposeSmsActivity.class);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09121234567", next.getStringExtra("compose_address"));
        assertEquals("status", next.getStringExtra("compose_body"));
        assertTrue(next.getBooleanExtra("compose_mode", false));
    }

    @Test
    public void shortcutOpensPanelOfLastAccount() {
        // The shortcut reads the last account's phone from SettingHelper and passes it on as
        // db_phone.
        SettingHelper.putString(app, "PANEL_USER_PHONE", "+989121234567");
        App.sh.edit().putBoolean("on_offline_map", true).commit();
        Intent panel = shadowOf(Robolectric.buildActivity(AfterShortcut.class).create().get()).getNextStartedActivity();
        assertEquals(PanelOSMOfflineActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("+989121234567", panel.getStringExtra("db_phone"));
        assertEquals(0, panel.getIntExtra("panel", -1));

        // on_offline_map is still true here, so with both flags set the panel that uses the
        // on_google_map setting is chosen.
        App.sh.edit().putBoolean("on_google_map", true).commit();
        panel = shadowOf(Robolectric.buildActivity(AfterShortcut.class).create().get()).getNextStartedActivity();
        assertEquals(PanelGoogleActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("+989121234567", panel.getStringExtra("db_phone"));
    }

    @Test
    public void mapLinkOpensStoredMapChoice() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=35.7,51.4&z=15"));
        // With offmap set to 1 the link goes to OffMapActivity. The coordinates are reversed and
        // padded into lines: q=35.7,51.4 becomes 51.4, 35.7 and three single-space lines.
        App.sh.edit().putInt("offmap", 1).commit();
        Intent next = open(link, OpenLinkActivity.class);
        assertEquals(OffMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("51.4\n35.7\n \n \n ", next.getStringExtra("data"));

        // With offmap set to -1 the link goes to the external maps app instead. A link on another
        // host is rewritten onto the maps host, with q kept first and more parameters added after
        // it.
        App.sh.edit().putInt("offmap", -1).commit();
        next = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.smspanel.example/maps?q=35.7,51.4")), OpenLinkActivity.class);
        assertEquals("com.google.android.apps.maps", next.getComponent().getPackageName());
        assertTrue(next.getData().toString().startsWith("http://maps.google.com/maps?q=35.7,51.4&"));
    }

    @Test
    public void mapLinkToAPlaceNameClosesWithoutAMap() {
        App.sh.edit().putInt("offmap", 1).commit();
        // A q value that is a place name rather than a coordinate pair makes the activity close
        // without starting anything.
        assertNull(open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=Tehran")), OpenLinkActivity.class));
    }

    @Test
    public void paymentReturnOpensSplashInClearedTask() {
        // The callback path (success or failed) selects the toast. Either way the splash screen
        // restarts with exactly NEW_TASK and CLEAR_TASK set, which replaces the whole back stack.
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse("zenleno://callback/success")), CallBackBank.class);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("پرداخت با موفقیت انجام شد.", ShadowToast.getTextOfLatestToast());

        // Only the toast is checked for the failed path; the returned intent is ignored.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("zenleno://callback/failed")), CallBackBank.class);
        assertEquals("پرداخت ناموفق بود.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servicesAreDeclaredAndStartAndStop() {
        Intent respond = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:09121234567"));
        // Two services declare this action for responding with a message.
        assertEquals(2, app.getPackageManager().queryIntentServices(respond, 0).size());
        // setPackage limits the query to this app, and exactly one service here takes messaging
        // events.
        assertEquals(1, app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).size());
        Robolectric.buildService(RespondService.class).create().destroy();
        Robolectric.buildService(MyDummySmsService.class).create().destroy();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().destroy();
    }
}
