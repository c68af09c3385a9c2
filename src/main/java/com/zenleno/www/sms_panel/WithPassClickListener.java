/*
 * Tapping the password option closes the fingerprint dialog and passes the activity and the
 * preferences to MainCarBmwActivity.showPasswordLogin.
 */
package com.zenleno.www.sms_panel;

import android.view.View;

class WithPassClickListener implements View.OnClickListener {
   final ShowPromptRunnable runnable;

    public WithPassClickListener(ShowPromptRunnable showPromptRunnable) {
        this.runnable=showPromptRunnable;
    }

    @Override
    public void onClick(View v) {
        runnable.prompt.dialog.dismiss();
        MainCarBmwActivity.showPasswordLogin(runnable.prompt.activity, runnable.prompt.preferences);
    }
}
