/*
 * Service with no work of its own; onBind returns null, so it offers no binding.
 */
package com.zenleno.www.sms_panel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyDummySmsService extends Service {
    public MyDummySmsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
