/*
 * Shows one tracked device on a Google map in four panes: live tracking, route playback, device
 * information and settings. Live tracking loops: getLastCar asks for points newer than last_live,
 * its callback restarts a CountDownTimer of chooseTime, createMoveDevice spreads the batch's
 * animations over that period, and the timer's end sends the next request. Playback runs
 * showDateDialog, getCarReport and make_play, then a PlayTrack thread walks pos_idx while
 * show_stop is false. Info loads through getDeviceInfo, getRepresentative and make_info_view.
 * Lifecycle methods zero chooseTime to halt polling, and each request first writes the shared
 * static WebBase.baseUrl.
 */
package com.zenleno.www.web_panel;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.zenleno.www.R;
import com.zenleno.www.model.CarInformation;
import com.zenleno.www.model.ChangePass;
import com.zenleno.www.model.Chat;
import com.zenleno.www.model.LastCar;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.model.Reports;
import com.zenleno.www.model.Representative;
import com.zenleno.www.model.Score;
import com.zenleno.www.room.ReportsDAO;
import com.zenleno.www.room.ReportsDbBuilder;
import com.zenleno.www.room.ReportsSetting;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.sms_panel.LoginActivity;
import com.zenleno.www.sms_panel.TarikhbegirActivity;
import com.zenleno.www.sundatepicker.components.JDF;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Persian_jalali;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.webservice.WebService;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps per-screen state in fields because network callbacks, the map animator, the countdown
 * timer and the playback thread all read and write it; pos_idx and show_stop are the volatile
 * ones, as the PlayTrack thread reads and writes them.
 */
public class LiveShowGoogleActivity extends AppCompatActivity {
    /**
     * Shows the refresh period as text such as "30s"; onStart and onResume strip the "s" and
     * multiply by 1000, so "30s" gives a chooseTime of 30000.
     */
    private TextView chooseSeconds;
    private TextView txtTimer;
    private ProgressBar loadingTimer;
    /**
     * Launch mode from the intent. On a 403 reply, 0 deletes the stored user and opens the login
     * screen, while 1 deletes it and only finishes; 1 also hides the settings tab in onCreate.
     */
    private int panel;
    /**
     * Device list from the intent; onCreate reads entry number length from it, and the extend,
     * warranty and btn_to_vip buttons hand it to ExtendPanelDialog.
     */
    private LastCars lastCars;
    private String car_id;
    private String car_name;
    private int length = 0;
    /**
     * Playback cursor into positions. The PlayTrack thread advances it and user drags of the seek
     * bar set it on the UI thread, hence volatile; make_play also starts its segment and distance
     * loop from it.
     */
    private volatile int pos_idx = 0;

    private SeekBar seekBar_track;

    /**
     * Playback points in server order, rebuilt by make_play and emptied by clearPlay; parks below
     * holds the merged stops of 300 seconds or more found while drawing the route.
     */
    private List<MyMarkerGoogle> positions;
    private List<MyMarkerGoogle> parks;

    /**
     * Time value of the newest live point received, sent with each live request so only later
     * points come back; clearAllMapTracker sets it back to the empty string so the next request
     * starts over.
     */
    private String last_live = "";
    /**
     * True while playback is paused or stopped; PlayTrack checks it before each step and returns
     * as soon as it is set.
     */
    private volatile boolean show_stop = true;
    private Thread playThread;
    /**
     * Set when the server answers "expired"; change_layout then only stops the timer instead of
     * polling again.
     */
    private boolean expired = false;

    Dialog play_speed;
    /**
     * Pause in milliseconds between playback steps: select_speed sets 500 for slow, 200 for normal
     * and 100 for fast.
     */
    private long between_play = 200;
    private PersianDatePickerDialog picker;
    private Dialog dateDialog;

    /**
     * Length of the next countdown; set to chooseTime before each restart and zeroed by
     * cancelTimer. getLastCar also divides it among the animations of a batch.
     */
    private long remainingMillis = 10000;
    /**
     * Polling period in milliseconds. Zero means polling is halted: getLastCar then returns at
     * once, which is how onPause, onStop and onDestroy stop the loop.
     */
    private long chooseTime = 10000;
    /**
     * Duration of each point's animation and also the delay between the start of one point's
     * animation and the next, computed per batch in getLastCar.
     */
    private long dTime = 0;
    private CountDownTimer timer = null;
    private SwipeRefreshLayout refresh;

    private ValueAnimator valueAnimator;
    private GoogleMap mMap;
    private Marker play_marker, live_marker;
    private String phoneDb, passDb, urlDb;

    /**
     * Millisecond timestamp shown as the SIM balance update time in make_info_view: the larger of
     * the point's SIM update value and its time value times 1000.
     */
    private long debitLastUpdate = 0;
    /**
     * True until the live marker exists; while true a reply places the marker at its first point
     * instead of animating, and the ignition check is skipped.
     */
    private boolean firstLastCar = true;
    /**
     * Ignition value last seen; checkOffOnSwitchCar plays a sound only when a batch ends with a
     * different value.
     */
    private int firstSwitchCar;

    /**
     * Index of the next point for createMoveDevice's repeating runnable; a field because the
     * anonymous runnable has to change it between runs.
     */
    private int count = 0;

    //Reports
    Button resetOilService, resetOilFilter, resetAirFilter, resetFuelFilter;
    /**
     * Maintenance inputs: oil service, oil filter, air filter and fuel filter each have a distance
     * field, a Jalali date label filled by showDatePicker and a reset button, stored per device id
     * through ReportsDAO.
     */
    EditText inputOilService, inputOilFilter, inputAirFilter, inputFuelFilter;
    TextView txtOilServiceReportDate, txtOilFilterReportDate, txtAirFilterReportDate, txtFuelFilterReportDate;

    int index;

    /**
     * Set from the first live point by Utils.checkRedCar; when true the warranty button is
     * disabled and getDeviceInfo does not raise the warranty warning.
     */
    private Boolean checkRedCar = false;

    /**
     * Sends the user's rating of a representative. The shared WebBase.baseUrl is switched to the
     * admin host before the call and both callbacks switch it back to the main host, so later code
     * that reads it finds the main host again. A 404 opens the blocking error dialog; a false
     * status or any other non-2xx reply shows a failure toast.
     */
    private void addScore(int devicesRepresentative, String repImei, float rateNumber) {
        WebBase.baseUrl = "https://admin.tracking-panel.example/";
        Web.getInstance().getWebService().addScore(devicesRepresentative, repImei, rateNumber).enqueue(new Callback<Score>() {
            @Override
            public void onFailure(Call<Score> call, Throwable t) {
                WebBase.baseUrl = "https://tracking-panel.example/";
                refresh.setRefreshing(false);
                Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<Score> call, Response<Score> response) {
                WebBase.baseUrl = "https://tracking-panel.example/";
                if (response.code() == 404) {
                    digError();
                } else if (response.isSuccessful()) {
                    if (response.body() != null && response.body().isStatus()) {
                        Toast.makeText(LiveShowGoogleActivity.this, "امتیاز با موفقیت ثبت شد.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LiveShowGoogleActivity.this, "خطا در امتیازدهی", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LiveShowGoogleActivity.this, "خطا در امتیازدهی", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Plays the ignition sound when a batch changes the ignition state. Both branches read the
     * batch's last point (index 0 for a single point), compare its switch value with
     * firstSwitchCar and, on a difference, store it and call carStart for 1 or carStop otherwise.
     * Example: firstSwitchCar 0 and a batch ending with 1 plays the start sound and stores 1; a
     * following batch ending with 1 does nothing. Empty batches and the period before the live
     * marker exists are ignored.
     */
    private void checkOffOnSwitchCar(LastCar lastCar) {
        if (!firstLastCar) {
            if (lastCar.getData().size() == 1) {
                if (firstSwitchCar != lastCar.getData().get(0).getSwitchCar()) {
                    if (lastCar.getData().get(0).getSwitchCar() == 1) {
                        firstSwitchCar = lastCar.getData().get(0).getSwitchCar();
                        carStart();
                    } else {
                        firstSwitchCar = lastCar.getData().get(0).getSwitchCar();
                        carStop();
                    }
                }
            } else if (lastCar.getData().size() > 1) {
                if (firstSwitchCar != lastCar.getData().get(lastCar.getData().size() - 1).getSwitchCar()) {
                    if (lastCar.getData().get(lastCar.getData().size() - 1).getSwitchCar() == 1) {
                        firstSwitchCar = lastCar.getData().get(lastCar.getData().size() - 1).getSwitchCar();
                        carStart();
                    } else {
                        firstSwitchCar = lastCar.getData().get(lastCar.getData().size() - 1).getSwitchCar();
                        carStop();
                    }
                }
            }
        }
    }

    /**
     * Plays the start sound, then opens the info window of the playback marker if one exists; the
     * live marker is not touched.
     */
    private void carStart() {
        Utils.soundPlay(LiveShowGoogleActivity.this, R.raw.start);
        if (play_marker == null) {
            return;
        }
        if (!play_marker.isInfoWindowShown()) {
            play_marker.showInfoWindow();
        }
    }

    /**
     * Counterpart of carStart: plays the stop sound and closes the playback marker's info window
     * when it is open.
     */
    private void carStop() {
        Utils.soundPlay(LiveShowGoogleActivity.this, R.raw.stop);
        if (play_marker == null) {
            return;
        }
        if (play_marker.isInfoWindowShown()) {
            play_marker.hideInfoWindow();
        }
    }

    /**
     * Marker headings in degrees, kept as fields so the animator's update listener reads the
     * values set for the current step; setMarkerFirst seeds endRotation.
     */
    float startRotation = 0;
    float endRotation = 0;

    /**
     * Function To Animate Marker To Move (GoogleMap)
     */
    private void animateMarkerNew(final LastCar result, int count) {
        if ((!result.getData().get(count).getLatitude().isEmpty()) && result.getData().get(count).getLatitude() != null) {
            // Headings arrive in twelfths of a turn, so 0 to 11 are accepted and each step is 30
            // degrees: 3 becomes 3 / 12 * 360 = 90.
            if (result.getData().get(count).getCog() < 0 || result.getData().get(count).getCog() > 11) {
                return;
            }
            LatLng newPosition = new LatLng(Double.parseDouble(result.getData().get(count).getLatitude()), Double.parseDouble(result.getData().get(count).getLongitude()));
            LatLng startPosition = new LatLng(live_marker.getPosition().latitude, live_marker.getPosition().longitude);
            // With one point, or at the batch's last point, start and end headings are equal and
            // the marker does not turn; otherwise it turns toward the next point, e.g. headings 3
            // then 4 give 90 to 120 degrees.
            if (result.getData().size() == 1) {
                endRotation = startRotation = (result.getData().get(count).getCog() / 12f) * 360f;
            } else {
                if (count < result.getData().size() - 1) {
                    startRotation = (result.getData().get(count).getCog() / 12f) * 360f;
                    endRotation = (result.getData().get(count + 1).getCog() / 12f) * 360f;
                } else {
                    endRotation = startRotation = (result.getData().get(count).getCog() / 12f) * 360f;
                }
            }
            // Signed turn from start to end as Utils.getShortestRotation computes it; each frame
            // adds fraction times this to startRotation.
            float deltaRotation = Utils.getShortestRotation(startRotation, endRotation);
            int application = result.getData().get(count).getApplication();
            long time = result.getData().get(count).getTime();
            long simDebitLastUpdate = result.getData().get(count).getSimDebitLastUpdate();
            int switchCar = result.getData().get(count).getSwitchCar();
            // Icon picked from the point's application type, time, SIM update time and ignition
            // state, and applied on every frame.
            int resDevice = Utils.getDeviceIcon(application, time, simDebitLastUpdate, switchCar);
            // Info-window text is stored in the marker's tag: name, Jalali date, ignition state,
            // speed (0 shown with a stationary label), temperature and relay state.
            String info = car_name + "\n" + "تاریخ : " + setDatePersian(result.getData().get(count).getDate()) + "\n" + "وضعیت سویچ : " + (result.getData().get(count).getSwitchCar() == 0 ? "بسته" : "باز") + "\n" + "سرعت : " + (result.getData().get(count).getSpeed() == 0 ? "ساکن" : result.getData().get(count).getSpeed()) + "\n" + "دما : ℃ " + result.getData().get(count).getTemperature() + "\n" + "وضعیت رله : " + (result.getData().get(count).getRelay() == 0 ? "وصل" : "قطع");
            live_marker.setTag(info);
            live_marker.setInfoWindowAnchor(0.5f, 0.5f);
            live_marker.showInfoWindow();
            final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
            // The fraction runs from 0 to 1 over dTime with ease-in and ease-out, so the marker
            // slows near both ends of each leg.
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(dTime);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                float rotation = startRotation + fraction * deltaRotation;
                live_marker.setFlat(true);
                live_marker.setRotation(rotation);
                live_marker.setIcon(BitmapDescriptorFactory.fromResource(resDevice));
                // Position for this frame on the straight line from the leg's start to the point;
                // startPosition2 is read before setPosition below, so it is the previous frame's
                // position.
                LatLng newPosition2 = latLngInterpolator.interpolate(fraction, startPosition, newPosition);
                LatLng startPosition2 = new LatLng(live_marker.getPosition().latitude, live_marker.getPosition().longitude);
                // trail markers along the travelled path
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Trail dot at the previous frame's position, added on every frame, so the
                    // path becomes a dense line of markers that only mMap.clear removes.
                    MarkerOptions marker = new MarkerOptions().position(startPosition2).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.line_marker));
                    Marker mk = mMap.addMarker(marker);
                    mk.setPosition(startPosition2);
                    mk.setDraggable(false);
                });
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Marker at the leg's start carrying the point's info text; it is added on
                    // every frame, so one leg stacks many of them at the same spot.
                    MarkerOptions marker = new MarkerOptions().position(startPosition).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.lock_back2));
                    Marker mk = mMap.addMarker(marker);
                    mk.setPosition(startPosition);
                    mk.setDraggable(false);
                    mk.setTag(car_name + "\n" + "تاریخ : " + setDatePersian(result.getData().get(count).getDate()) + "\n" + "وضعیت سویچ : " + (result.getData().get(count).getSwitchCar() == 0 ? "بسته" : "باز") + "\n" + "سرعت : " + (result.getData().get(count).getSpeed() == 0 ? "ساکن" : result.getData().get(count).getSpeed()) + "\n" + "دما : ℃ " + result.getData().get(count).getTemperature() + "\n" + "وضعیت رله : " + (result.getData().get(count).getRelay() == 0 ? "وصل" : "قطع"));
                });
                // The camera jumps, without its own animation, to each frame's position at zoom
                // 16, keeping the moving marker centred.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newPosition2, 16f));
                live_marker.setPosition(newPosition2);
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs after each point's animation but receives the whole batch, so it always
                    // compares the batch's last point.
                    checkOffOnSwitchCar(result);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Plays a batch point by point: the runnable animates point count and reposts itself dTime
     * later, so each animation starts as the previous one ends. Example: 3 points with
     * remainingMillis 20000 give dTime (20000 - 2000) / 3 = 6000, starting at 0, 6000 and 12000
     * and finishing by 18000, before the next poll. Nothing runs while firstLastCar is true.
     */
    private void createMoveDevice(final LastCar result) {
        if (!firstLastCar) {
            count = 0;
            // Bound to the calling thread's looper; getLastCar calls this from a Retrofit response
            // callback, which Retrofit on Android delivers on the main thread.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (count < result.getData().size()) {
                        animateMarkerNew(result, count);
                        // The post-increment compares the old count, so after the last point one
                        // more run is posted; it finds count equal to size and stops.
                        if (count++ < result.getData().size()) {
                            handler.postDelayed(this, dTime);
                        }
                    }
                }
            });
        }
    }

    /**
     * Timer Func's
     */
    private void cancelTimer() {
        // Does nothing until startTimer has made a timer. Zeroing remainingMillis leaves nothing
        // to count until a reply sets it from chooseTime again; the countdown views hide and the
        // loading spinner shows.
        if (timer != null) {
            remainingMillis = 0;
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            loadingTimer.setVisibility(View.VISIBLE);
            timer.cancel();
        }
    }

    /**
     * Send Last Cars Request
     */
    private void getLastCar() {
        // Zero chooseTime means the screen is stopped and an empty urlDb means there is no server
        // to ask; either return ends the polling loop, since no new timer is started.
        if (chooseTime == 0)
            return;
        if (urlDb.equals("")) {
            return;
        }
        // No stored phone: the countdown stops and the login screen opens as the only activity of
        // a new task.
        if (TextUtils.isEmpty(get_phone())) {
            cancelTimer();
            Intent intent = new Intent(LiveShowGoogleActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        WebBase.baseUrl = urlDb;
        dTime = 0;
        ((WebService) Web.getInstance().getWebService()).getLastCar(car_id, last_live, get_phone(), get_pass()).enqueue(new Callback<LastCar>() {
            @Override
            public void onFailure(Call<LastCar> call, Throwable t) {
                Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                // A failed request restarts the countdown with the full period, so polling
                // continues through network errors.
                remainingMillis = chooseTime;
                startTimer();
            }

            @Override
            public void onResponse(Call<LastCar> call, Response<LastCar> response) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                // 403 drops the stored user for phoneDb: panel 0 also opens login, panel 1 only
                // finishes, and any other panel value falls through to the checks below.
                if (response.code() == 403) {

                    if (panel == 0) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        startActivity(new Intent(LiveShowGoogleActivity.this, LoginActivity.class));
                        finish();
                        return;
                    }
                    if (panel == 1) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        finish();
                        return;
                    }
                }
                if (response.code() == 404) {
                    digError();
                } else {
                    // The next countdown starts for every non-404 reply, successful or not, before
                    // the body is read.
                    remainingMillis = chooseTime;
                    startTimer();
                    if (response.isSuccessful()) {
                        LastCar result = response.body();
                        if (result == null) {
                            Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                        } else if (result.getSuccess().equals("false")) {
                            Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                        } else if (result.getSuccess().equals("expired")) {
                            expired = true;
                            Toast.makeText(LiveShowGoogleActivity.this, "تاریخ انقضای دستگاه به پایان رسیده است.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // First reply only: its first point sets the ignition baseline and
                            // places the live marker; the rest of that batch is not animated,
                            // because firstLastCar is still true when createMoveDevice runs below.
                            if (firstLastCar && !result.getData().isEmpty()) {
                                firstSwitchCar = result.getData().get(0).getSwitchCar();
                            }

                            if (firstLastCar && !result.getData().isEmpty()) {
                                setMarkerFirst(result);
                            }
                            if (!result.getData().isEmpty()) {
                                // Every iteration overwrites both fields, so last_live and
                                // debitLastUpdate end up taken from the batch's last point.
                                for (int i = 0; i < result.getData().size(); i++) {
                                    last_live = String.valueOf(result.getData().get(i).getTime());
                                    debitLastUpdate = Math.max(result.getData().get(i).getSimDebitLastUpdate(), result.getData().get(i).getTime() * 1000L);
                                }
                                // Animation time is the period less 2000 ms, split evenly over the
                                // points: remainingMillis 30000 with 4 points gives 28000 / 4 =
                                // 7000 ms each.
                                int timeForMoving = (int) remainingMillis - 2000;
                                dTime = timeForMoving / result.getData().size();
                                createMoveDevice(result);
                            }
                            // Cleared only once the marker exists; if setMarkerFirst caught an
                            // exception, for example before the map was ready, the next non-empty
                            // reply tries to place it again.
                            if (firstLastCar && live_marker != null) {
                                firstLastCar = false;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Show Reports Data If Exist
     */
    private void getReportsDatabase() {
        // Fills the maintenance inputs from this device's stored row; stored empty values leave
        // the view's current text. Afterwards each reset button is hidden when both its distance
        // and date are empty; this method never makes one visible.
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        // car_id must hold a whole number, as Integer.parseInt throws otherwise.
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings != null && reportsSettings.getDeviceId() == deviceId) {
            if (!TextUtils.isEmpty(reportsSettings.getOilServiceKm())) {
                inputOilService.setText(reportsSettings.getOilServiceKm());
            }
            if (!TextUtils.isEmpty(reportsSettings.getOilServiceDate())) {
                txtOilServiceReportDate.setText(reportsSettings.getOilServiceDate());
            }
            if (!TextUtils.isEmpty(reportsSettings.getOilFilterKm())) {
                inputOilFilter.setText(reportsSettings.getOilFilterKm());
            }
            if (!TextUtils.isEmpty(reportsSettings.getOilFilterDate())) {
                txtOilFilterReportDate.setText(reportsSettings.getOilFilterDate());
            }
            if (!TextUtils.isEmpty(reportsSettings.getAirFilterKm())) {
                inputAirFilter.setText(reportsSettings.getAirFilterKm());
            }
            if (!TextUtils.isEmpty(reportsSettings.getAirFilterDate())) {
                txtAirFilterReportDate.setText(reportsSettings.getAirFilterDate());
            }
            if (!TextUtils.isEmpty(reportsSettings.getFuelFilterKm())) {
                inputFuelFilter.setText(reportsSettings.getFuelFilterKm());
            }
            if (!TextUtils.isEmpty(reportsSettings.getFuelFilterDate())) {
                txtFuelFilterReportDate.setText(reportsSettings.getFuelFilterDate());
            }
        }
        if (TextUtils.isEmpty(inputOilService.getText().toString()) && TextUtils.isEmpty(txtOilServiceReportDate.getText().toString())) {
            resetOilService.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(inputOilFilter.getText().toString()) && TextUtils.isEmpty(txtOilFilterReportDate.getText().toString())) {
            resetOilFilter.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(inputAirFilter.getText().toString()) && TextUtils.isEmpty(txtAirFilterReportDate.getText().toString())) {
            resetAirFilter.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(inputFuelFilter.getText().toString()) && TextUtils.isEmpty(txtFuelFilterReportDate.getText().toString())) {
            resetFuelFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Start Timer Function
     */
    private void startTimer() {
        // One countdown of remainingMillis with a tick each second; each tick writes the whole
        // seconds left, so 19500 ms left shows 19.
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long milliseconds) {
                loadingTimer.setVisibility(View.GONE);
                txtTimer.setVisibility(View.GONE);
                chooseSeconds.setVisibility(View.GONE);
                String time = String.valueOf(milliseconds / 1000);
                txtTimer.setText(Utils.fromHtml("بروز رسانی در : <font color=#F1801B>" + time + "</font>" + " ثانیه دیگر"));
            }

            @Override
            public void onFinish() {
                // When the countdown ends the spinner shows and the next request goes out; that
                // request's callback starts the following countdown, so the loop alternates
                // countdown and request.
                timer.cancel();
                txtTimer.setVisibility(View.GONE);
                chooseSeconds.setVisibility(View.GONE);
                loadingTimer.setVisibility(View.VISIBLE);
                getLastCar();
            }
        }.start();
    }

    /**
     * Shows the button passed in (btn_to_vip from make_info_view) only when the server returns a
     * non-empty code; a failure or an empty body leaves its visibility as it was. Both callbacks
     * set the shared base URL back to the main host.
     */
    private void checkChat(TextView txtVip) {
        WebBase.baseUrl = "https://admin.tracking-panel.example/";
        ((WebService) Web.getInstance().getWebService()).checkChat().enqueue(new Callback<Chat>() {
            @Override
            public void onFailure(Call<Chat> call, Throwable t) {
                WebBase.baseUrl = "https://tracking-panel.example/";

            }

            @Override
            public void onResponse(Call<Chat> call, Response<Chat> response) {
                WebBase.baseUrl = "https://tracking-panel.example/";

                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }
                    txtVip.setVisibility(TextUtils.isEmpty(response.body().getCode()) ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests a past route: day is "0", "1" or "3" with empty times, or empty with a start and
     * end time. ":00" is always added to the start and to the end only when it is not empty, so
     * "08:30" becomes "08:30:00" and, in day mode, the start sent is just ":00". A successful body
     * goes to make_play; success "false" means nothing was recorded in that span.
     */
    private void getCarReport(String day, String startTime, String toTime) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        if (urlDb.equals("")) {
            return;
        }
        WebBase.baseUrl = urlDb;
        Web.getInstance().getWebService().getReports(car_id, startTime + ":00", !toTime.equals("") ? toTime + ":00" : toTime, day, get_phone(), get_pass()).enqueue(new Callback<Reports>() {

            @Override
            public void onFailure(Call<Reports> call, Throwable t) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<Reports> call, Response<Reports> response) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                if (response.code() == 403) {

                    if (panel == 0) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        startActivity(new Intent(LiveShowGoogleActivity.this, LoginActivity.class));
                        finish();
                        return;
                    }
                    if (panel == 1) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        finish();
                        return;
                    }
                }
                if (response.code() == 404) {
                    digError();
                } else {
                    if (response.isSuccessful()) {
                        Reports result = response.body();
                        if (result == null) {
                            Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
                        } else if (result.getSuccess().equals("false")) {
                            Toast.makeText(LiveShowGoogleActivity.this, "در این بازه اطلاعاتی ثبت نشده است.", Toast.LENGTH_SHORT).show();
                        } else {
                            make_play(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shown for 404 replies; it cannot be cancelled, and its OK button closes it and finishes the
     * activity.
     */
    private void digError() {

        final Dialog dialog = new Dialog(LiveShowGoogleActivity.this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_error_404);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();

    }

    /**
     * Shows the representative's details, total rating and the user's own rating, with the logo
     * loaded by Picasso from a path on the admin host. Changing the user's rating sends it through
     * addScore, then dismisses the dialog and finishes the activity; the link opens the
     * representative's page for this IMEI.
     */
    private void digRepresentative(String repImei, Representative representative) {
        Dialog dialog = new Dialog(LiveShowGoogleActivity.this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_representative);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button close = dialog.findViewById(R.id.close);
        final ImageView imgAvatar = dialog.findViewById(R.id.img_avatar);
        final TextView txtName = dialog.findViewById(R.id.txt_name);
        final TextView txtLink = dialog.findViewById(R.id.txt_link);
        final TextView txtRepresentativeCode = dialog.findViewById(R.id.txt_representative_code);
        final TextView txtPhoneNumber = dialog.findViewById(R.id.txt_number_phone);
        final TextView txtState = dialog.findViewById(R.id.txt_state);
        final TextView txtCity = dialog.findViewById(R.id.txt_city);
        final TextView txtAddress = dialog.findViewById(R.id.txt_address);
        final RatingBar ratingTotalScore = dialog.findViewById(R.id.rating_total_score);
        final RatingBar ratingMyScore = dialog.findViewById(R.id.rating_my_score);
        txtName.setText(getString(R.string.representative_name) + " " + representative.getData().getFullName());
        txtRepresentativeCode.setText(representative.getData().getCode());
        txtPhoneNumber.setText(representative.getData().getPhone());
        txtState.setText(representative.getData().getState());
        txtCity.setText(representative.getData().getCity());
        txtAddress.setText(representative.getData().getAddress());
        ratingTotalScore.setRating(representative.getData().getScore());
        ratingMyScore.setRating(representative.getData().getMyScore());
        Picasso.get()
                .load(WebBase.url("https://admin.tracking-panel.example/" + representative.getData().getLogo()))
                .into(imgAvatar);
        ratingMyScore.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            ratingMyScore.setEnabled(false);
            addScore(representative.getData().getId(), repImei, rating);
            ratingMyScore.setEnabled(true);
            dialog.dismiss();
            finish();
        });
        txtLink.setOnClickListener(v -> Utils.linkSocial(LiveShowGoogleActivity.this, WebBase.url("https://www.tracking-panel.example/agency/" + repImei), null));
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Builds the playback date dialog once and reuses it, so the checked option and the chosen
     * start and end texts stay between openings. The start and end labels dismiss it and open
     * TarikhbegirActivity with request codes 12 and 13; onActivityResult writes the result and
     * shows the dialog again. The export button opens a download address in a custom tab and OK
     * loads the route through getCarReport; both clear the map first and map today, yesterday and
     * the three-day option to day values 0, 1 and 3.
     */
    private void showDateDialog() {


        if (dateDialog == null) {
            dateDialog = new Dialog(LiveShowGoogleActivity.this, R.style.Digtheme);
            dateDialog.setTitle("تاریخ");

            dateDialog.setContentView(R.layout.dig_play);
            TextView start_time = dateDialog.findViewById(R.id.start_time);

            TextView end_time = dateDialog.findViewById(R.id.end_time);

            start_time.setOnClickListener(v -> {
                dateDialog.dismiss();
                Intent intent = new Intent(LiveShowGoogleActivity.this, TarikhbegirActivity.class);
                startActivityForResult(intent, 12);
            });

            end_time.setOnClickListener(v -> {
                dateDialog.dismiss();
                Intent intent = new Intent(LiveShowGoogleActivity.this, TarikhbegirActivity.class);
                startActivityForResult(intent, 13);
            });

            dateDialog.findViewById(R.id.btn_dl_excel).setOnClickListener(view -> {
                if (mMap != null) {
                    mMap.clear();
                }
                if (urlDb.equals("")) {
                    return;
                }
                // The export address carries phone, device id and password as query values; a day
                // value or a millisecond range is appended below.
                String url = WebBase.url(urlDb + "/getReports?phone=" + get_phone() + "&id=" + car_id + "&pass=" + get_pass() + "&type=excel");
                RadioGroup radioGroup = dateDialog.findViewById(R.id.date_rg);
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.today) {
                    url = url + "&day=" + 0;
                    Utils.showCustomTab(LiveShowGoogleActivity.this, url);
                } else if (checkedId == R.id.yesterday) {
                    url = url + "&day=" + 1;
                    Utils.showCustomTab(LiveShowGoogleActivity.this, url);
                } else if (checkedId == R.id.day3) {
                    url = url + "&day=" + 3;
                    Utils.showCustomTab(LiveShowGoogleActivity.this, url);
                } else if (checkedId == R.id.custom_day) {
                    // The custom range needs both labels, otherwise it falls back to day 0. Each
                    // label holds a Jalali year/month/day, one space and HH:mm, the form
                    // onActivityResult writes.
                    if (end_time.getText().length() != 0 && start_time.getText().length() != 0) {
                        JDF et = new JDF();
                        JDF st = new JDF();
                        String[] startTime = start_time.getText().toString().split(" ");
                        String[] endTime = end_time.getText().toString().split(" ");
                        String[] start = startTime[0].split("/");
                        String[] end = endTime[0].split("/");
                        try {
                            // JDF converts each Jalali year, month and day, and getGregorianDate
                            // returns the Gregorian text used below.
                            et.getGregorianCalendar(Integer.parseInt(end[0]), Integer.parseInt(end[1]), Integer.parseInt(end[2]));
                            st.getGregorianCalendar(Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // ":00" adds seconds to the HH:mm text so it fits the parse pattern below.
                        String startTime1 = st.getGregorianDate() + " " + startTime[1] + ":00";
                        String endTime1 = et.getGregorianDate() + " " + endTime[1] + ":00";
                        // The Gregorian date and time are parsed to epoch milliseconds in the
                        // device's default time zone; text that does not match the pattern raises
                        // ParseException, which is printed, and no tab opens.
                        DateFormat dateFormat = new SimpleDateFormat("yyy/MM/dd HH:mm:ss", Locale.getDefault());
                        Date dateStartTime, dateTillTime;
                        try {
                            dateStartTime = dateFormat.parse(startTime1);
                            dateTillTime = dateFormat.parse(endTime1);
                            if (dateStartTime != null && dateTillTime != null) {
                                long startMillis = dateStartTime.getTime();
                                long tillMillis = dateTillTime.getTime();
                                url = url + "&startTime=" + startMillis + "&tillTime=" + tillMillis;
                                Utils.showCustomTab(LiveShowGoogleActivity.this, url);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        url = url + "&day=" + 0;
                        Utils.showCustomTab(LiveShowGoogleActivity.this, url);
                    }
                }
                dateDialog.dismiss();
            });

            dateDialog.findViewById(R.id.ok).setOnClickListener(view -> {
                if (mMap != null) {
                    mMap.clear();
                }
                RadioGroup radioGroup = dateDialog.findViewById(R.id.date_rg);
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.today) {
                    getCarReport("0", "", "");
                } else if (checkedId == R.id.yesterday) {
                    getCarReport("1", "", "");
                } else if (checkedId == R.id.day3) {
                    getCarReport("3", "", "");
                } else if (checkedId == R.id.custom_day) {
                    if (end_time.getText().length() != 0 && start_time.getText().length() != 0) {
                        JDF et = new JDF();
                        JDF st = new JDF();
                        String[] startTime = start_time.getText().toString().split(" ");
                        String[] endTime = end_time.getText().toString().split(" ");
                        String[] start = startTime[0].split("/");
                        String[] end = endTime[0].split("/");
                        try {
                            et.getGregorianCalendar(Integer.parseInt(end[0]), Integer.parseInt(end[1]), Integer.parseInt(end[2]));
                            st.getGregorianCalendar(Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Unlike the export, the range goes to getCarReport as text, which appends
                        // the seconds itself.
                        String startTime1 = st.getGregorianDate() + " " + startTime[1];
                        String endTime1 = et.getGregorianDate() + " " + endTime[1];
                        getCarReport("", startTime1, endTime1);
                    } else {
                        getCarReport("0", "", "");
                    }
                }
                dateDialog.dismiss();
            });

            // Cancel only hides the dialog; the map is left as it was.
            dateDialog.findViewById(R.id.cancel).setOnClickListener(view -> dateDialog.dismiss());


        }

        if (dateDialog != null) {

            dateDialog.show();
        }
    }

    /**
     * Draws a past route and needs at least two points. Each point becomes a MyMarkerGoogle with
     * heading in degrees, position, info text and park seconds; the map then gets the playback
     * marker, a start flag, blue segments between neighbouring points, park markers and an end
     * flag whose text gives distance and fuel. Last, the trip distance is checked against the
     * stored maintenance reminders.
     */
    private void make_play(Reports result) {

        if (result.getData().size() == 0 || result.getData().size() == 1) {
            Toast.makeText(LiveShowGoogleActivity.this, "دستگاه مورد نظر در روز انتخاب شده حرکتی نداشته است.", Toast.LENGTH_LONG).show();
            return;
        }
        int consumption = result.getFuel();
        // Old lists are emptied and then replaced by new ones.
        if (parks != null)
            parks.clear();
        if (positions != null)
            positions.clear();
        parks = new ArrayList<>();
        positions = new ArrayList<>();
        MyMarkerGoogle carPosition;
        for (int i = 0; i < result.getData().size(); i++) {

            carPosition = new MyMarkerGoogle(result.getData().get(i).getCog() / 12f * 360f, new LatLng(Double.parseDouble(result.getData().get(i).getLatitude()), Double.parseDouble(result.getData().get(i).getLongitude())), car_name + "\n" + "تاریخ : " + setDatePersian(result.getData().get(i).getDate()) + "\n" + "سرعت : " + (result.getData().get(i).getSpeed() == 0 ? "ساکن" : result.getData().get(i).getSpeed()) + "\n" + "دما : ℃ " + result.getData().get(i).getTemperature(), result.getData().get(i).getParkTime());
            positions.add(carPosition);
        }


        // An existing playback marker means an earlier route is drawn, so the whole map is cleared
        // before drawing.
        if (play_marker != null) {
            mMap.clear();
        }
        play_marker = mMap.addMarker(new MarkerOptions().position(positions.get(0).getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_marker)).rotation(positions.get(0).getCog()).flat(true));
        play_marker.setTag(positions.get(0).getTag());
        // The seek bar's range is the number of points, so its progress equals the index PlayTrack
        // is showing.
        seekBar_track.setMax(positions.size());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(16);
        builder.target(positions.get(0).getLatLng());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        if (positions.size() > 0) {
            mMap.addMarker(new MarkerOptions().position(positions.get(0).getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag))).setTag("شروع حرکت\n" + "تاریخ : " + setDatePersian(result.getData().get(0).getDate()));
        }

        float distance = 0;

        // Starts at pos_idx, which is 0 after clearPlay; each pair adds a segment and its
        // straight-line distance in metres from Location.distanceTo.
        for (int i = pos_idx; i < positions.size() - 1; i++) {
            MyMarkerGoogle m1 = positions.get(i);
            mMap.addPolyline(new PolylineOptions().add(m1.getLatLng(), positions.get(i + 1).getLatLng()).color(Color.BLUE).width(5));

            Location startPoint = new Location("a");
            startPoint.setLatitude(m1.getLatLng().latitude);
            startPoint.setLongitude(m1.getLatLng().longitude);

            Location endPoint = new Location("b");
            endPoint.setLatitude(positions.get(i + 1).getLatLng().latitude);
            endPoint.setLongitude(positions.get(i + 1).getLatLng().longitude);
            distance += startPoint.distanceTo(endPoint);

            // Points parked 300 seconds or more are merged by position into parks.
            if (m1.getSeconds() >= 300) {
                park_exist(m1.getLatLng(), m1.getSeconds(), m1.getTag());
            }
        }
        for (int i = 0; i < parks.size(); i++) {
            MyMarkerGoogle m1 = parks.get(i);
            // Stops of a day or more show days and hours: 90000 seconds gives 90000 / 86400 = 1
            // day and (90000 % 86400) / 3600 = 1 hour.
            if (m1.getSeconds() >= 86400) {
                // day
                mMap.addMarker(new MarkerOptions().position(m1.getLatLng()).flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                        .setTag(m1.getTag() + "\n" + "میزان توقف : " + m1.getSeconds() / 86400 + " روز " + " و " + ((m1.getSeconds() % 86400) / 3600) + " ساعت ");
                continue;
            }

            // Hours and minutes: 5000 seconds gives 5000 / 3600 = 1 hour and (5000 % 3600) / 60 =
            // 23 minutes.
            if (m1.getSeconds() >= 3600 && m1.getSeconds() < 86400) {
                // hour
                mMap.addMarker(new MarkerOptions().position(m1.getLatLng()).flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                        .setTag(m1.getTag() + "\n" + "میزان توقف : " + m1.getSeconds() / 3600 + " ساعت " + " و " + ((m1.getSeconds() % 3600) / 60) + " دقیقه ");
                continue;
            }

            // Minutes only: 400 seconds gives 6 minutes; shorter stops never reach parks.
            if (m1.getSeconds() >= 300 && m1.getSeconds() < 3600) {
                // minute
                mMap.addMarker(new MarkerOptions().position(m1.getLatLng()).flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                        .setTag(m1.getTag() + "\n" + "میزان توقف : " + m1.getSeconds() / 60 + " دقیقه ");
            }
        }
        // The cast applies before the division, so metres are truncated and integer division drops
        // the rest: 12345.6 m gives 12345 / 1000 = 12 km.
        int distanceKm = (int) distance / 1000;
        // Scales the device's fuel value per 100 km and truncates: 12 km with a value of 8 gives
        // 12 / 100 * 8 = 0.96, stored as 0 litres.
        int fuelLitres = (int) (distanceKm / 100f * consumption);
        // The value formatted is an int, so the pattern prints no decimals.
        NumberFormat formatter = new DecimalFormat("#.##");
        if (positions.size() > 1)
            mMap.addMarker(new MarkerOptions().position(positions.get(positions.size() - 1).getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2))).setTag("پایان حرکت" +
                    "\nتاریخ : " + setDatePersian(result.getData().get(result.getData().size() - 1).getDate())
                    + "\nمیزان مصرف بنزین : " + formatter.format(fuelLitres) + " لیتر "
                    + "\nمسافت طی شده : " + distanceKm + " کیلومتر "
            );
        // Passes the whole-km distance so reminders whose stored distance it exceeds can be
        // raised.
        checkReportsDatabase(distanceKm, result);
    }

    /**
     * Merges stops by exact latitude and longitude equality: a repeat adds its seconds and takes
     * the newer info text, and a new spot is added with heading 0. Example: two 600-second stops
     * at the same coordinates become one stop of 1200 seconds, shown as 20 minutes.
     */
    private void park_exist(LatLng latLng, int seconds, String tag) {
        boolean isNew = true;
        for (int i = 0; i < parks.size(); i++) {
            MyMarkerGoogle park = parks.get(i);
            if (park.getLatLng().latitude == latLng.latitude && park.getLatLng().longitude == latLng.longitude) {
                isNew = false;
                park.addSeconds(seconds);
                park.setTag(tag);
                parks.set(i, park);
                break;
            }
        }
        if (isNew) {
            parks.add(new MyMarkerGoogle(0, latLng, tag, seconds));
        }
    }

    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void return_back(View view) {
        finish();
    }

    /**
     * Toggles playback. Starting clears show_stop, interrupts any earlier thread and starts a new
     * PlayTrack from the current pos_idx; pausing only sets show_stop, and the running thread
     * returns at its next check. Without a loaded route a toast shows instead.
     */
    public void play_seek(View view) {
        if (positions == null) {
            Toast.makeText(LiveShowGoogleActivity.this, "محلی ثبت نشده است.", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageView image = (ImageView) view;
        if (show_stop) {
            show_stop = false;
            // a paused run may still be asleep: it ends here instead of advancing beside the new one
            if (playThread != null) {
                playThread.interrupt();
            }
            playThread = new Thread(new PlayTrack());
            playThread.start();
            image.setImageResource(R.drawable.pause);
        } else {
            show_stop = true;
            image.setImageResource(R.drawable.play);
        }
    }

    /**
     * The dialog is built once and reused; OK maps the checked option to between_play, and with
     * nothing checked the pause stays as it was. A running playback uses the new value at its next
     * sleep.
     */
    public void select_speed(View view) {
        if (play_speed == null) {
            play_speed = new Dialog(LiveShowGoogleActivity.this, R.style.Digtheme);
            play_speed.setContentView(R.layout.pop_up_speed);
            RadioGroup radioGroup = play_speed.findViewById(R.id.speed);
            play_speed.findViewById(R.id.ok).setOnClickListener(view1 -> {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.slow) {
                    between_play = 500;
                } else if (checkedId == R.id.normal) {
                    between_play = 200;
                } else if (checkedId == R.id.fast) {
                    between_play = 100;
                }
                play_speed.dismiss();
            });
            play_speed.findViewById(R.id.cancel).setOnClickListener(view1 -> play_speed.dismiss());
        }
        play_speed.show();
    }

    /**
     * Sends the device settings with the icon index taken from the car_icon spinner position,
     * which make_info_view set from the device's application value. The 403 and 404 handling
     * matches getLastCar; success is a body whose success field equals "true".
     */
    private void setSettings(int fuel, int max_speed, int max_temp, int min_temp, String deviceName) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Spinner spinner = findViewById(R.id.car_icon);
        int carIcon = spinner.getSelectedItemPosition();
        if (urlDb.equals("")) {
            return;
        }
        WebBase.baseUrl = urlDb;
        Web.getInstance().getWebService().setSettings(get_phone(), get_pass(), car_id, fuel, max_speed, max_temp, min_temp, carIcon, deviceName).enqueue(new Callback<ChangePass>() {
            @Override
            public void onFailure(Call<ChangePass> call, Throwable t) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ChangePass> call, Response<ChangePass> response) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                if (response.code() == 403) {

                    if (panel == 0) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        startActivity(new Intent(LiveShowGoogleActivity.this, LoginActivity.class));
                        finish();
                        return;
                    }
                    if (panel == 1) {
                        UsersDbBuilder.getInstance()
                                .getDatabase(LiveShowGoogleActivity.this)
                                .getUsersDAO()
                                .deleteById(phoneDb);
                        finish();
                        return;
                    }
                }
                if (response.code() == 404) {
                    digError();
                } else {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().success.equals("true")) {
                            Toast.makeText(LiveShowGoogleActivity.this, "تغییرات با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Clears one settings field chosen by the clicked view's tag; tags other than the four listed
     * change nothing, and the view must carry a tag.
     */
    public void remove_setting(View view) {
        String view_tag = view.getTag().toString();
        switch (view_tag) {
            case "fuel":
                EditText editText = findViewById(R.id.fuel);
                editText.setText("");
                break;
            case "max_speed":
                EditText max_speed = findViewById(R.id.max_speed);
                max_speed.setText("");
                break;
            case "max_temp":
                EditText max_temp = findViewById(R.id.max_temp);
                max_temp.setText("");
                break;
            case "min_temp":
                EditText min_temp = findViewById(R.id.min_temp);
                min_temp.setText("");
                break;
        }
    }

    /**
     * Validates the settings form and sends it. All four numbers must parse, otherwise the general
     * invalid-input toast shows; checks then run in order and only the first failure is reported:
     * fuel 1 to 30, both temperatures -30 to 60, speed 10 to 200. The name is sent as typed.
     */
    public void set_dev_setting(View view) {
        EditText fuelEditText = findViewById(R.id.fuel);
        EditText maxSpeedEditText = findViewById(R.id.max_speed);
        EditText maxTempEditText = findViewById(R.id.max_temp);
        EditText minTempEditText = findViewById(R.id.min_temp);
        EditText carNameEditText = findViewById(R.id.car_edited_name);

        try {
            int fuel = Integer.parseInt(fuelEditText.getText().toString());
            int max_temp = Integer.parseInt(maxTempEditText.getText().toString());
            int max_speed = Integer.parseInt(maxSpeedEditText.getText().toString());
            int min_temp = Integer.parseInt(minTempEditText.getText().toString());
            if ((fuel <= 0) || (fuel > 30)) {
                Toast.makeText(this, "محدوده سوخت بین 1 تا 30 میباشد ", Toast.LENGTH_SHORT).show();
            } else if (max_temp < -30 || max_temp > 60 || min_temp < -30 || min_temp > 60) {
                Toast.makeText(this, "محدوده دما بین 30- تا 60 میباشد ", Toast.LENGTH_SHORT).show();
            } else if (max_speed < 10 || max_speed > 200) {
                Toast.makeText(this, "محدوده سرعت بین 10 تا 200 میباشد ", Toast.LENGTH_SHORT).show();
            } else {
                String deviceName = carNameEditText.getText().toString();
                setSettings(fuel, max_speed, max_temp, min_temp, deviceName);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "اطلاعات وارده صحیح نمی باشد", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Places the live marker at the batch's first point with its icon and heading, sets
     * checkRedCar and seeds endRotation. Any exception, such as a map that is not ready yet or a
     * coordinate that fails to parse, is printed, and live_marker keeps its previous value.
     */
    private void setMarkerFirst(LastCar result) {
        try {
            LatLng latLng = new LatLng(Double.parseDouble(result.getData().get(0).getLatitude()), Double.parseDouble(result.getData().get(0).getLongitude()));
            int r = result.getData().get(0).getApplication();
            long t = result.getData().get(0).getTime();
            long u = result.getData().get(0).getSimDebitLastUpdate();
            int s = result.getData().get(0).getSwitchCar();
            int resDevice = Utils.getDeviceIcon(r, t, u, s);
            checkRedCar = Utils.checkRedCar(r, t, u, s);
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(latLng);
            builder.zoom(16);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            live_marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(resDevice)).flat(true).rotation((result.getData().get(0).getCog()) / 12f * 360f));
            endRotation = (result.getData().get(0).getCog() / 12f) * 360f;
            String info = car_name + "\n" + "تاریخ : " + setDatePersian(result.getData().get(0).getDate()) + "\n" + "وضعیت سویچ : " + (result.getData().get(0).getSwitchCar() == 0 ? "بسته" : "باز") + "\n" + "سرعت : " + (result.getData().get(0).getSpeed() == 0 ? "ساکن" : result.getData().get(0).getSpeed()) + "\n" + "دما : ℃ " + result.getData().get(0).getTemperature() + "\n" + "وضعیت رله : " + (result.getData().get(0).getRelay() == 0 ? "وصل" : "قطع");
            live_marker.setTag(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the server's date-and-time text, whose date part is a dash-separated Gregorian year,
     * month and day, into "Jalali year/month/day - time". The input needs one space between date
     * and time; checkReportsDatabase cuts on the " - " produced here.
     */
    private String setDatePersian(String strDate) {
        String[] dateAndTime = strDate.split(" ");
        String[] year_month_day = dateAndTime[0].split("-");
        Persian_jalali pr = new Persian_jalali();
        pr.georgian_to_jalali(Integer.parseInt(year_month_day[0]), Integer.parseInt(year_month_day[1]), Integer.parseInt(year_month_day[2]));
        return pr.year + "/" + pr.month + "/" + pr.day + " - " + dateAndTime[1];
    }

    /**
     * Toggles the traffic layer and swaps the button icon to match.
     */
    public void traffic(View view) {
        ImageView image = (ImageView) view;
        if (mMap.isTrafficEnabled()) {
            mMap.setTrafficEnabled(false);
            image.setImageResource(R.drawable.multicar2);
        } else {
            mMap.setTrafficEnabled(true);
            image.setImageResource(R.drawable.multicar);
        }
    }

    /**
     * Switches between satellite and normal map types; any type other than satellite goes to
     * satellite.
     */
    public void sattelite(View view) {
        ImageView image = (ImageView) view;
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            image.setImageResource(R.drawable.satellite);

        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            image.setImageResource(R.drawable.satellite2);
        }
    }

    /**
     * The first tap enables the my-location layer, or offers a permission request in a snackbar
     * when fine location is not granted. Once enabled, taps centre the camera at zoom 16 on the
     * current fix, and do nothing while there is no fix.
     */
    public void mylocation(View view) {
        if (!mMap.isMyLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(LiveShowGoogleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT).setAction("اجازه میدم", view1 -> ActivityCompat.requestPermissions(LiveShowGoogleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1)).show();
                return;
            }
            mMap.setMyLocationEnabled(true);
            return;
        }
        if (mMap.getMyLocation() == null)
            return;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(16);
        builder.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    /**
     * Receives the picker's result for the start (12) or end (13) label. Dots are turned into line
     * breaks and the text is split; parts 1 to 5 become "year/month/day hour:minute", the form
     * showDateDialog splits later, and part 0 is not used. The dialog is shown again in every
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result").replace(".", "\n");

                String[] date = result.split("\n");
                String time = date[1] + "/" + date[2] + "/" + date[3] + " " + date[4] + ":" + date[5];
                TextView tx = dateDialog.findViewById(R.id.start_time);
                tx.setText(time);
            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result").replace(".", "\n");
                String[] date = result.split("\n");
                String time = date[1] + "/" + date[2] + "/" + date[3] + " " + date[4] + ":" + date[5];
                TextView tx = dateDialog.findViewById(R.id.end_time);
                tx.setText(time);
            }
        }
        dateDialog.show();
    }

    /**
     * chooseTime 0 makes any later getLastCar return at once, so a countdown that still finishes
     * ends the loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        chooseTime = 0;
        cancelTimer();

    }

    /**
     * Stops polling and pauses playback; when the live toolbar is showing it also cancels the
     * countdown and wipes the live map state.
     */
    @Override
    public void onPause() {
        super.onPause();
        chooseTime = 0;
        show_stop = true;
        int visibility = findViewById(R.id.layout_track).getVisibility();
        int visibility2 = findViewById(R.id.tb_track).getVisibility();
        if (visibility == View.VISIBLE && visibility2 == View.VISIBLE) {
            cancelTimer();
            clearAllMapTracker();
        }

    }

    /**
     * onResume Function
     */
    @Override
    public void onResume() {
        // Restores the period from the label, e.g. "20s" gives 20000, and restarts polling when
        // the live pane is showing; onPause reset the tracker in that case, so the first reply
        // places the marker again.
        super.onResume();
        if (chooseTime == 0) {
            chooseTime = Long.parseLong(chooseSeconds.getText().toString().replace("s", "")) * 1000;
        }
        int visibility = findViewById(R.id.layout_track).getVisibility();
        int visibility2 = findViewById(R.id.tb_track).getVisibility();
        if (visibility == View.VISIBLE && visibility2 == View.VISIBLE) {
            getLastCar();
        }
    }

    /**
     * onStart Function
     */
    @Override
    public void onStart() {
        // The same period restore as onResume, for the case where onStop zeroed it.
        super.onStart();
        if (chooseTime == 0) {
            chooseTime = Long.parseLong(chooseSeconds.getText().toString().replace("s", "")) * 1000;
        }
    }

    /**
     * onStop Function
     */
    @Override
    public void onStop() {
        // Like onPause, but playback is not paused here.
        super.onStop();
        chooseTime = 0;
        int visibility = findViewById(R.id.layout_track).getVisibility();
        int visibility2 = findViewById(R.id.tb_track).getVisibility();
        if (visibility == View.VISIBLE && visibility2 == View.VISIBLE) {
            clearAllMapTracker();
            cancelTimer();
        }
    }

    /**
     * Loads device info. The pull-to-refresh is set up on each call and points back here, so
     * pulling reloads; refresh being non-null is how change_layout tells that info was loaded
     * once. A successful body goes on to getRepresentative, which ends in make_info_view.
     */
    private void getDeviceInfo() {
        refresh = findViewById(R.id.refresh_info);
        refresh.setColorSchemeResources(R.color.lnarenji, R.color.narenji, R.color.colorAccent);
        refresh.setRefreshing(true);
        refresh.setOnRefreshListener(this::getDeviceInfo);
        if (urlDb.equals("")) {
            return;
        }
        WebBase.baseUrl = urlDb;
        ((WebService) Web.getInstance().getWebService()).deviceInfo(get_phone(), get_pass(), car_id).enqueue(new Callback<CarInformation>() {
            @Override
            public void onFailure(Call<CarInformation> call, Throwable t) {
                refresh.setRefreshing(false);
                Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<CarInformation> call, Response<CarInformation> response) {
                if (response.code() == 404) {
                    digError();
                    refresh.setRefreshing(false);
                } else if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getSuccess().equals("true")) {
                        final CarInformation carInformation = response.body();
                        // The warranty warning shows only when Utils.getExpireTime returns true
                        // and the car is not red; otherwise a stored dismissal for this IMEI is
                        // cleared, so the warning can appear again when the condition holds.
                        if (Utils.getExpireTime(carInformation.getData().get(0).getExpGuaranteeTime()) && !checkRedCar) {
                            warningDialogWarranty(carInformation.getData().get(0).getImei());
                        } else if (SettingHelper.getBoolean(LiveShowGoogleActivity.this, carInformation.getData().get(0).getImei(), false)) {
                            SettingHelper.putBoolean(LiveShowGoogleActivity.this, carInformation.getData().get(0).getImei(), false);
                        }
                        getRepresentative(carInformation);

                    } else {
                        refresh.setRefreshing(false);
                        Toast.makeText(LiveShowGoogleActivity.this, "اطلاعاتی یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } else {
                    refresh.setRefreshing(false);
                    Toast.makeText(LiveShowGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Always ends in make_info_view: with the representative for a successful reply whose status
     * is true, and with null on failure, 404 (which also opens the error dialog), 422 or any other
     * reply.
     */
    private void getRepresentative(CarInformation carInformation) {
        WebBase.baseUrl = "https://admin.tracking-panel.example/";
        Web.getInstance().getWebService().getRepresentative(carInformation.getData().get(0).getImei()).enqueue(new Callback<Representative>() {
            @Override
            public void onFailure(Call<Representative> call, Throwable t) {
                WebBase.baseUrl = "https://tracking-panel.example/";
                refresh.setRefreshing(false);
                make_info_view(carInformation, null);
            }

            @Override
            public void onResponse(Call<Representative> call, Response<Representative> response) {
                WebBase.baseUrl = "https://tracking-panel.example/";
                refresh.setRefreshing(false);
                if (response.code() == 404) {
                    make_info_view(carInformation, null);
                    digError();
                    return;
                }
                if (response.code() == 422) {
                    make_info_view(carInformation, null);
                    return;
                }
                if (response.isSuccessful() && response.body() != null && response.body().getStatus()) {
                    Representative representative = response.body();
                    make_info_view(carInformation, representative);
                } else {
                    make_info_view(carInformation, null);
                }
            }
        });
    }

    /**
     * Credentials from the intent extras, sent with each main-host request.
     */
    private String get_pass() {
        return passDb;
    }

    private String get_phone() {
        return phoneDb;
    }

    /**
     * Fills the info and settings panes from the first entry of the device info and wires the
     * extend, warranty and btn_to_vip buttons. With no data it returns before changing any view.
     */
    private void make_info_view(CarInformation result, Representative repServer) {
        TextView carname = findViewById(R.id.carname);
        TextView framework_version = findViewById(R.id.framework_version);
        TextView imei = findViewById(R.id.imei);
        View viewRepresentation = findViewById(R.id.view_representation);
        RelativeLayout rootRepresentation = findViewById(R.id.root_representation);
        TextView representation = findViewById(R.id.representation);
        TextView charg_simcard = findViewById(R.id.charg_simcard);
        TextView debit_date = findViewById(R.id.debit_date);
        RelativeLayout rootDorbs = findViewById(R.id.root_dorbs);
        View viewDorbs = findViewById(R.id.view_dorbs);
        TextView dorbs = findViewById(R.id.dorbs);
        TextView speed = findViewById(R.id.speed);
        TextView temp = findViewById(R.id.temp);
        TextView baq_batry_asli = findViewById(R.id.baq_batry_asli);
        RelativeLayout root_acc = findViewById(R.id.root_acc);
        View viewAcc = findViewById(R.id.view_acc);
        TextView acc = findViewById(R.id.acc);
        RelativeLayout root_batery_poshtiban = findViewById(R.id.root_batery_poshtiban);
        View viewBatery = findViewById(R.id.view_batery_poshtiban);
        TextView batery_poshtiban = findViewById(R.id.batery_poshtiban);
        TextView operator_name = findViewById(R.id.operator_name);
        TextView date_faalsizi = findViewById(R.id.date_faalsizi);
        TextView expiretime = findViewById(R.id.expiretime);
        TextView expire2 = findViewById(R.id.warranty_expire_date);
        TextView expire3 = findViewById(R.id.support_expire_date);
        TextView btn_extend = findViewById(R.id.btn_to_extend);
        TextView btn_warranty = findViewById(R.id.btn_to_warranty);
        TextView all_openness = findViewById(R.id.btn_to_vip);
        EditText fuel = findViewById(R.id.fuel);
        EditText max_speed = findViewById(R.id.max_speed);
        EditText max_temp = findViewById(R.id.max_temp);
        EditText min_temp = findViewById(R.id.min_temp);
        EditText car_edited_name = findViewById(R.id.car_edited_name);

        if (result.getData().isEmpty()) {
            return;
        }

        // Without representative data its row and divider are hidden; with it, tapping the name
        // opens digRepresentative.
        if (repServer != null){
            representation.setText(repServer.getData().getFullName());
            representation.setOnClickListener(v -> digRepresentative(result.getData().get(0).getImei(), repServer));
        }else {
            viewRepresentation.setVisibility(View.GONE);
            rootRepresentation.setVisibility(View.GONE);
        }

        if (checkRedCar)
        {
            // A red car gets a disabled warranty button with the gray background; otherwise the
            // button is enabled with the other background.
            btn_warranty.setEnabled(false);
            btn_warranty.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.rounded_gray));
        }
        else
        {
            btn_warranty.setEnabled(true);
            btn_warranty.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.rounded_narenji));
        }


        checkChat(all_openness);

        // The settings form starts from the device's stored fuel, speed and temperature values and
        // the current name.
        fuel.setText(String.valueOf(result.getData().get(0).getFuel()));
        max_speed.setText(result.getData().get(0).getMaxSpeed());
        max_temp.setText(result.getData().get(0).getMaxTemp());
        min_temp.setText(result.getData().get(0).getMinTemp());
        car_edited_name.setText(car_name);
        Spinner spinner = findViewById(R.id.car_icon);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.car_icons, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The icon spinner starts at the device's application value; selecting 0 to 11 shows the
        // matching preview icon, and any other position shows the default car.
        spinner.setSelection(result.getData().get(0).getApplication());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ImageView markerIcon = findViewById(R.id.marker_icon);
                int resDevice;
                switch (position) {
                    case 1:
                        resDevice = R.drawable.van_green;
                        break;
                    case 2:
                        resDevice = R.drawable.truck_green;
                        break;
                    case 3:
                        resDevice = R.drawable.taxi_green;
                        break;
                    case 4:
                        resDevice = R.drawable.bus_green;
                        break;
                    case 5:
                        resDevice = R.drawable.motor_green;
                        break;
                    case 6:
                        resDevice = R.drawable.bicycle_green;
                        break;
                    case 7:
                        resDevice = R.drawable.ship_green;
                        break;
                    case 8:
                        resDevice = R.drawable.metro_green;
                        break;
                    case 9:
                        resDevice = R.drawable.ambolance_green;
                        break;
                    case 10:
                        resDevice = R.drawable.dog_green;
                        break;
                    case 11:
                        resDevice = R.drawable.person_green;
                        break;
                    case 0:
                    default:
                        resDevice = R.drawable.carg;
                }
                markerIcon.setImageResource(resDevice);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (result.getData().get(0).getFrameworkVersion() != null) {
            // Version ranges pick the type label: "215" lies in 210 to 299 and shows the burglar
            // tracker label followed by " (215)". Values between ranges, such as 105, get the
            // unknown label; the text must be numeric.
            int frameworkVersion = Integer.parseInt(result.getData().get(0).getFrameworkVersion());
            if (frameworkVersion >= 110 && frameworkVersion <= 199) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.tracker_type), result.getData().get(0).getFrameworkVersion()));
            } else if (frameworkVersion >= 210 && frameworkVersion <= 299) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.burglar_tracker_type), result.getData().get(0).getFrameworkVersion()));
            } else if (frameworkVersion >= 310 && frameworkVersion <= 399) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.motorcycle_tracker_type), result.getData().get(0).getFrameworkVersion()));
            } else if (frameworkVersion >= 710 && frameworkVersion <= 799) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.obd_tracker_type), result.getData().get(0).getFrameworkVersion()));
            } else if (frameworkVersion >= 810 && frameworkVersion <= 899) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.places_burglar_type), result.getData().get(0).getFrameworkVersion()));
            } else if (frameworkVersion >= 910 && frameworkVersion <= 999) {
                framework_version.setText(formatFrameworkVersion(getString(R.string.magnet_tracker_type), result.getData().get(0).getFrameworkVersion()));
            } else {
                framework_version.setText(formatFrameworkVersion(getString(R.string.unknown_tracker_type), result.getData().get(0).getFrameworkVersion()));
            }
        }
        imei.setText(result.getData().get(0).getImei());

        charg_simcard.setText(result.getData().get(0).getSimDebit());
        // timestamp to date
        Date date = new Date(debitLastUpdate);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        debit_date.setText(setDatePersian(formatter.format(date)));

        if (result.getData().get(0).getDoor() == 1) {
            dorbs.setText("باز");
        } else {
            dorbs.setText("بسته");
        }
        carname.setText(car_name);
        speed.setText(result.getData().get(0).getSpeed() + " کیلومتر");
        temp.setText(result.getData().get(0).getTemperature() + " ℃");
        int frameworkVersion = result.getData().get(0).getFrameworkVersion() == null ? 0 : Integer.parseInt(result.getData().get(0).getFrameworkVersion());

        // Battery unit and visible rows depend on the version: 900 to 999 shows percent and hides
        // the door, ignition and backup battery rows; 700 to 799 shows volts and hides the door
        // row; all others show volts. A null version counts as 0.
        if (frameworkVersion >= 900 && frameworkVersion <= 999) {
            baq_batry_asli.setText(result.getData().get(0).getBattery() + " درصد");
            rootDorbs.setVisibility(View.GONE);
            viewDorbs.setVisibility(View.GONE);
            root_acc.setVisibility(View.GONE);
            viewAcc.setVisibility(View.GONE);
            root_batery_poshtiban.setVisibility(View.GONE);
            viewBatery.setVisibility(View.GONE);
        } else if (frameworkVersion >= 700 && frameworkVersion <= 799) {
            baq_batry_asli.setText(result.getData().get(0).getBattery() + " ولت");
            rootDorbs.setVisibility(View.GONE);
            viewDorbs.setVisibility(View.GONE);
        } else {
            baq_batry_asli.setText(result.getData().get(0).getBattery() + " ولت");
        }

        if (result.getData().get(0).getCarSwitch() == 0) {
            acc.setText("بسته");
        } else {
            acc.setText("باز");
        }
        if (result.getData().get(0).getBatteryStatus() == 1) {
            batery_poshtiban.setText("شارژ کامل");
        } else {
            batery_poshtiban.setText("در حال شارژ");
        }
        // Operator codes 1 to 3 get names; any other code gets the unknown label.
        switch (result.getData().get(0).getOperator()) {
            case 1:
                operator_name.setText("همراه اول");
                break;
            case 2:
                operator_name.setText("ایرانسل");
                break;
            case 3:
                operator_name.setText("رایتل");
                break;
            default:
                operator_name.setText("نامشخص");
                break;
        }
        // Creation and expiry texts start with a dash-separated Gregorian date; only that part is
        // converted to Jalali.
        String[] createTime = result.getData().get(0).getCreatedTime().split(" ")[0].split("-");
        Persian_jalali p = new Persian_jalali();
        p.georgian_to_jalali(Integer.parseInt(createTime[0]), Integer.parseInt(createTime[1]), Integer.parseInt(createTime[2]));
        String date2 = p.year + "/" + p.month + "/" + p.day;
        date_faalsizi.setText(date2);

        String[] times1 = result.getData().get(0).getExpTime().split(" ")[0].split("-");
        Persian_jalali p2 = new Persian_jalali();
        p2.georgian_to_jalali(Integer.parseInt(times1[0]), Integer.parseInt(times1[1]), Integer.parseInt(times1[2]));
        String time1 = p2.year + "/" + p2.month + "/" + p2.day;
        expiretime.setText(time1);
        // A null VIP expiry shows the deactivated label, while a null guarantee expiry below
        // leaves its field's text unchanged.
        if (result.getData().get(0).getExpVipTime() != null) {
            String[] times2 = result.getData().get(0).getExpVipTime().split(" ")[0].split("-");
            Persian_jalali p3 = new Persian_jalali();
            p3.georgian_to_jalali(Integer.parseInt(times2[0]), Integer.parseInt(times2[1]), Integer.parseInt(times2[2]));
            String time2 = p3.year + "/" + p3.month + "/" + p3.day;
            expire3.setText(time2);
        } else {
            expire3.setText(getString(R.string.deactive));
        }

        if (result.getData().get(0).getExpGuaranteeTime() != null) {
            String[] times3 = result.getData().get(0).getExpGuaranteeTime().split(" ")[0].split("-");
            Persian_jalali p4 = new Persian_jalali();
            p4.georgian_to_jalali(Integer.parseInt(times3[0]), Integer.parseInt(times3[1]), Integer.parseInt(times3[2]));
            String time3 = p4.year + "/" + p4.month + "/" + p4.day;
            expire2.setText(time3);
        }

        // All three buttons open ExtendPanelDialog with the same data: mode 1 for extending, 3 for
        // warranty and 2 for btn_to_vip.
        btn_extend.setOnClickListener(v -> ExtendPanelDialog.newInstance(lastCars, car_name, panel, phoneDb, passDb, urlDb, 1)
                .show(getSupportFragmentManager(), "ExtendPanelDialog"));

        btn_warranty.setOnClickListener(v -> ExtendPanelDialog.newInstance(lastCars, car_name, panel, phoneDb, passDb, urlDb, 3)
                .show(getSupportFragmentManager(), "ExtendPanelDialog"));

        all_openness.setOnClickListener(v -> ExtendPanelDialog.newInstance(lastCars, car_name, panel, phoneDb, passDb, urlDb, 2)
                .show(getSupportFragmentManager(), "ExtendPanelDialog"));
    }

    /**
     * Joins a type label and a version as "label (version)".
     */
    private String formatFrameworkVersion(String deviceType, String versionNumber) {
        return deviceType + " (" + versionNumber + ")";
    }

    /**
     * Reads the launch extras, hooks up the map, seek bar and refresh-period picker, and shows
     * only the info pane when this device has no coordinates. Live polling itself starts from
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_show_google);
        findViewById(R.id.layout_track).setVisibility(View.VISIBLE);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getInt returns 0 for a missing panel extra, so the default behaves as panel 0.
            panel = getIntent().getExtras().getInt("panel");
            lastCars = (LastCars) getIntent().getExtras().getSerializable("lastCars");
            car_id = getIntent().getExtras().getString("id");
            car_name = getIntent().getExtras().getString("name");
            length = getIntent().getExtras().getInt("length");
            phoneDb = getIntent().getExtras().getString("db_phone");
            passDb = getIntent().getExtras().getString("db_pass");
            urlDb = getIntent().getExtras().getString("db_url");
            if (panel == 1) {
                findViewById(R.id.setting).setVisibility(View.GONE);
            }
        }
        index = 0;
        // Counts index up from 0 until it equals length.
        while (index != length) {
            index++;
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_track);
        // mMap stays null until this callback runs. Without fine location permission the
        // permission is requested and the my-location layer stays off; otherwise it is enabled.
        mapFragment.getMapAsync(googleMap -> {
            mMap = googleMap;
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(LiveShowGoogleActivity.this));
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            if (ContextCompat.checkSelfPermission(LiveShowGoogleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LiveShowGoogleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
            mMap.setMyLocationEnabled(true);
        });


        seekBar_track = findViewById(R.id.seekbar_track);
        seekBar_track.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move pos_idx; setProgress calls from PlayTrack and clearPlay
                // report fromUser as false and change nothing.
                if (fromUser) {
                    pos_idx = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((TextView) findViewById(R.id.car_name)).setText(car_name);

        txtTimer = findViewById(R.id.timer);
        chooseSeconds = findViewById(R.id.choose_seconds);
        loadingTimer = findViewById(R.id.loading_timer);

        // The period picker stores 20, 30 or 40 seconds, cancels the countdown and polls at once;
        // with nothing checked the dialog only closes.
        chooseSeconds.setOnClickListener(view -> {
            Dialog dialog = new Dialog(LiveShowGoogleActivity.this, R.style.Digtheme);
            dialog.setContentView(R.layout.pop_up_choose_time);
            RadioGroup radioGroup = dialog.findViewById(R.id.speed);
            dialog.findViewById(R.id.ok).setOnClickListener(view1 -> {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.twenty_seconds) {
                    chooseSeconds.setText("20s");
                    // 20 seconds
                    chooseTime = 20000;
                    cancelTimer();
                    getLastCar();
                } else if (checkedId == R.id.thirty_seconds) {
                    chooseSeconds.setText("30s");
                    // 30 seconds
                    chooseTime = 30000;
                    cancelTimer();
                    getLastCar();
                } else if (checkedId == R.id.forty_seconds) {
                    chooseSeconds.setText("40s");
                    // 40 seconds
                    chooseTime = 40000;
                    cancelTimer();
                    getLastCar();
                }
                dialog.dismiss();
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
            dialog.show();
        });

        if (lastCars.getData() != null) {
            // A device with empty latitude and longitude gets only the info pane: live tracking
            // stops and device info loads. Entry number length must exist in lastCars.
            if (lastCars.getData().get(length).getLatitude().equals("") && lastCars.getData().get(length).getLongitude().equals("")) {
                findViewById(R.id.tab_bar).setVisibility(View.GONE);
                findViewById(R.id.layout_track).setVisibility(View.GONE);
                findViewById(R.id.layout_setting).setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
                clearAllMapTracker();
                if (mMap != null)
                    mMap.clear();
                cancelTimer();

                // Seeds the SIM update time from the list entry, since no live reply will set it
                // on this path.
                debitLastUpdate = Math.max(lastCars.getData().get(length).getSimDebitLastUpdate(), lastCars.getData().get(length).getTime() * 1000L);
                if (refresh == null) {
                    getDeviceInfo();
                }
            }
        }

        //Reports
        resetOilService = findViewById(R.id.btn_reset_oil_service);
        resetOilFilter = findViewById(R.id.btn_reset_oil_filter);
        resetAirFilter = findViewById(R.id.btn_reset_air_filter);
        resetFuelFilter = findViewById(R.id.btn_reset_fuel_filter);
        inputOilService = findViewById(R.id.input_oil_service_report);
        inputOilFilter = findViewById(R.id.input_oil_filter_report);
        inputAirFilter = findViewById(R.id.input_air_filter_report);
        inputFuelFilter = findViewById(R.id.input_fuel_filter_report);
        txtOilServiceReportDate = findViewById(R.id.txt_oil_service_report_date);
        // Each date label opens showDatePicker with the key naming which label receives the chosen
        // date.
        txtOilServiceReportDate.setOnClickListener(v -> showDatePicker("oil_service"));
        txtOilFilterReportDate = findViewById(R.id.txt_oil_filter_report_date);
        txtOilFilterReportDate.setOnClickListener(v -> showDatePicker("oil_filter"));
        txtAirFilterReportDate = findViewById(R.id.txt_air_filter_report_date);
        txtAirFilterReportDate.setOnClickListener(v -> showDatePicker("air_filter"));
        txtFuelFilterReportDate = findViewById(R.id.txt_fuel_filter_report_date);
        txtFuelFilterReportDate.setOnClickListener(v -> showDatePicker("fuel_filter"));
    }

    /**
     * Resets live tracking: the next request goes without last_live and places the marker again.
     * Clearing the map also removes playback's route, flags and park markers, and the running
     * animator is cancelled.
     */
    private void clearAllMapTracker() {
        last_live = "";
        firstLastCar = true;
        if (mMap != null)
            mMap.clear();
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Resets playback: play icon, empty list, seek bar and pos_idx at 0. Setting show_stop makes a
     * running PlayTrack return, and UI steps it already posted stop on the emptied list.
     */
    private void clearPlay() {
        ImageView image = findViewById(R.id.play_seek);
        image.setImageResource(R.drawable.play);
        if (positions != null && !positions.isEmpty()) {
            positions.clear();
        }
        seekBar_track.setProgress(0);
        if (play_marker != null) {
            play_marker.hideInfoWindow();
        }
        show_stop = true;
        pos_idx = 0;
    }

    /**
     * Switches among the four panes; track and playback share the map layout with different
     * toolbars, and every switch clears both modes and stops the countdown. Track restarts polling
     * unless the device expired, playback opens the date dialog, and info and settings load device
     * info once, settings also reading the stored maintenance values.
     */
    public void change_layout(View view) {
        if (view.getId() == R.id.track) {
            findViewById(R.id.layout_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_info).setVisibility(View.GONE);
            findViewById(R.id.layout_track).setVisibility(View.VISIBLE);
            findViewById(R.id.tb_play).setVisibility(View.GONE);
            findViewById(R.id.tb_track).setVisibility(View.VISIBLE);
            clearAllMapTracker();
            clearPlay();
            if (!expired) {
                cancelTimer();
                getLastCar();
            } else {
                cancelTimer();
            }
        } else if (view.getId() == R.id.playback) {

            findViewById(R.id.layout_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_info).setVisibility(View.GONE);
            findViewById(R.id.layout_track).setVisibility(View.VISIBLE);
            findViewById(R.id.tb_play).setVisibility(View.VISIBLE);
            findViewById(R.id.tb_track).setVisibility(View.GONE);
            clearPlay();
            clearAllMapTracker();
            cancelTimer();
            showDateDialog();

        } else if (view.getId() == R.id.info) {
            findViewById(R.id.layout_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_track).setVisibility(View.GONE);
            findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
            clearPlay();
            clearAllMapTracker();
            cancelTimer();
            if (refresh == null)
                getDeviceInfo();
        } else if (view.getId() == R.id.setting) {
            findViewById(R.id.layout_track).setVisibility(View.GONE);
            findViewById(R.id.layout_info).setVisibility(View.GONE);
            findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
            clearPlay();
            clearAllMapTracker();
            cancelTimer();
            if (refresh == null)
                getDeviceInfo();
            getReportsDatabase();
        }
    }

    /**
     * Steps the playback marker through positions on a background thread: each step posts a UI
     * update for a captured index, sleeps between_play and advances pos_idx, which a seek-bar drag
     * may change meanwhile. Map and view calls go only through runOnUiThread.
     */
    public class PlayTrack implements Runnable {
        private PlayTrack() {
        }

        @Override
        public void run() {
            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            while (pos_idx < positions.size()) {

                if (show_stop) return;

                final int idx = pos_idx;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the list may have been cleared (clearPlay) or the seek bar moved to its end since
                        if (idx >= positions.size()) return;
                        // The camera aims six points ahead while that many remain, so the marker
                        // stays in view ahead of its path; near the end it aims at the marker
                        // itself.
                        if (idx + 6 < positions.size()) {
                            MyMarkerGoogle point = positions.get(idx + 6);
                            cameraPosition.zoom(13);
                            cameraPosition.target(point.getLatLng());
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
                        } else {
                            MyMarkerGoogle point = positions.get(idx);
                            cameraPosition.zoom(13);
                            cameraPosition.target(point.getLatLng());
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
                        }
                        MyMarkerGoogle point = positions.get(idx);
                        play_marker.setPosition(point.getLatLng());
                        play_marker.setRotation(point.getCog());
                        play_marker.setTag(point.getTag());
                        seekBar_track.setProgress(idx);
                        // Re-showing an open info window refreshes its text from the new tag; a
                        // closed one stays closed.
                        if (play_marker.isInfoWindowShown()) {
                            play_marker.showInfoWindow();
                        } else {
                            play_marker.hideInfoWindow();
                        }
                    }
                });
                // An interrupt from play_seek ends this run without reaching the end-of-track code
                // below.
                try {
                    Thread.sleep(between_play);

                } catch (InterruptedException e) {
                    return;
                }
                pos_idx = pos_idx + 1;
            }
            // A run that reached the end starts over from 0: with 10 points the loop leaves
            // pos_idx at 10, and 9 <= 10 resets it.
            if (positions.size() - 1 <= pos_idx) {
                pos_idx = 0;
            }

            // Only a run that finished reaches here with show_stop still false, so play_seek flips
            // it to paused and restores the play icon.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play_seek(findViewById(R.id.play_seek));
                    seekBar_track.setProgress(0);
                    play_marker.hideInfoWindow();
                }
            });
        }
    }

    /**
     * Each reset writes empty distance and date for its item through the matching save method with
     * remove set to true.
     */
    public void reset_oil_service(View view) {
        insertOrUpdateOilService("", "", true);
    }

    public void reset_oil_filter(View view) {
        insertOrUpdateOilFilter("", "", true);
    }

    public void reset_air_filter(View view) {
        insertOrUpdateAirFilter("", "", true);
    }

    public void reset_fuel_filter(View view) {
        insertOrUpdateFuelFilter("", "", true);
    }

    /**
     * A long toast when error is true, a short one otherwise.
     */
    private void showToast(Context context, String message, Boolean error) {
        if (error) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the oil service reminder: empty input is ignored, the distance must be 1 to 5000 and a
     * date must be chosen. The other confirm methods follow the same steps with limits of 20000
     * for the oil and fuel filters and 10000 for the air filter.
     */
    public void confirm_oil_service(View view) {
        if (TextUtils.isEmpty(inputOilService.getText().toString())) {
            return;
        }
        int mileage_oil_service = Integer.parseInt(inputOilService.getText().toString());
        String date_oil_service = txtOilServiceReportDate.getText().toString();
        if (mileage_oil_service <= 0 || mileage_oil_service > 5000) {
            Toast.makeText(this, getString(R.string.oil_service_report_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(date_oil_service)) {
            Toast.makeText(this, getString(R.string.report_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        insertOrUpdateOilService(String.valueOf(mileage_oil_service), date_oil_service, false);
    }

    public void confirm_oil_filter(View view) {
        if (TextUtils.isEmpty(inputOilFilter.getText().toString())) {
            return;
        }
        int mileage_oil_filter = Integer.parseInt(inputOilFilter.getText().toString());
        String date_oil_filter = txtOilFilterReportDate.getText().toString();
        if (mileage_oil_filter <= 0 || mileage_oil_filter > 20000) {
            Toast.makeText(this, getString(R.string.oil_filter_report_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(date_oil_filter)) {
            Toast.makeText(this, getString(R.string.report_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        insertOrUpdateOilFilter(String.valueOf(mileage_oil_filter), date_oil_filter, false);
    }

    public void confirm_air_filter(View view) {
        if (TextUtils.isEmpty(inputAirFilter.getText().toString())) {
            return;
        }
        int mileage_air_filter = Integer.parseInt(inputAirFilter.getText().toString());
        String date_air_filter = txtAirFilterReportDate.getText().toString();
        if (mileage_air_filter <= 0 || mileage_air_filter > 10000) {
            Toast.makeText(this, getString(R.string.air_filter_report_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(date_air_filter)) {
            Toast.makeText(this, getString(R.string.report_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        insertOrUpdateAirFilter(String.valueOf(mileage_air_filter), date_air_filter, false);
    }

    public void confirm_fuel_filter(View view) {
        if (TextUtils.isEmpty(inputFuelFilter.getText().toString())) {
            return;
        }
        int mileage_fuel_filter = Integer.parseInt(inputFuelFilter.getText().toString());
        String date_fuel_filter = txtFuelFilterReportDate.getText().toString();
        if (mileage_fuel_filter <= 0 || mileage_fuel_filter > 20000) {
            Toast.makeText(this, getString(R.string.fuel_filter_report_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(date_fuel_filter)) {
            Toast.makeText(this, getString(R.string.report_date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        insertOrUpdateFuelFilter(String.valueOf(mileage_fuel_filter), date_fuel_filter, false);
    }

    /**
     * Saves or clears the oil service values for this device. Without a stored row a new row
     * holding only these values is inserted; with one, only the two oil service columns are
     * updated, and an update count above 0 counts as success. After a successful clear the inputs
     * are emptied, and the reset button shows only when both distance and date are filled.
     */
    private void insertOrUpdateOilService(String mileage, String date, Boolean remove) {
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings == null) {
            // insert
            ReportsSetting reportsSetting = new ReportsSetting();
            reportsSetting.setDeviceId(deviceId);
            reportsSetting.setOilServiceKm(mileage);
            reportsSetting.setOilServiceDate(date);
            try {
                repositoryDao.insert(reportsSetting);
                showToast(this, getString(R.string.database_save_success), false);
            } catch (Exception exp) {
                showToast(this, getString(R.string.database_save_fail), false);
            }
        } else if (reportsSettings.getDeviceId() == deviceId) {
            // update
            if (repositoryDao.UpdateOilServiceById(mileage, date, deviceId) > 0) {
                showToast(this, remove ? getString(R.string.database_remove_success) : getString(R.string.database_save_success), false);
                if (remove) {
                    inputOilService.setText("");
                    txtOilServiceReportDate.setText("");
                }
            } else {
                showToast(this, remove ? getString(R.string.database_remove_fail) : getString(R.string.database_save_fail), false);
            }
        }
        if (TextUtils.isEmpty(inputOilService.getText().toString()) || TextUtils.isEmpty(txtOilServiceReportDate.getText().toString())) {
            resetOilService.setVisibility(View.GONE);
        } else {
            resetOilService.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as insertOrUpdateOilService, on the oil filter columns and views.
     */
    private void insertOrUpdateOilFilter(String mileage, String date, Boolean remove) {
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings == null) {
            // insert
            ReportsSetting reportsSetting = new ReportsSetting();
            reportsSetting.setDeviceId(deviceId);
            reportsSetting.setOilFilterKm(mileage);
            reportsSetting.setOilFilterDate(date);
            try {
                repositoryDao.insert(reportsSetting);
                showToast(this, getString(R.string.database_save_success), false);
            } catch (Exception exp) {
                showToast(this, getString(R.string.database_save_fail), false);
            }
        } else if (reportsSettings.getDeviceId() == deviceId) {
            // update
            if (repositoryDao.UpdateOilFilterById(mileage, date, deviceId) > 0) {
                showToast(this, remove ? getString(R.string.database_remove_success) : getString(R.string.database_save_success), false);
                if (remove) {
                    inputOilFilter.setText("");
                    txtOilFilterReportDate.setText("");
                }
            } else {
                showToast(this, remove ? getString(R.string.database_remove_fail) : getString(R.string.database_save_fail), false);
            }
        }
        if (TextUtils.isEmpty(inputOilFilter.getText().toString()) || TextUtils.isEmpty(txtOilFilterReportDate.getText().toString())) {
            resetOilFilter.setVisibility(View.GONE);
        } else {
            resetOilFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as insertOrUpdateOilService, on the air filter columns and views.
     */
    private void insertOrUpdateAirFilter(String mileage, String date, Boolean remove) {
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings == null) {
            // insert
            ReportsSetting reportsSetting = new ReportsSetting();
            reportsSetting.setDeviceId(deviceId);
            reportsSetting.setAirFilterKm(mileage);
            reportsSetting.setAirFilterDate(date);
            try {
                repositoryDao.insert(reportsSetting);
                showToast(this, getString(R.string.database_save_success), false);
            } catch (Exception exp) {
                showToast(this, getString(R.string.database_save_fail), false);
            }
        } else if (reportsSettings.getDeviceId() == deviceId) {
            // update
            if (repositoryDao.UpdateAirFilterById(mileage, date, deviceId) > 0) {
                showToast(this, remove ? getString(R.string.database_remove_success) : getString(R.string.database_save_success), false);
                if (remove) {
                    inputAirFilter.setText("");
                    txtAirFilterReportDate.setText("");
                }
            } else {
                showToast(this, remove ? getString(R.string.database_remove_fail) : getString(R.string.database_save_fail), false);
            }
        }
        if (TextUtils.isEmpty(inputAirFilter.getText().toString()) || TextUtils.isEmpty(txtAirFilterReportDate.getText().toString())) {
            resetAirFilter.setVisibility(View.GONE);
        } else {
            resetAirFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as insertOrUpdateOilService, on the fuel filter columns and views.
     */
    private void insertOrUpdateFuelFilter(String mileage, String date, Boolean remove) {
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings == null) {
            // insert
            ReportsSetting reportsSetting = new ReportsSetting();
            reportsSetting.setDeviceId(deviceId);
            reportsSetting.setFuelFilterKm(mileage);
            reportsSetting.setFuelFilterDate(date);
            try {
                repositoryDao.insert(reportsSetting);
                showToast(this, getString(R.string.database_save_success), false);
            } catch (Exception exp) {
                showToast(this, getString(R.string.database_save_fail), false);
            }
        } else if (reportsSettings.getDeviceId() == deviceId) {
            // update
            if (repositoryDao.UpdateFuelFilterById(mileage, date, deviceId) > 0) {
                showToast(this, remove ? getString(R.string.database_remove_success) : getString(R.string.database_save_success), false);
                if (remove) {
                    inputFuelFilter.setText("");
                    txtFuelFilterReportDate.setText("");
                }
            } else {
                showToast(this, remove ? getString(R.string.database_remove_fail) : getString(R.string.database_save_fail), false);
            }
        }
        if (TextUtils.isEmpty(inputFuelFilter.getText().toString()) || TextUtils.isEmpty(txtFuelFilterReportDate.getText().toString())) {
            resetFuelFilter.setVisibility(View.GONE);
        } else {
            resetFuelFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the first "year/month/day" text parses to an earlier date than the second. Both go
     * through the same fixed pattern with the English locale; a null parse result gives false and
     * unparsable text ends in a RuntimeException.
     */
    private Boolean checkDate(String firstDate, String secondDate) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        try {
            Date date1 = dateFormat.parse(firstDate);
            Date date2 = dateFormat.parse(secondDate);
            if (date1 == null) {
                return false;
            }
            if (date2 == null) {
                return false;
            }
            return date1.compareTo(date2) < 0;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Raises reminders after playback. The last point's date is reduced to its Jalali date by
     * cutting before " - ", so "Y/M/D - HH:mm:ss" keeps "Y/M/D". An item is flagged when this
     * trip's whole-km distance exceeds its stored distance and its stored date is earlier;
     * example: stored 10 km, trip 12 km, earlier date gives a flag. Flagged messages are joined by
     * line breaks and shown only when any exist.
     */
    private void checkReportsDatabase(int distance, Reports result) {
        String dateTime = setDatePersian(result.getData().get(result.getData().size() - 1).getDate());
        String dateConverted = dateTime.substring(0, dateTime.indexOf("-") - 1);
        ReportsDAO repositoryDao = ReportsDbBuilder.getInstance().getDatabase(this).getReportsDAO();
        if (TextUtils.isEmpty(car_id)) {
            return;
        }
        int deviceId = Integer.parseInt(car_id);
        ReportsSetting reportsSettings = repositoryDao.getReportWithId(deviceId);
        if (reportsSettings != null && reportsSettings.getDeviceId() == deviceId) {
            String notific_oilService = "";
            String notific_oilFilter = "";
            String notific_airFilter = "";
            String notific_fuelFilter = "";

            if (!TextUtils.isEmpty(reportsSettings.getOilServiceKm())) {
                if (distance > Integer.parseInt
                        (reportsSettings.getOilServiceKm()) && checkDate(reportsSettings.getOilServiceDate(), dateConverted)) {
                    notific_oilService = getString(R.string.oil_service_expire);
                }
            }
            if (!TextUtils.isEmpty(reportsSettings.getOilFilterKm())) {
                if (distance > Integer.parseInt
                        (reportsSettings.getOilFilterKm()) && checkDate(reportsSettings.getOilFilterDate(), dateConverted)) {
                    notific_oilFilter = getString(R.string.oil_filter_expire);
                }
            }
            if (!TextUtils.isEmpty(reportsSettings.getAirFilterKm())) {
                if (distance > Integer.parseInt
                        (reportsSettings.getAirFilterKm()) && checkDate(reportsSettings.getAirFilterDate(), dateConverted)) {
                    notific_airFilter = getString(R.string.air_filter_expire);
                }
            }
            if (!TextUtils.isEmpty(reportsSettings.getFuelFilterKm())) {
                if (distance > Integer.parseInt
                        (reportsSettings.getFuelFilterKm()) && checkDate(reportsSettings.getFuelFilterDate(), dateConverted)) {
                    notific_fuelFilter = getString(R.string.fuel_filter_expire);
                }
            }
            String notifications = notific_oilService + "\n" + notific_oilFilter + "\n" + notific_airFilter + "\n" + notific_fuelFilter;
            if (!TextUtils.isEmpty(notifications.trim())) {
                periodicServiceDialog(notifications);
            }
        }
    }

    /**
     * Opens a Jalali date picker in a bottom sheet; the chosen date becomes "year/month/day"
     * without zero padding and goes to the label named by from, and unknown keys change nothing.
     */
    private void showDatePicker(String from) {
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1300)
                .setInitDate(1402, 1, 1)
                .setActionTextColor(Color.GRAY)
                .setTitleType(PersianDatePickerDialog.WEEKDAY_DAY_MONTH_YEAR)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(@NotNull PersianPickerDate pickedDate) {
                        String date = pickedDate.getPersianYear() + "/" + pickedDate.getPersianMonth() + "/" + pickedDate.getPersianDay();
                        switch (from) {
                            case "oil_service":
                                txtOilServiceReportDate.setText(date);
                                break;
                            case "oil_filter":
                                txtOilFilterReportDate.setText(date);
                                break;
                            case "air_filter":
                                txtAirFilterReportDate.setText(date);
                                break;
                            case "fuel_filter":
                                txtFuelFilterReportDate.setText(date);
                                break;
                        }
                    }

                    public void onDismissed() {

                    }
                });
        picker.show();
    }

    /**
     * A dialog that cannot be cancelled, listing the due items; its button only dismisses it.
     */
    private void periodicServiceDialog(String serviceData) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.periodic_service_dialog);
        dialog.setCancelable(false);
        dialog.show();

        TextView txtDesc = dialog.findViewById(R.id.txt_desc);
        Button btnRealized = dialog.findViewById(R.id.btn_realized);
        txtDesc.setText(serviceData);
        btnRealized.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shown at most once per IMEI: confirming stores true under the IMEI, which suppresses the
     * dialog until getDeviceInfo clears that flag.
     */
    private void warningDialogWarranty(final String imei) {
        if (SettingHelper.getBoolean(LiveShowGoogleActivity.this, imei, false)) {
            return;
        }
        final Dialog dialog = new Dialog(LiveShowGoogleActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.custom_warranty_dialog);
        dialog.setCancelable(false);
        dialog.show();

        TextView btnOkey = dialog.findViewById(R.id.txt_confirm);
        btnOkey.setOnClickListener(view -> {
            SettingHelper.putBoolean(LiveShowGoogleActivity.this, imei, true);
            dialog.dismiss();
        });

    }

    /**
     * Computes a position between two points for a fraction from 0 to 1.
     */
    public interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Linear interpolation of latitude and longitude: with a at latitude 10 and b at 20,
         * fraction 0.25 gives 12.5.
         */
        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // From longitude 179 to -179 the raw delta -358 becomes 2, so fraction 0.5
                    // gives 180 instead of 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }
}
