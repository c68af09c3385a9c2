/*
 * Holds the views, dialog, handler and preferences for the fingerprint prompt of
 * MainCarBmwActivity. ShowPromptRunnable and its two listeners share these by reference. Running
 * it only posts a ShowPromptRunnable to the handler, so the dialog work runs on that handler's
 * looper thread.
 */
package com.zenleno.www.sms_panel;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.LinearLayout;

class FingerprintPromptRunnable implements Runnable {
    final SharedPreferences preferences;
    final LinearLayout passLayout;
    final LinearLayout fingerprintLayout;
    final Handler handler;
    final Dialog dialog;
    final MainCarBmwActivity activity;

    public FingerprintPromptRunnable(MainCarBmwActivity activity, Handler handler, LinearLayout passLayout, LinearLayout fingerprintLayout, Dialog dialog, SharedPreferences preferences) {
        this.activity = activity;
        this.handler = handler;
        this.passLayout = passLayout;
        this.fingerprintLayout = fingerprintLayout;
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        // Passing this gives the posted runnable, and the listeners it creates, access to every
        // field above.
        handler.post(new ShowPromptRunnable(this));
    }
}
