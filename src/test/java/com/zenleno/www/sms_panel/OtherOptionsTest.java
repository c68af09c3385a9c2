/*
 * Checks OtherOptions opened for one phone number: the dialog shown on opening is confirmed first,
 * each option then needs an OK in a confirm dialog before its SMS goes out, the starter option
 * first asks for a value, and a help icon shows its text in a popup. lastSms reads the latest sent
 * SMS and is null before any send.
 */
package com.zenleno.www.sms_panel;

import static com.zenleno.www.sms_panel.UserActions.click;
import static com.zenleno.www.sms_panel.UserActions.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class OtherOptionsTest {

    @Test
    public void eachOptionIsConfirmedThenSentAndHelpIsShown() {
        UserActions.grantSms();
        OtherOptions options = Robolectric.buildActivity(OtherOptions.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherOptions.class).putExtra("phone", "09121111111")).setup().get();
        // The dialog shown on opening is confirmed before any option is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();

        click(options, "حالت دزدگیر");
        // Tapping an option only opens the confirm dialog, and cancelling it sends nothing.
        assertNull(lastSms());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        assertNull(lastSms());
        click(options, "حالت دزدگیر");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("09121111111", lastSms().getDestinationAddress());
        assertEquals("دزدگیر", lastSms().getText());

        // the starter asks for its minutes first
        click(options, "روشن کردن خودرو (استارتر)");
        Dialog value = ShadowDialog.getLatestDialog();
        ((EditText) value.findViewById(R.id.input_value)).setText("15");
        value.findViewById(R.id.ok).performClick();
        // OK on the value dialog leads to the confirm dialog; its OK sends Starter. followed by
        // the value, Starter.15.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("Starter.15", lastSms().getText());

        options.findViewById(R.id.img_help_alarm_mode).performClick();
        // The popup is read from the application shadow as the latest one shown.
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        TextView text = (TextView) ((ViewGroup) help.getContentView()).getChildAt(0);
        assertEquals(options.getString(R.string.option_item_alarm_mode_help), text.getText().toString());
        // The help text's width wraps its content instead of filling the popup.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.getLayoutParams().width);
    }
}
