/*
 * Drives a settings screen for a device controlled by SMS: most actions become a text command that
 * sendMessage logs in Db_handler and, unless it is a reply coming in, sends to the number from the
 * "phone" extra through SmsSender. onResume must run before any send, since it creates the sent
 * and delivered PendingIntents, registers the two result receivers and binds the incoming-SMS
 * listener that onPause and onStop unbind. The rest of the screen stores choices in the App.sh
 * preferences: one of three exclusive map switches, the internet flag, theme, language, login
 * password and SIM slot. Most row taps flash orange, then act when a 100 ms CountDownTimer
 * finishes.
 */
package com.zenleno.www.sms_panel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.geo_fence.GeographicalFenceActivity;
import com.zenleno.www.geo_fence.GeographicalFenceOfflineActivity;
import com.zenleno.www.model.LoginPanel;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.utility.OfflineMapManager;
import com.zenleno.www.utility.SmsSender;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.PanelOSMOfflineActivity;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;

import java.io.File;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity {
    /**
     * applyMapSelection keeps the three map switches mutually exclusive; swInternet only mirrors
     * the "on_internet" preference.
     */
    private SwitchCompat swInternet, swGoogleMap, swOfflineMap, swWebMap;

    /**
     * Row offering the offline map download. It is shown only while Utils.hasOfflineMap reports no
     * map, and it is hidden once a download started from the offline switch succeeds.
     */
    LinearLayout offlineMap;
    private LinearLayout rootSoundSettings;

    //for agency to near
    ExpandableLayout exList, exNear;
    ExpandableLayout exFaq, exEducation, exDownloads;

    //for theme selection
    TextView txtThemeFirst, txtThemeSecond, txtThemeThird, txtThemeFourth;
    ExpandableLayout exThemeFirst, exThemeSecond, exThemeThird, exThemeFourth;

    //for geo fence level
    ExpandableLayout exFenceOk, exFenceCancel;

    /**
     * True when the Persian layout was inflated. It picks the command word sent by get_charge and
     * get_ramz and the dialog layouts in register_phone and make_charg.
     */
    private boolean lang = true;
    /**
     * Region command from the "geo_region" extra; onCreate sends it once when it contains
     * "region,".
     */
    private String geoRegion;
    /**
     * Destination number for every SMS sent here, and the number that incoming replies are matched
     * against.
     */
    private String phone;
    private Db_handler db_handler;
    /**
     * Both stay null until onResume first runs; sendSms passes them to SmsSender.send.
     */
    private PendingIntent sentPI;
    private PendingIntent deliveredPI;
    /**
     * Set while applyMapSelection calls setChecked, so the switch listeners ignore the change
     * events those calls raise instead of re-entering applyMapSelection.
     */
    private boolean isApplyingMapSelection;
    /**
     * Set for the length of an offline-map download started from the offline switch. It makes that
     * switch's listener ignore changes, so a second download is not started.
     */
    private boolean isOfflineMapDownloadInProgress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The handler is replaced by a fresh, opened instance on every result, whatever the
        // request code, before sendMessage writes through it.
        db_handler.close();
        db_handler = new Db_handler(getApplicationContext());
        if (!db_handler.open)
            db_handler.open();
        // Request code 1 carries its text in the "result" extra; RESULT_CANCELED sends nothing.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (data != null && data.getExtras() != null) {
                    String str = data.getExtras().getString("result");
                    sendMessage(str, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "lang" preference defaults to true, so a fresh install gets the Persian layout;
        // choosing the English layout also clears the lang field.
        boolean persian = App.sh.getBoolean("lang", true);

        if (persian)
            setContentView(R.layout.activity_settings);
        else {
            setContentView(R.layout.activity_settings_eng);
            lang = false;
        }

        //init db
        db_handler = new Db_handler(getApplicationContext());

        //init data
        if (getIntent() != null && getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
            geoRegion = getIntent().getExtras().getString("geo_region");
        }

        //check maps
        swGoogleMap = findViewById(R.id.switch_map);
        swOfflineMap = findViewById(R.id.switch_offline_map);
        swWebMap = findViewById(R.id.switch_web_map);
        swInternet = findViewById(R.id.switch_internet);
        rootSoundSettings = findViewById(R.id.root_sound_settings);

        //expandable layout for agency 2 Column
        exList = findViewById(R.id.expandable_layout_list);
        exNear = findViewById(R.id.expandable_layout_near);
        exLayoutAgency();

        //expandable layout for 3 Column
        exFaq = findViewById(R.id.expandable_layout_faq);
        exEducation = findViewById(R.id.expandable_layout_education);
        exDownloads = findViewById(R.id.expandable_layout_downloads);
        exLayoutMoreInfo();

        //expandable layout for Theme 4 Column
        exThemeFirst = findViewById(R.id.expandable_layout_first);
        exThemeSecond = findViewById(R.id.expandable_layout_second);
        exThemeThird = findViewById(R.id.expandable_layout_third);
        exThemeFourth = findViewById(R.id.expandable_layout_fourth);
        //txt Theme
        txtThemeFirst = findViewById(R.id.txt_ex_layout_first);
        txtThemeSecond = findViewById(R.id.txt_ex_layout_second);
        txtThemeThird = findViewById(R.id.txt_ex_layout_third);
        txtThemeFourth = findViewById(R.id.txt_ex_layout_fourth);

        exLayoutTheme();

        //expandable layout for geo fence 2 Column
        exFenceOk = findViewById(R.id.exp_layout_fence_ok);
        exFenceCancel = findViewById(R.id.exp_layout__fence_cancel);

        exLayoutGeoFence();

        offlineMap = findViewById(R.id.offline_map);
        // The download row is visible only while no offline map file exists.
        offlineMap.setVisibility(
                Utils.hasOfflineMap(this) ? View.GONE : View.VISIBLE);
        
        // Attaches the map switch listeners and restores the saved choice; setupMapSelection falls
        // back to no map when the offline file is gone.
        setupMapSelection();

        boolean onInternet = App.sh.getBoolean("on_internet", false);

        // The switch is set from the preference before checkInternet attaches its listener, so
        // restoring the state writes nothing back.
        swInternet.setChecked(onInternet);
        checkInternet();

        // Hides the SIM selection row unless at least two active subscriptions can be read.
        initSimCard();

        // A region command passed in by the caller is sent automatically, after a single 100 ms
        // timer instead of directly from onCreate.
        if (geoRegion != null && geoRegion.contains("region,")) {

            CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    sendMessage(geoRegion, false);
                }
            };
            countDownTimer.start();

        }

        // Open the sound settings screen
        rootSoundSettings.setOnClickListener(v ->
                startActivity(new Intent(this, SoundSettingsActivity.class)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the incoming-SMS listener so that replies arriving while the screen is hidden
        // do not reach this screen's listener; onResume binds a fresh one.
        SMSBReceiver.unbindListener();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch absorbs it, because onDestroy repeats this after onPause has
        // already run.
        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database only if one of the lazy openers opened it.
        if (db_handler.open)
            db_handler.close();
        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        View sending = findViewById(R.id.sending);
        // Hides the sending indicator that an earlier send may have left visible while the screen
        // was away.
        if (sending.getVisibility() == View.VISIBLE) {
            sending.setVisibility(View.GONE);
        }

        SMSBReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText, String sender_phone) {

                // Replies are accepted only when the stored number is in local form starting with
                // 0, and only the last nine characters of the sender are compared. For example, a
                // sender "+98" followed by nine digits matches a stored "0" followed by the same
                // nine digits. Matching text is logged through sendMessage with fromAdmin true,
                // which records it without sending anything back.
                if (!TextUtils.isEmpty(sender_phone) && !TextUtils.isEmpty(phone)
                        && phone.startsWith("0")) {

                    String cutsenderphone;

                    // A sender shorter than nine characters is compared whole, so it matches only
                    // if the stored number ends with all of it.
                    if (sender_phone.length() >= 9)
                        cutsenderphone = sender_phone.substring(sender_phone.length() - 9);
                    else cutsenderphone = sender_phone;

                    if (phone.endsWith(cutsenderphone))
                        sendMessage(messageText, true);
                }
            }
        });

        // Rebuilt on each resume. The receivers registered below listen for the "SMS_SENT" and
        // "SMS_DELIVERED" actions, and those must match the actions these pending intents carry.
        sentPI = Utils.sentPendingIntent(Settings.this);
        deliveredPI = Utils.deliveredPendingIntent(Settings.this);

        registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveryBroadcastReceiver, new IntentFilter("SMS_DELIVERED"));

    }

    @Override
    public void onStop() {
        super.onStop();

        SMSBReceiver.unbindListener();

    }

    //  receiver for is message sent or no

    public class SentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the sending indicator first, whatever the result, because sendSms showed it
            // when the send was handed off.
            runOnUiThread(() -> findViewById(R.id.sending).setVisibility(View.GONE));
            int resultcode = getResultCode();
            // RESULT_OK shows a short confirmation. Any other code is logged and shown in a long
            // toast, with the reason text that SmsSender derives from the code and the intent.
            if (resultcode == Activity.RESULT_OK) {
                Toast.makeText(Settings.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                SmsSender.logSendFailure(resultcode, intent);
                Toast.makeText(Settings.this,
                        "خطا در ارسال پیامک: " + SmsSender.getErrorMessage(resultcode, intent),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * One instance is registered in onResume and unregistered in onPause and onDestroy;
     * unregistration needs this same object.
     */
    private final BroadcastReceiver sendBroadcastReceiver = new SentReceiver();

    public class DeliverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only RESULT_OK and RESULT_CANCELED produce a toast; any other delivery result
                // code produces no message.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(Settings.this, "پیام دریافت شد", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(Settings.this, "خطا در دریافت پیام", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                Toast.makeText(Settings.this, "خطا در دریافت پیام", Toast.LENGTH_SHORT).show();

            }
        }
    }

    private final BroadcastReceiver deliveryBroadcastReceiver = new DeliverReceiver();

    private void applyTheme(String theme) {
        // The preference is written first, so the theme change is kept even if the database update
        // below fails and its exception is dropped.
        SharedPreferences.Editor editor = App.sh.edit();
        editor.putString("theme", theme);
        editor.apply();
        try {
            if (phone != null && !phone.isEmpty()) {
                if (!db_handler.open) {
                    db_handler.open();
                }
                // Also stores the theme against the current device number; this is skipped when no
                // phone was passed in.
                db_handler.updateThemeByPhone(phone, theme);
            }
        } catch (Exception ignored) {
        }

        // Leaves for SplashActivity and finishes this screen instead of updating the current
        // views.
        startActivity(new Intent(Settings.this, SplashActivity.class));
        finish();
    }

    private void checkInternet() {
        // Each toggle writes the "on_internet" flag straight through; nothing else on this screen
        // reacts to it.
        swInternet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                SharedPreferences.Editor editor = App.sh.edit();
                editor.putBoolean("on_internet", true);
                editor.apply();
            }else {
                SharedPreferences.Editor editor = App.sh.edit();
                editor.putBoolean("on_internet", false);
                editor.apply();
            }
        });
    }

    private void setupMapSelection() {
        // Checking a switch selects its map. Unchecking the selected one returns to NONE, which
        // unlocks all three switches.
        swGoogleMap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isApplyingMapSelection)
                return;
            applyMapSelection(isChecked ? MapSelection.GOOGLE : MapSelection.NONE);
        });
        swOfflineMap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The offline listener ignores every change while a download started here is running.
            if (isApplyingMapSelection || isOfflineMapDownloadInProgress)
                return;

            if (!isChecked) {
                applyMapSelection(MapSelection.NONE);
                return;
            }

            // Choosing offline with no map file on disk starts the download instead of selecting
            // at once; the switch is checked again only when the download reports ready.
            if (Utils.hasOfflineMap(Settings.this)) {
                applyMapSelection(MapSelection.OFFLINE);
            } else {
                downloadOfflineMapAndSelectIt();
            }
        });
        swWebMap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isApplyingMapSelection)
                return;
            applyMapSelection(isChecked ? MapSelection.WEB : MapSelection.NONE);
        });
        // Listeners are attached before the saved choice is restored, and applyMapSelection
        // suppresses them with its guard, so the restore itself never starts a download.
        MapSelection savedSelection = getSavedMapSelection();
        // A saved offline choice whose file has since disappeared falls back to NONE, which also
        // rewrites all three preference flags to false.
        if (savedSelection == MapSelection.OFFLINE && !Utils.hasOfflineMap(this)) {
            savedSelection = MapSelection.NONE;
        }
        applyMapSelection(savedSelection);
    }

    private MapSelection getSavedMapSelection() {
        // If several flags are true, the first in the order Google, offline, web wins.
        // applyMapSelection writes exactly one true flag, or none.
        if (App.sh.getBoolean("on_google_map", false)) {
            return MapSelection.GOOGLE;
        }
        if (App.sh.getBoolean("on_offline_map", false)) {
            return MapSelection.OFFLINE;
        }
        if (App.sh.getBoolean("on_web_map", false)) {
            return MapSelection.WEB;
        }
        return MapSelection.NONE;
    }

    private void downloadOfflineMapAndSelectIt() {
        // The flag is raised before anything else, so the offline listener also ignores the
        // unchecking that applyMapSelection(NONE) performs.
        isOfflineMapDownloadInProgress = true;
        applyMapSelection(MapSelection.NONE);
        // These disables must come after applyMapSelection(NONE), which re-enables every switch.
        // Together they lock all three switches for the length of the download.
        swGoogleMap.setEnabled(false);
        swOfflineMap.setEnabled(false);
        swWebMap.setEnabled(false);
        Toast.makeText(this, "نقشه آفلاین دانلود نشده. دانلود آغاز شد.",
                Toast.LENGTH_SHORT).show();

        OfflineMapManager.ensureMapReady(this, new OfflineMapManager.Callback() {
            @Override
            public void onReady(File smsMapFile) {
                // A callback that arrives after the screen is finishing or destroyed returns
                // without touching the views or the flag.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                isOfflineMapDownloadInProgress = false;
                offlineMap.setVisibility(View.GONE);
                // Selecting offline re-enables only the offline switch; the other two stay
                // disabled until it is unchecked.
                applyMapSelection(MapSelection.OFFLINE);
                Toast.makeText(Settings.this, "دانلود نقشه با موفقیت انجام شد.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                isOfflineMapDownloadInProgress = false;
                // On failure the selection returns to NONE, which unlocks all switches. The
                // callback's message is shown when it is non-empty; otherwise a generic failure
                // text is shown.
                applyMapSelection(MapSelection.NONE);
                Toast.makeText(Settings.this, message == null || message.isEmpty()
                        ? "دانلود نقشه انجام نشد." : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void applyMapSelection(MapSelection selection) {
        // The guard is held while setChecked fires the switch listeners, and the finally block
        // clears it even if a view call throws. Example: GOOGLE leaves the Google switch checked
        // and enabled, the other two unchecked and disabled, and writes on_google_map true with
        // the other two flags false. NONE unchecks and enables all three and writes three false
        // flags.
        isApplyingMapSelection = true;
        try {
            boolean googleEnabled = selection == MapSelection.GOOGLE;
            boolean offlineEnabled = selection == MapSelection.OFFLINE;
            boolean webEnabled = selection == MapSelection.WEB;
            swGoogleMap.setChecked(googleEnabled);
            swOfflineMap.setChecked(offlineEnabled);
            swWebMap.setChecked(webEnabled);
            // A switch stays enabled only when nothing is selected or when it is the selected one,
            // so moving to another map means turning the current one off first.
            swGoogleMap.setEnabled(selection == MapSelection.NONE || googleEnabled);
            swOfflineMap.setEnabled(selection == MapSelection.NONE || offlineEnabled);
            swWebMap.setEnabled(selection == MapSelection.NONE || webEnabled);

            App.sh.edit()
                    .putBoolean("on_google_map", googleEnabled)
                    .putBoolean("on_offline_map", offlineEnabled)
                    .putBoolean("on_web_map", webEnabled)
                    .apply();
        } finally {
            isApplyingMapSelection = false;
        }
    }

    /**
     * NONE means no map switch is on. openRequestedFeature and loginPanel read only the Google and
     * offline flags, so WEB and NONE both lead to PanelOSMActivity there.
     */
    public enum MapSelection {
        NONE,
        GOOGLE,
        OFFLINE,
        WEB
    }

    private void initSimCard() {
        View viewSimCard = findViewById(R.id.v_sim_card);
        View lSimCard = findViewById(R.id.l_sim_card);

        // Without READ_PHONE_STATE the subscription calls below are not made, and both SIM views
        // are hidden.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            viewSimCard.setVisibility(View.GONE);
            lSimCard.setVisibility(View.GONE);
            return;
        }

        try {
            SubscriptionManager sim = SubscriptionManager.from(Settings.this);

            // With one or zero active subscriptions there is nothing to choose between, so the row
            // is hidden.
            if (sim == null || sim.getActiveSubscriptionInfoCount() <= 1) {
                viewSimCard.setVisibility(View.GONE);
                lSimCard.setVisibility(View.GONE);
                return;
            }

            List<SubscriptionInfo> subscriptionInfoList = sim.getActiveSubscriptionInfoList();
            if (subscriptionInfoList == null) {
                viewSimCard.setVisibility(View.GONE);
                lSimCard.setVisibility(View.GONE);
                return;
            }

            // A count above one is expected to give at least two list entries; if the list is
            // shorter, get(1) throws and the catch below hides the row.
            SubscriptionInfo card1 = subscriptionInfoList.get(0);
            SubscriptionInfo card2 = subscriptionInfoList.get(1);

            // When both entries are present the row keeps the visibility set in the layout.
            if (card1 == null || card2 == null) {
                viewSimCard.setVisibility(View.GONE);
                lSimCard.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            viewSimCard.setVisibility(View.GONE);
            lSimCard.setVisibility(View.GONE);
        }
    }

    private void exLayoutAgency() {
        // Each agency row flashes orange, then after 100 ms runs its action and collapses both
        // agency rows.
        exList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        // Opens the agency list page in a custom tab, with the address passed
                        // through WebBase.url.
                        Utils.showCustomTab(Settings.this, WebBase.url("https://www.vendor.example/Agencies"));
                        exList.collapse(true);
                        exNear.collapse(true);
                    }
                };
                countDownTimer.start();
            }
        });

        exNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        // The nearby-agency row needs location permission and an enabled GPS
                        // provider; checkDisableMyLocation checks both.
                        checkDisableMyLocation();
                        exList.collapse(true);
                        exNear.collapse(true);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private void exLayoutMoreInfo() {
        // Each of the three information rows opens its own page in a custom tab after the 100 ms
        // flash, then collapses all three rows.
        exFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        Utils.showCustomTab(Settings.this, WebBase.url("https://vendor.example/faq"));
                        exFaq.collapse(true);
                        exEducation.collapse(true);
                        exDownloads.collapse(true);
                    }
                };
                countDownTimer.start();
            }
        });

        exEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        Utils.showCustomTab(Settings.this, WebBase.url("https://vendor.example/education"));
                        exFaq.collapse(true);
                        exEducation.collapse(true);
                        exDownloads.collapse(true);
                    }
                };
                countDownTimer.start();
            }
        });

        exDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        Utils.showCustomTab(Settings.this, WebBase.url("https://vendor.example/download"));
                        exFaq.collapse(true);
                        exEducation.collapse(true);
                        exDownloads.collapse(true);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private void exLayoutTheme() {
        // The names start empty. If the stored theme matches none of the five names, including the
        // empty default, all four rows keep an empty name and a tap saves an empty theme.
        String txtFirst = "";
        String txtSecond = "";
        String txtThird = "";
        String txtFourth = "";

        // the four entries offer the themes other than the current one
        String theme = App.sh.getString("theme", "");
        // Example: with "SimpleTheme" stored, the rows apply RemoteTheme, staticCarTheme,
        // MotorcycleTheme and, from the second switch, CarBmwTheme. The labels that change_setting
        // writes for each theme must follow this same order.
        switch (theme) {
            case "RemoteTheme":
                txtFirst = "staticCarTheme";
                txtSecond = "SimpleTheme";
                txtThird = "MotorcycleTheme";
                break;
            case "staticCarTheme":
                txtFirst = "RemoteTheme";
                txtSecond = "SimpleTheme";
                txtThird = "MotorcycleTheme";
                break;
            case "SimpleTheme":
                txtFirst = "RemoteTheme";
                txtSecond = "staticCarTheme";
                txtThird = "MotorcycleTheme";
                break;
            case "MotorcycleTheme":
                txtFirst = "RemoteTheme";
                txtSecond = "staticCarTheme";
                txtThird = "SimpleTheme";
                break;
            case "CarBmwTheme":
                txtFirst = "RemoteTheme";
                txtSecond = "staticCarTheme";
                txtThird = "SimpleTheme";
                break;
        }
        // The fourth row is CarBmwTheme for every theme except CarBmwTheme itself, which offers
        // MotorcycleTheme there instead.
        switch (theme) {
            case "RemoteTheme":
                txtFourth = "CarBmwTheme";
                break;
            case "staticCarTheme":
                txtFourth = "CarBmwTheme";
                break;
            case "SimpleTheme":
                txtFourth = "CarBmwTheme";
                break;
            case "MotorcycleTheme":
                txtFourth = "CarBmwTheme";
                break;
            case "CarBmwTheme":
                txtFourth = "MotorcycleTheme";
                break;
        }
        // Effectively final copies, so the anonymous listeners below can capture the names the
        // switches computed.
        String finalTxtFirst = txtFirst;
        String finalTxtSecond = txtSecond;
        String finalTxtThird = txtThird;
        String finalTxtFourth = txtFourth;

        //Theme

        exThemeFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four theme rows share this shape: a click sound and an orange flash, then
                // after 100 ms every theme row collapses and the row's precomputed theme name is
                // applied.
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        exThemeFirst.collapse(true);
                        exThemeSecond.collapse(true);
                        exThemeThird.collapse(true);
                        exThemeFourth.collapse(true);
                        applyTheme(finalTxtFirst);
                    }
                };
                countDownTimer.start();
            }
        });

        exThemeSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        exThemeFirst.collapse(true);
                        exThemeSecond.collapse(true);
                        exThemeThird.collapse(true);
                        exThemeFourth.collapse(true);
                        applyTheme(finalTxtSecond);
                    }
                };
                countDownTimer.start();
            }
        });

        exThemeThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        exThemeFirst.collapse(true);
                        exThemeSecond.collapse(true);
                        exThemeThird.collapse(true);
                        exThemeFourth.collapse(true);
                        applyTheme(finalTxtThird);
                    }
                };
                countDownTimer.start();
            }
        });

        exThemeFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        exThemeFirst.collapse(true);
                        exThemeSecond.collapse(true);
                        exThemeThird.collapse(true);
                        exThemeFourth.collapse(true);
                        applyTheme(finalTxtFourth);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private void exLayoutGeoFence() {
        // Confirming opens the fence editor through openRequestedFeature, which picks the offline
        // or online editor from the map preference.
        exFenceOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        openRequestedFeature(v, 2);
                    }
                };
                countDownTimer.start();
            }
        });

        exFenceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                v.setBackgroundColor(getResources().getColor(R.color.narenji));

                CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        // Cancelling sends the region command with 0 straight to the device by
                        // SMS; onCreate sends any passed-in value of the same "region," form.
                        String request = "region,0";
                        sendMessage(request, false);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private boolean toggleLang() {
        // Returns the value before the flip: true means the app was Persian and is now English.
        boolean persian = App.sh.getBoolean("lang", true);
        SharedPreferences.Editor editor = App.sh.edit();
        editor.putBoolean("lang", !persian);
        editor.apply();
        return persian;
    }

    public void agency(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));
        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        countDownTimer.start();

        // The rows collapse only when both are open; if just one is open, both are expanded. The
        // toggle happens at once, while the flash timer runs separately.
        if (exList.isExpanded() && exNear.isExpanded()) {
            exList.collapse(true);
            exNear.collapse(true);
        } else {
            exList.expand(true);
            exNear.expand(true);
        }
    }

    public void call(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.narenji));
        Utils.soundPlay(Settings.this, R.raw.click);
        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Opens AboutUsActivity once the flash ends.
                startActivity(new Intent(Settings.this, AboutUsActivity.class));
            }
        };
        countDownTimer.start();
    }

    public void change_setting(View view) {
        // Unlike most handlers, this one plays the click sound only when the 100 ms timer ends,
        // together with the action.
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                Utils.soundPlay(Settings.this, R.raw.click);
                // The row's layout tag picks the action; a tag other than the six listed does
                // nothing.
                String txt = view.getTag().toString();
                switch (txt) {
                    case "theme":

                        // The labels shown here must list the same themes in the same order as the
                        // names exLayoutTheme captured; otherwise a row would show one theme and
                        // apply another.
                        String theme = App.sh.getString("theme", "");
                        switch (theme) {
                            case "RemoteTheme":
                                txtThemeFirst.setText("طلایی");
                                txtThemeSecond.setText("ساده");
                                txtThemeThird.setText("موتور سیکلت");
                                txtThemeFourth.setText("خودرو");
                                break;
                            case "SimpleTheme":
                                txtThemeFirst.setText("ریموت");
                                txtThemeSecond.setText("طلایی");
                                txtThemeThird.setText("موتور سیکلت");
                                txtThemeFourth.setText("خودرو");
                                break;
                            case "MotorcycleTheme":
                                txtThemeFirst.setText("ریموت");
                                txtThemeSecond.setText("طلایی");
                                txtThemeThird.setText("ساده");
                                txtThemeFourth.setText("خودرو");
                                break;
                            case "CarBmwTheme":
                                txtThemeFirst.setText("ریموت");
                                txtThemeSecond.setText("طلایی");
                                txtThemeThird.setText("ساده");
                                txtThemeFourth.setText("موتور سیکلت");
                                break;
                            case "staticCarTheme":
                                txtThemeFirst.setText("ریموت");
                                txtThemeSecond.setText("ساده");
                                txtThemeThird.setText("موتور سیکلت");
                                txtThemeFourth.setText("خودرو");
                                break;
                        }
                        // The four theme rows collapse only when all of them are open; otherwise
                        // all four are expanded.
                        if (exThemeFirst.isExpanded() && exThemeSecond.isExpanded() && exThemeThird.isExpanded() && exThemeFourth.isExpanded()) {
                            exThemeFirst.collapse(true);
                            exThemeSecond.collapse(true);
                            exThemeThird.collapse(true);
                            exThemeFourth.collapse(true);
                        } else {
                            exThemeFirst.expand(true);
                            exThemeSecond.expand(true);
                            exThemeThird.expand(true);
                            exThemeFourth.expand(true);
                        }
                        break;

                    case "charge":
                        make_charg();
                        break;
                    case "ramz":
                        make_pass();
                        break;
                    case "lang":
                        // toggleLang returns the old setting, so leaving Persian sends "English"
                        // and leaving English sends the Persian command word. The lang field and
                        // the inflated layout keep their old values until onCreate runs again.
                        if (toggleLang())
                            sendMessage("English", false);
                        else
                            sendMessage("فارسی", false);
                        break;
                    case "clear":
                        if (!db_handler.open)
                            db_handler.open();
                        // Deletes all rows through Db_handler.deleteall and closes the screen.
                        db_handler.deleteall();
                        finish();
                        break;
                    case "manage":
                        startActivity(new Intent(Settings.this, NumManageActivity.class));
                        break;

                }
            }
        };
        countDownTimer.start();

    }

    public void change_type(View view) {
        // Only flashes the row; no further action runs when the timer ends.
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        countDownTimer.start();
    }

    public void geo_fence(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Toggles the two fence rows together after the flash; a half-open pair is
                // expanded.
                if (exFenceOk.isExpanded() && exFenceCancel.isExpanded()) {
                    exFenceOk.collapse(true);
                    exFenceCancel.collapse(true);
                } else {
                    exFenceOk.expand(true);
                    exFenceCancel.expand(true);
                }
            }
        };
        countDownTimer.start();
    }

    public void get_back(View view) {
        finish();
    }

    public void get_charge(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));
        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // The command word follows the layout language captured in onCreate.
                if (lang)
                    sendMessage("اعتبار", false);
                else
                    sendMessage("Airtime", false);

            }
        };
        countDownTimer.start();
    }

    public void get_offline_map(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Downloads the map on demand from the offline-map row. On success the screen
                // closes, so the row's visibility is recomputed only when the screen is opened
                // again.
                OfflineMapManager.ensureMapReady(Settings.this, new OfflineMapManager
                        .Callback() {
                    @Override
                    public void onReady(File smsMapFile) {
                        Toast.makeText(Settings.this,
                                "دانلود نقشه با موفقیت انجام شد.", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(Settings.this, "دانلود نقشه انجام نشد.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    public void get_ramz(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Sends the password command word in the layout language.
                if (lang)
                    sendMessage("رمز", false);
                else
                    sendMessage("password", false);
            }
        };
        countDownTimer.start();
    }

    public boolean isLocationPermissionGranted() {
        // Fine and coarse location must both be granted. Otherwise it requests both under code 2
        // and returns false at once, so the caller does nothing on this tap.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            return false;
        }
    }

    public void more_info(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        countDownTimer.start();

        // Same toggle rule as agency, over three rows, applied immediately rather than when the
        // flash ends.
        if (exFaq.isExpanded() && exEducation.isExpanded() && exDownloads.isExpanded()) {
            exFaq.collapse(true);
            exEducation.collapse(true);
            exDownloads.collapse(true);
        } else {
            exFaq.expand(true);
            exEducation.expand(true);
            exDownloads.expand(true);
        }
    }

    private void openRequestedFeature(View v, int feature) {
        try {
            // Feature 1 opens the test panel and feature 2 the geo-fence editor; any other value
            // does nothing.
            if (feature == 1) {//for test panel

                // The stored type-1 user decides whether a login is needed. With no such row, or
                // one not marked as a test panel, the user goes through loginPanel, which stores
                // the row on success so the next call goes straight through.
                Users user = UsersDbBuilder.getInstance().getDatabase(Settings.this).getUsersDAO().getUserType(1);
                if (user == null || !user.isTestPanel()) {
                    loginPanel();
                    return;
                }
                // The panel activity follows the map preferences: Google first, then offline, and
                // PanelOSMActivity for web or no map. Each receives panel 1 and the stored number
                // as db_phone.
                if (App.sh.getBoolean("on_google_map", false)){
                    Intent intent = new Intent(Settings.this, PanelGoogleActivity.class);
                    intent.putExtra("panel", 1);
                    intent.putExtra("db_phone",user.getPhoneNumber());
                    startActivity(intent);
                    finish();
                } else if (App.sh.getBoolean("on_offline_map", false)) {
                    Intent intent = new Intent(Settings.this, PanelOSMOfflineActivity.class);
                    intent.putExtra("panel", 1);
                    intent.putExtra("db_phone",user.getPhoneNumber());
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(Settings.this, PanelOSMActivity.class);
                    intent.putExtra("panel", 1);
                    intent.putExtra("db_phone",user.getPhoneNumber());
                    startActivity(intent);
                    finish();
                }
            } else if (feature == 2) {

                // The fence editor gets the device number as "phone"; the offline variant is used
                // only when the offline map is selected.
                if (App.sh.getBoolean("on_offline_map", false)){
                    Intent intent = new Intent(Settings.this, GeographicalFenceOfflineActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(Settings.this, GeographicalFenceActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure, including one in the database lookup, is printed and shown as a generic
            // error toast.
            e.printStackTrace();
            Toast.makeText(this, "خطا در اجرای درخواست.", Toast.LENGTH_SHORT).show();
        }

    }

    public void test_panel(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // After the flash, opens the test panel or starts its login.
                openRequestedFeature(view, 1);
            }
        };
        countDownTimer.start();
    }

    private void loginPanel() {
        ProgressDialog pdg = new ProgressDialog(Settings.this);
        // Both callbacks dismiss the progress dialog before handling any result.
        pdg.setMessage("Please wait" + "\n" + "لطفا صبر کنید");
        pdg.show();

        // Assigns the static base URL before the call is created; because the field is static, it
        // stays set for every other reader of WebBase.baseUrl.
        WebBase.baseUrl = "https://vendor.example/";
        Call<LoginPanel> call = Web.getInstance()
                .getWebService()
                .loginPanel("+989000000000", "TEST_PANEL_PASSWORD");
        call.enqueue(new Callback<LoginPanel>() {
            @Override
            public void onResponse(Call<LoginPanel> call, Response<LoginPanel> response) {
                pdg.dismiss();
                // A 404 gets its own non-cancelable dialog. Other responses are sorted by
                // isSuccessful and by the body's success string.
                if (response.code() == 404) {
                    digError();
                } else {
                    if (response.isSuccessful()) {
                        // success is compared as the string "true". The server address from the
                        // response data is stored with the new type-1 test-panel row that
                        // openRequestedFeature later looks up.
                        if (response.body() != null && response.body().getSuccess().equals("true")) {
                            Toast.makeText(Settings.this, "خوش آمدید", Toast.LENGTH_SHORT).show();
                            UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(Settings.this).getUsersDAO();
                            Users users = new Users();
                            users.setType(1);
                            users.setTestPanel(true);
                            users.setPassword("TEST_PANEL_PASSWORD");
                            users.setPhoneNumber("+989000000000");
                            users.setUrlServer(response.body().getData().getServer());
                            usersDAO.insert(new Users[]{users});

                            // Uses the same map-based choice of panel activity as
                            // openRequestedFeature.
                            if (App.sh.getBoolean("on_google_map", false)){
                                Intent intent = new Intent(Settings.this, PanelGoogleActivity.class);
                                intent.putExtra("panel", 1);
                                intent.putExtra("db_phone","+989000000000");
                                startActivity(intent);
                            } else if (App.sh.getBoolean("on_offline_map", false)) {
                                Intent intent = new Intent(Settings.this, PanelOSMOfflineActivity.class);
                                intent.putExtra("panel", 1);
                                intent.putExtra("db_phone","+989000000000");
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(Settings.this, PanelOSMActivity.class);
                                intent.putExtra("panel", 1);
                                intent.putExtra("db_phone","+989000000000");
                                startActivity(intent);
                            }
                            finish();

                        } else if (response.body() != null && response.body().getSuccess().equals("false")) {
                            // A body whose success is "false" means the login was rejected; any
                            // other body, or a null one, falls through to the generic error.
                            Toast.makeText(Settings.this, "نام کاربری یا رمز عبور اشتباه است.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Settings.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(Settings.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginPanel> call, Throwable t) {
                // Network and conversion failures land here.
                pdg.dismiss();
                Toast.makeText(Settings.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void other_option(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
                // Hands the device number to OtherOptions.
                Intent intent = new Intent(Settings.this, OtherOptions.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
        };
        countDownTimer.start();
    }

    public void register_phone(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(getResources().getColor(R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);

                // The dialog layout follows the layout language; OK sends the entered numbers as
                // one SMS command.
                final Dialog dialog = new Dialog(Settings.this, R.style.Digtheme);
                dialog.setTitle("ثبت خودرو");
                if (lang)
                    dialog.setContentView(R.layout.dig_register);
                else
                    dialog.setContentView(R.layout.dig_register_eng);

                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.soundPlay(Settings.this, R.raw.click);
                        EditText phone1 = dialog.findViewById(R.id.phone1);
                        EditText phone2 = dialog.findViewById(R.id.phone2);
                        // If the second field is empty, only the first number is sent; otherwise
                        // the two are joined with a dot, so "111" and "222" become "111.222". The
                        // first field is sent as typed, even when it is empty.
                        if (phone2.getText().toString().equals(""))
                            sendMessage(phone1.getText().toString(), false);
                        else
                            sendMessage(phone1.getText().toString() + "." + phone2.getText().toString(), false);
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        countDownTimer.start();
    }

    public void sim_card_manage(View view) {
        Utils.soundPlay(Settings.this, R.raw.click);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.narenji));

        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        countDownTimer.start();

        // Without READ_PHONE_STATE it asks for the permission under code 2001 and returns; the
        // user has to tap again after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 2001);
            Toast.makeText(this, "برای بررسی سیم\u200cکارت، دسترسی لازم است.", Toast.LENGTH_SHORT).show();
            return;
        }

        SubscriptionManager sim = SubscriptionManager.from(this);
        if (sim == null) {
            Toast.makeText(this, "امکان دریافت اطلاعات سیم\u200cکارت وجود ندارد.", Toast.LENGTH_SHORT).show();
            return;
        }

        List<SubscriptionInfo> subscriptionInfoList;
        try {
            subscriptionInfoList = sim.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            // A SecurityException from the list call is reported in a toast, and the dialog is not
            // shown.
            e.printStackTrace();
            Toast.makeText(this, "دسترسی اطلاعات سیم\u200cکارت مجاز نیست.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            Toast.makeText(this, "هیچ سیم\u200cکارت فعالی پیدا نشد.", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_sim_card);
        RadioGroup rgSimCard = dialog.findViewById(R.id.rg_sim_card);
        RadioButton rbSim1 = dialog.findViewById(R.id.rb_sim_1);
        RadioButton rbSim2 = dialog.findViewById(R.id.rb_sim_2);
        View btnOk = dialog.findViewById(R.id.ok);

        if (rgSimCard == null || rbSim1 == null || rbSim2 == null || btnOk == null) {
            Toast.makeText(this, "خطا در لایه انتخاب سیم\u200cکارت", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }

        // Both buttons start hidden; only slots actually present in the list are shown.
        rbSim1.setVisibility(View.GONE);
        rbSim2.setVisibility(View.GONE);

        boolean hasSim1 = false;
        boolean hasSim2 = false;
        for (SubscriptionInfo info : subscriptionInfoList) {
            if (info == null)
                continue;
            // Slot 0 fills the first radio button and slot 1 the second. Each is labelled with the
            // carrier name when one is set, for example "SIM 1 - " followed by the name;
            // subscriptions in any other slot are ignored.
            int slot = info.getSimSlotIndex();
            if (slot == 0) {
                rbSim1.setVisibility(View.VISIBLE);
                CharSequence carrierName = info.getCarrierName();
                rbSim1.setText(TextUtils.isEmpty(carrierName) ? "SIM 1" : "SIM 1 - " + carrierName);
                hasSim1 = true;
            } else if (slot == 1) {
                rbSim2.setVisibility(View.VISIBLE);
                CharSequence carrierName = info.getCarrierName();
                rbSim2.setText(TextUtils.isEmpty(carrierName) ? "SIM 2" : "SIM 2 - " + carrierName);
                hasSim2 = true;
            }
        }

        // Reached when subscriptions exist but none of them sits in slot 0 or 1.
        if (!hasSim1 && !hasSim2) {
            dialog.dismiss();
            Toast.makeText(this, "جایگاه سیم\u200cکارت قابل استفاده پیدا نشد.", Toast.LENGTH_SHORT).show();
            return;
        }

        // preselect the saved slot, falling back to the first available one
        String savedSlot = App.sh.getString("Sim_Card_Slot", "");
        if (TextUtils.isEmpty(savedSlot)) {
            if (hasSim1)
                rbSim1.setChecked(true);
            else if (hasSim2)
                rbSim2.setChecked(true);
        } else if ("0".equals(savedSlot) && hasSim1) {
            rbSim1.setChecked(true);
        } else if ("1".equals(savedSlot) && hasSim2) {
            rbSim2.setChecked(true);
        } else if (hasSim1) {
            rbSim1.setChecked(true);
        } else if (hasSim2) {
            rbSim2.setChecked(true);
        }

        // Final copies let the OK lambda check which slots are available.
        final boolean sim1Available = hasSim1;
        final boolean sim2Available = hasSim2;
        btnOk.setOnClickListener(v -> {
            Utils.soundPlay(Settings.this, R.raw.click);
            int checkedId = rgSimCard.getCheckedRadioButtonId();
            // Saves "0" or "1" only for a checked button whose slot exists. With nothing checked,
            // the saved slot is left unchanged and the dialog just closes.
            if (checkedId == R.id.rb_sim_1 && sim1Available)
                App.sh.edit().putString("Sim_Card_Slot", "0").apply();
            else if (checkedId == R.id.rb_sim_2 && sim2Available)
                App.sh.edit().putString("Sim_Card_Slot", "1").apply();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void make_charg() {
        final Dialog dialog = new Dialog(Settings.this, R.style.Digtheme);
        dialog.setTitle("شارژ کردن سیم کارت");
        if (lang)
            dialog.setContentView(R.layout.dig_charg);
        else
            dialog.setContentView(R.layout.dig_charg_eng);
        // The entered code is sent unchanged as the SMS text, so an empty field sends an empty
        // command.
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(Settings.this, R.raw.click);
                EditText code;
                code = dialog.findViewById(R.id.charg_code);
                dialog.dismiss();
                sendMessage(code.getText().toString(), false);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void make_pass() {
        final Dialog dialog = new Dialog(Settings.this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_ramz);

        final CheckBox login = dialog.findViewById(R.id.login);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        // The checkbox text changes only when the fingerprint service exists and reports no
        // hardware; a null manager leaves the layout's text in place.
        if (fingerprintManager != null && !fingerprintManager.isHardwareDetected())
            login.setText("ورود به برنامه فقط با وارد کردن رمز عبور");

        // The checkbox starts checked when password login is already on.
        if (App.sh.getBoolean("login", false))
            login.setChecked(true);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is unchecked, both password login and the fingerprint flag are
                // turned off, and no password is asked for.
                if (!login.isChecked()) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = App.sh.edit();
                    editor.putBoolean("login", false);
                    editor.putBoolean("finger_active", false);
                    editor.apply();
                } else {
                    EditText current, newram1, newram2;
                    current = dialog.findViewById(R.id.current_ramz);
                    if (current.getText().toString().isEmpty() || current.getText().toString().equals("")) {
                        Toast.makeText(Settings.this, "رمز عبور فعلی نمی تواند خالی باشد.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The current password must match the stored "password" preference, or the
                    // built-in default when none is stored.
                    if (!App.sh.getString("password", "12345").equals(current.getText().toString())) {
                        Toast.makeText(Settings.this, "رمز فعلی اشتباه است.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    newram1 = dialog.findViewById(R.id.new_ramz);
                    newram2 = dialog.findViewById(R.id.new_ramz2);
                    // The two new fields must match. For example, with the current password
                    // matched, new fields "4321" and "4321" store "4321", while two empty fields
                    // store the current password again.
                    if (!newram1.getText().toString().equals(newram2.getText().toString())) {
                        Toast.makeText(Settings.this, "رمز های جدید همخوانی ندارند.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferences.Editor editor = App.sh.edit();
                    if (newram1.getText().toString().isEmpty())
                        editor.putString("password", current.getText().toString());
                    else
                        editor.putString("password", newram1.getText().toString());
                    // Turning on password login also turns on the fingerprint flag.
                    editor.putBoolean("login", true);
                    editor.putBoolean("finger_active", true);
                    editor.apply();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void sendMessage(String request, boolean fromAdmin) {
        // Every request is logged through insertMessage before any send, so it is recorded even
        // when permissions are missing and nothing goes out.
        try {
            if (!db_handler.open)
                db_handler.open();

            db_handler.insertMessage(" ", phone, request, true);

            // fromAdmin marks text that came in from the device, which is only logged. Outgoing
            // text needs Utils.hasAllPermissions; without them, the permission dialog is shown and
            // the send is skipped.
            if (!fromAdmin) {
                if (!Utils.hasAllPermissions(Settings.this)) {
                    Utils.showPermissionDialog(Settings.this);
                    return;
                }
                sendSms(phone, request);
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught here; other exceptions from the database or the
            // sender propagate to the caller.
            e.printStackTrace();
            Toast.makeText(this, "خطا در انجام درخواست.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSms(String phoneNo, String message) {
        // SmsSender.send returns null when the message was handed off, and the sending indicator
        // then stays visible until SentReceiver or the next onResume hides it. A non-null return
        // is the error text shown to the user.
        String error = SmsSender.send(this, phoneNo, message, sentPI, deliveredPI);
        if (error == null) {
            findViewById(R.id.sending).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "خطا در ارسال پیامک: " + error, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("MissingPermission")
    private void checkDisableMyLocation() {
        // If permission is missing, the request is made and the method returns without a message;
        // with permission but GPS off, only a toast is shown.
        if (isLocationPermissionGranted()) {
            LocationManager locationManager =
                    (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                // getLastLocation can succeed with a null location when none is cached; the
                // resulting exception is caught and shown as the location error toast.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(
                        location -> {
                            try {
                                // The coordinates go into the map page's lat and lng query
                                // parameters.
                                Utils.showCustomTab(this, WebBase.url("https://vendor.example/map" +
                                        "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude()));
                            } catch (Exception e) {
                                Toast.makeText(this, "خطا در گرفتن لوکیشن شما.", Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                Toast.makeText(this
                        , "لوکیشن شما غیرفعال است، نمایش نزدیکترین نمایندگی\u200cها امکان پذیر نمی باشد."
                        , Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void digError() {
        final Dialog dialog = new Dialog(this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_error_404);
        // The dialog is not cancelable, so only the OK button closes it.
        dialog.setCancelable(false);

        Button btn;
        btn = dialog.findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
