/*
 * Runs one fingerprint authentication and, on success, opens the main screen that matches the
 * saved theme. startAuth creates a new CancellationSignal and calls authenticate with this object
 * as the callback. If USE_FINGERPRINT isn't granted, it returns without starting. Error, failure
 * and help events only show a toast. Success reads "theme" from App.sh, starts one of four
 * activities and finishes the whole task affinity.
 */
package com.zenleno.www.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.zenleno.www.App;
import com.zenleno.www.sms_panel.MainCarActivity;
import com.zenleno.www.sms_panel.MainCarBmwActivity;
import com.zenleno.www.sms_panel.MainDGActivity;
import com.zenleno.www.sms_panel.MainMotorcycleActivity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Replaced on every startAuth call; it is the signal handed to authenticate.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Used for the permission check, toasts and starting activities; the success path casts it to
     * Activity, so it must be one or that cast throws.
     */
    private Context context;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

        cancellationSignal = new CancellationSignal();

        // The signal is created before this check, so a missing permission still replaces it but
        // starts nothing, and no callback ever fires to tell the caller.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags 0 and a null handler; this object receives every result.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Toast.makeText(context, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        // A scan that is read but not recognized doesn't end the operation, so the user can try
        // again without another startAuth call.
        Toast.makeText(context, "احراز هویت انجام نشد، دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Toast.makeText(context, "با موفقیت وارد شدید.", Toast.LENGTH_LONG).show();
        // A missing key reads as "" and, like any value other than the three names, leads to
        // MainDGActivity.
        if (App.sh.getString("theme", "").equals("staticCarTheme")) {
            // The target activity is resolved against the application context, but the launch goes
            // through the Activity context.
            Intent intent = new Intent(context.getApplicationContext(), MainCarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Runs after startActivity and closes this activity and those below it with the same
            // affinity, so Back doesn't return to the fingerprint screen.
            ActivityCompat.finishAffinity(((Activity) context));
        } else if (App.sh.getString("theme", "").equals("MotorcycleTheme")) {
            Intent intent = new Intent(context.getApplicationContext(), MainMotorcycleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ActivityCompat.finishAffinity(((Activity) context));
        } else if (App.sh.getString("theme", "").equals("CarBmwTheme")) {
            // "unlocked" tells the new MainCarBmwActivity not to ask again
            Intent intent = new Intent(context.getApplicationContext(), MainCarBmwActivity.class).putExtra("unlocked", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ActivityCompat.finishAffinity(((Activity) context));
        } else {
            Intent mainIntent = new Intent(context.getApplicationContext(), MainDGActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
            ActivityCompat.finishAffinity(((Activity) context));
        }
    }
}
