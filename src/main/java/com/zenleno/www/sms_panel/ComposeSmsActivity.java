/*
 * Takes an SMS compose request and hands it to SplashActivity. The recipient from the data URI and
 * any sms_body text are copied into extras and compose_mode is set. This activity then finishes,
 * so it leaves nothing on screen.
 */
package com.zenleno.www.sms_panel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class ComposeSmsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent incoming = getIntent();
        Intent fireMainActivity = new Intent(this, SplashActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing SplashActivity in the task gets this intent
        // and the activities above it are cleared, rather than a new copy being stacked.
        fireMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (incoming != null) {
            Uri data = incoming.getData();
           if(data!=null){
               // The scheme-specific part drops the scheme, so smsto:12345 yields 12345. An empty
               // result adds no address extra.
               String content = data.getSchemeSpecificPart();

               if (!TextUtils.isEmpty(content)) {
                   fireMainActivity.putExtra("compose_address", content);
               }
           }
            String body = incoming.getStringExtra("sms_body");
            if(!TextUtils.isEmpty(body)){
                fireMainActivity.putExtra("compose_body", body);
            }

            // compose_mode is set whenever an incoming intent exists, even when neither an address
            // nor a body was found.
            fireMainActivity.putExtra("compose_mode", true);
        }

        startActivity(fireMainActivity);
        this.finish();
    }

}
