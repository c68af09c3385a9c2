package com.zenleno.www.sms_panel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;

public class AfterShortcut extends AppCompatActivity {

    /**
     * Opens the Google-map panel only when "on_google_map" is true; a missing key falls back to
     * OSM. finish() keeps this pass-through screen off the back stack.
     */
    private void checkMapClass() {
        if (App.sh.getBoolean("on_google_map", false)) {
            Intent i = new Intent(this, PanelGoogleActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, PanelOSMActivity.class);
            startActivity(i);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     checkMapClass();
    }
}
