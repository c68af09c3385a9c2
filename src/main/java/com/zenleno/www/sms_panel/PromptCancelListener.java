/*
 * When the fingerprint dialog is cancelled, for example with back, it is dismissed and the owning
 * activity, reached through the prompt holder, finishes.
 */
package com.zenleno.www.sms_panel;

import android.content.DialogInterface;

class PromptCancelListener implements DialogInterface.OnCancelListener{
   final ShowPromptRunnable runnable;

    public PromptCancelListener(ShowPromptRunnable showRunnable) {
        this.runnable=showRunnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        runnable.prompt.activity.finish();
    }
}
