package com.zenleno.www.sms_panel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.zenleno.www.App;
import com.zenleno.www.R;

/**
 * Switches for the sound settings that Utils and MainMotorcycleActivity read: "on_volume" (the
 * app's sounds), "on_welcome" (the welcome sound) and "on_voice" (the voice command button). All
 * are off until turned on, as their readers assume.
 */
public class SoundSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_settings);
        bind(R.id.switch_volume, "on_volume");
        bind(R.id.switch_welcome, "on_welcome");
        bind(R.id.switch_voice, "on_voice");
    }

    private void bind(int id, String key) {
        SwitchCompat sw = findViewById(id);
        sw.setChecked(App.sh.getBoolean(key, false));
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> App.sh.edit().putBoolean(key, isChecked).apply());
    }
}
