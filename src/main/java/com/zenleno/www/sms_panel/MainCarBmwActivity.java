package com.zenleno.www.sms_panel;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.utility.FingerprintHandler;

/**
 * The main screen of the "CarBmwTheme" theme: the same control screen as MainMotorcycleActivity,
 * behind the app lock that Settings turns on ("login"). With "finger_active" on and a fingerprint
 * sensor, the lock asks for a fingerprint first (FingerprintHandler opens the main screen on
 * success); otherwise, or on "with password", it asks for the saved "password".
 */
public class MainCarBmwActivity extends MainMotorcycleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not again on the screen FingerprintHandler opens after a fingerprint
        if (App.sh.getBoolean("login", false) && !getIntent().getBooleanExtra("unlocked", false))
            showLogin(this, App.sh);
    }

    private static void showLogin(MainCarBmwActivity activity, SharedPreferences preferences) {
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (preferences.getBoolean("finger_active", false) && fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            Dialog dialog = loginDialog(activity);
            new FingerprintHandler(activity).startAuth(fingerprintManager, null);
            // The prompt is handed to the main thread's handler, which switches it to the
            // fingerprint layout and shows it.
            new Thread(new FingerprintPromptRunnable(activity, new Handler(Looper.getMainLooper()),
                    dialog.findViewById(R.id.l_pass), dialog.findViewById(R.id.l_fingerprint), dialog, preferences)).start();
        } else {
            showPasswordLogin(activity, preferences);
        }
    }

    /**
     * Stays open until the saved password (default "12345", as Settings sets it) is entered;
     * cancelling it, e.g. with back, finishes the activity.
     */
    public static void showPasswordLogin(MainCarBmwActivity activity, SharedPreferences preferences) {
        Dialog dialog = loginDialog(activity);
        EditText pass = dialog.findViewById(R.id.input_pass);
        dialog.findViewById(R.id.btn_login).setOnClickListener(v -> {
            if (preferences.getString("password", "12345").equals(pass.getText().toString()))
                dialog.dismiss();
            else
                Toast.makeText(activity, R.string.login_wrong_password, Toast.LENGTH_SHORT).show();
        });
        dialog.setOnCancelListener(d -> activity.finish());
        if (!activity.isFinishing())
            dialog.show();
    }

    private static Dialog loginDialog(MainCarBmwActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_login);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
