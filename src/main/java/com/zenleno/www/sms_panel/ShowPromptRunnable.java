package com.zenleno.www.sms_panel;

import android.view.View;

import com.zenleno.www.R;

/**
 * Switches the dialog from the password layout to the fingerprint layout, wires the password
 * fallback and back handling, then shows it.
 */
class ShowPromptRunnable implements Runnable{

    final FingerprintPromptRunnable outer;

    public ShowPromptRunnable(FingerprintPromptRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {

        outer.passLayout.setVisibility(View.GONE);
        outer.fingerprintLayout.setVisibility(View.VISIBLE);

        //switch to password login
        outer.dialog.findViewById(R.id.txt_with_pass).setOnClickListener(new WithPassClickListener(this));

        //on back press
        outer.dialog.setOnCancelListener(new PromptCancelListener(this));
        // Skipped if the dialog is already showing or the activity is finishing.
        if (outer.dialog != null && !outer.dialog.isShowing() && !outer.activity.isFinishing()) {
            outer.dialog.show();
        }
    }
}
