/*
 * Handles incoming SMS broadcasts by joining their parts into one sender and body, then reacting
 * to that body. playAfterReceiver checks the sender against phones stored through Db_handler,
 * plays one sound chosen by ordered keyword rules, and may set dangerId. A positive dangerId then
 * leads openDangerUi to start the themed main activity or post a high-priority notification, both
 * carrying that id as an extra. Bodies that start with either map URL prefix are rewritten into a
 * line-based coordinate payload and, for a matching sender, opened in OffMapActivity. Any bound
 * SmsListener finally receives the body and the normalized sender.
 */
package com.zenleno.www.sms_panel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.utility.Utils;

public class SMSBReceiver extends BroadcastReceiver {

    /**
     * A single static listener shared by every instance of this receiver; bindListener replaces
     * it, unbindListener clears it, and onReceive skips the callback while it is null.
     */
    private static SmsListener mListener;
    /**
     * Written by playAfterReceiver and read afterwards by onReceive and getIntent. A value of 0
     * means no rule with an id matched, which keeps the danger screen closed.
     */
    private int dangerId = 0;
    /**
     * Number of trailing digits compared when exact matching fails, so numbers written with
     * different leading prefixes can still match.
     */
    private static final int MATCH_LAST_N_DIGITS = 9;

    /**
     * Plays at most one sound, and only when searchPhone finds the sender among the stored phones.
     * Rules are tried from top to bottom and the first passing test wins, so a body that fits
     * several rules gets the earliest one; later rules are reached only because earlier ones
     * exclude their keywords. Only some rules set dangerId. When no rule matches, nothing plays
     * and dangerId keeps the 0 set by onReceive.
     */
    private void playAfterReceiver(Context context, String body, String phone) {
        if (!searchPhone(context, phone)) {
            return;
        }
        // Every keyword test below runs on the text returned by Utils.arabicToFarsi, not on the
        // raw body, and each test is an exact substring check.
        body = Utils.arabicToFarsi(body);
        // This keyword splits the rules into a danger group and an alarm group, and each body goes
        // through exactly one of them.
        if (body.contains("خطر")) {
            // Both variants of the switch keyword are accepted here and in every later switch
            // test.
            if (body.contains("خودرو") && (body.contains("سوییچ") || body.contains("سوئیچ"))) {
                Utils.soundPlay(context, R.raw.danger_switch);
                dangerId = 8;
                return;
            }
            if (body.contains("موتور") && (body.contains("سوییچ") || body.contains("سوئیچ"))) {
                Utils.soundPlay(context, R.raw.danger_switch_motor);
                dangerId = 4;
                return;
            }
            // Excluding hood, trunk and lock lets combined door messages reach the later rules for
            // them.
            if (body.contains("درب") && !body.contains("کاپوت") && !body.contains("صندوق") && !body.contains("قفل")) {
                Utils.soundPlay(context, R.raw.danger_door_open);
                dangerId = 6;
                return;
            }
            // Like several rules below, this one leaves dangerId at 0, so its alert plays a sound
            // but opens no danger screen.
            if (body.contains("خودرو") && body.contains("دزدگیر")) {
                Utils.soundPlay(context, R.raw.danger_active_alarm);
                return;
            }
            if (body.contains("موتور") && body.contains("دزدگیر")) {
                Utils.soundPlay(context, R.raw.danger_active_alarm_motor);
                return;
            }
            if (body.contains("برق")) {
                Utils.soundPlay(context, R.raw.danger_power_outage);
                return;
            }
            if (body.contains("خودرو") && body.contains("ضربه")) {
                Utils.soundPlay(context, R.raw.danger_car_hit);
                dangerId = 9;
                return;
            }
            if (body.contains("موتور") && body.contains("ضربه")) {
                Utils.soundPlay(context, R.raw.danger_motor_hit);
                dangerId = 5;
                return;
            }
            // A body naming door, hood and trunk together skips the single-door rule above and can
            // land here.
            if (body.contains("درب") && body.contains("کاپوت") && body.contains("صندوق")) {
                Utils.soundPlay(context, R.raw.danger_doors_hoods_trunks_open);
                return;
            }
            // The hood-only and trunk-only rules each exclude the other two keywords, so a body
            // with any combination falls through to the combined rules.
            if (body.contains("کاپوت") && !body.contains("درب") && !body.contains("صندوق")) {
                Utils.soundPlay(context, R.raw.danger_hoods_open);
                dangerId = 3;
                return;
            }
            if (body.contains("صندوق") && !body.contains("درب") && !body.contains("کاپوت")) {
                Utils.soundPlay(context, R.raw.danger_trunks_open);
                dangerId = 5;
                return;
            }
            // Reached for bodies with hood and trunk but no door, because the two single rules
            // above both reject that mix.
            if (body.contains("صندوق") && body.contains("کاپوت") && !body.contains("درب")) {
                Utils.soundPlay(context, R.raw.danger_trunks_hoods_open);
                return;
            }
            if (body.contains("شیشه")) {
                Utils.soundPlay(context, R.raw.danger_breaking_glass);
                return;
            }
            if (body.contains("کلید")) {
                Utils.soundPlay(context, R.raw.danger_disconnect_backup_battery);
                return;
            }
            if (body.contains("خودرو") && body.contains("حرکت")) {
                Utils.soundPlay(context, R.raw.danger_car_has_moved);
                return;
            }
            if (body.contains("موتور") && body.contains("حرکت")) {
                Utils.soundPlay(context, R.raw.danger_motor_has_moved);
                return;
            }
            if (body.contains("خودرو") && body.contains("پوشش")) {
                Utils.soundPlay(context, R.raw.danger_car_out_of_network);
                return;
            }
            if (body.contains("موتور") && body.contains("پوشش")) {
                Utils.soundPlay(context, R.raw.danger_motor_out_of_network);
                return;
            }
        } else {
            // Alarm group: bodies without the danger keyword, using the same first-match-wins
            // order.
            if (body.contains("اعتبار") && body.contains("سیمکارت")) {
                Utils.soundPlay(context, R.raw.alarm_low_sim_card_charging);
                return;
            }
            if (body.contains("شارژ") && body.contains("سریعا")) {
                Utils.soundPlay(context, R.raw.alarm_sim_card_according);
                return;
            }
            // Excluding the slow-down keyword lets those bodies reach the slow-down rule below.
            if (body.contains("خودرو") && body.contains("دستور") && body.contains("خاموش")&&!body.contains("کاهش")) {
                Utils.soundPlay(context, R.raw.alarm_command_turn_off_car);
                return;
            }
            if (body.contains("موتور") && body.contains("دستور") && body.contains("خاموش")&&!body.contains("کاهش")) {
                Utils.soundPlay(context, R.raw.alarm_command_turn_off_motor);
                return;
            }
            if (body.contains("اجازه") && body.contains("روشن")) {
                Utils.soundPlay(context, R.raw.alarm_zenleno_let_light);
                return;
            }
            if (body.contains("زیتونیکس") && body.contains("خوش")) {
                Utils.soundPlay(context, R.raw.alarm_welcome);
                return;
            }
            // Bodies carrying the slow-down keyword were rejected by both turn-off rules above and
            // are matched here instead.
            if (body.contains("محض") && body.contains("کاهش")) {
                Utils.soundPlay(context, R.raw.alarm_slow_down_command_off);
                return;
            }
            // This rule and the next exclude six other keywords, so bodies that also carry any of
            // them fall through to the later lock, silent or switch rules; both set dangerId to 1.
            if (body.contains("قفل") && body.contains("دربها") && (!body.contains("باز") && !body.contains("روشن") && !body.contains("بیصدا") && !body.contains("مجددا") && !body.contains("سوییچ") && !body.contains("سوئیچ"))) {
                Utils.soundPlay(context, R.raw.alarm_doors_looks_active_zenleno);
                dangerId = 1;
                return;
            }
            if (body.contains("مسلح") && body.contains("دزدگیر") && (!body.contains("باز") && !body.contains("روشن") && !body.contains("بیصدا") && !body.contains("مجددا") && !body.contains("سوییچ") && !body.contains("سوئیچ"))) {
                Utils.soundPlay(context, R.raw.alarm_motor_looks_active_zenleno);
                dangerId = 1;
                return;
            }
            // Bodies with the keyword excluded here go on to the opening_safely_switch rules in
            // the final chain, which require it.
            if (body.contains("خودرو") && body.contains("قفل") && (body.contains("سوییچ") || body.contains("سوئیچ")) && !body.contains("فرمان")) {
                Utils.soundPlay(context, R.raw.alarm_switch_open_not_looking);
                return;
            }
            if (body.contains("موتور") && body.contains("فعال") && (body.contains("سوییچ") || body.contains("سوئیچ")) && !body.contains("فرمان")) {
                Utils.soundPlay(context, R.raw.alarm_switch_open_not_active_motor);
                return;
            }
            // Passes when the lock keyword is absent, or when it appears together with the third
            // keyword; any other body with the lock keyword goes on to the later lock rules.
            if (body.contains("دربها") && body.contains("باز") && !(body.contains("قفل") &&!body.contains("اتوماتیک"))) {
                Utils.soundPlay(context, R.raw.alarm_doors_open);
                dangerId = 2;
                return;
            }
            if (body.contains("صندوق") && body.contains("بستن")) {
                Utils.soundPlay(context, R.raw.alarm_trunk_was_open);
                dangerId = 4;
                return;
            }
            // As with most vehicle rules, a twin rule for the motor keyword follows directly and
            // plays the motor version of the sound.
            if (body.contains("خودرو") && body.contains("سی") && body.contains("ثانیه")) {
                Utils.soundPlay(context, R.raw.alarm_after_thirty_seconds_warning);
                return;
            }
            if (body.contains("موتور") && body.contains("سی") && body.contains("ثانیه")) {
                Utils.soundPlay(context, R.raw.alarm_after_thirty_seconds_warning_motor);
                return;
            }
            if (body.contains("خودرو") && body.contains("یک") && body.contains("دقیقه")) {
                Utils.soundPlay(context, R.raw.alarm_car_siren_one_minute);
                return;
            }
            if (body.contains("موتور") && body.contains("یک") && body.contains("دقیقه")) {
                Utils.soundPlay(context, R.raw.alarm_motor_siren_one_minute);
                return;
            }
            // Reached only by bodies that passed none of the lock rules above, including the two
            // that exclude this keyword.
            if (body.contains("مجددا") && body.contains("قفل")) {
                Utils.soundPlay(context, R.raw.alarm_doors_lock_again);
                return;
            }
            if (body.contains("مجددا") && body.contains("فعال")) {
                Utils.soundPlay(context, R.raw.alarm_active_again);
                return;
            }
            if (body.contains("حالت") && body.contains("دزدگیر") && body.contains("غیرفعال")) {
                Utils.soundPlay(context, R.raw.alarm_disabled);
                return;
            }
            if (body.contains("بیصدا") && body.contains("قفل")) {
                Utils.soundPlay(context, R.raw.alarm_doors_lock_silently);
                return;
            }
            // Only reached by bodies that lack the lock keyword, because every body with both that
            // keyword and the silent keyword is caught by the rule above.
            if (body.contains("حالت") && body.contains("دزدگیر") && body.contains("بیصدا") && body.contains("فعال")) {
                Utils.soundPlay(context, R.raw.alarm_lock_silently);
                dangerId = 10;
                return;
            }
            // The exclusion lets bodies with both the handbrake and on keywords reach the
            // parking-brake rule in the chain below.
            if (body.contains("دستی") && body.contains("آزاد") && !body.contains("روشن")) {
                Utils.soundPlay(context, R.raw.alarm_handbrake_is_free);
                return;
            }
            // The remaining rules form one if-else chain, so at most one of them plays and no
            // return is needed. The first test excludes the handbrake and hour keywords, sending
            // handbrake bodies to the parking-brake branch next.
            if (body.contains("خودرو") && body.contains("روشن") && body.contains("استارت") && !body.contains("دستی") && !body.contains("ساعت"))
                    Utils.soundPlay(context, R.raw.alarm_car_on_possibility_to_start);
                else if (body.contains("خودرو") && body.contains("روشن") && body.contains("دستی"))
                    Utils.soundPlay(context, R.raw.alarm_car_is_on_parking_brake);
                else if (body.contains("موتور") && body.contains("روشن") && body.contains("استارت"))
                    Utils.soundPlay(context, R.raw.alarm_motor_not_possibility_to_start);
                else if (body.contains("خودرو") && body.contains("خاموش") && body.contains("سررسید"))
                    Utils.soundPlay(context, R.raw.alarm_finish_timer_fifty_minutes);
                else if (body.contains("موتور") && body.contains("خاموش") && body.contains("سررسید"))
                    Utils.soundPlay(context, R.raw.alarm_finish_timer_fifty_minutes_motor);
                else if (body.contains("خودرو") && body.contains("تلاش") && body.contains("روشن"))
                    Utils.soundPlay(context, R.raw.alarm_try_turn_on);
                else if (body.contains("موتور") && body.contains("تلاش") && body.contains("روشن"))
                    Utils.soundPlay(context, R.raw.alarm_try_turn_on_motor);
                else if (body.contains("خودرو") && body.contains("دربها") && body.contains("قفل") && body.contains("روشن")) {
                    // One of the two chain branches that set dangerId, 7 here for the car and 3
                    // for the motor branch below.
                    Utils.soundPlay(context, R.raw.alarm_turn_on_doors_locks);
                    dangerId = 7;
                } else if (body.contains("موتور") && body.contains("دزدگیر") && body.contains("فعال") && body.contains("روشن")) {
                    Utils.soundPlay(context, R.raw.alarm_turn_on_locks_motor);
                    dangerId = 3;
                } else if (body.contains("رزرو") && body.contains("ایمنی")) {
                    Utils.soundPlay(context, R.raw.alarm_start_reservation_not_been_made);
                } else if (body.contains("خودرو") && body.contains("قفل") && body.contains("فرمان")) {
                    Utils.soundPlay(context, R.raw.alarm_opening_safely_switch);
                } else if (body.contains("موتور") && body.contains("قفل") && body.contains("فرمان")) {
                    Utils.soundPlay(context, R.raw.alarm_opening_safely_switch_motor);
                } else if (body.contains("خودرو") && body.contains("محدوده") && body.contains("خارج")) {
                    Utils.soundPlay(context, R.raw.alarm_car_out_of_defined_range);
                } else if (body.contains("موتور") && body.contains("محدوده") && body.contains("خارج")) {
                    Utils.soundPlay(context, R.raw.alarm_motor_out_of_defined_range);
                } else if (body.contains("خودرو") && body.contains("محدوده") && body.contains("مجاز")) {
                    Utils.soundPlay(context, R.raw.alarm_car_entered_authorized_area);
                } else if (body.contains("موتور") && body.contains("محدوده") && body.contains("مجاز")) {
                    Utils.soundPlay(context, R.raw.alarm_motor_entered_authorized_area);
                }

        }

    }

        /**
         * Strips spaces, dashes and parentheses, then turns a leading +98 into 0. Example: "+98
         * 912-345 6789" becomes "+989123456789" and then "09123456789". Null gives the empty
         * string. A number that starts with 98 but has no plus sign is left as it is.
         */
        private static String normalizeToIR(@Nullable String num) {
            if (num == null) return "";
            String n = num.replace(" ", "")
                    .replace("-", "")
                    .replace("(", "")
                    .replace(")", "");
            if (n.startsWith("+98")) {
                n = "0" + n.substring(3);
            }
            return n;
        }

        /**
         * Keeps only ASCII digits 0 to 9, so any other character, including non-ASCII digits, is
         * dropped; null gives the empty string.
         */
        private static String onlyDigits(@Nullable String s) {
            if (s == null) return "";
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') sb.append(c);
            }
            return sb.toString();
        }
        /**
         * Compares the normalized sender with every key returned by getPhone(), first exactly and
         * then by the last MATCH_LAST_N_DIGITS digits. Example: incoming "989123456789" and stored
         * "09123456789" differ exactly, but both end in "123456789" and so match. Each return
         * closes the handler first, and an empty key set gives false.
         */
        private boolean searchPhone(Context context, String phoneNumber) {
            String normalizedIncoming = onlyDigits(normalizeToIR(phoneNumber));
            Db_handler db_handler = new Db_handler(context.getApplicationContext());
            // open() runs only when the handler's open flag is false.
            if(!db_handler.open)db_handler.open();
            for (String contactPhone : db_handler.getPhone().keySet()) {
                String normalizedContact = onlyDigits(normalizeToIR(contactPhone));
                if (normalizedContact.equals(normalizedIncoming)) {
                    db_handler.close();
                    return true;
                }
                // Fallback match: last N digits equality
                if (endsWithNDigits(normalizedContact, normalizedIncoming, MATCH_LAST_N_DIGITS)
                        || endsWithNDigits(normalizedIncoming, normalizedContact, MATCH_LAST_N_DIGITS)) {
                    db_handler.close();
                    return true;
                }
            }
            db_handler.close();
            return false;
        }

        /**
         * Compares the last n digits of both strings after stripping non-digits. With n = 9,
         * "09123456789" and "989123456789" both end in "123456789" and match. A null argument or
         * fewer than n digits on either side gives false, so short numbers can only match exactly.
         */
        private static boolean endsWithNDigits(@Nullable String candidate, @Nullable String incoming, int n) {
            if (candidate == null || incoming == null) return false;
            String a = onlyDigits(candidate);
            String b = onlyDigits(incoming);
            if (a.length() < n || b.length() < n) return false;
            return a.substring(a.length() - n).equals(b.substring(b.length() - n));
        }
    /**
     * A fixed id, so each new danger notification replaces the previous one instead of stacking.
     */
    private static final int DANGER_NOTIFICATION_ID = 111;
    /**
     * Channel id and name used for danger notifications on Android O and later.
     */
    private static final String DANGER_CHANNEL_ID = "com.zenleno.www_danger_channel";
    private static final String DANGER_CHANNEL_NAME = "Danger Alerts";

    /**
     * Picks the main activity from the theme string: any value other than the two named ones,
     * including the empty default, falls to the motorcycle activity. The current dangerId travels
     * as the "danger_id" extra, so it must be set before this is called.
     */
    private Intent getIntent(Context context, String theme) {
        Intent intent;
        switch (theme) {
            case "CarBmwTheme":
                intent = new Intent(context, MainCarBmwActivity.class);
                break;
            case "staticCarTheme":
                intent = new Intent(context, MainCarActivity.class);
                break;
            default:
                intent = new Intent(context, MainMotorcycleActivity.class);
                break;
        }
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP brings an
        // existing instance of the activity to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("check_danger_voice", true);
        intent.putExtra("danger_id", dangerId);
        return intent;
    }

    /**
     * When Utils.foregrounded() returns false, shows a notification instead of starting an
     * activity. If starting the activity throws, the notification is used as a fallback, so the
     * alert is not lost.
     */
    private void openDangerUi(Context context, String messageBody) {
        if (!Utils.foregrounded()) {
            showDangerNotification(context, messageBody);
            return;
        }
        try {
            String theme = App.sh.getString("theme", "");
            Intent intent = getIntent(context, theme);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showDangerNotification(context, messageBody);
        }
    }

    /**
     * Wraps the same themed intent for notification taps. The request code is fixed, and
     * FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the latest dangerId
     * wins; FLAG_IMMUTABLE satisfies the mutability flag newer Android versions require.
     */
    private PendingIntent openScreen(Context context) {

        String theme = App.sh.getString("theme", "");

        Intent intent = getIntent(context, theme);

        return PendingIntent.getActivity(
                context,
                1001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private void showDangerNotification(Context context, String body) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(DANGER_CHANNEL_ID);
            // The channel is created only once; an existing channel keeps its settings, because
            // Android ignores later changes to a channel's importance.
            if (channel == null) {
                channel = new NotificationChannel(
                        DANGER_CHANNEL_ID,
                        DANGER_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription("Danger alert notifications");
                channel.enableLights(true);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        PendingIntent pendingIntent = openScreen(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DANGER_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // On Android Q and later, the same pending intent also serves as a full-screen intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setFullScreenIntent(pendingIntent, true);
        }

        notificationManager.notify(DANGER_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dangerId = 0; // reset at receive time
        if (intent == null) return;

        String action = intent.getAction();
        boolean isDeliver = Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action);
        boolean isReceived = Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action);
        // Any action other than the two SMS actions is ignored.
        if (!(isDeliver || isReceived)) return;

        if (isReceived) {
            handleSms(context, intent);
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        // "pdus" holds one byte array per message part, decoded with the "format" value read next.
        Object[] pduObjs = (Object[]) bundle.get("pdus");
        if (pduObjs == null || pduObjs.length == 0) return;

        String format = bundle.getString("format");

        // Reassemble multi-part into (address, body)
        String originatingAddress = "";
        StringBuilder bodyBuilder = new StringBuilder();
        // Parts are joined in array order, and the sender comes from the first part that has one.
        // Any throwable during decoding drops the whole message, with no sound, screen or listener
        // call.
        try {
            for (Object pduObj : pduObjs) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pduObj, format);
                if (sms == null) continue;
                if (originatingAddress.isEmpty() && sms.getDisplayOriginatingAddress() != null) {
                    originatingAddress = sms.getDisplayOriginatingAddress();
                }
                if (sms.getMessageBody() != null) {
                    bodyBuilder.append(sms.getMessageBody());
                }
            }
        } catch (Throwable t) {
            // swallow parse failures gracefully
            return;
        }

        String msgBody = bodyBuilder.toString();
        if (msgBody == null || msgBody.isEmpty()) return;
        // The normalized sender is used both for phone lookups and for the listener callback.
        String normalizedSender = normalizeToIR(originatingAddress);

        boolean openMap = false;

        // Extract geo payloads for the two known map formats
        if (msgBody.startsWith("https://maps.google.com/maps?q")) {
            // Example: a body of the prefix followed by "35.7,51.4&z=15\nSpeed:40\nA\nB" becomes
            // lines "35.7,51.4&z=15", "Speed:40", "A", "B". Coordinates are read from before the
            // first '&' and speed from after the first ':' of line two; a missing speed line gives
            // "0".
            try {
                msgBody = msgBody.replace("https://maps.google.com/maps?q=", "");
                String[] msgLine = msgBody.split("\n");
                String[] splits = msgLine[0].split("&");
                String[] gps = splits[0].split(",");
                String speed;

                if (msgLine.length > 1) {
                    String[] spd = msgLine[1].split(":");
                    speed = (spd.length > 1) ? spd[1] : "0";
                } else {
                    speed = "0";
                }

                // The output swaps the two comma fields, putting the second first. In the example
                // it is "51.4\n35.7\n40\nA\nB", and absent third or fourth lines become empty
                // strings.
                msgBody = safe(gps, 1) + "\n" +
                        safe(gps, 0) + "\n" +
                        speed + "\n" +
                        (msgLine.length > 2 ? msgLine[2] : "") + "\n" +
                        (msgLine.length > 3 ? msgLine[3] : "");
            } catch (Throwable ignored) {
                // keep receiver stable on malformed messages
            }
            // Set even when parsing threw, in which case msgBody still holds the text with the
            // prefix removed.
            openMap = true;

        } else if (msgBody.startsWith("http://maps.tracker.example/maps?q")) {
            // Same parsing as the branch above, applied to the second URL prefix.
            try {
                msgBody = msgBody.replace("http://maps.tracker.example/maps?q=", "");
                String[] msgLine = msgBody.split("\n");
                String[] splits = msgLine[0].split("&");
                String[] gps = splits[0].split(",");
                String speed;

                if (msgLine.length > 1) {
                    String[] spd = msgLine[1].split(":");
                    speed = (spd.length > 1) ? spd[1] : "0";
                } else {
                    speed = "0";
                }

                msgBody = safe(gps, 1) + "\n" +
                        safe(gps, 0) + "\n" +
                        speed + "\n" +
                        (msgLine.length > 2 ? msgLine[2] : "") + "\n" +
                        (msgLine.length > 3 ? msgLine[3] : "");
            } catch (Throwable ignored) {
                // keep receiver stable on malformed messages
            }

            openMap = true;
        }
        // Must run before the check below, because it sets dangerId. For map messages it receives
        // the rewritten payload, not the original text.
        playAfterReceiver(context, msgBody, normalizedSender);
        // The danger UI opens only for the three known themes and only after a rule set a positive
        // dangerId; the motorcycle theme reaches its activity through getIntent's default branch.
        if( ("staticCarTheme".equals(App.sh.getString("theme", ""))||
                "CarBmwTheme".equals(App.sh.getString("theme", ""))||
                "MotorcycleTheme".equals(App.sh.getString("theme", "")))&&dangerId>0){
            openDangerUi(context,msgBody);
        }
        // Independent of dangerId: a map message from a stored phone always opens OffMapActivity
        // with the rewritten payload in the "data" extra.
        if (openMap && searchPhone(context, normalizedSender)) {
            Intent offmap = new Intent(context, OffMapActivity.class);
            offmap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            offmap.putExtra("data", msgBody);
            context.startActivity(offmap);
        }

        // Called for every decoded non-empty message, whether or not the sender matched a stored
        // phone.
        if (mListener != null) {
            mListener.messageReceived(msgBody, normalizedSender);
        }
    }

    public static void handleSms(Context context,Intent intent) {
    }

    /**
     * Returns the element at idx, or the empty string when the array is null or idx is out of
     * range.
     */
    private static String safe(String[] arr, int idx) {
        try {
            return (arr != null && idx >= 0 && idx < arr.length) ? arr[idx] : "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Replaces any previously bound listener; only one can be bound at a time.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    public static void unbindListener() {
        mListener = null;
    }
}
