package com.zenleno.www.sms_panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenleno.www.App;

/**
 * The launcher. Opens the main screen of the saved "theme" and hands on the extras it was started
 * with (compose_address, compose_body, compose_mode from ComposeSmsActivity), then finishes itself
 * and the screens below it, so a theme change from Settings leaves only the new main screen.
 * Stores RemoteTheme, the theme an empty one is treated as, when none is saved yet.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (App.sh.getString("theme", "").equals(""))
            App.sh.edit().putString("theme", SoftwareThemes.RemoteTheme).apply();
        switch (App.sh.getString("theme", "")) {
            case SoftwareThemes.CarTheme:
                intent = new Intent(this, MainCarActivity.class);
                break;
            case SoftwareThemes.MotorcycleTheme:
                intent = new Intent(this, MainMotorcycleActivity.class);
                break;
            case SoftwareThemes.CarBmwTheme:
                intent = new Intent(this, MainCarBmwActivity.class);
                break;
            default:
                intent = new Intent(this, MainDGActivity.class);
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        startActivity(intent);
        finishAffinity();
    }
}
