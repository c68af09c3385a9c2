/*
 * Handles a payment result delivered as a data URI and sends the user back to the splash screen.
 * On creation it reads the URI's first path segment and shows a long toast. The toast depends on
 * whether that segment contains "success". It then restarts SplashActivity in a fresh task.
 * Without a data URI it just closes.
 */
package com.zenleno.www.web_panel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.sms_panel.SplashActivity;

import java.util.List;

public class CallBackBank extends AppCompatActivity {

    /**
     * CLEAR_TASK together with NEW_TASK clears the activities already in the task, so
     * SplashActivity becomes its only root. Then this activity finishes.
     */
    private void checkMapClass() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void getDataLinkPayment() {
        if (getIntent().getData() != null) {
            try {
                Uri intent_uri = getIntent().getData();
                String scheme = intent_uri.getScheme();
                String domain = intent_uri.getHost();
                List<String> parameters = intent_uri.getPathSegments();
                // The match is a substring test on the first segment only; for a path
                // "/success/42" the segments are ["success", "42"], so status is "success".
                String status = parameters.get(0);
                if (status.contains("success")) {
                    Toast.makeText(CallBackBank.this, "پرداخت با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                    checkMapClass();
                } else {
                    Toast.makeText(CallBackBank.this, "پرداخت ناموفق بود.", Toast.LENGTH_LONG).show();
                    checkMapClass();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no data URI there is no result to report, so the activity closes without a
            // toast.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the activity only shows a toast and then hands over or closes.
        getDataLinkPayment();
    }
}
