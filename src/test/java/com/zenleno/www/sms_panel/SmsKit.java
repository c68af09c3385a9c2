package com.zenleno.www.sms_panel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;

import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.Message;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper for the SMS panel: saved numbers, incoming SMS as real PDUs, sent SMS, clicks by text. */
final class SmsKit {

    private SmsKit() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SMS and phone permissions the screens check, and the one the receiver asks of its sender. */
    static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BROADCAST_SMS);
    }

    static void addNumber(String name, String phone, String theme) {
        Db_handler db = new Db_handler(app());
        db.open();
        db.insert(name, phone, theme);
        db.close();
    }

    static List<Message> messages() {
        Db_handler db = new Db_handler(app());
        db.open();
        List<Message> all = db.getAllMessage();
        db.close();
        return all;
    }

    static ShadowSmsManager.TextSmsParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Delivers an SMS_RECEIVED broadcast whose PDUs (one per part) carry the parts of the body. */
    static void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU with a UCS2 body (up to 70 characters). */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0);                       // no SMSC address
        out.write(0x04);                    // SMS-DELIVER, no more messages
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        semiOctets(out, digits);
        out.write(0);                       // protocol id
        out.write(0x08);                    // UCS2
        semiOctets(out, "24010112000000");  // service centre time stamp
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    private static void semiOctets(ByteArrayOutputStream out, String digits) {
        if (digits.length() % 2 == 1) {
            digits += "F";
        }
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
    }

    /** Clicks the view of the activity that shows this text. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getVisibility() == View.VISIBLE && v.isShown() && v.performClick()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no clickable view shows " + text);
    }
}
