/*
 * Turns button holds, taps, dialogs and speech results into SMS commands for the phone number
 * picked in a spinner, records each command through Db_handler and reports send and delivery
 * results. onStart loads the stored number-to-name map into phones and the spinner and starts the
 * Timer thread, and onResume registers SentReceiver and DeliverReceiver, builds sentPI and
 * deliveredPI and binds the incoming-SMS listener. Every command path ends in add_message, which
 * records the row and, for outgoing text, calls sendSms. The shared time_r counter is reset to 20
 * by user actions and counted down by Timer, which shows a lock overlay when it reaches zero.
 */
package com.zenleno.www.sms_panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.chat.ConversationSupportActivity;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.Message;
import com.zenleno.www.model.Announcement;
import com.zenleno.www.model.Chat;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.utility.SmsSender;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainMotorcycleActivity extends AppCompatActivity {
    /**
     * Seconds left before the lock overlay appears. The Timer thread decrements it once per
     * second, and most user actions set it back to 20, so an action with 5 seconds left restarts a
     * full 20-second wait.
     */
    private int time_r = 20;
    private ImageView imgCarBg;
    /**
     * Shows an asset GIF while imgCarBg is hidden. Both GIF methods swap the two views and swap
     * them back when their timer ends.
     */
    private GifImageView imgGif;
    private AnimationDrawable imagesAnimation;
    private GestureDetector gestureDetector;
    private GifDrawable gifFromAssets;
    private TextView txtTimerTrunk;
    /**
     * The hold countdown currently running. Each press handler interrupts the previous thread
     * before starting a new one, so only one Counter can still reach zero and set endAction;
     * Counter clears this field itself when it finishes.
     */
    Thread counter;
    /**
     * Incremented by Timer each second, reset to 0 on each hold press and set to 3 in onStart.
     */
    private int time_touch = 0;
    /**
     * Stored number mapped to contact name, loaded from Db_handler.getPhone in onStart.
     * add_message reads it to label stored rows.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Static, so it survives a new instance. call() clears it so that a resume straight after the
     * dialer skips rebinding the SMS listener and replaying messages; onStart and the end of
     * onResume set it back to true.
     */
    private static boolean remake = true;
    /**
     * Selects the first text of each command pair when true; nothing in this class changes it.
     */
    private boolean lang = true;
    private int theme = 1;
    /**
     * Read from the launch extras. When true, onCreate skips the welcome sound and intro GIF, and
     * onStart leaves time_r as it is.
     */
    private boolean checkDangerVoice = false;
    /**
     * Set to true on the UI thread by a Counter that counted down fully. The ACTION_UP handlers
     * read it to decide whether a hold was long enough, then clear it.
     */
    private boolean endAction = false;
    /**
     * The inactivity countdown thread started in onStart and replaced when the lock overlay is
     * opened.
     */
    private Thread timer;
    /**
     * Offset between the touch point and the view's left margin at ACTION_DOWN, so dragging keeps
     * the same grab point.
     */
    private int xDelta;
    private int yDelta;
    private Db_handler db_handler;
    /**
     * Stored numbers in the key order of map. Index i matches label i in the spinner adapter built
     * alongside it in onStart.
     */
    private List<String> phones;
    /**
     * Set only by a touch on the spinner, so the programmatic setSelection in onStart does not
     * trigger a screen switch.
     */
    private boolean isUserInteraction = false;
    /**
     * Target number for outgoing commands. It stays null until onStart finds a stored number;
     * send_sms, take_report, switchh and call check it and show a toast instead.
     */
    private String phone;
    /**
     * Created in onResume and passed to SmsSender so the system reports the send result to the
     * receivers below.
     */
    private PendingIntent sentPI;
    private PendingIntent deliveredPI;
    private ImageView imgChat;

    /**
     * Registered in onResume for the "SMS_SENT" and "SMS_DELIVERED" actions and unregistered in
     * onPause and onDestroy.
     */
    private final BroadcastReceiver sendBroadcastReceiver = new SentReceiver();
    private final BroadcastReceiver deliveryBroadcastReceiver = new DeliverReceiver();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, and db_handler must exist before
        // onStart opens it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_motorcycle);
        imgCarBg = findViewById(R.id.img_car_bg);
        imgGif = findViewById(R.id.img_gif);
        txtTimerTrunk = findViewById(R.id.timer_trunk);

        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        db_handler = new Db_handler(getApplicationContext());

        // Two optional extras. danger_id starts a warning GIF right away, and check_danger_voice
        // suppresses the welcome intro.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("check_danger_voice"))
                checkDangerVoice = bundle.getBoolean("check_danger_voice");
            if (bundle.containsKey("danger_id")) {
                changeCarBgDanger(bundle.getInt("danger_id"));
                bundle.remove("danger_id");
            }
        }

        // When both extras are present with check_danger_voice false, the intro GIF replaces the
        // danger GIF in the shared view, and the intro's 1.6-second timer restores the still image
        // first.
        if (!checkDangerVoice) {
            Utils.welcomePlay(this, R.raw.welcome);
            changeCarBgFlasher();
        }
        // The chat button must be found here, before onStart runs checkChat and sets its
        // visibility.
        initChat();
        announcement();

        // The voice button can be dragged, and releasing it starts speech recognition.
        findViewById(R.id.img_voice).setOnTouchListener(onTouchListener());

        // Hold-to-send shock. Pressing starts a Counter that needs about four seconds to set
        // endAction. Releasing after that sends the shock command, and releasing earlier only
        // hides the timer text.
        findViewById(R.id.img_new_hammer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (counter != null)
                            counter.interrupt();
                        txtTimerTrunk.setVisibility(View.VISIBLE);
                        counter = new Thread(new Counter("SHOCK"));
                        counter.start();
                        time_touch = 0;
                        time_r = 20;
                        break;

                    case MotionEvent.ACTION_UP:
                        if (counter != null)
                            counter.interrupt();
                        if (endAction) {
                            endAction = false;
                            myvibrate();
                            txtTimerTrunk.setText(" ");
                            txtTimerTrunk.setVisibility(View.GONE);
                            add_message("شوک", false, phone, true);
                            Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                        } else {
                            txtTimerTrunk.setText(" ");
                            txtTimerTrunk.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false hands each event on to the view's own touch handling.
                return false;
            }
        });

        // Same hold pattern as the shock button, sending the start command. This handler also
        // clears endAction on press, so a flag left from an earlier hold cannot send on a short
        // press.
        findViewById(R.id.keyless).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (counter != null)
                            counter.interrupt();
                        txtTimerTrunk.setVisibility(View.VISIBLE);
                        counter = new Thread(new Counter("START"));
                        counter.start();
                        time_touch = 0;
                        time_r = 20;
                        // Clears a flag a previous Counter might have left set.
                        endAction = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (counter != null)
                            counter.interrupt();
                        if (endAction) {
                            endAction = false;
                            myvibrate();
                            txtTimerTrunk.setText(" ");
                            txtTimerTrunk.setVisibility(View.GONE);
                            add_message("استارتر", false, phone, true);
                            Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                        } else {
                            txtTimerTrunk.setText(" ");
                            txtTimerTrunk.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // One button, two commands. The gesture detector reports the ACTION_UP of a quick tap,
        // which sends the plain lock text at once and interrupts the Counter started on
        // ACTION_DOWN. A hold that outlasts the Counter sends the second lock text instead.
        findViewById(R.id.img_new_lock).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    if (counter != null)
                        counter.interrupt();
                    txtTimerTrunk.setText(" ");
                    txtTimerTrunk.setVisibility(View.GONE);
                    add_message(getString(R.string.v_lock), false, phone, true);
                    Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (counter != null)
                                counter.interrupt();
                            txtTimerTrunk.setVisibility(View.VISIBLE);
                            counter = new Thread(new Counter("LOCK"));
                            counter.start();
                            time_touch = 0;
                            time_r = 20;
                            break;

                        case MotionEvent.ACTION_UP:
                            // Reports the release as a click, as the accessibility lint suppressed
                            // above expects.
                            v.performClick();
                            if (counter != null)
                                counter.interrupt();
                            if (endAction) {
                                endAction = false;
                                myvibrate();
                                txtTimerTrunk.setText(" ");
                                txtTimerTrunk.setVisibility(View.GONE);
                                add_message(getString(R.string.v_lock2), false, phone, true);
                                Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                            } else {
                                txtTimerTrunk.setText(" ");
                                txtTimerTrunk.setVisibility(View.GONE);
                            }
                            break;

                    }
                }
                return false;
            }
        });

        // Mirrors the lock button: a tap sends the open text, and a full hold sends the second
        // open text.
        findViewById(R.id.img_new_unlock).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    if (counter != null)
                        counter.interrupt();
                    txtTimerTrunk.setText(" ");
                    txtTimerTrunk.setVisibility(View.GONE);
                    add_message(getString(R.string.v_open), false, phone, true);
                    Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (counter != null)
                                counter.interrupt();
                            txtTimerTrunk.setVisibility(View.VISIBLE);
                            counter = new Thread(new Counter("UNLOCK"));
                            counter.start();
                            time_touch = 0;
                            time_r = 20;
                            break;

                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            if (counter != null)
                                counter.interrupt();
                            if (endAction) {
                                endAction = false;
                                myvibrate();
                                txtTimerTrunk.setText(" ");
                                txtTimerTrunk.setVisibility(View.GONE);
                                add_message(getString(R.string.v_open2), false, phone, true);
                                Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                            } else {
                                txtTimerTrunk.setText(" ");
                                txtTimerTrunk.setVisibility(View.GONE);
                            }
                            break;

                    }
                }
                return false;
            }
        });

    }

    /**
     * Picks an asset GIF and display time by danger id. For example, id 4 shows the smoke-danger
     * GIF for 10000 ms. When no case matches, time stays 0, so the timer ends at once and the
     * still image comes back.
     */
    private void changeCarBgDanger(int danger_id) {
        String gif_path = "";
        long time = 0;
        switch (danger_id) {
            case 1:
                gif_path = "look_motor.gif";
                time = 5000;
                break;
            case 2:
                gif_path = "unlock_motor.gif";
                time = 5000;
                break;
            case 3:
                gif_path = "smoke_motor.gif";
                time = 5000;
                break;
            case 4:
                gif_path = "smoke_danger_motor.gif";
                time = 10000;
                break;
            case 5:
                gif_path = "shock_motor.gif";
                time = 10000;
                break;
        }
        // The BMW screen shows its own gifs of ids 1 to 10 instead.
        if (this instanceof MainCarBmwActivity && Utils.DANGER_GIF_MAP.containsKey(danger_id)) {
            gif_path = Utils.DANGER_GIF_MAP.get(danger_id);
            time = 10000;
        }

        // Hides the still image before the GIF loads. If loading throws, the exception is printed
        // and the timer still restores the views.
        imgCarBg.setVisibility(View.GONE);
        imgGif.setVisibility(View.VISIBLE);

        try {
            gifFromAssets = new GifDrawable(getAssets(), gif_path);
            imgGif.setImageDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Used only for onFinish after time milliseconds; the one-second ticks do nothing.
        new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // gifFromAssets is shared with the intro GIF method and onStop, so this stops
                // whatever drawable was loaded last.
                if (gifFromAssets != null && gifFromAssets.isRunning())
                    gifFromAssets.stop();
                imgGif.setVisibility(View.GONE);
                imgCarBg.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Plays the intro GIF for 1600 ms, using the same swap-and-restore steps as the danger GIF.
     */
    private void changeCarBgFlasher() {

        String gif_path = "gif_motor.gif";
        int time = 1600;

        imgCarBg.setVisibility(View.GONE);
        imgGif.setVisibility(View.VISIBLE);

        try {
            gifFromAssets = new GifDrawable(getAssets(), gif_path);
            imgGif.setImageDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

        new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (gifFromAssets != null && gifFromAssets.isRunning())
                    gifFromAssets.stop();
                imgGif.setVisibility(View.GONE);
                imgCarBg.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void announcement() {
        // Points the static WebBase.baseUrl at the admin host for this request. Both callbacks set
        // it back to the main host, so it is restored on success, error response and failure
        // alike.
        WebBase.baseUrl = "https://admin.smspanel.example/";
        Web.getInstance()
                .getWebService()
                .announcement()
                .enqueue(new Callback<Announcement>() {
                    @Override
                    public void onResponse(Call<Announcement> call, Response<Announcement> response) {
                        WebBase.baseUrl = "https://smspanel.example/";
                        // Only a successful response with a body whose status is true can show the
                        // dialog.
                        if (response.isSuccessful() && response.body() != null && response.body().getStatus()) {
                            String newTitle = response.body().getData().getTitle();
                            String newDescription = response.body().getData().getDescription();
                            String oldTitle = SettingHelper.getString(MainMotorcycleActivity.this, "last_announcement_title", "");
                            String oldDescription = SettingHelper.getString(MainMotorcycleActivity.this, "last_announcement_desc", "");
                            // Compares against the title and description saved under the two keys,
                            // and shows the dialog only when either differs.
                            if (!newTitle.equals(oldTitle) || !newDescription.equals(oldDescription)) {
                                Utils.announcementDialog(MainMotorcycleActivity.this, newTitle, newDescription);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Announcement> call, Throwable t) {
                        WebBase.baseUrl = "https://smspanel.example/";
                    }
                });
    }

    private void checkChat() {
        // Uses the same host switch as announcement, restored in both callbacks.
        WebBase.baseUrl = "https://admin.smspanel.example/";
        Web.getInstance()
                .getWebService()
                .checkChat()
                .enqueue(new Callback<Chat>() {
                    @Override
                    public void onResponse(Call<Chat> call, Response<Chat> response) {
                        WebBase.baseUrl = "https://smspanel.example/";
                        if (response.isSuccessful() && response.body() != null) {
                            // The chat icon is shown only when the response carries a non-empty
                            // code; an error response leaves its visibility unchanged.
                            imgChat.setVisibility(TextUtils.isEmpty(response.body().getCode()) ? View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Chat> call, Throwable t) {
                        WebBase.baseUrl = "https://smspanel.example/";
                    }
                });
    }

    private void initChat() {
        imgChat = findViewById(R.id.img_chat);
        // Plays the click sound, then opens the support conversation screen.
        imgChat.setOnClickListener(v -> {
            Utils.soundPlay(this, R.raw.click);
            startActivity(new Intent(this, ConversationSupportActivity.class));
        });
    }

    /**
     * Returns true only from onSingleTapUp, so GestureDetector.onTouchEvent returns true just for
     * the release of a quick tap, which the lock and unlock listeners treat as a tap.
     */
    public static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Hold countdown shown in txtTimerTrunk. With time starting at 3, it shows 3, 2, 1 and 0,
     * sleeping one second after each, so endAction is set about four seconds after the press.
     */
    public class Counter implements Runnable {
        int time = 3;
        String text;

        public Counter(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            while (time >= 0) {
                runOnUiThread(() -> txtTimerTrunk.setText("" + time));

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from a release or a new press ends the thread without showing
                    // the label or setting endAction.
                    return;
                }
                time--;
            }
            // The label and flag are set on the UI thread, which is where the ACTION_UP handlers
            // read endAction.
            runOnUiThread(() -> {
                txtTimerTrunk.setText(text);
                endAction = true;
            });
            counter = null;
        }

    }

    /**
     * Drag-and-release handler for the voice button. It uses raw screen coordinates so that the
     * view's own movement does not shift the reference point.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        // For example, a touch at X=300 on a view with leftMargin 250 stores
                        // xDelta 50, so a move to X=400 puts leftMargin at 350.
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        xDelta = X - lParams.leftMargin;
                        yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:

                        // Every release starts recognition, including the end of a drag.
                        Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                        Intent intent = new Intent(
                                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                        // Asks for Persian free-form recognition with a prompt; the results come
                        // back to onActivityResult under request code 2.
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");

                        intent.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                "لطفا صحبت کنید...");
                        try {
                            startActivityForResult(intent, 2);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(
                                    MainMotorcycleActivity.this,
                                    getString(R.string.voice_not_support),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        // Zeroing the right and bottom margins leaves only the left and top
                        // margins to position the view.
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }
                // Redraws the root layout after each event, and returning true keeps the whole
                // gesture on this listener.
                findViewById(R.id.r_main).invalidate();
                return true;
            }
        };
    }

    /**
     * Click handler for buttons identified by their view tag. Tags "silent", "status" and
     * "location" choose their own commands, and any other tag sends the shock command.
     */
    public void send_sms(View view) {
        // Resets the inactivity countdown even when no phone is selected.
        time_r = 20;

        if (phone == null)
            Toast.makeText(
                    MainMotorcycleActivity.this,
                    "Please add phone Number\nلطفا شماره اضافه کنید",
                    Toast.LENGTH_SHORT).show();
        else {
            Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
            String tag = view.getTag().toString();
            String msg;
            switch (tag) {
                case "silent":
                    msg = "بیصدا";
                    break;
                case "status":
                    msg = lang ? "وضعیت" : "Status";
                    break;
                case "location":
                    msg = lang ? "موقعیت" : "Gps";
                    break;
                default:
                    msg = lang ? "شوک" : "Shock";
                    break;
            }
            add_message(msg, false, phone, true);
        }
    }

    /**
     * Opens the report date picker under request code 1. onActivityResult sends the "result" extra
     * it returns.
     */
    public void take_report(View view) {
        Utils.soundPlay(this, R.raw.click);
        if (phone == null) {
            Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        time_r = 20;
        startActivityForResult(new Intent(this, TarikhbegirActivity.class), 1);
    }

    /**
     * Shows a dialog with three power options. If no radio button is checked, nothing is sent and
     * the dialog still closes.
     */
    public void switchh(View view) {
        Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);

        if (phone == null) {
            Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        time_r = 20;
        final Dialog dialog = new Dialog(MainMotorcycleActivity.this, R.style.Digtheme);
        dialog.setTitle("عملیات سوییچ");
        // The English layout is used when lang is false; both layouts must contain the same ids.
        if (lang)
            dialog.setContentView(R.layout.digswitch);
        else
            dialog.setContentView(R.layout.digswitch_eng);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);
                RadioGroup rg = dialog.findViewById(R.id.rg_khamoosh);
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.khamoosh1:
                        if (lang)
                            add_message("خاموش1", false, phone, true);
                        else
                            add_message("Off1", false, phone, true);
                        break;
                    case R.id.khamoosh2:
                        if (lang)
                            add_message("خاموش2", false, phone, true);
                        else
                            add_message("Off2", false, phone, true);
                        break;
                    case R.id.roshan:
                        if (lang)
                            add_message("روشن", false, phone, true);
                        else
                            add_message("On", false, phone, true);
                        break;
                }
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

    /**
     * Opens the dialer with the number filled in but does not place the call. Clearing remake
     * makes a resume with no onStart in between skip the listener rebinding and replay.
     */
    public void call(View view) {
        remake = false;
        Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);

        if (phone == null)
            Toast.makeText(
                    MainMotorcycleActivity.this,
                    "Please add phone Number\nلطفا شماره اضافه کنید",
                    Toast.LENGTH_SHORT).show();
        else {
            String num = "tel:" + phone;

            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(num));
            startActivity(callIntent);
        }

    }

    /**
     * Picks the web panel entry screen from the stored users. With none, or a single user of type
     * 1, it opens login; otherwise it opens the user list.
     */
    public void go_web_panel(View view) {
        Utils.soundPlay(MainMotorcycleActivity.this, R.raw.click);

        List<Users> users = UsersDbBuilder.getInstance().getDatabase(this).getUsersDAO().getUsers();
        if (users.size() == 0)
            startActivity(new Intent(this, LoginActivity.class));
        else if (users.size() == 1) {
            if (users.get(0).getType() == 1) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(MainMotorcycleActivity.this, UsersListActivity.class));
            }
        } else
            startActivity(new Intent(MainMotorcycleActivity.this, UsersListActivity.class));
    }

    /**
     * Opens the inbox only when the handler is open and holds at least one message. The extra
     * tells the inbox which screen style to use, based on the runtime class.
     */
    public void go_inbox(View view) {
        Utils.soundPlay(this, R.raw.click);

        if (db_handler.open && db_handler.getAllMessage().size() > 0) {
            startActivity(new Intent(MainMotorcycleActivity.this, MessageInboxActivity.class)
                    .putExtra("key_inbox", this instanceof MainCarBmwActivity ? "CarBmwTheme" : "staticCarTheme"));

        } else
            Toast.makeText(this, "صندوق پیام خالی است.", Toast.LENGTH_SHORT).show();
    }

    public void go_site(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(WebBase.url("http://www.smspanel.example")));
        startActivity(intent);
    }

    /**
     * Passes the current phone to settings; it may be null if no number is stored.
     */
    public void go_setting(View view) {
        Utils.soundPlay(this, R.raw.click);
        Intent intent = new Intent(this, Settings.class);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    /**
     * Central path for every command and received text: it normalizes the number, records the row
     * and, for outgoing text, sends it. recd marks received messages, and insert=false makes the
     * call do nothing past the name lookup.
     */
    private void add_message(String txt, boolean recd, String number, boolean insert) {
        try {
            // Rewrites an incoming sender to the stored form of the same number, so the name
            // lookup and the stored row use one key. The stored number must start with "0" and end
            // with the sender's last 9 digits. For example, stored "09123456789" and sender
            // "+989123456789" share "123456789", so number becomes "09123456789". A sender shorter
            // than 9 characters is kept as given.
            if (phone != null && number != null && phone.startsWith("0") && number.length() >= 9 && phone.endsWith(number.substring(number.length() - 9)))
                number = phone;
            // A single space is the default name. A mapped name is used only if it is longer than
            // one character, so a one-character name is replaced by the default.
            String name = " ";
            try {
                if (map != null && map.get(number) != null && map.get(number).length() > 1)
                    name = map.get(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When insert is false, nothing is written or sent.
            if (insert)
                db_handler.insertMessage(name, number, txt, recd);

            // Only inserted outgoing text is sent. Without the permissions, a dialog is shown and
            // the method returns after the row has already been stored.
            if (insert && !recd) {
                if (!Utils.hasAllPermissions(this)) {
                    Utils.showPermissionDialog(this);
                    return;
                }
                sendSms(number, txt);
            }
            // Waits two seconds, then opens the map only for received, inserted text containing
            // "Kmh", such as a location reply. Outgoing and replayed messages never open it.
            new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (txt != null && txt.contains("Kmh") && insert && recd) {
                        show_map(txt);
                    }
                }
            }.start();


        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(this, "خطا در انجام درخواست.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SmsSender.send returns null when the text was handed off. The sending indicator shown then
     * is hidden by SentReceiver or at the next onResume.
     */
    private void sendSms(String number, String txt) {
        String error = SmsSender.send(this, number, txt, sentPI, deliveredPI);
        if (error == null) {
            findViewById(R.id.sending).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "خطا در ارسال پیامک: " + error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a location reply according to the "offmap" preference: 1 uses the offline map screen,
     * -1 opens the map link, and any other value asks once and stores the choice. The text must
     * have at least two lines. For "A\nB\n..." the query becomes q=B,A, with the second line
     * first.
     */
    private void show_map(String txt) {
        if (App.sh.getInt("offmap", 0) == 1) {
            Intent intent = new Intent(MainMotorcycleActivity.this,
                    OffMapActivity.class);
            intent.putExtra("data", txt);
            startActivity(intent);
        } else if (App.sh.getInt("offmap", 0) == -1) {
            String[] xy = txt.split("\n");
            String url = "http://maps.google.com/maps?q=" + xy[1] + "," + xy[0]
                    + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Sets the maps app's activity explicitly instead of letting the system choose a
            // handler.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);
        } else {
            final Dialog dialog = new Dialog(MainMotorcycleActivity.this, R.style.Digtheme);
            dialog.setContentView(R.layout.dig_offmap);
            // The online choice saves -1, so later location replies open the map link without
            // asking.
            dialog.findViewById(R.id.online).setOnClickListener(view -> {
                SharedPreferences.Editor editor = App.sh.edit();
                editor.putInt("offmap", -1);
                editor.apply();
                String[] xy = txt.split("\n");
                String url = "http://maps.google.com/maps?q=" + xy[1] + "," + xy[0]
                        + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
                dialog.dismiss();

            });
            // The offline choice saves 1 before recursing, so the recursive call goes straight to
            // OffMapActivity.
            dialog.findViewById(R.id.offline).setOnClickListener(view -> {
                dialog.dismiss();
                SharedPreferences.Editor editor = App.sh.edit();
                editor.putInt("offmap", 1);
                editor.apply();
                show_map(txt);
            });
            dialog.show();
        }
    }

    /**
     * Filters incoming senders for the SMS listener and returns true at the first stored number
     * that matches. phones must be non-null, which holds because onResume binds the listener only
     * when phones is non-empty.
     */
    private boolean search(String number) {
        String stored;
        for (int i = 0; i < phones.size(); i++) {
            stored = phones.get(i);
            // Same suffix rule as in add_message. A stored number starting with "0" that ends with
            // number's last 9 digits replaces number, so the equals check below matches. An input
            // shorter than 9 characters only matches exactly.
            if (stored.startsWith("0") && number.length() >= 9 && stored.endsWith(number.substring(number.length() - 9)))
                number = stored;
            if (stored.equals(number))
                return true;
        }
        return false;
    }

    /**
     * Receives the SMS_SENT broadcast fired through sentPI. It always hides the sending indicator,
     * then shows either a success toast or the error text SmsSender derives from the result code
     * and intent.
     */
    public class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(() -> findViewById(R.id.sending).setVisibility(View.GONE));
            int errorCode = getResultCode();
            if (errorCode == RESULT_OK) {
                Toast.makeText(MainMotorcycleActivity.this, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                SmsSender.logSendFailure(errorCode, intent);
                Toast.makeText(MainMotorcycleActivity.this, "خطا در ارسال پیامک: " + SmsSender.getErrorMessage(errorCode, intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives the SMS_DELIVERED broadcast. Only RESULT_OK and RESULT_CANCELED produce a toast;
     * any other result code is ignored.
     */
    public class DeliverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Toast.makeText(MainMotorcycleActivity.this, "خطا در دریافت پیام", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (getResultCode()) {
                case RESULT_OK:
                    Toast.makeText(getBaseContext(), "پیام دریافت شد", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(getBaseContext(), "خطا در دریافت پیام", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Fades view1, view2 and view3 on the lock overlay, started 100 ms apart. It runs on its own
     * thread so that the sleeps do not block the UI, and posts each startAnimation to the UI
     * thread.
     */
    public class anim implements Runnable {
        int currentIndex;

        @Override
        public void run() {
            // Each view fades in and out with repeat mode REVERSE and repeat count 7, which gives 8
            // passes.
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(MainMotorcycleActivity.this,
                    R.anim.appear_disapear);
            myFadeInAnimation.setRepeatCount(7);
            myFadeInAnimation.setRepeatMode(Animation.REVERSE);
            Animation myFadeInAnimation1 = AnimationUtils.loadAnimation(MainMotorcycleActivity.this,
                    R.anim.appear_disapear);
            myFadeInAnimation1.setRepeatCount(7);
            myFadeInAnimation1.setRepeatMode(Animation.REVERSE);

            Animation myFadeInAnimation2 = AnimationUtils.loadAnimation(MainMotorcycleActivity.this,
                    R.anim.appear_disapear);
            myFadeInAnimation2.setRepeatCount(7);
            myFadeInAnimation2.setRepeatMode(Animation.REVERSE);

            final List<Animation> fadeList = new ArrayList<Animation>();

            fadeList.add(myFadeInAnimation);
            fadeList.add(myFadeInAnimation1);
            fadeList.add(myFadeInAnimation2);

            final List<View> viewAnimList = new ArrayList<View>();
            viewAnimList.add(findViewById(R.id.view1));
            viewAnimList.add(findViewById(R.id.view2));
            viewAnimList.add(findViewById(R.id.view3));
            for (currentIndex = 0; currentIndex <= 2; currentIndex++) {
                // The posted runnable needs a copy of the index because currentIndex keeps
                // changing on this thread.
                final int index = currentIndex;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewAnimList.get(index).startAnimation(
                                    fadeList.get(index));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        }

    }

    /**
     * Starts the fade sequence on a new thread; it is called each time the lock overlay appears.
     */
    private void repeate() {
        Thread thread = new Thread(new anim());
        thread.start();
    }

    /**
     * Inactivity countdown. It decrements time_r after each check and sleeps one second per step,
     * stopping when time_r reaches exactly zero. Starting from 20, with no action in between, the
     * lock overlay appears after about 20 seconds.
     */
    public class Timer implements Runnable {

        @Override
        public void run() {

            do {
                time_r--;
                time_touch++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from onPause or the unlock button ends the countdown without
                    // showing the overlay.
                    return;
                }
            } while (time_r != 0);

            // The overlay, animation and unlock button are UI work, so they are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View lock = findViewById(R.id.lock);
                    lock.setVisibility(View.VISIBLE);
                    repeate();
                    // Unlocking stops any running countdown and restarts it at 20 seconds on a new Timer thread.
                    findViewById(R.id.open_lock).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lock.setVisibility(View.GONE);
                            time_r = 20;
                            timer.interrupt();
                            timer = new Thread(new Timer());
                            timer.start();
                        }
                    });

                }
            });
        }

    }

    /**
     * Vibrates for 100 ms when a hold command is sent.
     */
    public void myvibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Handles request code 1 from the date picker and request code 2 from speech recognition. Both
     * send their result through add_message to the current phone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Closes the handler field and replaces it with a fresh Db_handler, opened before any
        // result is recorded.
        db_handler.close();
        db_handler = new Db_handler(getApplicationContext());
        if (!db_handler.open)
            db_handler.open();

        switch (requestCode) {
            case 1: {
                // A cancelled picker or a missing "result" extra sends nothing.
                if (resultCode == RESULT_OK && data != null) {
                    String result = data.getExtras().getString("result");
                    if (result != null)
                        add_message(result, false, phone, true);
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> results = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first and best recognition result is used. A missing result list
                    // throws here.
                    String inSpeech = Objects.requireNonNull(results).get(0);
                    if (inSpeech != null) {

                        // Eight commands are sent exactly as spoken. The alarm and warning phrases
                        // both send the warning text, and the silent, second lock and second open
                        // phrases are each replaced by their command form before sending.
                        if (inSpeech.equals(getString(R.string.v_lock)) || inSpeech.equals(getString(R.string.v_open)) ||
                                inSpeech.equals(getString(R.string.v_trunk)) || inSpeech.equals(getString(R.string.v_start)) ||
                                inSpeech.equals(getString(R.string.v_on)) || inSpeech.equals(getString(R.string.v_off)) ||
                                inSpeech.equals(getString(R.string.v_location)) || inSpeech.equals(getString(R.string.v_status))) {
                            add_message(inSpeech, false, phone, true);
                        }

                        else if (inSpeech.equals(getString(R.string.v_alarm)) || inSpeech.equals(getString(R.string.v_warning))) {
                            add_message(getString(R.string.v_warning), false, phone, true);
                        }

                        else if (inSpeech.equals(getString(R.string.v_silent1))) {
                            add_message(getString(R.string.v_silent2), false, phone, true);
                        }
                        else if (inSpeech.equals(getString(R.string.v_lock_2))) {
                            add_message(getString(R.string.v_lock2), false, phone, true);
                        }
                        else if (inSpeech.equals(getString(R.string.v_open_2))) {
                            add_message(getString(R.string.v_open2), false, phone, true);
                        }

                        else
                            Toast.makeText(MainMotorcycleActivity.this, getString(R.string.voice_message), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the SMS listener before the database closes, so no received message reaches a
        // closed handler.
        SMSBReceiver.unbindListener();

        if (db_handler != null && db_handler.open)
            db_handler.close();

        // Sends an explicit broadcast with action "SMSBReceiver" to the SMSBReceiver class.
        Intent intent = new Intent();
        intent.setAction("SMSBReceiver");
        intent.setClass(this, SMSBReceiver.class);
        sendBroadcast(intent);

        // The receivers may already have been unregistered in onPause, and unregistering again
        // throws, so the exception is ignored.
        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception e) {
        }

        if (gifFromAssets != null && gifFromAssets.isRunning())
            gifFromAssets.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background, and the key event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            moveTaskToBack(true);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener here pairs with the binding in each onResume.
        SMSBReceiver.unbindListener();

        // Stops the countdown only while it is still running. A new Timer starts at the next
        // onStart.
        if (timer != null && time_r > 0)
            timer.interrupt();

        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears an indicator left visible if the SentReceiver broadcast came while the receiver
        // was unregistered.
        View sending = findViewById(R.id.sending);
        if (sending.getVisibility() == View.VISIBLE)
            sending.setVisibility(View.GONE);

        if (remake) {
            // Incoming SMS from a stored sender, as checked by search, is recorded as received.
            // That can open the map for a location reply.
            if (phones != null && !phones.isEmpty())
                SMSBReceiver.bindListener(new SmsListener() {
                    @Override
                    public void messageReceived(String messageText, String sender) {
                        if (search(sender)) {
                            add_message(messageText, true, sender, true);
                        }
                    }
                });
        }
        // The pending intents and receivers are created in each onResume and released in onPause,
        // keeping registration paired.
        sentPI = Utils.sentPendingIntent(this);
        deliveredPI = Utils.deliveredPendingIntent(this);
        registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveryBroadcastReceiver, new IntentFilter("SMS_DELIVERED"));

        // onActivityResult and onStart can replace or reopen the handler, so it is opened here if
        // needed.
        if (!db_handler.open)
            db_handler.open();

        // Replays every stored message with insert=false. On that path add_message neither
        // inserts, sends nor opens the map.
        if (remake) {
            List<Message> messages = db_handler.getAllMessage();
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                add_message(message.getMessage(), message.getRecd(), message.getPhone(), false);
            }
        }
        // Resets the flag call() cleared, so only the first resume after a dial is skipped.
        remake = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart() {
        super.onStart();

        // Checks for open chat each time the screen becomes visible.
        checkChat();

        // The voice button is shown only when the "on_voice" preference is true; the default is
        // false.
        boolean on_voice = App.sh.getBoolean("on_voice", false);
        findViewById(R.id.img_voice).setVisibility(on_voice ? View.VISIBLE : View.GONE);
        remake = true;
        if (!db_handler.open)
            db_handler.open();
        // Reloads the number map on every start so that numbers added in settings appear.
        map = db_handler.getPhone();

        phones = new ArrayList<>();
        final List<String> namesNumber;
        namesNumber = new ArrayList<>();
        for (String number : map.keySet()) {
            String name = map.get(number);
            // An empty, blank (Db_handler's " ") or null name falls back to the number itself
            // as the label.
            if (name != null && !name.trim().isEmpty())
                namesNumber.add(name);
            else
                namesNumber.add(number);
            // The number is added at the same step as its label, keeping spinner positions and
            // phones indexes aligned.
            phones.add(number);
        }

        // Spinner
        if (phones.size() > 0) {
            // Defaults to the first stored number, which the saved selection below may replace.
            phone = phones.get(0);
            Spinner spinner = findViewById(R.id.spinner);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_txt, namesNumber);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

            spinner.setAdapter(spinnerArrayAdapter);

            // Restores the last selection by comparing the saved number with each stored number.
            String number_sp =  App.sh.getString("number_sp", "");

            // namesNumber and phones have the same size, so the index is valid for both. An
            // unmatched or missing saved number keeps the first entry.
            for (int i = 0; i < namesNumber.size(); i++) {
                String number = phones.get(i);

                if (number_sp.equals(number)) {
                    spinner.setSelection(i);
                    phone = number;
                    break;
                }
            }

            // Returning false lets the spinner still open normally after the flag is set.
            spinner.setOnTouchListener((v, event) -> {
                isUserInteraction = true;
                return false;
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // Keeps the text before the first colon; an entry "a:b" becomes "a", and an
                    // entry without a colon is kept whole.
                    String[] parts=phones.get(position).split(":");
                    phone = parts[0];
                    // Also fires for the initial selection the spinner reports, which resets the
                    // countdown at start.
                    time_r = 20;

                    final SharedPreferences.Editor editor = App.sh.edit();
                    // Saves the number, matching how the saved value is compared when it is
                    // restored above.
                    editor.putString("number_sp", phone);
                    editor.apply();

                    if (isUserInteraction) {
                        // getThemeByPhone must not return null, since the switch on a String
                        // throws on null.
                        String theme = db_handler.getThemeByPhone(phone);
                        // Only these three stored themes have a screen of their own, opened when
                        // it is not this one. Any other value keeps this screen, after the
                        // selection has already been saved.
                        Class<?> open = MainMotorcycleActivity.this.getClass();
                        switch (theme) {
                            case "CarBmwTheme":
                                if (open == MainCarBmwActivity.class)
                                    break;
                                editor.putString("theme", "CarBmwTheme");
                                editor.apply();

                                Intent intentMainCarBmwActivity = new Intent(MainMotorcycleActivity.this,
                                        MainCarBmwActivity.class);
                                intentMainCarBmwActivity.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentMainCarBmwActivity);
                                break;
                            case "staticCarTheme":
                                if (open == MainCarActivity.class)
                                    break;
                                editor.putString("theme", "staticCarTheme");
                                editor.apply();

                                Intent intentMainCarActivity = new Intent(MainMotorcycleActivity.this,
                                        MainCarActivity.class);
                                intentMainCarActivity.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentMainCarActivity);
                                break;
                            case "MotorcycleTheme":
                                if (open == MainMotorcycleActivity.class)
                                    break;
                                editor.putString("theme", "MotorcycleTheme");
                                editor.apply();
                                // Each switch saves the chosen theme preference and starts the
                                // target screen with FLAG_ACTIVITY_CLEAR_TOP.
                                startActivity(new Intent(MainMotorcycleActivity.this, MainMotorcycleActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // An empty selection only resets the inactivity countdown.
                    time_r = 20;
                }
            });
        }

        // A start caused by a danger voice keeps the remaining countdown instead of resetting it.
        if(!checkDangerVoice)
            time_r = 20;

        // time_touch is set to 3 before the countdown thread starts.
        time_touch = 3;
        // A fresh Timer starts on each start; onPause interrupts the previous one while it is
        // still counting.
        timer = new Thread(new Timer());
        timer.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the listener and stops a running GIF while the screen is hidden.
        SMSBReceiver.unbindListener();
        if (gifFromAssets != null && gifFromAssets.isRunning())
            gifFromAssets.stop();
    }
}
