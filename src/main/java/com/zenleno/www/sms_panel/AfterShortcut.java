/*
 * Opens the map panel for the last logged-in account as a pass-through screen with no layout of
 * its own, then closes itself. The panel choice and the extras match the successful-login path in
 * LoginActivity, so both routes open the panel the same way.
 */
package com.zenleno.www.sms_panel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.PanelOSMOfflineActivity;

public class AfterShortcut extends AppCompatActivity {

    /**
     * Opens the panel of the last logged-in account (PANEL_USER_PHONE) as LoginActivity does:
     * Google map, offline map, else online OSM. finish() keeps this pass-through screen off the
     * back stack.
     */
    private void checkMapClass() {
        // If no login has been stored, the phone is the empty string, and the panel still starts
        // with that empty db_phone.
        String phone = SettingHelper.getString(this, "PANEL_USER_PHONE", "");
        // Google map is checked first, so it wins when both on_google_map and on_offline_map are
        // true. The offline map is used only when Google is off.
        if (App.sh.getBoolean("on_google_map", false)) {
            Intent intent = new Intent(this, PanelGoogleActivity.class);
            intent.putExtra("panel", 0).putExtra("db_phone", phone);
            startActivity(intent);
            finish();
        } else if (App.sh.getBoolean("on_offline_map", false)) {
            Intent intent = new Intent(this, PanelOSMOfflineActivity.class);
            intent.putExtra("panel", 0).putExtra("db_phone", phone);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PanelOSMActivity.class);
            intent.putExtra("panel", 0).putExtra("db_phone", phone);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // No content view is set, so all the work of this screen happens inside onCreate.
     checkMapClass();
    }
}
