/*
 * Presents a screen of device option buttons; each button sends a fixed text command by SMS to the
 * number passed in the launching intent's "phone" extra, and each small help icon shows a tooltip.
 * A button handler either calls sendMessage directly or first collects a value in
 * chooseValueDialog. sendMessage then asks for confirmation, stores the command through
 * Db_handler, checks permissions and hands it to sendSms. sendSms sends through SmsSender with the
 * pending intents built in onResume. SentReceiver and DeliverReceiver report the outcome as
 * toasts; they are registered in onResume and unregistered in onPause and onDestroy, so results
 * are only shown while the screen is in the foreground.
 */
package com.zenleno.www.sms_panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.utility.SmsSender;
import com.zenleno.www.utility.Utils;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * The public handlers in this class are reached from the layout's onClick attributes, so renaming
 * one means renaming it in activity_other_options too.
 */
public class OtherOptions extends AppCompatActivity {
    /**
     * Both receivers are created once per activity instance and the same objects are registered
     * again on every onResume, which is why unregistering them on pause is enough to avoid
     * duplicate registrations.
     */
    private final BroadcastReceiver sendBroadcastReceiver = new SentReceiver();
    private final BroadcastReceiver deliveryBroadcastReceiver = new DeliverReceiver();
    /**
     * Rebuilt from Utils on every onResume and passed unchanged to SmsSender.send, so a send
     * always uses the intents of the current foreground period.
     */
    private PendingIntent sentPI, deliveredPI;
    /**
     * Destination number, read once in onCreate from the "phone" extra; it stays null when the
     * intent has no extras, and that null then flows into both the database insert and sendSms.
     */
    private String phoneFirst;
    /**
     * Created in onCreate and created again in onActivityResult; writers check its open flag and
     * open it on demand, and onDestroy closes it only if that flag is still set.
     */
    private Db_handler db_handler;


    /**
     * Wires every help icon to a tooltip holding its matching string resource; it only sets
     * listeners and keeps no state. It must run after setContentView, because each id is looked up
     * in the inflated activity_other_options layout. Any id missing there makes findViewById
     * return null and the following setOnClickListener throw, so adding an option means adding its
     * help icon to the layout as well.
     */
    private void initHelpAll() {

        // The lambda's parameter is the tapped icon itself, so the tooltip is anchored to
        // whichever icon was pressed, not to a stored reference.
        View img_help_alarm_mode = findViewById(R.id.img_help_alarm_mode);
        img_help_alarm_mode.setOnClickListener((view) -> setAnimateHelp(view, getString(R.string
                .option_item_alarm_mode_help)));


        View img_help_child_lock = findViewById(R.id.img_help_child_lock);
        img_help_child_lock.setOnClickListener((view) -> setAnimateHelp(view, getString(R.string
                .option_item_child_lock_help)));


        View img_help_connection_alarm_mode = findViewById(R.id
                .img_help_connection_alarm_mode);
        img_help_connection_alarm_mode.setOnClickListener((
                view) -> setAnimateHelp(view,
                getString
                        (R.string
                                .option_item_connection_alarm_mode_help)));


        View img_help_alarm_if_lit = findViewById(R.id.img_help_alarm_if_lit);
        img_help_alarm_if_lit.setOnClickListener((view) -> setAnimateHelp(view,
                getString(R.string
                        .option_item_alarm_if_lit_help)));


        View img_help_automatic_alarm_mode = findViewById(R.id.img_help_automatic_alarm_mode);
        img_help_automatic_alarm_mode.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_automatic_alarm_mode_help)))
        );


        View img_help_central_lock_timer = findViewById(R.id.img_help_central_lock_timer);
        img_help_central_lock_timer.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_central_lock_timer_help)))
        );


        View img_help_door = findViewById(R.id.img_help_door);
        img_help_door.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_door_help))));


        View img_help_panic_mode = findViewById(R.id.img_help_panic_mode);
        img_help_panic_mode.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_panic_mode_help))));


        View img_help_start_booking = findViewById(R.id.img_help_start_booking);
        img_help_start_booking.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_start_booking_help))));


        View img_help_repair_shop_mode = findViewById(R.id.img_help_repair_shop_mode);
        img_help_repair_shop_mode.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_repair_shop_mode_help))));


        View img_help_turn_on_software = findViewById(R.id.img_help_turn_on_software);
        img_help_turn_on_software.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_turn_on_software_help))));


        View img_help_turn_on_remote = findViewById(R.id.img_help_turn_on_remote);
        img_help_turn_on_remote.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_turn_on_remote_help))));


        View img_help_ultrasonic_eye = findViewById(R.id.img_help_ultrasonic_eye);
        img_help_ultrasonic_eye.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_ultrasonic_eye_help))));

        View img_help_msg_case_of_a_hit = findViewById(R.id.img_help_msg_case_of_a_hit);
        img_help_msg_case_of_a_hit.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_msg_case_of_a_hit_help))));


        View img_help_flashers_doors_open = findViewById(R.id.img_help_flashers_doors_open);
        img_help_flashers_doors_open.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_flashers_doors_open_help))));


        View img_help_lock_output_time_setting = findViewById(R.id
                .img_help_lock_output_time_setting);
        img_help_lock_output_time_setting.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_lock_output_time_setting_help))));


        View img_help_lock_open_time_setting = findViewById(R.id
                .img_help_lock_open_time_setting);
        img_help_lock_open_time_setting.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_lock_open_time_setting_help))));


        View img_help_car_turn_on = findViewById(R.id.img_help_car_turn_on);
        img_help_car_turn_on.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_car_turn_on_help))));


        View img_help_sos = findViewById(R.id.img_help_sos);
        img_help_sos.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_sos_help))));


        View img_help_remote_device = findViewById(R.id.img_help_remote_device);
        img_help_remote_device.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_remote_device_help))));


        View img_help_adjust_audio_listening = findViewById(R.id
                .img_help_adjust_audio_listening);
        img_help_adjust_audio_listening.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_adjust_audio_listening_help))));


        View img_help_set_bluetooth_mode = findViewById(R.id.img_help_set_bluetooth_mode);
        img_help_set_bluetooth_mode.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_set_bluetooth_mode_help)))
        );


        View img_help_set_connection_server = findViewById(R.id
                .img_help_set_connection_server);
        img_help_set_connection_server.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_set_connection_server_help)))
        );


        View img_help_set_speed_connection_server = findViewById(R.id
                .img_help_set_speed_connection_server);
        img_help_set_speed_connection_server.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_set_speed_connection_server_help)))
        );


        View img_help_warning_return_network = findViewById(R.id
                .img_help_warning_return_network);
        img_help_warning_return_network.setOnClickListener((view) -> setAnimateHelp(view,
                getString(R.string
                        .option_item_warning_return_network_help)));


        View img_help_set_send_positions = findViewById(R.id.img_help_set_send_positions);
        img_help_set_send_positions.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_set_send_positions_help)))
        );


        View img_help_set_clear_permission = findViewById(R.id.img_help_set_clear_permission);
        img_help_set_clear_permission.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_set_clear_permission_help)))
        );


        View img_help_temperature_sensor_warning = findViewById(R.id
                .img_help_temperature_sensor_warning);
        img_help_temperature_sensor_warning.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_temperature_sensor_warning_help)))
        );


        View img_help_battery_alert = findViewById(R.id.img_help_battery_alert);
        img_help_battery_alert.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_battery_alert_help))));


        View img_help_clear_device_memory = findViewById(R.id.img_help_clear_device_memory);
        img_help_clear_device_memory.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_clear_device_memory_help)))
        );


        // This help icon belongs to the optimal_energy_management handler; the id and the handler
        // name differ here, unlike most pairs.
        View img_help_optimal = findViewById(R.id.img_help_optimal);
        img_help_optimal.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_optimal_help))));


        View img_help_change_language_to_persian = findViewById(R.id
                .img_help_change_language_to_persian);
        img_help_change_language_to_persian.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_change_language_to_persian_help)))
        );


        View img_help_change_language_to_english = findViewById(R.id
                .img_help_change_language_to_english);
        img_help_change_language_to_english.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_change_language_to_english_help)))
        );


        View img_help_reset_factory_settings = findViewById(R.id
                .img_help_reset_factory_settings);
        img_help_reset_factory_settings.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_reset_factory_settings_help)))
        );

        View img_help_watch = findViewById(R.id.img_help_watch);
        img_help_watch.setOnClickListener((view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_watch_help))));


        View img_help_door_delay = findViewById(R.id.img_help_door_delay);
        img_help_door_delay.setOnClickListener((view -> setAnimateHelp(view, getString(R
                .string
                .option_item_door_delay_help))));


        View img_help_control_entry_exit_people = findViewById(R.id
                .img_help_control_entry_exit_people);
        img_help_control_entry_exit_people.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_control_entry_exit_people_help)))
        );


        View img_help_dis_recon_sensor = findViewById(R.id.img_help_dis_recon_sensor);
        img_help_dis_recon_sensor.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_dis_recon_sensor_help)))
        );


        View img_help_change_fabric_remote_modes = findViewById(R.id
                .img_help_change_fabric_remote_modes);
        img_help_change_fabric_remote_modes.setOnClickListener((
                view -> setAnimateHelp(view,
                getString(R.string
                        .option_item_change_fabric_remote_modes_help)))
        );


        View img_help_change_msg_motorcycle = findViewById(R.id.img_help_change_msg_motorcycle);
        img_help_change_msg_motorcycle.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_change_msg_motorcycle_help)))
        );


        View img_help_change_sim_credit_code = findViewById(R.id.img_help_change_sim_credit_code);
        img_help_change_sim_credit_code.setOnClickListener(
                (view -> setAnimateHelp(view,
                        getString(R.string
                                .option_item_change_sim_credit_code_help)))
        );

        // The camera and garage door icons pair with alarm_camera and alarm_garage_door, whose
        // handler names carry an extra alarm_ prefix.
        View img_help_camera = findViewById(R.id.img_help_camera);
        img_help_camera.setOnClickListener((view) -> setAnimateHelp(view,
                getString(R.string
                        .option_item_camera_help)));

        View img_help_garage_door = findViewById(R.id.img_help_garage_door);
        img_help_garage_door.setOnClickListener((view) -> setAnimateHelp(view,
                getString(R.string
                        .option_item_garage_door_help)));


    }

    /**
     * Option handlers are public and take a single View, the form android:onClick handlers need.
     * Each one passes a fixed device code with recordOnly set to false, so it is really sent.
     */
    public void alarm_mode(View v) {
        sendMessage(v, "دزدگیر", false);
    }

    public void child_lock(View v) {
        sendMessage(v, "کودک", false);
    }

    public void connection_alarm_mode(View v) {
        sendMessage(v, "هشدار", false);
    }

    public void alarm_if_lit(View v) {
        sendMessage(v, "سوییچ۲", false);
    }

    public void automatic_alarm_mode(View v) {
        sendMessage(v, "اتوماتیک", false);
    }

    public void central_lock_timer(View v) {
        sendMessage(v, "Timer", false);
    }

    public void door(View v) {
        sendMessage(v, "درب", false);
    }

    public void panic_mode(View v) {
        sendMessage(v, "هشدار", false);
    }

    public void start_booking(View v) {
        sendMessage(v, "رزرو", false);
    }

    public void repair_shop_mode(View v) {
        sendMessage(v, "تعمیر", false);
    }

    public void turn_on_software(View v) {
        sendMessage(v, "روشن۳", false);
    }

    public void turn_on_remote(View v) {
        sendMessage(v, "روشن۴", false);
    }

    public void ultrasonic_eye(View v) {
        sendMessage(v, "سنسور", false);
    }

    public void msg_case_of_a_hit(View v) {
        sendMessage(v, "ضربه", false);
    }

    public void flashers_doors_open(View v) {
        sendMessage(v, "فلاشر", false);
    }

    public void lock_output_time_setting(View v) {
        sendMessage(v, "AUXL", false);
    }

    public void lock_open_time_setting(View v) {
        sendMessage(v, "AUXU", false);
    }

    /**
     * Goes through chooseValueDialog, which appends the entered number to "Starter."; entering 5,
     * for example, sends "Starter.5".
     */
    public void car_turn_on(View v) {
        chooseValueDialog(v, "Starter");
    }

    /**
     * Collects a phone number of at most 11 characters and sends it as "SOS." followed by that
     * number.
     */
    public void sos(View v) {
        chooseValueDialog(v, "SOS");
    }

    public void remote_device(View v) {
        sendMessage(v, "دستگاه", false);
    }

    public void adjust_audio_listening(View v) {
        sendMessage(v, "شنود", false);
    }

    public void set_bluetooth_mode(View v) {
        sendMessage(v, "بلوتوث", false);
    }

    public void set_connection_server(View v) {
        sendMessage(v, "سرور", false);
    }

    public void set_speed_connection_server(View v) {
        sendMessage(v, "سرور۲", false);
    }

    public void warning_return_network(View v) {
        sendMessage(v, "شبکه", false);
    }

    public void set_send_positions(View v) {
        sendMessage(v, "سوییچ", false);
    }

    public void set_clear_permission(View v) {
        sendMessage(v, "روشن۲", false);
    }

    public void temperature_sensor_warning(View v) {
        sendMessage(v, "دما", false);
    }

    public void battery_alert(View v) {
        sendMessage(v, "باتری", false);
    }

    public void clear_device_memory(View v) {
        sendMessage(v, "حافظه", false);
    }

    public void optimal_energy_management(View v) {
        sendMessage(v, "سوییچ۳", false);
    }

    public void change_language_to_persian(View v) {
        sendMessage(v, "فارسی", false);
    }

    public void change_language_to_english(View v) {
        sendMessage(v, "انگلیسی", false);
    }

    public void reset_factory_settings(View v) {
        sendMessage(v, "Reset", false);
    }

    public void watch(View v) {
        sendMessage(v, "ساعت", false);
    }

    public void door_delay(View v) {
        sendMessage(v, "تاخیر", false);
    }

    public void control_entry_exit_people(View v) {
        sendMessage(v, "ریموت", false);
    }

    public void dis_recon_sensor(View v) {
        sendMessage(v, "شوک", false);
    }

    public void change_fabric_remote_modes(View v) {
        sendMessage(v, "فابریک", false);
    }

    public void change_msg_motorcycle(View v) {
        sendMessage(v, "موتور", false);
    }

    /**
     * Collects a code made of digits plus '*' and '#' and sends it as "Ussd." followed by the
     * code.
     */
    public void change_sim_credit_code(View v) {
        chooseValueDialog(v, "Ussd");
    }

    public void alarm_camera(View v) {
        sendMessage(v, "دوربین", false);
    }

    public void alarm_garage_door(View v) {
        sendMessage(v, "پارکینگ", false);
    }

    /**
     * Shows a non-cancelable input dialog whose hint, keyboard type and length limit depend on
     * value, and forwards the typed text to sendMessage as value + "." + text. The shown callers
     * pass only "Starter", "SOS" and "Ussd", and the OK handler builds a message only for those
     * three. Any other value would get the two-digit setup but send nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void chooseValueDialog(View v, String value) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature has to come before setContentView, since a window refuses feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.dig_options);
        // Back presses and outside taps cannot close it, so the OK and Cancel buttons are the only
        // ways out, and both clear the pressed button's background.
        dialog.setCancelable(false);
        dialog.show();


        final EditText number_value = dialog.findViewById(R.id.input_value);

        if (value.equals("Ussd")) {
            number_value.setHint(getString(R.string.custom_ussd_code));
            number_value.setInputType(InputType.TYPE_CLASS_PHONE);

            // A custom DigitsKeyListener limits typing to digits, '*' and '#'. Its getInputType
            // override matters because setKeyListener replaces the view's input type with the
            // listener's, and returning TYPE_CLASS_PHONE keeps the phone keypad chosen on the line
            // above.
            KeyListener keyListener = new DigitsKeyListener() {
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }

                public char[] getAcceptedChars() {
                    return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'};
                }
            };
            number_value.setKeyListener(keyListener);
        } else if (value.equals("SOS")) {
            number_value.setHint(getString(R.string.custom_mobile_number));
            number_value.setInputType(InputType.TYPE_CLASS_PHONE);
            // setFilters replaces any existing filters; LengthFilter(11) stops input after 11
            // characters.
            number_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            // The remaining case, used by "Starter", accepts at most two number-keyboard
            // characters, so values run from one digit up to two, for example "7" or "15".
            number_value.setHint(getString(R.string.custom_number_text));
            number_value.setInputType(InputType.TYPE_CLASS_NUMBER);
            number_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        }

        View ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener((view) -> {
            // An empty field is ignored: the dialog stays open and nothing is sent until text is
            // entered or Cancel is pressed.
            if (number_value.getText().length() != 0) {
                v.setBackgroundColor(Color.TRANSPARENT);
                // The input dialog is dismissed before sendMessage opens its own confirmation
                // dialog, so the two are never shown together.
                dialog.dismiss();
                // Each branch prefixes the typed text with the value and a dot; for "Ussd" with
                // input 123, the command becomes "Ussd.123".
                if (value.equals("Starter"))
                    sendMessage(v, "Starter." + number_value.getText().toString(), false);
                if (value.equals("SOS"))
                    sendMessage(v, "SOS." + number_value.getText().toString(), false);
                if (value.equals("Ussd")) {
                    sendMessage(v, "Ussd." + number_value.getText().toString(), false);
                }
            }
        });

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener((view) -> {
            v.setBackgroundColor(Color.TRANSPARENT);
            dialog.dismiss();
        });
    }

    /**
     * Closing the activity runs onPause and onDestroy, which unregister the receivers and close
     * the database.
     */
    public void get_back(View v) {
        finish();
    }

    /**
     * Confirms the request in a dialog and does the work only when OK is pressed. The OK handler
     * stores the command first. Then, unless recordOnly is true, it plays a click, flashes the
     * pressed view, checks permissions and sends the SMS. Every call shown here passes recordOnly
     * as false, and v may be null when the command comes from onActivityResult.
     */
    @SuppressLint("SetTextI18n")
    private void sendMessage(View v, String code, boolean recordOnly) {
        final Dialog dialog = new Dialog(this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_geo_fence);
        TextView chargeCode = dialog.findViewById(R.id.charg_code);
        // The dialog shows one fixed confirmation question whatever the command, so the command
        // itself is not displayed to the user.
        chargeCode.setText("آیا مطمئن از درخواست خود هستید؟");

        dialog.findViewById(R.id.ok).setOnClickListener((view) -> {

            dialog.dismiss();

            // Reopens the handler on demand, because onDestroy may have closed it and the open
            // flag is the only record of its state.
            if (!db_handler.open) {
                db_handler.open();
            }
            // The insert happens before the permission check, so a command is recorded even when
            // the permission dialog stops the send.
            db_handler.insertMessage(" ", phoneFirst, code, true);

            if (!recordOnly) {
                try {
                    Utils.soundPlay(this, R.raw.click);
                    // A null view means there is no button to highlight, which is the case when
                    // the command came from onActivityResult.
                    if (v != null) {
                        v.setBackgroundColor(getResources().getColor(R.color.narenji));
                        // A 100 ms timer with a 100 ms interval: onTick has nothing to do, and
                        // onFinish restores the transparent background, giving a brief highlight
                        // flash.
                        new CountDownTimer(100, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                v.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }.start();
                    }
                    // Without the needed permissions the permission dialog is shown and the method
                    // returns, so nothing is sent and the user must press the option again once
                    // permissions are granted.
                    if (!Utils.hasAllPermissions(this)){
                        Utils.showPermissionDialog(this);
                        return;
                    }
                    sendSms(phoneFirst, code);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "خطا در انجام درخواست.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener((view) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * SmsSender.send returns null on success and an error text otherwise. On success the "sending"
     * indicator is shown; SentReceiver hides it when the sent broadcast arrives, and onResume
     * hides any indicator left over from earlier.
     */
    private void sendSms(String phone, String code) {
        String error = SmsSender.send(this, phone, code, sentPI, deliveredPI);
        if (error == null)
            findViewById(R.id.sending).setVisibility(View.VISIBLE);
        else
            Toast.makeText(this, "خطا در ارسال پیامک: " + error, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds a new animated tooltip above the anchor view on every tap, with white text on the
     * primary dark color for both the body and the arrow.
     */
    private void setAnimateHelp(View view, String text) {
        SimpleTooltip.Builder guide = new SimpleTooltip.Builder(OtherOptions.this)
                .anchorView(view)
                .text(text)
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(false)
                .textColor(Color.WHITE)
                .backgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                .arrowColor(getResources().getColor(R.color.colorPrimaryDark));
        guide.build().show();
    }

    /**
     * Non-cancelable notice shown from onCreate, so it appears again whenever the activity is
     * recreated; only txt_confirm dismisses it.
     */
    private void warningDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.custom_warning_dialog);
        dialog.setCancelable(false);
        dialog.show();

        TextView confirm = dialog.findViewById(R.id.txt_confirm);
        confirm.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * For request code 1 with a result that is not cancelled, the "result" string extra is taken
     * as a ready command and passed to sendMessage with no view, so it still goes through the
     * confirmation dialog. The handler is created anew and opened before that, so the later insert
     * has an open database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        db_handler = new Db_handler(getApplicationContext());
        if (!db_handler.open) {
            db_handler.open();
        }

        if (requestCode == 1) {
            if (resultCode != RESULT_CANCELED) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("result");
                        sendMessage(null, code, false);
                    }
                }
            }
        }
    }

    /**
     * setContentView must run before initHelpAll and before onResume, which look up views in this
     * layout. The database handler is created here but opened only when it is first used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_options);
        db_handler = new Db_handler(getApplicationContext());


        if (getIntent() != null && getIntent().getExtras() != null) {
            phoneFirst = getIntent().getExtras().getString("phone");
        }

        // The warning dialog opens before the help listeners are wired, but it does not block, so
        // the listeners are set at once.
        warningDialog();//Show Warning

        initHelpAll();

    }


    /**
     * Only calls the superclass; the receivers are unregistered in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes the database only if it is open. The receivers were usually unregistered already in
     * onPause, and unregisterReceiver throws for a receiver that is not registered, so the
     * exception is swallowed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db_handler.open) {
            db_handler.close();
        }
        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides an indicator that may still be showing from a send whose broadcast arrived while
     * paused. It then rebuilds the pending intents and registers both receivers. The receivers
     * only hear broadcasts whose action is "SMS_SENT" or "SMS_DELIVERED", so the pending intents
     * from Utils must carry these actions for any result to appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        View sending = findViewById(R.id.sending);
        if (sending.getVisibility() == View.VISIBLE)
            sending.setVisibility(View.GONE);
        sentPI = Utils.sentPendingIntent(this);
        deliveredPI = Utils.deliveredPendingIntent(this);
        //---when the SMS has been sent---
        registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
        //---when the SMS has been delivered---
        registerReceiver(deliveryBroadcastReceiver, new IntentFilter("SMS_DELIVERED"));
    }

    /**
     * Unregistering here stops sent and delivery results from being shown while the screen is in
     * the background. The try block absorbs the exception thrown when a receiver is not
     * registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(sendBroadcastReceiver);
            unregisterReceiver(deliveryBroadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * An inner class, so it can reach the activity's views and context. It hides the "sending"
     * indicator through runOnUiThread and then reports the result code set by the SMS system for
     * the sent broadcast.
     */
    public class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> findViewById(R.id.sending).setVisibility(View.GONE));

            int resultCode = getResultCode();
            if (resultCode == RESULT_OK) {
                Toast.makeText(OtherOptions.this, "پیام ارسال شد",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Any code other than RESULT_OK is logged through SmsSender, and the long toast
                // shows the error text SmsSender derives from the code and the intent.
                SmsSender.logSendFailure(resultCode, intent);
                Toast.makeText(OtherOptions.this, "خطا در ارسال پیامک: " + SmsSender.getErrorMessage(resultCode, intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports delivery. A null intent and RESULT_CANCELED both give the same short error toast,
     * RESULT_OK gives the success toast, and any other result code shows nothing.
     */
    public class DeliverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Toast.makeText(OtherOptions.this, "خطا در دریافت پیام",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            switch (getResultCode()) {
                case RESULT_OK:
                    Toast.makeText(OtherOptions.this, "پیام دریافت شد",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(OtherOptions.this, "خطا در دریافت پیام",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
