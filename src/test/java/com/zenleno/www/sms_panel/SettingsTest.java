/*
 * Opens the Settings screen for the saved device DEVICE and drives its rows and dialogs by visible
 * text through UserActions.click. It then checks the outcome: SMS commands recorded by the shadow
 * SmsManager, values written to App.sh, rows in the users database, and the activities Settings
 * starts. Commands go through SmsManager.getDefault() unless active subscriptions are configured,
 * in which case they go through the manager of the chosen subscription. Tests that need the
 * network start StandIn first. tearDown closes the users database and clears the UsersDbBuilder
 * singleton.
 */
package com.zenleno.www.sms_panel;

import static com.zenleno.www.sms_panel.UserActions.click;
import static com.zenleno.www.sms_panel.UserActions.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.appcompat.widget.SwitchCompat;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.geo_fence.GeographicalFenceActivity;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.web_panel.PanelOSMActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Passed as the phone extra to every Settings instance; device commands are expected to go to
     * this address.
     */
    private static final String DEVICE = "09121111111";

    @Before
    public void setUp() {
        // Grants the SMS and phone-state permissions Settings needs before it sends.
        UserActions.grantSms();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
        // each test has its own files: the next one must not get this test's database
        UsersDbBuilder.getInstance().getDatabase(RuntimeEnvironment.getApplication()).close();
        // The singleton field is private, so reflection is used; in set(null, null) the first null
        // is the receiver of a static field and the second is the cleared value.
        Field instance = UsersDbBuilder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Settings open() {
        // setup() runs the full create, start and resume sequence, so the rows exist and can be
        // found by their text.
        return Robolectric.buildActivity(Settings.class,
                new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("phone", DEVICE)).setup().get();
    }

    @Test
    public void deviceCommandsGoToTheDeviceAsSms() {
        Settings settings = open();
        // UserActions.click fails unless exactly one view shows the text. It climbs to the nearest
        // ancestor with a click listener, clicks it, and then runs 200 ms of main-looper time.
        click(settings, "استعلام اعتبار سیم کارت دستگاه");
        assertEquals(DEVICE, lastSms().getDestinationAddress());
        assertEquals("اعتبار", lastSms().getText());
        click(settings, "درخواست رمز دستگاه");
        assertEquals("رمز", lastSms().getText());
        // The fence row first opens a choice; cancelling the area sends region,0 to the device.
        click(settings, "حصار جغرافیایی");
        click(settings, "لغو محدوده");
        assertEquals("region,0", lastSms().getText());
    }

    /** A text longer than one SMS goes to the device whole, in parts. */
    @Test
    public void aLongTextGoesInParts() {
        SubscriptionManager subscriptions = RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
        // One active SIM, subscription id 1 in slot 0. With a subscription present, the parts go
        // out through that subscription's SmsManager, so they are read from
        // getSmsManagerForSubscriptionId(1) and not from getDefault().
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        Settings settings = open();
        click(settings, "شارژ سیم کارت دستگاه");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // About 86 characters of Persian text, over the 70 characters one UCS2 SMS holds, so the
        // text must be split.
        String text = "لطفا این کد را روی سیم کارت دستگاه وارد کنید و نتیجه را با پیامک به همین شماره بفرستید";
        ((EditText) dialog.findViewById(R.id.charg_code)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals(DEVICE, sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        // Joining the parts in order must give back the exact text, so nothing is dropped or
        // repeated at the split points.
        assertEquals(text, String.join("", sent.getParts()));
    }

    @Test
    public void appLockPasswordChangesOnlyWithTheCurrentOne() {
        Settings settings = open();
        click(settings, "رمز ورود به برنامه");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.login)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.current_ramz)).setText("11111");
        // A wrong current password is refused with a toast, and the login flag stays unset even
        // though the login box is checked.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("رمز فعلی اشتباه است.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.sh.getBoolean("login", false));

        ((EditText) dialog.findViewById(R.id.current_ramz)).setText("12345");
        ((EditText) dialog.findViewById(R.id.new_ramz)).setText("4321");
        ((EditText) dialog.findViewById(R.id.new_ramz2)).setText("4321");
        // With no password stored beforehand, 12345 passes as the current one. The two new fields
        // match, so the dialog closes and saves the new password, the checked login flag and
        // finger_active.
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("4321", App.sh.getString("password", ""));
        assertTrue(App.sh.getBoolean("login", false));
        assertTrue(App.sh.getBoolean("finger_active", false));
    }

    @Test
    public void oneMapAtATimeAndTheOfflineMapIsDownloadedFirst() throws Exception {
        StandIn.start();
        // a saved offline choice without its map file is dropped
        App.sh.edit().putBoolean("on_offline_map", true).apply();
        Settings settings = open();
        assertFalse(App.sh.getBoolean("on_offline_map", true));
        SwitchCompat google = settings.findViewById(R.id.switch_map);
        SwitchCompat offline = settings.findViewById(R.id.switch_offline_map);
        SwitchCompat web = settings.findViewById(R.id.switch_web_map);
        // Turning Google on disables the other two switches, and turning it off enables them
        // again, so only one map source can be on.
        google.performClick();
        assertTrue(App.sh.getBoolean("on_google_map", false));
        assertFalse(offline.isEnabled() || web.isEnabled());
        google.performClick();
        assertTrue(offline.isEnabled() && web.isEnabled());

        // The flag is awaited rather than checked at once, because turning the offline switch on
        // involves getting the map file that hasOfflineMap then finds.
        offline.performClick();
        StandIn.waitFor(() -> App.sh.getBoolean("on_offline_map", false));
        assertTrue(Utils.hasOfflineMap(settings));
        assertTrue(offline.isChecked());
        assertFalse(google.isEnabled() || web.isEnabled());
        // Once the map file is present, the offline_map view is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.offline_map).getVisibility());
    }

    @Test
    public void testPanelLogsInToTheServerAndOpensThePanel() throws Exception {
        StandIn.start();
        Settings settings = open();
        // The test-panel row works over the network, so the test waits until Settings finishes
        // before it reads the started activity.
        click(settings, "پنل آزمایشی");
        StandIn.waitFor(settings::isFinishing);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PanelOSMActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("+989000000000", started.getStringExtra("db_phone"));
        // The account is stored as user type 1, flagged as a test panel and holding the server
        // URL.
        Users user = UsersDbBuilder.getInstance().getDatabase(settings).getUsersDAO().getUserType(1);
        assertTrue(user.isTestPanel());
        assertEquals("https://tracking-panel.example", user.getUrlServer());
    }

    @Test
    public void themeChangeRestartsThroughSplash() {
        App.sh.edit().putString("theme", "MotorcycleTheme").apply();
        Settings settings = open();
        click(settings, "تغییر قالب برنامه");
        // Choosing the car option stores CarBmwTheme. The new theme takes effect through a restart
        // via SplashActivity while Settings finishes.
        click(settings, "خودرو");
        assertEquals("CarBmwTheme", App.sh.getString("theme", ""));
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void linksOpenTheBrowserOnTheServer() throws Exception {
        // The FAQ link is expected as this base URL with faq appended.
        String server = StandIn.start().baseUrl();
        Settings settings = open();
        // The first click reveals the row that the second click opens.
        click(settings, "اطلاعات بیشتر");
        click(settings, "سوالات متداول");
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server + "faq", view.getDataString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        Settings settings = open();
        click(settings, "سایر امکانات دستگاه");
        // Each getNextStartedActivity call consumes one start, so every click here is followed by
        // exactly one read.
        Intent options = shadowOf(settings).getNextStartedActivity();
        assertEquals(OtherOptions.class.getName(), options.getComponent().getClassName());
        assertEquals(DEVICE, options.getStringExtra("phone"));
        click(settings, "تنظیمات صدا");
        assertEquals(SoundSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "درباره ما");
        assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "مدیریت شماره ها");
        assertEquals(NumManageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "حصار جغرافیایی");
        // From the same fence choice, this option starts the map-based fence screen with the
        // device number.
        click(settings, "تعیین محدوده روی نقشه");
        Intent fence = shadowOf(settings).getNextStartedActivity();
        assertEquals(GeographicalFenceActivity.class.getName(), fence.getComponent().getClassName());
        assertEquals(DEVICE, fence.getStringExtra("phone"));
    }

    @Test
    public void commandsGoThroughTheChosenSim() {
        SubscriptionManager subscriptions = RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
        // Two active SIMs: subscription 1 in slot 0 and subscription 2 in slot 1.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        Settings settings = open();
        click(settings, "سیم کارت ارسال پیامک");
        Dialog sims = ShadowDialog.getLatestDialog();
        ((RadioButton) sims.findViewById(R.id.rb_sim_2)).setChecked(true);
        sims.findViewById(R.id.ok).performClick();
        // The second SIM button stores the zero-based slot index 1 as a string.
        assertEquals("1", App.sh.getString("Sim_Card_Slot", ""));
        click(settings, "درخواست رمز دستگاه");
        // Slot 1 belongs to subscription 2, so the command is recorded on that subscription's
        // manager.
        assertEquals("رمز", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
    }
}
