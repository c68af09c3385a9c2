/*
 * Shows one tracked device in four panels (live track, info, settings and playback), and
 * change_layout swaps between them by hiding the layout named by curr_id and showing the tapped
 * one. For live tracking, GetCarRepeatly posts to the server every 40 seconds and hands each reply
 * to refresh_marker on the UI thread. refresh_marker appends points to live_points, starts
 * Live_car to step the marker along them every 2 seconds and restarts the Counter countdown. For
 * playback, get_tarikh picks a time range, GetCarReport fetches it, make_play builds positions,
 * the route, park markers and distance and fuel totals, and PlayTrack steps through positions
 * every play_delay milliseconds. GetCarInfo fills the info and settings views, and SetCarSettings
 * sends validated edits back.
 */
package com.zenleno.www.web_panel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenleno.www.R;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.sms_panel.TarikhbegirActivity;
import com.zenleno.www.sundatepicker.components.JDF;
import com.zenleno.www.utility.Persian_jalali;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several worker threads share the fields below with the UI thread: pos_idx, show_stop and
 * play_thread with PlayTrack, live_points and live_idx with Live_car, and seconds_left with
 * Counter.
 */
public class CarInfoActivity extends Activity {
    /**
     * Number of leading entries of device_ids to scan, taken from the launching intent. The lookup
     * loop in onCreate stops on "!=", so the value must not exceed the array's length.
     */
    private int length = 0;
    /**
     * Id of the tab view whose layout is showing. It starts at track because polling starts in
     * onCreate, and change_layout and onRestart both read it.
     */
    private int curr_id = R.id.track;
    /**
     * Drawable for the live marker. It stays carg unless onCreate finds this device's id in
     * device_ids.
     */
    private int car_icon = R.drawable.carg;
    private String car_id, car_name;
    /**
     * Current playback index into positions. It is written by user seekbar drags, by PlayTrack as
     * it advances and by make_play when a new route loads.
     */
    private int pos_idx = 0;
    /**
     * Remaining seconds of the Counter countdown. refresh_marker interrupts the old counter only
     * while this is above zero.
     */
    private int seconds_left;
    /**
     * Next index in live_points that Live_car will draw. It is never reset, so later batches
     * continue from where the previous animation stopped.
     */
    private int live_idx = 0;
    /**
     * Time field of the last live point received, sent as last_time on every poll. It stays empty
     * until the first point arrives.
     */
    private String last_live_time = "";
    /**
     * show_stop true means playback is paused, and PlayTrack exits when it sees it. is_live is
     * true while a Live_car loop runs, so a second one is not started. expired, once set, keeps
     * the poller from being restarted.
     */
    private boolean show_stop = true, is_live = false, expired = false;
    private GoogleMap mMap;
    private GoogleMap play_map;
    /**
     * play_marker sits on play_map and is moved by PlayTrack. live_marker sits on mMap and is
     * moved by refresh_marker and Live_car.
     */
    private Marker play_marker, live_marker;
    /**
     * Every live point received in this session, in arrival order, kept as MarkerOptions whose
     * title holds the info-window text.
     */
    private List<MarkerOptions> live_points;
    /**
     * End of the last blue segment drawn on the live map. The next segment starts here.
     */
    private LatLng prev_position;
    /**
     * positions is the playback route built by make_play. parks holds the merged stops of at least
     * 300 seconds, built by merge_park.
     */
    private List<MyMarker> positions, parks;
    /**
     * Set by GetCarInfo.onPreExecute. Once it is non-null, change_layout no longer refetches info,
     * and pull-to-refresh takes over.
     */
    private SwipeRefreshLayout refresh;
    /**
     * Constructed directly only to read its div_id and div_ic arrays, which pair by index:
     * device_ids[i] goes with device_icons[i].
     */
    PanelActivity global = new PanelActivity();
    String[] device_ids = global.div_id;
    Dialog speed_dialog;
    private Dialog date_dialog;
    /**
     * Milliseconds PlayTrack sleeps between steps. select_speed sets it to 100, 200 or 500.
     */
    private long play_delay = 200;
    int[] device_icons = global.div_ic;
    private SeekBar seekBar_track;
    private Thread counter;
    private Thread getcarrepeatly;
    /**
     * Identity of the current playback thread. A PlayTrack whose own thread no longer equals this
     * field stops itself.
     */
    private Thread play_thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The "lang" preference chooses between the two layouts, and a missing value counts as
        // true and picks activity_car_info.
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        if (settings.getBoolean("lang", true))
            setContentView(R.layout.activity_car_info);
        else
            setContentView(R.layout.activity_car_info_eng);

        // Both maps arrive asynchronously, so mMap and play_map are null until their callbacks
        // run. traffic, sattelite, mylocation and refresh_marker assume they are already set.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map_track);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(CarInfoActivity.this));

                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                // Without fine-location permission, the code asks for it and returns before
                // enabling the my-location layer, leaving the rest of the map set up. The layer
                // can later be turned on through mylocation.
                if (ActivityCompat.checkSelfPermission(CarInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(CarInfoActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                    return;
                }
                mMap.setMyLocationEnabled(true);
            }
        });

        MapFragment mapFragment_play = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map_play);
        mapFragment_play.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                play_map = googleMap;
                play_map.getUiSettings().setMyLocationButtonEnabled(false);
                play_map.getUiSettings().setZoomControlsEnabled(true);
                play_map.getUiSettings().setMyLocationButtonEnabled(false);
                play_map.setInfoWindowAdapter(new MyInfoWindowAdapter(CarInfoActivity.this));


                if (ActivityCompat.checkSelfPermission(CarInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(CarInfoActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                    return;
                }
                play_map.setMyLocationEnabled(true);
            }
        });

        // The launching intent must carry extras with the keys "id", "name" and "lenth".
        // getExtras() is dereferenced without a check.
        car_id = getIntent().getExtras().getString("id");
        car_name = getIntent().getExtras().getString("name");
        length = getIntent().getExtras().getInt("lenth");


        // Linear search with the first match winning. If no id matches, car_icon keeps its
        // default.
        for (int i = 0; i != length; ++i) {
            if (car_id.equals(device_ids[i])) {
                car_icon = device_icons[i];
                break;
            }
        }
        seekBar_track = findViewById(R.id.seekbar_track);
        // Only drags by the user move pos_idx, so the setProgress calls from PlayTrack do not feed
        // back into it. A running PlayTrack picks up a dragged index on its next step.
        seekBar_track.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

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

        // Polling starts at once because the track panel is the initial one (see curr_id).
        getcarrepeatly = new Thread(new GetCarRepeatly());
        getcarrepeatly.start();
        TextView car_name_text = findViewById(R.id.car_name);


        car_name_text.setText(car_name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity sets show_stop, so any PlayTrack exits at its next loop check and
        // playback stays paused on return.
        show_stop = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the poller is stopped here. Live_car and Counter keep their own loops.
        if (!getcarrepeatly.isInterrupted())
            getcarrepeatly.interrupt();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling resumes after a restart only if the track panel is showing and the device has
        // not been reported expired.
        if (curr_id == R.id.track && !expired) {
            getcarrepeatly = new Thread(new GetCarRepeatly());
            getcarrepeatly.start();
        }
    }

    public void change_layout(View view) {

        // Tapping the panel already shown does nothing, except playback, which re-runs its branch
        // so the date dialog opens again.
        if ((view.getId() != R.id.playback) & (view.getId() == curr_id))
            return;
        else {
            // Hide whichever layout is currently visible before showing the new one.
            switch (curr_id) {
                case R.id.info:
                    findViewById(R.id.layout_info).setVisibility(View.GONE);
                    break;
                case R.id.setting:
                    findViewById(R.id.layout_setting).setVisibility(View.GONE);
                    break;
                case R.id.track:
                    findViewById(R.id.layout_track).setVisibility(View.GONE);
                    break;
                case R.id.playback:
                    findViewById(R.id.layout_play).setVisibility(View.GONE);
                    break;
            }
        }

        switch (view.getId()) {
            case R.id.info:
                findViewById(R.id.layout_info).setVisibility(View.VISIBLE);

                // Leaving the track panel interrupts the poller. Its 40-second sleep then throws
                // and the thread ends.
                if (!getcarrepeatly.isInterrupted()) {
                    getcarrepeatly.interrupt();
                }

                // The first visit to info or settings loads the data. After that refresh is set,
                // and reloading is left to the swipe gesture.
                if (refresh == null)
                    new GetCarInfo().execute();
                break;
            case R.id.setting:
                findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
                if (!getcarrepeatly.isInterrupted())
                    getcarrepeatly.interrupt();
                if (refresh == null)
                    new GetCarInfo().execute();
                break;
            case R.id.playback:
                findViewById(R.id.layout_play).setVisibility(View.VISIBLE);

                if (!getcarrepeatly.isInterrupted())
                    getcarrepeatly.interrupt();
                // Every visit to playback opens the range dialog, which starts the fetch itself.
                get_tarikh();
                break;
            case R.id.track:
                findViewById(R.id.layout_track).setVisibility(View.VISIBLE);
                // Each return to track starts a fresh poller, because an interrupted one has
                // already ended.
                if (!expired) {
                    getcarrepeatly = new Thread(new GetCarRepeatly());
                    getcarrepeatly.start();
                }
                break;
        }
        // Recorded last, so the hiding switch above still sees the previous panel.
        curr_id = view.getId();
    }

    /**
     * Builds the range dialog once and reuses it, so picked start and end texts survive between
     * openings.
     */
    private void get_tarikh() {

        if (date_dialog == null) {
            date_dialog = new Dialog(CarInfoActivity.this, R.style.Digtheme);
            date_dialog.setTitle("تاریخ");
            date_dialog.setContentView(R.layout.dig_play);
            final TextView start_time = date_dialog.findViewById(R.id.start_time);
            final TextView end_time = date_dialog.findViewById(R.id.end_time);
            start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed while the picker runs. onActivityResult shows it
                    // again after writing the picked value (request 12 for start, 13 for end).
                    date_dialog.dismiss();

                    startActivityForResult(new Intent(CarInfoActivity.this, TarikhbegirActivity.class), 12);

                }
            });
            end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    date_dialog.dismiss();
                    startActivityForResult(new Intent(CarInfoActivity.this, TarikhbegirActivity.class), 13);

                }
            });

            date_dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // play_map is cleared before the request, so the old route disappears even if
                    // the new range returns nothing. With no radio button checked, no case matches
                    // and no request is sent.
                    play_map.clear();
                    RadioGroup radioGroup = date_dialog.findViewById(R.id.date_rg);
                    switch (radioGroup.getCheckedRadioButtonId()) {


                        case R.id.today: {
                            // Preset ranges send only a day code ("0", "1" or "3") with empty
                            // start and end times.
                            new Thread(new GetCarReport("0", "", "")).start();
                            break;
                        }
                        case R.id.yesterday: {
                            new Thread(new GetCarReport("1", "", "")).start();
                            break;
                        }
                        case R.id.day3: {
                            new Thread(new GetCarReport("3", "", "")).start();
                            break;
                        }
                        case R.id.custom_day: {
                            // A custom range missing either end falls back to day code "0".
                            if (end_time.getText().toString().equals("") || start_time.getText().toString().equals("")) {
                                new Thread(new GetCarReport("0", "", "")).start();
                            } else {
                                // Each text has the form "Y/M/D H:M" written by onActivityResult.
                                // The date part is split on "/" and passed to
                                // JDF.getGregorianCalendar, and its getGregorianDate() string is
                                // joined with the "H:M" part. On ParseException the trace is
                                // printed and the request still goes out with whatever the JDF
                                // objects hold.
                                JDF start_day = new JDF(), finish_day = new JDF();
                                String[] start_date_time = start_time.getText().toString().split(" ");
                                String[] finish_date_time = end_time.getText().toString().split(" ");

                                String[] start_date = start_date_time[0].split("/");
                                String[] finish_date = finish_date_time[0].split("/");
                                try {

                                    finish_day.getGregorianCalendar(Integer.parseInt(finish_date[0]), Integer.parseInt(finish_date[1]), Integer.parseInt(finish_date[2]));

                                    start_day.getGregorianCalendar(Integer.parseInt(start_date[0]), Integer.parseInt(start_date[1]), Integer.parseInt(start_date[2]));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                new Thread(new GetCarReport("", start_day.getGregorianDate() + " " + start_date_time[1], finish_day.getGregorianDate() + " " + finish_date_time[1])).start();
                            }

                            break;
                        }
                    }

                    // Dismissed after the request thread has started. The result arrives later
                    // through make_play.
                    date_dialog.dismiss();
                }
            });
            date_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    date_dialog.dismiss();
                }
            });
        }

        date_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {

                String result = data.getExtras().getString("result");
                // The result is split on dots. Piece 0 is skipped, and pieces 1 to 5 become year,
                // month, day, hour and minute, so "a.Y.M.D.h.m" becomes "Y/M/D h:m", the shape the
                // OK handler splits again.
                String[] date_time=result.replace(".","\n").split("\n");
                TextView start_time = date_dialog.findViewById(R.id.start_time);
                start_time.setText(date_time[1]+"/"+date_time[2]+"/"+date_time[3]+" "+date_time[4]+":"+date_time[5]);

            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                String[] date_time=result.replace(".","\n").split("\n");
                TextView end_time = date_dialog.findViewById(R.id.end_time);
                end_time.setText(date_time[1]+"/"+date_time[2]+"/"+date_time[3]+" "+date_time[4]+":"+date_time[5]);

            }
        }

        // Runs for any request code and result, including a cancelled pick, so the range dialog
        // always comes back after the picker.
        date_dialog.show();

    }

    public void return_back(View view) {
        finish();
    }

    /**
     * Toggles playback. Starting creates a new PlayTrack thread and records it in play_thread, so
     * an older thread still sleeping notices it was replaced and exits. Pausing only sets
     * show_stop and keeps pos_idx, so the next start resumes at the same point.
     */
    public void play_seek(View view) {
        if (positions != null && positions.size() > 0) {
            if (show_stop) {
                show_stop = false;
                play_thread = new Thread(new PlayTrack());
                play_thread.start();
                ((ImageView) view).setImageResource(R.drawable.pause);
            } else {
                show_stop = true;
                ((ImageView) view).setImageResource(R.drawable.play);
            }
        } else
            Toast.makeText(CarInfoActivity.this, "محلی ثیت نشده است", Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts on play_map while the playback layout is visible and on mMap otherwise. The button
     * image shows the resulting state.
     */
    public void traffic(View view) {

        if (findViewById(R.id.layout_play).getVisibility() == View.VISIBLE) {
            if (play_map.isTrafficEnabled()) {
                play_map.setTrafficEnabled(false);
                ((ImageView) view).setImageResource(R.drawable.multicar2);
            } else {
                play_map.setTrafficEnabled(true);
                ((ImageView) view).setImageResource(R.drawable.multicar);
            }
        } else {

            if (mMap.isTrafficEnabled()) {
                mMap.setTrafficEnabled(false);
                ((ImageView) view).setImageResource(R.drawable.multicar2);
            } else {
                mMap.setTrafficEnabled(true);
                ((ImageView) view).setImageResource(R.drawable.multicar);
            }
        }

    }

    /**
     * Switches between satellite and normal. Any other map type counts as not satellite and
     * becomes satellite.
     */
    public void sattelite(View view) {
        if (findViewById(R.id.layout_play).getVisibility() == View.VISIBLE) {
            if (play_map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                play_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                ((ImageView) view).setImageResource(R.drawable.satellite);
            } else {
                play_map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                ((ImageView) view).setImageResource(R.drawable.satellite2);
            }
        } else {

            if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                ((ImageView) view).setImageResource(R.drawable.satellite);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                ((ImageView) view).setImageResource(R.drawable.satellite2);
            }
        }
    }

    /**
     * The first tap enables the my-location layer, offering a permission request through a
     * snackbar if needed. Later taps centre the map at zoom 16 on the device's location, or do
     * nothing while there is no fix yet.
     */
    public void mylocation(View view) {
        if (findViewById(R.id.layout_play).getVisibility() == View.VISIBLE) {
            if (!play_map.isMyLocationEnabled()) {

                if (ActivityCompat.checkSelfPermission(CarInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT)
                            .setAction("اجازه میدم", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(CarInfoActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }).show();
                    return;
                }
                play_map.setMyLocationEnabled(true);
            } else {
                if (play_map.getMyLocation() == null)
                    return;

                CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                camBuilder.zoom(16);
                camBuilder.target(new LatLng(play_map.getMyLocation().getLatitude(), play_map.getMyLocation().getLongitude()));
                play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
            }
        } else {
            if (!mMap.isMyLocationEnabled()) {

                if (ActivityCompat.checkSelfPermission(CarInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT)
                            .setAction("اجازه میدم", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(CarInfoActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }).show();
                    return;
                }
                mMap.setMyLocationEnabled(true);
            } else {
                if (mMap.getMyLocation() == null)
                    return;

                CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                camBuilder.zoom(16);
                camBuilder.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
            }
        }
    }

    /**
     * Validates the four numeric settings and sends them with the edited name.
     */
    public void set_dev_setting(View view) {
        EditText fuel = findViewById(R.id.fuel),
                max_speed = findViewById(R.id.max_speed),
                max_temp = findViewById(R.id.max_temp),

                min_temp = findViewById(R.id.min_temp),
                car_name = findViewById(R.id.car_edited_name);
        int n_fuel, n_maxspeed, n_maxtemp, n_mintemp;
        try {
            // Any empty or non-numeric field throws NumberFormatException, which the catch below
            // turns into a toast.
            n_fuel = Integer.parseInt(fuel.getText().toString());
            n_maxtemp = Integer.parseInt(max_temp.getText().toString());
            n_maxspeed = Integer.parseInt(max_speed.getText().toString());
            n_mintemp = Integer.parseInt(min_temp.getText().toString());
            // Checks run in order (fuel 1 to 30, each temperature separately within -30 to 60,
            // speed 10 to 200), and only the first failure is reported. For example, fuel 0 with
            // speed 500 reports only the fuel range.
            if (n_fuel <= 0 || n_fuel > 30) {
                Toast.makeText(CarInfoActivity.this, "محدوده سوخت بین 1 تا 30 میباشد ", Toast.LENGTH_SHORT).show();
            } else if (n_maxtemp < -30 || n_maxtemp > 60 || n_mintemp < -30 || n_mintemp > 60) {
                Toast.makeText(CarInfoActivity.this, "محدوده دما بین 30- تا 60 میباشد ", Toast.LENGTH_SHORT).show();
            } else if (n_maxspeed < 10 || n_maxspeed > 200) {
                Toast.makeText(CarInfoActivity.this, "محدوده سرعت بین 10 تا 200 میباشد ", Toast.LENGTH_SHORT).show();
            } else {
                new SetCarSettings(n_fuel, n_maxspeed, n_maxtemp, n_mintemp, car_name.getText().toString()).execute();
            }
        } catch (Exception e) {
            Toast.makeText(CarInfoActivity.this, "اطلاعات وارده صحیح نمی باشد", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The speed dialog is built once. OK maps the checked radio button to a delay, and with none
     * checked play_delay stays unchanged.
     */
    public void select_speed(View view) {
        if (speed_dialog == null) {

            speed_dialog = new Dialog(CarInfoActivity.this, R.style.Digtheme);

            speed_dialog.setContentView(R.layout.pop_up_speed);
            final RadioGroup speed = speed_dialog.findViewById(R.id.speed);
            speed_dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (speed.getCheckedRadioButtonId()) {
                        case R.id.fast: {
                            play_delay = 100;
                            break;
                        }
                        case R.id.normal: {
                            play_delay = 200;
                            break;
                        }
                        case R.id.slow: {
                            play_delay = 500;
                            break;
                        }
                    }
                    speed_dialog.dismiss();
                }
            });
            speed_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speed_dialog.dismiss();
                }
            });
        }
        speed_dialog.show();
    }

    public void remove_setting(View view) {
        // the view's tag names the setting field to clear
        switch (view.getTag().toString()) {
            case "fuel":
                ((EditText) findViewById(R.id.fuel)).setText("");
                break;
            case "max_speed":
                ((EditText) findViewById(R.id.max_speed)).setText("");
                break;
            case "min_temp":
                ((EditText) findViewById(R.id.min_temp)).setText("");
                break;
            case "max_temp":
                ((EditText) findViewById(R.id.max_temp)).setText("");
                break;
        }
    }

    /**
     * Parses a playback reply into positions and draws the route, start and end flags and park
     * markers on play_map.
     */
    private void make_play(String resjson) {
        int i;
        int fuel;
        try {
            JSONObject reader = new JSONObject(resjson);
            if (reader.getString("success").equals("true")) {
                JSONArray j_path = reader.getJSONArray("data");
                // An empty data array returns without touching positions, so the previous route is
                // still playable although the OK handler already cleared the map.
                if (j_path.length() == 0)
                    return;
                parks = new ArrayList<>();
                fuel = reader.getInt("fuel");
                List<MyMarker> points = new ArrayList<>();
                for (i = 0; i < j_path.length(); ++i) {
                    JSONObject info = j_path.getJSONObject(i);
                    // Rotation is COG / 12 × 360, so COG 3 gives 90 degrees. LatLng takes latitude
                    // first, so the reply's "Longitude" value becomes the latitude and "Latitude"
                    // the longitude. The live path in refresh_marker uses the same pairing. The
                    // tag is six newline-separated lines: name, time, the literal words switch and
                    // door, speed and temperature.
                    MyMarker point = new MyMarker((((float) info.getInt("COG")) / 12) * 360, new LatLng(info.getDouble("Longitude"), info.getDouble("Latitude")), car_name + "\n" + info.getString("Time") + "\nswitch\ndoor\n" + info.getString("Speed") + "\n" + info.getString("Temperature"), info.getInt("park_time"));
                    points.add(point);
                }
                positions = points;
                pos_idx = 0;
                // A non-null play_marker means an earlier route was drawn, so its overlays are
                // cleared first.
                if (play_marker != null)
                    play_map.clear();
                play_marker = play_map.addMarker(new MarkerOptions().position(positions.get(0).getLatLng())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.blue_marker)).rotation(positions.get(0).getCog()).flat(true));
                play_marker.setTag(positions.get(0).getTag());
                // The seekbar's maximum is the last index, so its progress equals pos_idx one to
                // one.
                seekBar_track.setMax(positions.size() - 1);
                CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                camBuilder.zoom(16);
                camBuilder.target(positions.get(0).getLatLng());
                play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));

                if (positions.size() > 0)
                    play_map.addMarker(new MarkerOptions().position(positions.get(0).getLatLng())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.flag))).setTag(car_name + "\ntime\nswitch\ndoor\nspeed\ntemp");
                float distance = 0;
                // Walks consecutive pairs. Each pair adds a blue segment and its
                // Location.distanceTo length in metres to distance, and a point whose park_time is
                // at least 300 seconds is merged into parks.
                for (i = 0; i < positions.size() - 1; ++i) {
                    MyMarker from = positions.get(i);
                    play_map.addPolyline(new PolylineOptions().add(from.getLatLng(), positions.get(i + 1).getLatLng()).color(Color.BLUE).width(5));
                    Location a = new Location("a");
                    a.setLatitude(from.getLatLng().latitude);
                    a.setLongitude(from.getLatLng().longitude);
                    Location b = new Location("b");
                    b.setLatitude(positions.get(i + 1).getLatLng().latitude);
                    b.setLongitude(positions.get(i + 1).getLatLng().longitude);
                    distance += a.distanceTo(b);
                    if (from.getSeconds() >= 300) {
                        merge_park(from.getLatLng(), from.getSeconds(), from.getTag());
                    }
                }
                // Park labels are chosen by length. 90061 s gives 1 day and 1 hour, 5400 s gives 1
                // hour and 30 minutes, and 420 s gives 7 minutes.
                for (i = 0; i < parks.size(); ++i) {
                    MyMarker park = parks.get(i);
                    if (park.getSeconds() >= 24 * 60 * 60) {
                        play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                                .setTag(park.getTag() + "\n" + park.getSeconds() / (24 * 60 * 60) + " روز  و " + (park.getSeconds() % (24 * 60 * 60) / 3600) + " ساعت ");
                    } else {
                        if (park.getSeconds() >= 60 * 60) {
                            play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                                    .setTag(park.getTag() + "\n" + park.getSeconds() / (60 * 60) + " ساعت  و " + (park.getSeconds() % (60 * 60) / 60) + " دقیقه ");
                        } else {
                            if (park.getSeconds() >= 300)
                                play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red)))
                                        .setTag(park.getTag() + "\n" + park.getSeconds() / (60) + " دقیقه ");

                        }
                    }
                }
                String km_text, litres_text;

                // Kilometres are rounded to one decimal with Locale.US, so a point is always the
                // separator. Litres are km / 100 × fuel, treating fuel as litres per 100 km, so
                // 12500 m with fuel 8 gives "12.5" km and "1.0" litres.
                km_text = String.format(Locale.US, "%.1f", distance / 1000);
                litres_text = String.format(Locale.US, "%.1f", (distance / 1000 / 100) * fuel);

                // The end flag, which carries the totals, is added only when the route has at
                // least two points.
                if (positions.size() > 1)
                    play_map.addMarker(new MarkerOptions().position(positions.get(positions.size() - 1).getLatLng())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.flag2))).setTag(car_name + "\ntime\nswitch\ndoor\nspeed\ntemp\n" + km_text + " کیلومتر \n" + litres_text + " لیتر ");

            } else
                Toast.makeText(CarInfoActivity.this, "در این بازه اطلاعاتی ثبت نشده است", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // A missing key aborts parsing midway, and overlays already added stay on the map.
            Toast.makeText(CarInfoActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one poll reply: ends the activity on expiry, otherwise updates the live marker and
     * queues points for Live_car, then restarts the countdown.
     */
    private void refresh_marker(String resJson) {
        try {
            JSONObject reader = new JSONObject(resJson);
            // An expired device sets expired (which blocks later restarts), stops the poller and
            // closes the screen. The return skips the countdown restart.
            if (reader.getString("success").equals("expired")) {
                expired = true;
                getcarrepeatly.interrupt();
                Toast.makeText(CarInfoActivity.this, "تاریخ انقضای دستگاه به پایان رسیده است", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if (reader.getString("success").equals("true")) {
                JSONArray j_lives = reader.getJSONArray("data");

                // With no new points, the camera re-centres on the existing marker. If that marker
                // has no tag, a new marker is added at its position and rotation. The tag becomes
                // the title of the last point Live_car drew (live_idx − 1, since Live_car
                // increments after drawing).
                if (j_lives.length() == 0 && live_marker != null) {
                    CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                    camBuilder.target(live_marker.getPosition());
                    camBuilder.zoom(16);
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
                    if (live_marker.getTag() == null) {

                        live_marker = mMap.addMarker(new MarkerOptions()

                                .rotation(live_marker.getRotation()).flat(true)
                                .position(live_marker.getPosition()).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                    }
                    if (live_points.size() > 1)
                        live_marker.setTag(live_points.get(live_idx - 1).getTitle());
                    else
                        live_marker.setTag(live_points.get(0).getTitle());
                }
                // A single new point is shown at once: camera moved, marker created or moved, and
                // a segment drawn from prev_position. prev_position is not advanced here, so
                // Live_car later draws the same step from the queued copy and advances it.
                if (j_lives.length() == 1) {
                    JSONObject info = j_lives.getJSONObject(0);
                    LatLng newLat = new LatLng(info.getDouble("Longitude"), info.getDouble("Latitude"));
                    CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                    camBuilder.zoom(16);
                    camBuilder.target(newLat);

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
                    if (live_marker == null) {

                        live_marker = mMap.addMarker(new MarkerOptions()

                                .rotation((((float) info.getInt("COG")) / 12) * 360f).flat(true)
                                .position(newLat).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                        live_marker.setTag(car_name + "\ntime\nswitch\ndoor\n" + info.getString("Speed") + "\n" + info.getString("Temperature"));
                    } else {
                        live_marker.setPosition(newLat);
                        live_marker.setTag(car_name + "\ntime\nswitch\ndoor\n" + info.getString("Speed") + "\n" + info.getString("Temperature"));
                    }
                    if (prev_position != null) {
                        mMap.addPolyline(new PolylineOptions().add(prev_position, newLat).color(Color.BLUE).width(5));
                    } else
                        prev_position = newLat;
                }
                // Every point, including a single one handled above, is queued in arrival order.
                // last_live_time ends as the Time of the array's final element.
                if (live_points == null)
                    live_points = new ArrayList<>();
                for (int i = 0; i != j_lives.length(); ++i) {

                    JSONObject info = j_lives.getJSONObject(i);
                    LatLng newLat = new LatLng(info.getDouble("Longitude"), info.getDouble("Latitude"));

                    MarkerOptions point = new MarkerOptions()
                            .rotation((((float) info.getInt("COG")) / 12) * 360f).flat(true)
                            .position(newLat)
                            .title(car_name + "\ntime\nswitch\ndoor\n" + info.getString("Speed") + "\n" + info.getString("Temperature"));
                    live_points.add(point);
                    last_live_time = info.getString("Time");
                }
                // A running Live_car needs no restart, because its loop re-reads
                // live_points.size() and reaches the appended points.
                if (!is_live)
                    if (j_lives.length() > 0) {
                        new Thread(new Live_car()).start();
                    }
            } else {
                // Any other success value toasts and returns, so the countdown is not restarted.
                Toast.makeText(CarInfoActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(CarInfoActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
        // The old Counter is interrupted only while it is still counting. The new 40-second
        // countdown lines up with the poller's 40-second sleep. This also runs after a
        // JSONException.
        if (seconds_left > 0)
            counter.interrupt();
        counter = new Thread(new Counter());
        counter.start();
    }

    /**
     * Adds a stop to parks, summing seconds with any stop at exactly the same coordinates (double
     * equality, so nearby points stay separate) and keeping the newest tag. Stops of 400 s and
     * then 600 s at one spot give 1000 s and return 400. A new spot returns 0, with rotation 0.
     * make_play ignores the return value.
     */
    private int merge_park(LatLng lat_lng, int seconds, String tag) {

        boolean exist = false;
        int prev_seconds = 0;
        int i;
        for (i = 0; i < parks.size(); ++i) {
            MyMarker park = parks.get(i);
            if (park.getLatLng().latitude == lat_lng.latitude && park.getLatLng().longitude == lat_lng.longitude) {
                exist = true;
                prev_seconds = park.getSeconds();
                park.addSeconds(seconds);
                park.setTag(tag);
                parks.set(i, park);
                break;
            }
        }

        if (!exist)
            parks.add(new MyMarker(0, lat_lng, tag, seconds));
        return prev_seconds;
    }

    /**
     * Animates queued live points one every 2 seconds. Each step moves and rotates the marker,
     * draws a 7-wide segment from prev_position and opens the info window. is_live guards against
     * a second instance.
     */
    private class Live_car implements Runnable {

        @Override
        public void run() {
            is_live = true;

            // The loop re-reads the list size, so points appended by refresh_marker during the
            // animation are drawn too.
            while (live_idx < live_points.size()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Creates the live marker if no single-point reply has made one yet, and
                        // seeds prev_position so the first segment has zero length.
                        if (live_marker == null)
                            live_marker = mMap.addMarker(new MarkerOptions().flat(true)
                                    .position(live_points.get(live_idx).getPosition()).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                        if (prev_position == null)
                            prev_position = live_points.get(live_idx).getPosition();
                        live_marker.setRotation(live_points.get(live_idx).getRotation());

                        live_marker.setPosition(live_points.get(live_idx).getPosition());
                        live_marker.setTag(live_points.get(live_idx).getTitle());

                        mMap.addPolyline(new PolylineOptions().add(prev_position, live_points.get(live_idx).getPosition()).color(Color.BLUE).width(7));
                        prev_position = live_points.get(live_idx).getPosition();
                        live_marker.showInfoWindow();
                    }
                });
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt ends the animation without advancing live_idx.
                    break;
                }
                ++live_idx;
            }
            // Cleared so the next reply that brings points can start a new animation.
            is_live = false;
        }
    }

    /**
     * Fills the info labels and the settings fields from the first element of the reply's data
     * array.
     */
    private void make_info_view(String response) {
        try {
            JSONObject reader = new JSONObject(response);
            if (reader.getString("success").equals("true")) {
                JSONArray j_cars_info = reader.getJSONArray("data");


                JSONObject info = j_cars_info.getJSONObject(0);
                TextView carname = findViewById(R.id.carname),
                        framework_version = findViewById(R.id.framework_version),
                        imei = findViewById(R.id.imei),
                        simcard_charg = findViewById(R.id.charg_simcard),

                        door = findViewById(R.id.dorbs),
                        speed = findViewById(R.id.speed),

                        temp = findViewById(R.id.temp),
                        battery = findViewById(R.id.baq_batry_asli),
                        switch_car = findViewById(R.id.acc),
                        poshtiban_bat = findViewById(R.id.batery_poshtiban),
                        operator = findViewById(R.id.operator_name),
                        create_time = findViewById(R.id.date_faalsizi),
                        expire_time = findViewById(R.id.expiretime);


                EditText fuel = findViewById(R.id.fuel),
                        max_speed = findViewById(R.id.max_speed),
                        max_temp = findViewById(R.id.max_temp),

                        min_temp = findViewById(R.id.min_temp),
                        car_name = findViewById(R.id.car_edited_name);
                final ImageView icon = findViewById(R.id.marker_icon);
                fuel.setText(info.getString("Fuel"));
                max_speed.setText(info.getString("MaxSpeed"));
                max_temp.setText(info.getString("MaxTemp"));

                min_temp.setText(info.getString("MinTemp"));
                // this.car_name is the activity's String field. The bare car_name in this method
                // is the local EditText that shadows it.
                car_name.setText(this.car_name);
                Spinner spinner = findViewById(R.id.car_icon);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.car_icons, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(adapter);
                // "Application" is the index of the icon in the car_icons array. The same index is
                // what SetCarSettings sends back as icon.
                spinner.setSelection(info.getInt("Application"));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int drawable = R.drawable.carg;
                        // Maps spinner positions 0 to 11 to the preview drawables. Any other
                        // position keeps carg.
                        switch (position) {

                            case 0:
                                drawable = R.drawable.carg;
                                break;
                            case 1:
                                drawable = R.drawable.van_green;
                                break;
                            case 2:
                                drawable = R.drawable.truck_green;
                                break;
                            case 3:
                                drawable = R.drawable.taxi_green;
                                break;
                            case 4:
                                drawable = R.drawable.bus_green;
                                break;
                            case 5:
                                drawable = R.drawable.motor_green;
                                break;
                            case 6:
                                drawable = R.drawable.bicycle_green;
                                break;
                            case 7:
                                drawable = R.drawable.ship_green;
                                break;
                            case 8:
                                drawable = R.drawable.metro_green;
                                break;
                            case 9:
                                drawable = R.drawable.ambolance_green;
                                break;
                            case 10:
                                drawable = R.drawable.dog_green;
                                break;
                            case 11:
                                drawable = R.drawable.person_green;
                                break;
                        }
                        icon.setImageResource(drawable);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                framework_version.setText(info.getString("FrameworkVersion"));
                imei.setText(info.getString("IMEI"));
                simcard_charg.setText(info.getString("SimDebit"));
                // Door "1" picks one label and any other value the second. Switch uses "0" for its
                // first label, and BatteryStatus uses "1". Operator codes 1 to 3 have labels, and
                // everything else gets the fallback.
                if (info.getString("Door").equals("1"))
                    door.setText("باز");
                else
                    door.setText("بسته");
                carname.setText(this.car_name);
                speed.setText(info.getString("Speed"));

                temp.setText(info.getString("Temperature") + " سانتی گراد ");
                battery.setText(info.getString("Battery") + " ولت ");
                if (info.getString("Switch").equals("0"))
                    switch_car.setText("بسته");
                else
                    switch_car.setText("باز");
                if (info.getString("BatteryStatus").equals("1"))
                    poshtiban_bat.setText("شارژ کامل");
                else
                    poshtiban_bat.setText("در حال شارژ");
                switch (info.getString("Operator")) {
                    case "1":
                        operator.setText("همراه اول");
                        break;
                    case "2":
                        operator.setText("ایرانسل");
                        break;
                    case "3":
                        operator.setText("رایتل");
                        break;
                    default:
                        operator.setText("نامشخص");
                        break;
                }

                // CreatedTime and ExpTime are read as "Y-M-D time". The date part is split on "-"
                // and passed to Persian_jalali.georgian_to_jalali, and its year, month and day are
                // shown with the time appended. A non-numeric part would throw
                // NumberFormatException, which the JSONException catch does not cover.
                String[] T = info.getString("CreatedTime").split(" ");
                String[] Y = T[0].split("-");
                Persian_jalali p = new Persian_jalali();
                p.georgian_to_jalali(Integer.parseInt(Y[0]), Integer.parseInt(Y[1]), Integer.parseInt(Y[2]));
                create_time.setText(p.year + "/" + p.month + "/" + p.day + " - " + T[1]);
                T = info.getString("ExpTime").split(" ");
                Y = T[0].split("-");
                p = new Persian_jalali();
                p.georgian_to_jalali(Integer.parseInt(Y[0]), Integer.parseInt(Y[1]), Integer.parseInt(Y[2]));
                expire_time.setText(p.year + "/" + p.month + "/" + p.day + " - " + T[1]);
            } else
                Toast.makeText(CarInfoActivity.this, "اطلاعاتی یافت نشد", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts seconds_left down from 40 to 0, one update a second. Values are shown as "00:" plus
     * the number, so 7 appears as "00:7". After 0 it shows "Loading..." until the next reply
     * restarts it.
     */
    private class Counter implements Runnable {

        @Override
        public void run() {
            final TextView timer = findViewById(R.id.timer);
            seconds_left = 40;
            while (seconds_left >= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.setText("00:" + seconds_left);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt returns at once, so a replaced counter never writes
                    // "Loading..." over the new one.
                    return;
                }
                --seconds_left;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer.setText("Loading...");
                }
            });

        }
    }

    private class GetCarRepeatly implements Runnable {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
            });
            HttpURLConnection urlConnection = null;
            // polls the newest positions every 40 seconds until the thread is interrupted
            while (!getcarrepeatly.isInterrupted()) {
                try {
                    // POSTs a JSON body with id, last_time, phone and pass. Only a 20-second
                    // connect timeout is set.
                    URL url = new URL(WebBase.url("https://www.panel.example/api/last_car.php"));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");
                    urlConnection.setUseCaches(false);
                    JSONObject json_obj = new JSONObject();
                    urlConnection.setConnectTimeout(20000);

                    urlConnection.connect();
                    json_obj.put("id", car_id);
                    json_obj.put("last_time", last_live_time);
                    json_obj.put("phone", get_phone());
                    json_obj.put("pass", get_pass());
                    OutputStream os = urlConnection.getOutputStream();
                    byte[] outputBytes = json_obj.toString().getBytes("UTF-8");
                    os.write(outputBytes);
                    os.close();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    // Lines are joined without separators, so the reply is parsed as one string.
                    final String resjson = sb.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            refresh_marker(resjson);
                        }
                    });

                } catch (IOException | JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            Toast.makeText(CarInfoActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
                try {
                    // 40 seconds between polls, matching Counter's countdown. An interrupt here
                    // ends the thread.
                    Thread.sleep(40000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Fetches one playback range and passes the reply to make_play on the UI thread.
     */
    private class GetCarReport implements Runnable {

        final String stime;
        final String day;
        String ftime;

        /**
         * Runs on the UI thread when the OK handler builds it. stime always gets ":00" appended,
         * so "D 08:30" becomes "D 08:30:00", and an empty preset start becomes ":00". ftime gets
         * the suffix only when it is not empty.
         */
        private GetCarReport(String day, String stime, String ftime) {
            this.stime = stime + ":00";
            this.ftime = ftime;
            this.day = day;
            if (!ftime.equals(""))
                this.ftime += ":00";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(WebBase.url("https://www.panel.example/api/reports.php"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");
                urlConnection.setUseCaches(false);
                // Connect timeout 5 seconds, read timeout 15 seconds. The body carries id,
                // startTime, tillTime, day, phone and pass.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("id", car_id);
                jsonParam.put("startTime", stime);
                jsonParam.put("tillTime", ftime);
                jsonParam.put("day", day);
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                OutputStream os = urlConnection.getOutputStream();
                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                os.write(outputBytes);
                os.close();
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line);
                final String resjson = sb.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The route is drawn before the loading indicator is hidden, both in one
                        // UI-thread step.
                        make_play(resjson);
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });

            } catch (IOException | JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(CarInfoActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Loads device info. onPreExecute sets up pull-to-refresh, and each swipe starts another
     * GetCarInfo.
     */
    private class GetCarInfo extends AsyncTask<Void, Void, Boolean> {

        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigning refresh here is what marks info as loaded for change_layout.
            refresh = findViewById(R.id.refresh_info);
            refresh.setColorSchemeResources(R.color.lnarenji, R.color.narenji, R.color.colorAccent);
            refresh.setRefreshing(true);
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new GetCarInfo().execute();
                }
            });

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean res = true;
            URL url;
            HttpURLConnection urlConnection = null;

            try {
                url = new URL(WebBase.url("https://www.panel.example/api/device_info.php"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                jsonParam.put("id", car_id);
                OutputStream os = urlConnection.getOutputStream();
                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                os.write(outputBytes);
                os.close();
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line);
                response = sb.toString();

            } catch (IOException | JSONException e) {
                // Any IO or JSON failure, including an HTTP error status (for which
                // HttpURLConnection.getInputStream throws), becomes a toast in onPostExecute.
                res = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            refresh.setRefreshing(false);
            if (success) {
                make_info_view(response);
            } else
                Toast.makeText(CarInfoActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the validated settings, the chosen icon index and the edited name.
     */
    private class SetCarSettings extends AsyncTask<Void, Void, Boolean> {
        final int fuel, mspeed, matemp, mitemp;
        String car_edited_name;
        int iconId;
        String response;

        SetCarSettings(int Fuel, int Mspeed, int Matemp, int Mitemp, String car_edited_name) {
            fuel = Fuel;
            mspeed = Mspeed;
            matemp = Matemp;
            mitemp = Mitemp;
            this.car_edited_name = car_edited_name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            Spinner spinner = findViewById(R.id.car_icon);
            // The spinner position is read here on the UI thread, because doInBackground cannot
            // touch views.
            iconId = spinner.getSelectedItemPosition();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = true;
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(WebBase.url("https://www.panel.example/api/set_settings.php"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(5000);

                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                jsonParam.put("id", car_id);
                jsonParam.put("fuel", fuel);
                jsonParam.put("maxspeed", mspeed);
                jsonParam.put("maxtemp", matemp);
                jsonParam.put("mintemp", mitemp);
                jsonParam.put("icon", iconId);
                jsonParam.put("car_name", car_edited_name);

                OutputStream os = urlConnection.getOutputStream();
                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                os.write(outputBytes);
                os.close();
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line);
                response = sb.toString();

            } catch (IOException | JSONException e) {
                res = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return res;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (success) {
                // Only a body exactly equal to "success" counts as saved. Any other body, or a
                // failed request, shows the error toast.
                if (response.equals("success"))
                    Toast.makeText(CarInfoActivity.this, "تغییرات با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(CarInfoActivity.this, "خطا در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(CarInfoActivity.this, "خطا در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps play_marker through positions from pos_idx, one step every play_delay milliseconds,
     * until the end, a pause or replacement by a newer thread.
     */
    private class PlayTrack implements Runnable {

        @Override
        public void run() {
            while (pos_idx < positions.size()) {
                // Checked before each step: show_stop means paused, and a different play_thread
                // means play_seek has started a newer thread.
                if (show_stop || play_thread != Thread.currentThread()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The camera aims 6 points ahead of the marker so the view leads the
                        // movement. Within the last 6 points it targets the marker itself, at zoom
                        // 15 either way.
                        if (pos_idx + 6 < positions.size()) {
                            MyMarker point = positions.get(pos_idx + 6);
                            CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                            camBuilder.zoom(15);
                            camBuilder.target(point.getLatLng());
                            play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
                        } else {
                            MyMarker point = positions.get(pos_idx);
                            CameraPosition.Builder camBuilder = new CameraPosition.Builder();
                            camBuilder.zoom(15);
                            camBuilder.target(point.getLatLng());
                            play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
                        }
                        // The runnable reads pos_idx when it runs on the UI thread, and also moves
                        // the seekbar to that index.
                        MyMarker point = positions.get(pos_idx);
                        play_marker.setPosition(point.getLatLng());
                        play_marker.setRotation(point.getCog());
                        play_marker.setTag(point.getTag());
                        seekBar_track.setProgress(pos_idx);

                        play_marker.showInfoWindow();
                    }
                });
                try {
                    Thread.sleep(play_delay);
                } catch (InterruptedException e) {
                    return;
                }
                // Re-checked after the sleep so a replaced thread does not advance pos_idx under
                // the new one.
                if (play_thread != Thread.currentThread())
                    return;
                ++pos_idx;
            }
            // After a full run pos_idx equals positions.size(), so it rewinds to 0 for the next
            // play.
            if (positions.size() - 1 <= pos_idx)
                pos_idx = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // show_stop is still false here, so play_seek takes its pause branch, setting
                    // show_stop and the play image, and the seekbar is rewound.
                    play_seek(findViewById(R.id.play_seek));
                    seekBar_track.setProgress(0);

                }
            });

        }
    }

    /**
     * Phone and password come from the "data" preferences, defaulting to empty strings, and are
     * sent with every request.
     */
    private String get_phone() {
        return getSharedPreferences("data", MODE_PRIVATE).getString("phone", "");
    }

    private String get_pass() {
        return getSharedPreferences("data", MODE_PRIVATE).getString("pass", "");
    }
}
