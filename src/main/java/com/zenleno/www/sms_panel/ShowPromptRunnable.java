/*
 * Switches the shared dialog to its fingerprint view, wires the switch-to-password and cancel
 * listeners, then shows the dialog.
 */
package com.zenleno.www.sms_panel;

import android.view.View;

import com.zenleno.www.R;

class ShowPromptRunnable implements Runnable{

    final FingerprintPromptRunnable prompt;

    public ShowPromptRunnable(FingerprintPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void run() {

        prompt.passLayout.setVisibility(View.GONE);
        prompt.fingerprintLayout.setVisibility(View.VISIBLE);

        //switch to password login
        prompt.dialog.findViewById(R.id.txt_with_pass).setOnClickListener(new WithPassClickListener(this));

        //on back press
        prompt.dialog.setOnCancelListener(new PromptCancelListener(this));
        // The dialog is shown only when it is not already visible and the activity is not
        // finishing, so a repeated post does not show it twice or attach it to a closing window.
        if (prompt.dialog != null && !prompt.dialog.isShowing() && !prompt.activity.isFinishing()) {
            prompt.dialog.show();
        }
    }
}
