package com.zenleno.www.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.zenleno.www.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that send SMS through a chosen SIM and turn send result codes into Persian
 * messages.
 */
public final class SmsSender {

    private static final String TAG = "SmsSender";
    // Intent extra carrying the detailed error code of a failed send.
    private static final String SMS_ERROR_CODE_EXTRA = "errorCode";

    private SmsSender() {
    }

    /**
     * Picks the SMS-capable subscription that the user selected in settings.
     * Returns null if no setting / no matching subscription is present, in which
     * case the caller should fall back to the system default.
     */
    private static SubscriptionInfo findConfiguredSubscription(List<SubscriptionInfo> candidates) {
        // "Sim_Card_Slot" holds a SIM slot index as a decimal string. A non-numeric value is
        // treated the same as no setting.
        String configured = App.sh.getString("Sim_Card_Slot", "");
        if (TextUtils.isEmpty(configured)) {
            return null;
        }
        try {
            int configuredSlotIndex = Integer.parseInt(configured);
            for (SubscriptionInfo info : candidates) {
                if (info != null && info.getSimSlotIndex() == configuredSlotIndex) {
                    return info;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /**
     * Picks the subscription with the lowest slot index, and on a tie the earlier list entry wins.
     * Returns null only when the list is empty or every entry is null.
     */
    private static SubscriptionInfo findFirstActiveSubscription(List<SubscriptionInfo> candidates) {
        SubscriptionInfo first = null;
        for (SubscriptionInfo info : candidates) {
            if (info == null) {
                continue;
            }
            if (first == null || info.getSimSlotIndex() < first.getSimSlotIndex()) {
                first = info;
            }
        }
        return first;
    }

    /**
     * Maps an SMS result code to a Persian, human-readable message.
     */
    public static String getErrorMessage(int resultCode, Intent intent) {
        switch (resultCode) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
                // A missing extra and an explicit code of 0 both get the message without a code.
                int code = (intent != null) ? intent.getIntExtra(SMS_ERROR_CODE_EXTRA, 0) : 0;
                if (code == 0) {
                    return "سیم‌کارت یا اپراتور درخواست را رد کرد.";
                }
                return "سیم‌کارت یا اپراتور درخواست را رد کرد (کد " + code + ").";
            }
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return "سرویس شبکهٔ سیم‌کارت در دسترس نیست.";
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return "متن پیامک نامعتبر است.";
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return "ارتباط رادیویی سیم‌کارت غیرفعال است.";
            case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                return "محدودیت ارسال پیامک توسط سیستم یا اپراتور اعمال شده است.";
            case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                return "ارسال پیامک توسط محدودیت شماره‌های مجاز سیم‌کارت مسدود شده است.";
            case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
            case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                return "ارسال به این شماره توسط تنظیمات پیامک مجاز نیست.";
            default:
                // Any other result code is reported with its raw number.
                return "خطای سیستمی در ارسال پیامک رخ داد (کد " + resultCode + ").";
        }
    }

    private static SmsManager getSmsManagerForSubscription(SubscriptionInfo info, String reason) {
        return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
    }

    /**
     * Reads the error code of a failed send from the result intent; the value
     * is not reported anywhere.
     */
    public static void logSendFailure(int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }
        int code = intent.getIntExtra(SMS_ERROR_CODE_EXTRA, 0);
    }

    /**
     * Resolves the {@link SmsManager} bound to the user's chosen SIM, falling
     * back to the device's default SMS subscription, then to the active
     * subscription in the lowest slot, and finally to the default manager.
     */
    private static SmsManager resolveSmsManager(Context context) {
        // A SecurityException from reading subscriptions, for example without phone-state
        // permission, is also a RuntimeException. It therefore ends with the default manager
        // rather than an error.
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (subscriptionManager == null) {
                return SmsManager.getDefault();
            }
            List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            if (activeSubscriptions == null || activeSubscriptions.isEmpty()) {
                return SmsManager.getDefault();
            }

            SubscriptionInfo selected = findConfiguredSubscription(activeSubscriptions);
            if (selected != null) {
                return getSmsManagerForSubscription(selected, "configured");
            }

            // When no default SMS subscription is set, this id matches no entry and the search
            // moves on to the lowest slot.
            int defaultSubscriptionId = SubscriptionManager.getDefaultSmsSubscriptionId();
            for (SubscriptionInfo info : activeSubscriptions) {
                if (info != null && info.getSubscriptionId() == defaultSubscriptionId) {
                    return getSmsManagerForSubscription(info, "system default");
                }
            }

            selected = findFirstActiveSubscription(activeSubscriptions);
            if (selected != null) {
                return getSmsManagerForSubscription(selected, "first active");
            }
        } catch (RuntimeException e) {
        }
        return SmsManager.getDefault();
    }

    /**
     * Sends an SMS via the SIM the user configured, falling back to the system
     * default. Returns the Persian message to show the user if the send could not
     * even be started, or {@code null} when the send was accepted.
     */
    public static String send(Context context, String phoneNumber, String message, PendingIntent sentIntent, PendingIntent deliveredIntent) {
        // A null return only means the message was handed to the platform. The outcome arrives
        // later through sentIntent and deliveredIntent, whose result code getErrorMessage can
        // translate.
        try {
            // Null PendingIntents are replaced by the ones Utils builds, so callers may pass null
            // for either.
            if (sentIntent == null) {
                sentIntent = Utils.sentPendingIntent(context);
            }
            if (deliveredIntent == null) {
                deliveredIntent = Utils.deliveredPendingIntent(context);
            }

            SmsManager manager = resolveSmsManager(context);

            // Exceptions other than the two caught below are not handled here and reach the
            // caller. A text longer than one SMS goes in parts, each part reporting to the same
            // intents.
            if (!TextUtils.isEmpty(message) && SmsMessage.calculateLength(message, false)[0] > 1) {
                ArrayList<String> parts = manager.divideMessage(message);
                manager.sendMultipartTextMessage(phoneNumber, null, parts,
                        new ArrayList<>(Collections.nCopies(parts.size(), sentIntent)),
                        new ArrayList<>(Collections.nCopies(parts.size(), deliveredIntent)));
            } else {
                manager.sendTextMessage(phoneNumber, null, message, sentIntent, deliveredIntent);
            }
            return null;
        } catch (SecurityException e) {
            return "مجوز ارسال پیامک توسط سیستم رد شد.";
        } catch (IllegalArgumentException e) {
            // Invalid destination address or empty message.
            return "متن یا شمارهٔ پیامک معتبر نیست.";
        }
    }
}
