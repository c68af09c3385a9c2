/*
 * Tests the lock dialog that MainCarBmwActivity shows over its screen. setUp turns on the login
 * preference and the theme, and sensor() adds an enrolled fingerprint and turns the fingerprint
 * lock on. With only the password, a wrong entry keeps the dialog open and a cancel finishes the
 * activity. With a fingerprint, the dialog appears only after the looper runs, a success restarts
 * the activity with an intent that skips the lock, and a link switches to the password dialog.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void setUp() {
        UserActions.grantSms();
        // login true and the CarBmwTheme theme are the preferences the lock tests start from.
        App.sh.edit().putString("theme", "CarBmwTheme").putBoolean("login", true).apply();
    }

    /** A fingerprint sensor with one finger enrolled, and the fingerprint lock on (Settings turns both flags on). */
    private static ShadowFingerprintManager sensor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The fingerprint service is extracted as its Robolectric shadow, so detection, enrollment
        // and success can be scripted.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        App.sh.edit().putBoolean("finger_active", true).apply();
        return sensor;
    }

    private MainCarBmwActivity open(Intent intent) {
        // A null intent behaves as a plain launch, which shows the lock.
        return Robolectric.buildActivity(MainCarBmwActivity.class, intent).setup().get();
    }

    @Test
    public void passwordOpensTheScreenAndCancelLeaves() {
        MainCarBmwActivity main = open(null);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        EditText pass = lock.findViewById(R.id.input_pass);
        // In this setup 1234 is refused, leaving the dialog open with the wrong-password toast,
        // and 12345 is accepted.
        pass.setText("1234");
        lock.findViewById(R.id.btn_login).performClick();
        assertTrue(lock.isShowing());
        assertEquals(main.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        pass.setText("12345");
        lock.findViewById(R.id.btn_login).performClick();
        assertFalse(lock.isShowing());
        assertFalse(main.isFinishing());

        main = open(null);
        // After a cancel, the finish is checked only once UserActions.pass(0) has run.
        ShadowDialog.getLatestDialog().cancel();
        UserActions.pass(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void fingerprintOpensTheBmwScreenThatDoesNotAskAgain() {
        ShadowFingerprintManager fingerprints = sensor();

        MainCarBmwActivity main = open(null);
        // The fingerprint dialog is shown only after main-looper work runs, so the test waits for
        // it instead of reading it at once.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog lock = ShadowDialog.getLatestDialog();
        // The fingerprint layout is shown and the password layout is hidden.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.l_fingerprint).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.l_pass).getVisibility());

        // A successful scan does not just close the dialog: the activity starts itself again and
        // finishes.
        fingerprints.authenticationSucceeds();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainCarBmwActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        ShadowDialog.reset();
        // Dialogs are reset first, so a null here shows that the restart intent opened the screen
        // without a lock.
        open(next);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withPasswordSwitchesTheFingerprintPromptToThePassword() {
        sensor();
        MainCarBmwActivity main = open(null);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The with-password link closes the fingerprint prompt and opens a separate dialog with
        // the password layout visible.
        prompt.findViewById(R.id.txt_with_pass).performClick();
        assertFalse(prompt.isShowing());
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        assertEquals(View.VISIBLE, password.findViewById(R.id.l_pass).getVisibility());
        password.cancel();
        UserActions.pass(0);
        assertTrue(main.isFinishing());
    }
}
