/*
 * Static helpers for screen and device work: bitmap rotation and drawing, dialogs, scale
 * animations, letter normalization, size formatting, age checks on report times, SMS callback
 * intents, permission checks, the offline map path, link opening and sound playback gated by
 * stored settings. The only shared state is the permission list and the GIF table, both fixed at
 * class load. The rotation drawables rely on rotateBitmap, hasOfflineMap on
 * getSharedOfflineMapFile, linkSocial on isIntentAvailable, and the touch animations are meant to
 * be paired.
 */
package com.zenleno.www.utility;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Read by hasAllPermissions; one denied entry is enough to make it return false.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Rotates about the bitmap's centre and returns a new bitmap sized to the rotated bounds, with
     * filtering for smoother edges. For a 100x50 bitmap turned 90 degrees, the result is 50x100.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float angleDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angleDegrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Shows a dialog with the given title and text that only its confirm button can close;
     * confirming first stores both strings under the last_announcement keys.
     */
    public static void announcementDialog(Activity activity, String announcement_title, String announcement_text) {
        final Dialog announcementDialog = new Dialog(activity);
        announcementDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        announcementDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        announcementDialog.setContentView(R.layout.custom_announcement_dialog);
        // Back presses and outside touches no longer dismiss it, which leaves the confirm button
        // as the only way out.
        announcementDialog.setCancelable(false);

        TextView txt_title = announcementDialog.findViewById(R.id.txt_title);
        TextView txt_desc = announcementDialog.findViewById(R.id.txt_desc);
        TextView txt_confirm = announcementDialog.findViewById(R.id.txt_confirm);

        txt_title.setText(announcement_title);
        txt_desc.setText(announcement_text);

        txt_confirm.setOnClickListener(view -> {
            SettingHelper.putString(activity, "last_announcement_title", announcement_title);
            SettingHelper.putString(activity, "last_announcement_desc", announcement_text);
            announcementDialog.dismiss();
        });

        announcementDialog.show();
    }

    /**
     * Swaps Arabic yeh, kaf and teh marbuta for their Persian forms and removes the kasra after
     * six letters. replaceAll reads each pattern as a regex, but none contains metacharacters, so
     * every one matches literally.
     */
    public static String arabicToFarsi(String text) {
        String ch = text.replaceAll("ي", "ی");
        ch = ch.replaceAll("ك", "ک");
        ch = ch.replaceAll("دِ", "د");
        ch = ch.replaceAll("بِ", "ب");
        ch = ch.replaceAll("زِ", "ز");
        ch = ch.replaceAll("ذِ", "ذ");
        ch = ch.replaceAll("شِ", "ش");
        ch = ch.replaceAll("ة", "ه");
        ch = ch.replaceAll("سِ", "س");
        return ch;
    }

    /**
     * Formats a byte count in 1024-based units with at most two decimals, using the default
     * locale's separators. Example: 1536 is below 1024*1024, so it prints 1536/1024 = 1.5 KB; 500
     * prints 500 Byte(s). Negative counts fall into the first branch, and anything from 1024^4 up
     * is shown in TB.
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            if (sizeInBytes < 1024.0) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (sizeInBytes < 1024.0 * 1024.0) {
                return nf.format(sizeInBytes / 1024.0) + " KB";
            } else if (sizeInBytes < 1024.0 * 1024.0 * 1024.0) {
                return nf.format(sizeInBytes / (1024.0 * 1024.0)) + " MB";
            } else if (sizeInBytes < 1024.0 * 1024.0 * 1024.0 * 1024.0) {
                return nf.format(sizeInBytes / (1024.0 * 1024.0 * 1024.0)) + " GB";
            } else {
                return nf.format(sizeInBytes / (1024.0 * 1024.0 * 1024.0 * 1024.0)) + " TB";
            }
        } catch (Exception e) {
            // Any formatting failure falls back to the plain count.
            return sizeInBytes + " Byte(s)";
        }
    }

    /**
     * Returns true for types 0 to 11 when the newer of the two report times is more than five days
     * old; every other type returns false.
     */
    public static Boolean checkRedCar(int car_type_row, long unit_time, long serverdate, int check_error_type) {
        // unit_time is in seconds; times 1000 puts it in milliseconds, the unit serverdate is
        // compared in. Example: 1,000,000 s becomes 1,000,000,000 ms.
        long timeStamp = new Date(unit_time * 1000L).getTime();
        // The newer time decides, so one recent report from either source keeps the result false.
        long maxTimeStamp = Math.max(serverdate, timeStamp);

        // The cutoff is now minus 432,000,000 ms.
        long mid = new Date(System.currentTimeMillis() - (86400000L * 5)).getTime();
        // one day is 86400000 in millisecond

        switch (car_type_row) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Only times strictly before the cutoff count; a time exactly at it returns false.
                if (maxTimeStamp < mid) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Shrinks the view to 90% over 100 ms, then scales it back to full size over another 100 ms.
     */
    public static void clickAnimation(View view) {
        ObjectAnimator pressX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
        ObjectAnimator pressY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);
        ObjectAnimator releaseX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
        ObjectAnimator releaseY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);
        AnimatorSet pressSet = new AnimatorSet();
        pressSet.playTogether(pressX, pressY);
        pressSet.setDuration(100);
        AnimatorSet releaseSet = new AnimatorSet();
        releaseSet.playTogether(releaseX, releaseY);
        releaseSet.setDuration(100);
        // The listener is added after start, yet it still receives the end, which arrives on a
        // later animation frame.
        pressSet.start();
        // Scale back up once the press animation has ended
        pressSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                releaseSet.start();
            }
        });
    }

    /**
     * Reads this process's importance; both foreground and visible count, so a process that shows
     * a visible activity without focus also returns true.
     */
    public static boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap at its intrinsic size. A drawable without an
     * intrinsic size reports -1, and createBitmap throws for a width or height below 1.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = AppDrawableCompat.getDrawable(context, drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Bounds start empty, so without this the draw call would paint nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default time zone and returns true once that
     * moment is in the past. Unparseable text returns false, the same as a future time. The format
     * is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public static Boolean getExpireTime(String model) {
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date = null;

        try {
            date = readFormat.parse(model);

            long check_expire = date.getTime();
            long time = System.currentTimeMillis();
            // Equal to the current millisecond still counts as not yet expired.
            if (check_expire < time)
                return true;
            else
                return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the database when its open flag is false, collects the keys of the map that getPhone
     * returns, and closes the handle in finally. On any exception it logs and returns the keys
     * gathered so far; the list is never null but may be empty. Order follows HashMap iteration,
     * so it is not stable between calls.
     */
    public static List<String> getPhones(Context context) {
        List<String> contacts = new ArrayList<>();
        Db_handler dbHandler = null;

        try {
            dbHandler = new Db_handler(context);
            if (!dbHandler.open) {
                dbHandler.open();
            }
            HashMap<String, String> phones = dbHandler.getPhone();
            if (phones != null) {
                for (String key : phones.keySet()) {
                    contacts.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when getPhone throws, and closes only if the flag shows the handle open.
            if (dbHandler != null && dbHandler.open) {
                dbHandler.close();
            }
        }
        return contacts;
    }

    /**
     * Divides a full turn into 11 steps: step 1 rotates about 32.7° and step 11 a full 360°. With
     * staticMode false the image is returned unrotated.
     */
    public static Drawable getRotationDrawable(Context context, int resId, int step, boolean staticMode) {
        // Decodes a fresh bitmap on every call. decodeResource returns null for a resource it
        // cannot decode, such as vector XML, and the rotated branch then throws on that null.
        Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), resId);
        if (staticMode) {
            // Example: step 3 gives 3/11*360, about 98.2 degrees. Steps outside 1 to 11 are not
            // clamped, so step 22 gives 720 degrees.
            Bitmap rotatedImage = rotateBitmap(originalImage, ((float) step / 11f) * 360f);
            return new BitmapDrawable(context.getResources(), rotatedImage);
        } else {
            return new BitmapDrawable(context.getResources(), originalImage);
        }
    }

    /**
     * Like the rotated branch above but with the angle in degrees given directly; positive angles
     * turn clockwise on screen.
     */
    public static Drawable getRotationDrawableAngle(Context context, int resId, float angle) {
        Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap rotatedImage = rotateBitmap(originalImage, angle);
        return new BitmapDrawable(context.getResources(), rotatedImage);
    }

    /**
     * Returns the map path in a folder under the app's private files directory, creating the
     * folder when absent; the file itself may not exist yet.
     */
    public static File getSharedOfflineMapFile(Context context) {
        File appDir = new File(context.getFilesDir(), "zenleno");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return new File(appDir, "iran.map");
    }

    /**
     * Returns the signed turn from currentDegree to newDegree, in the range (-180, 180]. Example:
     * 350 to 10 gives (10-350+360)%360 = 20; 10 to 350 gives 340, which is above 180, so -20. The
     * +360 keeps the remainder non-negative only for inputs in 0 to 360, since Java's % takes the
     * dividend's sign.
     */
    public static float getShortestRotation(float currentDegree, float newDegree) {
        float rightRotationAngle = (newDegree - currentDegree + 360) % 360;
        return (rightRotationAngle > 180) ? (rightRotationAngle - 360) : rightRotationAngle;
    }

    /**
     * Returns at the first permission not granted.
     */
    public static boolean hasAllPermissions(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A file of 1024 bytes or less, or a directory at that path, counts as missing.
     */
    public static boolean hasOfflineMap(Context context) {
        File offlineFile = getSharedOfflineMapFile(context);
        return offlineFile.exists() && offlineFile.isFile() && offlineFile.length() > 1024L;
    }

    /**
     * True when at least one activity matches with the default category. On Android 11 and later,
     * package visibility rules can hide matching apps from this query unless the manifest declares
     * them.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Tries the link in the named package first; if no activity there handles it, the same URI
     * goes to any handler. Failures at either step are only logged.
     */
    public static void linkSocial(Context context, String url, String packageName) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(packageName);
            if (isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            } else {
                Intent backup = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(backup);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales from 90% back to full size over 100 ms, the counterpart of startTouchAnimation. The
     * start value is fixed, so a view that was never shrunk jumps to 90% first.
     */
    public static void resetAnimation(ImageView view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Builds the broadcast used as the SMS sent callback, with flags chosen by SDK level. From 34
     * on, a mutable PendingIntent wrapping an implicit intent like this is rejected, so it is
     * immutable there; from 31 mutability must be declared, so FLAG_MUTABLE is added. Request code
     * 0 with the same action means repeat calls return the same PendingIntent.
     */
    public static PendingIntent sentPendingIntent(Context context) {
        PendingIntent sentPI;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);
        } else if (sdk >= 31) {
            sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return sentPI;
    }

    /**
     * Same flag rules as sentPendingIntent, for the delivery report action.
     */
    public static PendingIntent deliveredPendingIntent(Context context) {
        // A different action keeps this PendingIntent distinct from the sent one, although both
        // use request code 0.
        PendingIntent deliveredPI;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);
        } else if (sdk >= 31) {
            deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return deliveredPI;
    }

    /**
     * Legacy mode separates block elements with two newlines; this two-argument overload needs API
     * 24.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Picks a status icon by type and by age of the newer report: the red drawable when over five
     * days, the _gr one when over three days, otherwise green if check_error_type is 0 and the _y
     * one for any other value. Example: a report four days old gives the _gr icon, past the
     * three-day cutoff but not the five-day one.
     */
    public static int getDeviceIcon(int car_type_row, long unit_time, long serverdate, int check_error_type) {
        // Seconds to milliseconds, as in checkRedCar.
        long timeStamp = new Date(unit_time * 1000L).getTime();
        long maxTimeStamp = Math.max(serverdate, timeStamp);

        // DAY_IN_MILLIS is 86,400,000, so the cutoffs lie 432,000,000 and 259,200,000 ms before
        // now.
        long fiveDaysAgo = new Date(System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 5)).getTime();
        long threeDaysAgo = new Date(System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 3)).getTime();
        switch (car_type_row) {
            case 0:
                // The five-day test must come first, since anything older than five days is also
                // older than three.
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.carr;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.cargr;
                } else if (check_error_type == 0) {
                    return R.drawable.carg;
                } else {
                    return R.drawable.cary;
                }
            case 1:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.van_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.van_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.van_green;
                } else {
                    return R.drawable.van_y;
                }
            case 2:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.truck_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.truck_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.truck_green;
                } else {
                    return R.drawable.truck_y;
                }
            case 3:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.taxi_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.taxi_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.taxi_green;
                } else {
                    return R.drawable.taxi_y;
                }
            case 4:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.bus_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.bus_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.bus_green;
                } else {
                    return R.drawable.bus_y;
                }
            case 5:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.motor_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.motor_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.motor_green;
                } else {
                    return R.drawable.motor_y;
                }
            case 6:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.bicycle_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.bicycle_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.bicycle_green;
                } else {
                    return R.drawable.bicycle_y;
                }
            case 7:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.ship_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.ship_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.ship_green;
                } else {
                    return R.drawable.ship_y;
                }
            case 8:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.metro_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.metro_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.metro_green;
                } else {
                    return R.drawable.metro_y;
                }
            case 9:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.ambolance_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.ambolance_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.ambolance_green;
                } else {
                    return R.drawable.ambolance_y;
                }
            // Type 11 has no _y icon, so check_error_type does not matter here.
            case 11:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.person_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.person_gr;
                } else {
                    return R.drawable.person_green;
                }

            // Case order in a switch has no effect; this type follows the same four-way rule.
            case 10:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.dog_red;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.dog_gr;
                } else if (check_error_type == 0) {
                    return R.drawable.dog_green;
                } else {
                    return R.drawable.dog_y;
                }

            // Unknown types, negatives included, get the type 0 icons, whereas checkRedCar returns
            // false for them.
            default:
                if (maxTimeStamp < fiveDaysAgo) {
                    return R.drawable.carr;
                } else if (maxTimeStamp < threeDaysAgo) {
                    return R.drawable.cargr;
                } else if (check_error_type == 0) {
                    return R.drawable.carg;
                } else {
                    return R.drawable.cary;
                }
        }
    }

    /**
     * Opens the URL as a Custom Tab in the browser package set below, then falls back to any
     * viewer, and finally shows a toast if neither starts.
     */
    public static void showCustomTab(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        Bundle extras = new Bundle();
        // The session key must be present even with a null binder; its presence alone marks the
        // view intent as a Custom Tabs request.
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        intent.setPackage("com.android.chrome");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when the named package is missing or cannot handle the URL.
            Intent backup = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(backup);
            } catch (Exception ex) {
                Toast.makeText(context, "No browser found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a dialog in Persian asking the user to enable SMS and phone permissions; the positive
     * button opens this app's page in system settings, and the negative one only dismisses.
     */
    public static void showPermissionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("مجوزهای لازم غیرفعال هستند")
                .setMessage("لطفاً مجوزهای پیامک و تلفن را در تنظیمات فعال کنید تا برنامه بتواند به درستی کار کند.")
                .setPositiveButton("رفتن به تنظیمات", (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The details settings screen expects a package-scheme URI carrying the app's
                    // own package name.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                })
                .setNegativeButton("لغو", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Plays only when the "on_volume" setting is true; it defaults to false. Every call creates a
     * new player, which is released once done.
     */
    public static void soundPlay(final Context context, final int soundResId) {
        // The setting is read on every call, so a change applies to the next sound.
        boolean on_volume = App.sh.getBoolean("on_volume", false);
        if (on_volume) {
            try {
                // create returns null when the resource cannot be prepared; the
                // NullPointerException from start is then caught and logged below.
                MediaPlayer mp = MediaPlayer.create(context, soundResId);
                mp.start();
                // The click sound is exempt from the 9-second cutoff below, and its player is
                // released when it ends.
                if (soundResId != R.raw.click) {
                    // The 1000 ms ticks do nothing; only onFinish after 9000 ms matters. The timer
                    // posts through a Handler, so this must run on a thread with a Looper.
                    new CountDownTimer(9000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) { }

                        @Override
                        public void onFinish() {
                            // After 9 seconds, a sound that is still playing or looping is reset.
                            // Either way the player is released.
                            if(!mp.isLooping() && !mp.isPlaying()){
                                mp.release();
                                return;
                            }
                            mp.reset();
                            mp.release();
                        }
                    }.start();
                } else {
                    // The method reference releases the player handed to the completion callback.
                    mp.setOnCompletionListener(MediaPlayer::release);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shrinks to 90% over 100 ms and stays there until resetAnimation scales it back. The start
     * value is fixed at full size.
     */
    public static void startTouchAnimation(ImageView view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Maps keys 1 to 10 to GIF file names; get returns null for any other key. Static initializers
     * run in source order, so this field must be declared above the block that fills it.
     */
    public static final Map<Integer, String> DANGER_GIF_MAP = new HashMap<Integer, String>();

    static {
        DANGER_GIF_MAP.put(1, "look_alarm_bmw.gif");
        DANGER_GIF_MAP.put(2, "open_lock_alarm_bmw.gif");
        DANGER_GIF_MAP.put(3, "hood_danger_bmw.gif");
        DANGER_GIF_MAP.put(4, "trunk_alarm_bmw.gif");
        DANGER_GIF_MAP.put(5, "trunk_danger_bmw.gif");
        DANGER_GIF_MAP.put(6, "open_door_danger_bmw.gif");
        DANGER_GIF_MAP.put(7, "smoke_alarm_bmw.gif");
        DANGER_GIF_MAP.put(8, "smoke_danger_bmw.gif");
        DANGER_GIF_MAP.put(9, "shock_danger_bmw.gif");
        DANGER_GIF_MAP.put(10, "silent_bmw.gif");
    }

    /**
     * Same playback and release rules as soundPlay, including the exemption for the click sound,
     * but gated by the on_welcome setting, which also defaults to false.
     */
    public static void welcomePlay(final Context context, final int soundResId) {
        boolean on_welcome = App.sh.getBoolean("on_welcome", false);
        if (on_welcome) {
            try {
                MediaPlayer mp = MediaPlayer.create(context, soundResId);
                mp.start();
                if (soundResId != R.raw.click) {
                    new CountDownTimer(9000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) { }

                        @Override
                        public void onFinish() {
                            if(!mp.isLooping() && !mp.isPlaying()){
                                mp.release();
                                return;
                            }
                            mp.reset();
                            mp.release();
                        }
                    }.start();
                } else {
                    mp.setOnCompletionListener(MediaPlayer::release);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
