/*
 * Shows one tracked device on two Google maps: a live view polled from the server every 40 seconds
 * and a playback of a chosen time range, plus info and settings tabs backed by further POST
 * requests. change_layout switches the four tab layouts and starts or interrupts the
 * GetCarRepeatly polling thread. Each poll result reaches refresh_marker on the UI thread, which
 * appends to live_points, starts Live_car to animate them and restarts the Counter countdown.
 * Playback runs from get_tarikh through GetCarReport to make_play, which fills positions and
 * parks; PlayTrack then steps through positions with pos_idx, which the seek bar also writes.
 * Background threads post map and view updates through runOnUiThread, while fields such as
 * pos_idx, live_idx, show_stop, is_live and seconds_left are read and written from both threads.
 */
package com.zenleno.www.web_panel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.snackbar.Snackbar;
import com.zenleno.www.App;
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
 * Expects the extras "id", "name" and "length" in its starting Intent; onCreate reads all three
 * before anything else uses them.
 */
@Deprecated
public class CarInfoActivityTemp extends Activity {

    /**
     * Live-tab map, set in the first onMapReady callback and null until then; refresh_marker,
     * Live_car, traffic, sattelite and mylocation draw on it.
     */
    private GoogleMap mMap;
    /**
     * Playback-tab map, set in the second onMapReady callback; the date dialog's OK button and
     * make_play clear it before a new report is drawn.
     */
    private GoogleMap play_map;
    /**
     * Built once by get_tarikh and reused, so the start and end text picked earlier stays in it;
     * onActivityResult writes into it and shows it again.
     */
    private Dialog date_dialog;
    /**
     * Built on the first select_speed call and reshown afterwards, so the last radio choice is
     * kept.
     */
    Dialog speed_dialog;
    /**
     * live_marker is created and moved by refresh_marker and Live_car; play_marker is created per
     * report in make_play and moved by PlayTrack.
     */
    private Marker live_marker, play_marker;
    /**
     * getcarrepeatly is replaced with a new Thread each time polling restarts; counter is the
     * current countdown; play_thread is the newest PlayTrack, and older ones exit once they see it
     * has changed.
     */
    private Thread getcarrepeatly, counter, play_thread;
    private SeekBar seekBar_track;
    /**
     * End of the last blue segment on the live map; each new live point is joined to it by a line
     * and then becomes it.
     */
    private LatLng prev_position;
    /**
     * Null until the first GetCarInfo.onPreExecute; change_layout treats null as "info not loaded
     * yet" and fetches only then.
     */
    private SwipeRefreshLayout refresh;
    private String car_id, car_name;
    /**
     * length is how many device_ids entries onCreate searches; curr_id starts on the track tab
     * because onCreate starts polling; seconds_left is written by Counter and read by
     * refresh_marker; car_icon keeps carg unless a device id matches.
     */
    private int length = 0, curr_id = R.id.track,seconds_left,car_icon=R.drawable.carg;
    /**
     * Field used as the icon-search loop counter; after the loop it holds the matched index, or
     * length when nothing matched.
     */
    int index;
    /**
     * Null until the first refresh_marker call creates it.
     */
    private List<MarkerOptions> live_points;
    /**
     * parks is rebuilt per report from long stops; positions holds every point of the current
     * report and is null before the first one.
     */
    private List<MyMarkerGoogle> parks,positions;
    /**
     * A fresh PanelGoogleActivity instance is made here only to read its div_id and div_ic arrays;
     * device_ids[i] is paired with device_icons[i] by index.
     */
    PanelGoogleActivity global = new PanelGoogleActivity();
    String[] device_ids = global.div_id;
    int[] device_icons = global.div_ic;
    /**
     * Index into positions for playback; the seek bar and PlayTrack both write it, and make_play
     * sets it back to the start for each new report.
     */
    private int pos_idx = 0;
    /**
     * Index of the next point in live_points for the live animation; it persists across polls so each
     * new batch continues where the last one stopped.
     */
    private int live_idx = 0;
    /**
     * Time field of the newest live point received, sent with every poll; empty before the first
     * point arrives.
     */
    private String last_live_time = "";
    /**
     * show_stop is true while playback is stopped; is_live is true while a Live_car thread runs;
     * expired, once set by refresh_marker, keeps change_layout and onRestart from starting polling
     * again.
     */
    private boolean show_stop = true, is_live = false, expired = false;
    /**
     * Milliseconds PlayTrack sleeps between points; the speed dialog sets 500, 200 or 100.
     */
    private long play_delay = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "lang" preference, true by default, picks the first layout; both layouts are then
        // looked up with the same view IDs.
        if (App.sh.getBoolean("lang", true))
            setContentView(R.layout.activity_live_show_google);
        else
            setContentView(R.layout.activity_car_info_eng);
        // The map is delivered asynchronously, so mMap stays null until this callback runs.
        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.map_track);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(CarInfoActivityTemp.this));
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Without location permission it asks with request code 1 and leaves the
                // my-location layer off; the mylocation button can enable it later after checking
                // the permission again.
                if (ContextCompat.checkSelfPermission(CarInfoActivityTemp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CarInfoActivityTemp.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    mMap.setMyLocationEnabled(true);
                }


            }
        });


        // Second map for playback, set up the same way as the live map but held in play_map.
        MapFragment mapFragment_play =
                (MapFragment) getFragmentManager().findFragmentById(R.id.map_play);
        mapFragment_play.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                play_map = googleMap;
                play_map.getUiSettings().setMyLocationButtonEnabled(false);
                play_map.getUiSettings().setZoomControlsEnabled(true);
                play_map.getUiSettings().setMyLocationButtonEnabled(false);
                play_map.setInfoWindowAdapter(new MyInfoWindowAdapter(CarInfoActivityTemp.this));
                if (ContextCompat.checkSelfPermission(CarInfoActivityTemp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CarInfoActivityTemp.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    play_map.setMyLocationEnabled(true);
                }


            }
        });
        // Reads the device id, display name and the count of device entries to search for its
        // icon.
        car_id = getIntent().getExtras().getString("id");
        car_name = getIntent().getExtras().getString("name");
        length = getIntent().getExtras().getInt("length");
        // Linear search for the icon: if car_id equals device_ids[2], car_icon becomes
        // device_icons[2] and the loop stops; with no match car_icon stays carg.
        for (index = 0; index != length; index++)
            if (car_id.equals(device_ids[index])) {
                car_icon=device_icons[index];
                break;
            }
        seekBar_track = findViewById(R.id.seekbar_track);
        seekBar_track.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move pos_idx; PlayTrack's own setProgress calls arrive with
                // fromUser false, so they never write back into it.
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
        // Polling starts at once because the screen opens on the track tab, which matches the
        // initial curr_id.
        getcarrepeatly = new Thread(new GetCarRepeatly());
        getcarrepeatly.start();
        TextView car_name_text = findViewById(R.id.car_name);
        car_name_text.setText(car_name);
    }

    public void change_layout(View view) {
        // Runs unless the tapped tab is already current, except that playback always reruns so
        // tapping it again reopens the date date_dialog. On track, tapping track does nothing; on
        // playback, tapping playback reshows the layout and calls get_tarikh.
        if (!(view.getId() != R.id.playback & view.getId() == curr_id)) {
            // Hides the layout of the tab being left, chosen by curr_id.
            switch (curr_id) {
                case R.id.track:
                    findViewById(R.id.layout_track).setVisibility(View.GONE);
                    break;
                case R.id.info:
                    findViewById(R.id.layout_info).setVisibility(View.GONE);
                    break;
                case R.id.playback:
                    findViewById(R.id.layout_play).setVisibility(View.GONE);
                    break;
                case R.id.setting:
                    findViewById(R.id.layout_setting).setVisibility(View.GONE);
                    break;
            }
            // Shows the chosen tab's layout and starts or stops live polling to suit it.
            switch (view.getId()) {
                case R.id.track:
                    findViewById(R.id.layout_track).setVisibility(View.VISIBLE);
                    // Returning to track starts a new polling thread, since the old one was
                    // interrupted when track was left; after expiry it stays off.
                    if (!expired) {
                        getcarrepeatly = new Thread(new GetCarRepeatly());
                        getcarrepeatly.start();
                    }
                    break;
                case R.id.playback:
                    findViewById(R.id.layout_play).setVisibility(View.VISIBLE);
                    // Leaving for playback stops polling, and get_tarikh opens the range dialog
                    // each time this tab is tapped.
                    if (!getcarrepeatly.isInterrupted())
                        getcarrepeatly.interrupt();
                    get_tarikh();

                    break;
                case R.id.info:
                    findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
                    // The info tab also stops polling, and loads device data only on its first
                    // visit.
                    if (!getcarrepeatly.isInterrupted())
                        getcarrepeatly.interrupt();
                    // refresh is set by the first GetCarInfo, so info is fetched once; later
                    // reloads come from the swipe-to-refresh listener.
                    if (refresh == null)
                        new GetCarInfo().execute();
                    break;
                case R.id.setting:
                    findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
                    // The settings tab shares the same GetCarInfo response as the info tab, which
                    // fills its edit fields.
                    if (!getcarrepeatly.isInterrupted())
                        getcarrepeatly.interrupt();
                    if (refresh == null)
                        new GetCarInfo().execute();
                    break;
            }
            // Recorded last, so the next call's first switch hides this tab.
            curr_id = view.getId();
        }
    }

    public void mylocation(View view) {
        // The playback layout's visibility decides which of the two maps the button acts on; the
        // two branches are otherwise the same.
        if (findViewById(R.id.layout_play).getVisibility() == View.VISIBLE) {
            // First tap with the layer off: enable it if permission is granted, otherwise offer a
            // Snackbar whose action requests it with code 1.
            if (!play_map.isMyLocationEnabled()) {
                if (ContextCompat.checkSelfPermission(CarInfoActivityTemp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT).setAction("اجازه میدم", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(CarInfoActivityTemp.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }).show();
                } else {
                    play_map.setMyLocationEnabled(true);
                }
            } else {
                // With the layer on, the camera moves to the user's position at zoom 16, but only
                // once the map reports a known location.
                if (play_map.getMyLocation() != null) {
                    CameraPosition.Builder camera = new CameraPosition.Builder();
                    camera.zoom(16);
                    camera.target(new LatLng(play_map.getMyLocation().getLatitude(), play_map.getMyLocation().getLongitude()));
                    play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                }
            }
        } else {
            if (!mMap.isMyLocationEnabled()) {
                if (ContextCompat.checkSelfPermission(CarInfoActivityTemp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT).setAction("اجازه میدم", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(CarInfoActivityTemp.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }).show();
                } else {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                if (mMap.getMyLocation() != null) {
                    CameraPosition.Builder camera = new CameraPosition.Builder();
                    camera.zoom(16);
                    camera.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                }
            }
        }
    }

    public void select_speed(View view) {
        //باز کردن منوی سرعت
        if (speed_dialog == null) {
            // Created only on the first call; later calls show the same dialog with its last
            // selection.
            speed_dialog = new Dialog(this, R.style.Digtheme);
            speed_dialog.setContentView(R.layout.pop_up_speed);
            final RadioGroup speed = speed_dialog.findViewById(R.id.speed);
            speed_dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no button checked play_delay is left as it was; PlayTrack reads
                    // play_delay at every sleep, so a change takes effect during playback.
                    switch (speed.getCheckedRadioButtonId()) {
                        case R.id.slow:
                            play_delay = 500;
                            break;
                        case R.id.normal:
                            play_delay = 200;
                            break;
                        case R.id.fast:
                            play_delay = 100;
                            break;
                    }
                    speed_dialog.dismiss();
                }
            });
            speed_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speed_dialog.dismiss();
                }
            });
        }
        speed_dialog.show();
    }

    public void play_seek(View view) {//پخش کردن حرکت خودر
        // positions is set by make_play; until a report has loaded it is null and the toast shows.
        if (positions != null && positions.size() > 0) {
            // Starting playback assigns a new thread to play_thread, so any older PlayTrack still
            // sleeping sees the mismatch and exits; play resumes from the current pos_idx.
            if (show_stop) {
                show_stop = false;
                play_thread = new Thread(new PlayTrack());
                play_thread.start();
                ((ImageView) view).setImageResource(R.drawable.pause);
            } else {
                // Stopping only sets the flag; the running PlayTrack returns at its next check, up
                // to one play_delay later.
                show_stop = true;
                ((ImageView) view).setImageResource(R.drawable.play);
            }
        } else
            Toast.makeText(CarInfoActivityTemp.this, "محلی ثیت نشده است", Toast.LENGTH_SHORT).show();

    }

    public void traffic(View view) {//بارگذاری ترافیک
        // Toggles traffic on whichever map is visible and swaps the button image to match the new
        // state.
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

    public void sattelite(View view) {//تغییر نقشه
        // Switches the visible map between satellite and normal types, swapping the button image
        // to match.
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

    public void set_dev_setting(View view) {//ذخیره سازی تنظیمات
        EditText fuel_field = findViewById(R.id.fuel);
        EditText max_speed_field = findViewById(R.id.max_speed);
        EditText max_temp_field = findViewById(R.id.max_temp);
        EditText min_temp_field = findViewById(R.id.min_temp);
        EditText name_field = findViewById(R.id.car_edited_name);
        // Any empty or non-integer field throws NumberFormatException from parseInt, which the
        // catch below turns into a toast.
        try {
            int fuel = Integer.parseInt(fuel_field.getText().toString());
            int matemp = Integer.parseInt(max_temp_field.getText().toString());
            int mspeed = Integer.parseInt(max_speed_field.getText().toString());
            int mitemp = Integer.parseInt(min_temp_field.getText().toString());
            // Checks run in order fuel, temperatures, speed, and only the first failure is
            // reported: fuel 0 with speed 300 shows the fuel toast alone.
            if (fuel > 0 && fuel <= 30) {
                if (matemp >= -30 && matemp <= 60 && mitemp >= -30 && mitemp <= 60) {// دامنه و محدودیت عداد ها درج میشود
                    if (mspeed >= 10 && mspeed <= 200) {
                        String car_edited_name = name_field.getText().toString();
                        // The edited name is sent unchecked; the icon choice is read from the
                        // spinner in SetCarSettings.onPreExecute.
                        new SetCarSettings(fuel, mspeed, matemp, mitemp,car_edited_name).execute();
                    } else
                        Toast.makeText(CarInfoActivityTemp.this, "محدوده سرعت بین 10 تا 200 میباشد ", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(CarInfoActivityTemp.this, "محدوده دما بین 30- تا 60 میباشد ", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(CarInfoActivityTemp.this, "محدوده سوخت بین 1 تا 30 میباشد ", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(CarInfoActivityTemp.this, "اطلاعات وارده صحیح نمی باشد", Toast.LENGTH_LONG).show();
        }
    }

    public void remove_setting(View view) {//پاک کردن مقادیر
        // The tapped button's tag text picks which field to clear; a tag matching none of the four
        // cases clears nothing.
        switch (view.getTag().toString()) {
            case "fuel":
                EditText fuel_field = findViewById(R.id.fuel);
                fuel_field.setText("");
                break;
            case "max_speed":
                EditText max_speed_field = findViewById(R.id.max_speed);
                max_speed_field.setText("");
                break;
            case "max_temp":
                EditText max_temp_field = findViewById(R.id.max_temp);
                max_temp_field.setText("");
                break;
            case "min_temp":
                EditText min_temp_field = findViewById(R.id.min_temp);
                min_temp_field.setText("");
                break;
        }
    }

    public void return_back(View view) {//برگشت
        finish();
    }

    private String get_phone() {
        String phone;
        // The "test_panel" preference switches to the test credentials; an unset key yields an
        // empty string.
        if (App.sh.getBoolean("test_panel", false)) {
            phone = App.sh.getString("test_phone", "");
        } else {
            phone = App.sh.getString("phone", "");
        }
        return phone;
    }

    private String get_pass() {
        String pass;
        // Same switch as get_phone, so phone and pass are always taken from the same set.
        if (App.sh.getBoolean("test_panel", false)) {
            pass = App.sh.getString("test_pass", "");
        } else {
            pass = App.sh.getString("pass", "");
        }
        return pass;
    }

    private void get_tarikh() {//باز کردن منوی انتخاب زمان گزارشات
        // Built once; the start and end fields keep their text across openings.
        if (date_dialog == null) {
            date_dialog = new Dialog(this, R.style.Digtheme);
            date_dialog.setTitle("تاریخ");
            date_dialog.setContentView(R.layout.dig_play);
            final TextView start_time = date_dialog.findViewById(R.id.start_time), end_time = date_dialog.findViewById(R.id.end_time);
            start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker activity replaces the dialog, so it is dismissed here and reshown
                    // by onActivityResult; request code 12 marks the start time and 13 the end
                    // time.
                    date_dialog.dismiss();
                    startActivityForResult(new Intent(CarInfoActivityTemp.this, TarikhbegirActivity.class), 12);
                }
            });
            end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    date_dialog.dismiss();
                    startActivityForResult(new Intent(CarInfoActivityTemp.this, TarikhbegirActivity.class), 13);
                }
            });
            date_dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the playback map's markers and lines before the report is requested.
                    play_map.clear();
                    RadioGroup rg = date_dialog.findViewById(R.id.date_rg);
                    JDF start_day = new JDF(), finish_day = new JDF();
                    // Each preset sends only a day code ("0", "1" or "3") with empty start and end
                    // times; the code itself is passed through to the server.
                    switch (rg.getCheckedRadioButtonId()) {
                        case R.id.today:
                            new Thread(new GetCarReport("0", "", "")).start();
                            break;

                        case R.id.yesterday:
                            new Thread(new GetCarReport("1", "", "")).start();
                            break;
                        case R.id.day3:
                            new Thread(new GetCarReport("3", "", "")).start();
                            break;
                        case R.id.custom_day:
                            // A custom range needs both fields filled; otherwise it falls back to
                            // the same request as the first preset.
                            if (end_time.getText().length() != 0 && start_time.getText().length() != 0) {
                                // The field text has the form "y/m/d hh:mm" written by
                                // onActivityResult, so splitting on the space gives date and time,
                                // and the date splits on slashes.
                                String[] start_date_time = start_time.getText().toString().split(" ");
                                String[] finish_date_time = end_time.getText().toString().split(" ");
                                String[] start_date = start_date_time[0].split("/");
                                String[] finish_date = finish_date_time[0].split("/");
                                try {
                                    // Each picked date is fed to JDF.getGregorianCalendar and read
                                    // back later through getGregorianDate; a ParseException is
                                    // only printed and the request is still sent.
                                    finish_day.getGregorianCalendar(Integer.parseInt(finish_date[0]), Integer.parseInt(finish_date[1]), Integer.parseInt(finish_date[2]));
                                    start_day.getGregorianCalendar(Integer.parseInt(start_date[0]), Integer.parseInt(start_date[1]), Integer.parseInt(start_date[2]));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Start and end are sent as the converted date plus the picked
                                // time; GetCarReport appends the seconds.
                                new Thread(new GetCarReport("", start_day.getGregorianDate() + " " + start_date_time[1], finish_day.getGregorianDate() + " " + finish_date_time[1])).start();

                            } else
                                new Thread(new GetCarReport("0", "", "")).start();
                            break;

                    }
                    // Dismissed whichever option ran; the report arrives asynchronously through
                    // GetCarReport.
                    date_dialog.dismiss();
                }
            });
            date_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    date_dialog.dismiss();
                }
            });
        }
        date_dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result string has its dots turned into newlines and is split; pieces p1..p5
        // become "p1/p2/p3 p4:p5", the format the OK handler splits again.
        if (requestCode == 12) {//Start Date
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                TextView start_time;

                start_time = date_dialog.findViewById(R.id.start_time);
                String[] date_time = result.replace(".", "\n").split("\n");
                start_time.setText(date_time[1] + "/" + date_time[2] + "/" + date_time[3] + " " + date_time[4] + ":" + date_time[5]);
            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                TextView end_time = date_dialog.findViewById(R.id.end_time);
                String[] date_time = result.replace(".", "\n").split("\n");
                end_time.setText(date_time[1] + "/" + date_time[2] + "/" + date_time[3] + " " + date_time[4] + ":" + date_time[5]);
            }
        }
        // Shown again for any request code or result, because each picker launch dismissed the
        // dialog first.
        date_dialog.show();
    }

    private void refresh_marker(String result) {//به روز رسانی مکان زنده خودرو
        try {
            JSONObject obj = new JSONObject(result);
            // An "expired" reply stops polling, sets the expired flag so nothing restarts it, and
            // closes the screen without restarting the countdown.
            if (obj.getString("success").equals("expired")) {
                expired = true;
                getcarrepeatly.interrupt();
                Toast.makeText(CarInfoActivityTemp.this, "تاریخ انقضای دستگاه به پایان رسیده است", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if (obj.getString("success").equals("true")) {
                JSONArray array = obj.getJSONArray("data");
                // An empty batch with a marker on the map recentres on it and refreshes its tag
                // from the points already played.
                if (array.length() == 0 && live_marker != null) {
                    CameraPosition.Builder camera = new CameraPosition.Builder();
                    camera.target(live_marker.getPosition());
                    camera.zoom(16);
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                    // A marker with no tag is replaced by a new one at the same position and
                    // rotation, and live_marker then refers to the new one.
                    if (live_marker.getTag() == null)
                        live_marker = mMap.addMarker(new MarkerOptions().rotation(live_marker.getRotation()).flat(true).position(live_marker.getPosition()).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                    // With more than one point the tag comes from the point just before live_idx,
                    // the last one Live_car showed; otherwise from the first point.
                    if (live_points.size() > 1)
                        live_marker.setTag(live_points.get(live_idx - 1).getTitle());
                    else live_marker.setTag(live_points.get(0).getTitle());
                }
                // A single new point moves the marker at once instead of waiting for Live_car, and
                // extends the line from prev_position.
                if (array.length() == 1) {
                    JSONObject object = array.getJSONObject(0);
                    // Every parser here builds LatLng from the "Longitude" field first and
                    // "Latitude" second, in the same order.
                    LatLng latLng = new LatLng(object.getDouble("Longitude"), object.getDouble("Latitude"));
                    CameraPosition.Builder camera = new CameraPosition.Builder();
                    camera.zoom(16);
                    camera.target(latLng);
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                    if (live_marker == null) {
                        // The rotation scales COG to degrees by 360/12: a COG of 3 gives 3 / 12 *
                        // 360 = 90 degrees.
                        live_marker = mMap.addMarker(new MarkerOptions().rotation(object.getInt("COG") / 12f * 360f).flat(true).position(latLng).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                        live_marker.setTag(car_name + "\ntime\nswitch\ndoor\n" + object.getString("Speed") + "\n" + object.getString("Temperature"));
                    } else {
                        live_marker.setPosition(latLng);
                        live_marker.setTag(car_name + "\ntime\nswitch\ndoor\n" + object.getString("Speed") + "\n" + object.getString("Temperature"));
                    }
                    if (prev_position == null)

                        prev_position = latLng;
                    else
                        mMap.addPolyline(new PolylineOptions().add(prev_position, latLng).color(Color.BLUE).width(5));
                }
                // Every new point is appended to live_points; live_points only grows, and Live_car walks it
                // from live_idx to the end.
                if (live_points == null)
                    live_points = new ArrayList<>();
                // Each point's tag text is six lines: name, three fixed words, then Speed and
                // Temperature.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    LatLng latLng = new LatLng(object.getDouble("Longitude"), object.getDouble("Latitude"));
                    MarkerOptions point = new MarkerOptions().rotation(object.getInt("COG") / 12f * 360f).flat(true).position(latLng)
                            .title(car_name + "\ntime\nswitch\ndoor\n" + object.getString("Speed") + "\n" + object.getString("Temperature"));
                    live_points.add(point);
                    // Left at the last point's Time, which the next poll sends.
                    last_live_time = object.getString("Time");
                }

                // A Live_car is started only when none is running; a running one picks up the new
                // points because it rechecks the list size each pass.
                if (!is_live && array.length() > 0) {
                    new Thread(new Live_car()).start();
                }

            } else {
                // Any other success value returns early, so the countdown is not restarted for
                // this poll.
                Toast.makeText(CarInfoActivityTemp.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            // A malformed reply still falls through to the countdown restart below.
            e.printStackTrace();
            Toast.makeText(CarInfoActivityTemp.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
        // A countdown still running is interrupted so only one thread writes the timer; the new
        // one counts down over the same 40 seconds as the poll sleep.
        if (seconds_left> 0)
            counter.interrupt();
        counter=new Thread(new Counter());
        counter.start();

    }

    private void make_info_view(String result) {//نمایش اطلاعات دستگاه
        try {
            JSONObject json = new JSONObject(result);
            // Only a success value of "true" fills the views; anything else shows a not-found
            // toast.
            if (json.getString("success").equals("true")) {
                // Only the first element of the data array is shown.
                JSONObject car_info = json.getJSONArray("data").getJSONObject(0);
                TextView carname = findViewById(R.id.carname), framework_version = findViewById(R.id.framework_version), imei = findViewById(R.id.imei),
                        charg_simcard = findViewById(R.id.charg_simcard), dorbs = findViewById(R.id.dorbs),
                        speed = findViewById(R.id.speed), backup_batery = findViewById(R.id.batery_poshtiban), baq_batry_asli = findViewById(R.id.baq_batry_asli),
                        temp = findViewById(R.id.temp), acc = findViewById(R.id.acc), operator_name = findViewById(R.id.operator_name), date_faalsizi = findViewById(R.id.date_faalsizi),
                        expire_time=findViewById(R.id.expiretime);
                EditText maxspeed = findViewById(R.id.max_speed), fuel = findViewById(R.id.fuel),
                        maxtemp = findViewById(R.id.max_temp), mintemp = findViewById(R.id.min_temp),car_edited_name=findViewById(R.id.car_edited_name);

                // The settings fields are prefilled, so saving without edits sends back the
                // current values.
                fuel.setText(car_info.getString("Fuel"));
                maxspeed.setText(car_info.getString("MaxSpeed"));
                maxtemp.setText(car_info.getString("MaxTemp"));
                mintemp.setText(car_info.getString("MinTemp"));
                car_edited_name.setText(car_name);

                Spinner spinner = findViewById(R.id.car_icon);
// Create an ArrayAdapter using the string array and a default spinner layout
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(CarInfoActivityTemp.this,
                        R.array.car_icons, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
                spinner.setAdapter(adapter);
                // The server's "Application" number is used directly as the spinner index.
                spinner.setSelection(car_info.getInt("Application"));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps spinner positions 0 to 11 to preview drawables, e.g. position 3
                        // gives taxi_green; this only changes the preview image, and
                        // SetCarSettings sends the position number.
                        int icon = R.drawable.carg;
                        switch (position) {
                            case 0:
                                icon = R.drawable.carg;
                                break;
                            case 1:
                                icon = R.drawable.van_green;
                                break;
                            case 2:
                                icon = R.drawable.truck_green;
                                break;
                            case 3:
                                icon = R.drawable.taxi_green;
                                break;
                            case 4:
                                icon = R.drawable.bus_green;
                                break;
                            case 5:
                                icon = R.drawable.motor_green;
                                break;
                            case 6:
                                icon = R.drawable.bicycle_green;
                                break;
                            case 7:
                                icon = R.drawable.ship_green;
                                break;
                            case 8:
                                icon = R.drawable.metro_green;
                                break;
                            case 9:
                                icon = R.drawable.ambolance_green;
                                break;
                            case 10:
                                icon = R.drawable.dog_green;
                                break;
                            case 11:
                                icon = R.drawable.person_green;
                                break;
                        }
                        ((ImageView) findViewById(R.id.marker_icon)).setImageResource(icon);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                framework_version.setText(car_info.getString("FrameworkVersion"));
                imei.setText(car_info.getString("IMEI"));
                charg_simcard.setText(car_info.getString("SimDebit"));
                // Door "1" shows one label and any other value the other.
                if (car_info.getString("Door").equals("1"))
                    dorbs.setText("باز");
                else
                    dorbs.setText("بسته");
                carname.setText(car_name);
                speed.setText(car_info.getString("Speed"));
                temp.setText(car_info.getString("Temperature") + " سانتی گراد ");
                baq_batry_asli.setText(car_info.getString("Battery") + " ولت ");
                // Switch "0" shows the first label and any other value the second.
                if(car_info.getString("Switch").equals("0"))
                    acc.setText("بسته");
                else
                    acc.setText("باز");
                // BatteryStatus "1" shows one label and any other value the other.
                if (car_info.getString("BatteryStatus").equals("1"))
                    backup_batery.setText("شارژ کامل");
                else
                    backup_batery.setText("در حال شارژ");
                // Operator codes "1", "2" and "3" each have their own label; any other code gets
                // the default label.
                switch (car_info.getString("Operator")) {
                    case "1":
                        operator_name.setText("همراه اول");
                        break;
                    case "2":
                        operator_name.setText("ایرانسل");
                        break;
                    case "3":
                        operator_name.setText("رایتل");
                        break;
                    default:
                        operator_name.setText("نامشخص");
                        break;
                }
                // CreatedTime is "date time" with a dash-separated year-month-day date; parts
                // a-b-c and time t are passed to georgian_to_jalali and shown as its
                // year/month/day followed by " - t".
                String[] create_time=car_info.getString("CreatedTime").split(" ");
                String[] create_date=create_time[0].split("-");
                Persian_jalali perCreate=new Persian_jalali();
                perCreate.georgian_to_jalali(Integer.parseInt(create_date[0]),Integer.parseInt(create_date[1]),Integer.parseInt(create_date[2]));
                date_faalsizi.setText(perCreate.year+"/"+perCreate.month+"/"+perCreate.day+" - "+create_time[1]);
                // ExpTime is converted and shown the same way as CreatedTime.
                String[] expire_time_string=car_info.getString("ExpTime").split(" ");
                String[] time_string=expire_time_string[0].split("-");
                Persian_jalali ptime=new Persian_jalali();
                ptime.georgian_to_jalali(Integer.parseInt(time_string[0]),Integer.parseInt(time_string[1]),Integer.parseInt(time_string[2]));
                expire_time.setText(ptime.year+"/"+ptime.month+"/"+ptime.day+" - "+expire_time_string[1]);
            } else Toast.makeText(CarInfoActivityTemp.this, "اطلاعاتی یافت نشد", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void make_play(String results) {
        try {
            JSONObject jsonObject = new JSONObject(results);
            if (jsonObject.getString("success").equals("true")) {
                JSONArray array = jsonObject.getJSONArray("data");
                // An empty data array draws nothing and shows no toast, leaving the map as the OK
                // button cleared it.
                if (array.length() != 0) {
                    // parks is rebuilt per report, so stops from an earlier report never merge
                    // with this one.
                    parks = new ArrayList<>();
                    int litres_per_100km = jsonObject.getInt("fuel");
                    List<MyMarkerGoogle> points = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each point keeps its rotation, position, six-line tag text and park_time
                        // seconds in a MyMarkerGoogle.
                        MyMarkerGoogle point = new MyMarkerGoogle(obj.getInt("COG") / 12f * 360f, new LatLng(obj.getDouble("Longitude"), obj.getDouble("Latitude")), car_name + "\n" + obj.getString("Time") + "\n" +
                                "switch" + "\n" + "door" + "\n" +
                                obj.getString("Speed") + "\n" + obj.getString("Temperature"), obj.getInt("park_time"));
                        points.add(point);
                    }
                    // The report replaces the old one only once every point has parsed.
                    positions = points;
                    pos_idx = 0;
                    // A previous report's marker means its lines and markers are still on the map,
                    // so they are cleared first.
                    if (play_marker != null)
                        play_map.clear();
                    // The moving playback marker starts on the first point, and PlayTrack moves
                    // this same marker.
                    play_marker = play_map.addMarker(new MarkerOptions().position(positions.get(0).getLatLng())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_marker))
                            .rotation(positions.get(0).getCog()).flat(true));
                    play_marker.setTag(positions.get(0).getTag());
                    // The seek bar max is the last point's index, so its progress maps one-to-one
                    // onto pos_idx.
                    seekBar_track.setMax(positions.size() - 1);
                    // The camera opens on the first point at zoom 16.
                    CameraPosition.Builder camera = new CameraPosition.Builder();
                    camera.zoom(16);
                    camera.target(positions.get(0).getLatLng());
                    play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                    // The start of the route gets the first flag marker with a placeholder tag.
                    if (positions.size() > 0)
                        play_map.addMarker(new MarkerOptions().position(positions.get(0).getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag))).setTag(car_name
                                + "\n" + "time" + "\n"
                                + "switch" + "\n"
                                + "door" + "\n"
                                + "speed" + "\n"
                                + "temp");
                    // Sums straight-line distances in metres between consecutive points while
                    // drawing each segment.
                    float distance = 0;
                    for (int i = 0; i < positions.size() - 1; i++) {
                        MyMarkerGoogle from = positions.get(i);
                        play_map.addPolyline(new PolylineOptions().add(positions.get(i).getLatLng(), positions.get(i + 1).getLatLng()).color(Color.BLUE).width(5));
                        Location locationA = new Location("a");
                        locationA.setLatitude(from.getLatLng().latitude);
                        locationA.setLongitude(from.getLatLng().longitude);
                        Location locationB = new Location("b");
                        locationB.setLatitude(positions.get(i + 1).getLatLng().latitude);
                        locationB.setLongitude(positions.get(i + 1).getLatLng().longitude);
                        // distanceTo returns metres between the two points.
                        distance += locationA.distanceTo(locationB);
                        // A stop counts as a park at 300 seconds or more; only points before the
                        // last are visited, so the last point's park_time is not counted.
                        if (from.getSeconds() >= 300) {
                            merge_park(from.getLatLng(), from.getSeconds(), from.getTag());
                        }
                    }
                    // Labels are chosen by size: 90000 s gives 1 day and 1 hour, 5400 s gives 1
                    // hour and 30 minutes, 600 s gives 10 minutes.
                    for (int i = 0; i < parks.size(); i++) {
                        MyMarkerGoogle park = parks.get(i);
                        if (park.getSeconds() >= 86400) {
                            play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red))).setTag(park.getTag() + "\n" + park.getSeconds() / 86400 + " روز  و " +
                                    (park.getSeconds() % 86400) / 3600 + " ساعت ");
                        } else if (park.getSeconds() >= 3600) {
                            play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red))).setTag(park.getTag() + "\n" + park.getSeconds() / 3600 + " ساعت  و " +
                                    (park.getSeconds() % 3600) / 60 + " دقیقه ");
                        } else if (park.getSeconds() >= 300) {
                            play_map.addMarker(new MarkerOptions().position(park.getLatLng()).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_red))).setTag(park.getTag() + "\n" + park.getSeconds() / 60 + " دقیقه ");
                        }
                    }
                    // Kilometres and litres are shown to one decimal: 12345.6 m gives 12.3 km, and
                    // 8 l per 100 km over it gives 8 * 0.123456 = 0.99, shown as 1.0.
                    String km_text = String.format(Locale.US, "%.1f", distance / 1000);
                    String litres_text = String.format(Locale.US, "%.1f", litres_per_100km * (distance / 1000 / 100f));
                    // The end flag is added only when the report has more than one point, and its
                    // tag carries the distance and fuel totals.
                    if (positions.size() > 1)
                        play_map.addMarker(new MarkerOptions().position(positions.get(positions.size() - 1).getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2))).setTag(car_name
                                + "\n" + "time" + "\n"
                                + "switch" + "\n"
                                + "door" + "\n"
                                + "speed" + "\n"
                                + "temp" + "\n"
                                + km_text + " کیلومتر "
                                + "\n"
                                + litres_text + " لیتر ");
                }

            } else
                Toast.makeText(CarInfoActivityTemp.this, "در این بازه اطلاعاتی ثبت نشده است", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(CarInfoActivityTemp.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
            // Leaving the screen stops live polling; onRestart starts a new thread when the
            // screen comes back on the track tab.
            if (!getcarrepeatly.isInterrupted())
                getcarrepeatly.interrupt();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Polling resumes only if the track tab is current and the device has not expired; onStop
        // interrupted the previous thread.
        if (curr_id == R.id.track && !expired) {
            getcarrepeatly = new Thread(new GetCarRepeatly());
            getcarrepeatly.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the flag makes a running PlayTrack return at its next check when the screen is
        // left.
        show_stop = true;
    }

    private int merge_park(LatLng latLng, int seconds, String tag) {//تغییر زمان توقف خودرو
        // Parks merge only on exactly equal coordinates: two stops at one spot of 400 s and 600 s
        // become one park of 1000 s carrying the later tag.
        for (int i = 0; i < parks.size(); i++) {
            MyMarkerGoogle park = parks.get(i);
            if (park.getLatLng().latitude == latLng.latitude && park.getLatLng().longitude == latLng.longitude) {
                int prev_seconds = park.getSeconds();
                park.addSeconds(seconds);
                park.setTag(tag);
                parks.set(i, park);
                // Returns the seconds held before the merge, or 0 when a new park is added.
                return prev_seconds;
            }
        }
        // New parks use rotation 0 because their markers are drawn as flat icons.
        parks.add(new MyMarkerGoogle(0, latLng, tag, seconds));
        return 0;
    }

    public class GetCarRepeatly implements Runnable {//اتصال برای گرفتن مکان خودرو

        @Override
        public void run() {
            // The loading view is shown once per thread, before the first request.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
            });
            HttpURLConnection connection = null;
            // The loop tests the thread held in getcarrepeatly, which change_layout, onStop and
            // refresh_marker interrupt.
            while (!getcarrepeatly.isInterrupted()) {
                try {
                    URL url = new URL(WebBase.url("https://www.panel.example/api/last_car"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "charset=UTF-8");
                    connection.setUseCaches(false);
                    // Connect timeout is 20 seconds for this polling request.
                    connection.setConnectTimeout(20000);
                    connection.connect();
                    // The body carries the device id, the Time of the last point received (empty
                    // on the first poll) and the stored credentials.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("id", car_id);
                    jsonParam.put("last_time", last_live_time);
                    jsonParam.put("phone", get_phone());
                    jsonParam.put("pass", get_pass());
                    OutputStream os = connection.getOutputStream();
                    os.write(jsonParam.toString().getBytes("UTF-8"));
                    os.close();
                    InputStream in = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null)
                        result.append(line);
                    // The raw reply is handed to refresh_marker on the UI thread, which does all
                    // the parsing and drawing.
                    final String resjson = result.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            refresh_marker(resjson);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // A network or JSON failure only shows a toast; the loop still sleeps and
                    // polls again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            Toast.makeText(CarInfoActivityTemp.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        }
                    });

                } finally {
                    if (connection != null)
                        connection.disconnect();
                }

                // Hidden again after each attempt, whether it succeeded or failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });

                try {
                    // 40 seconds between polls, the same span the Counter shows.
                    Thread.sleep(40000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop, and with it the thread.
                    break;
                }
            }
        }
    }

    public class GetCarInfo extends AsyncTask<Void, Void, Boolean> {//اتصال برای گرفتن اطلاعات خودرو
        String response;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Assigning refresh here is what change_layout checks to avoid fetching info twice.
            refresh = findViewById(R.id.refresh_info);
            refresh.setColorSchemeResources(R.color.lnarenji, R.color.narenji, R.color.colorAccent);
            refresh.setRefreshing(true);
            // Each swipe runs a new GetCarInfo, whose own onPreExecute sets the listener again.
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new GetCarInfo().execute();
                }
            });
        }

        @Override
        public Boolean doInBackground(Void... rest) {
            boolean ret = true;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(WebBase.url("https://www.panel.example/api/device_info"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "charset=UTF-8");
                connection.setUseCaches(false);
                // Connect timeout is 5 seconds for the info request.
                connection.setConnectTimeout(5000);
                connection.connect();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                jsonParam.put("id", car_id);
                OutputStream os = connection.getOutputStream();
                os.write(jsonParam.toString().getBytes("UTF-8"));
                os.close();


                InputStream in = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null)
                    result.append(line);
                response = result.toString();

            } catch (IOException | JSONException e) {
                // Any network or JSON failure is reported through the false result and shown as a
                // toast in onPostExecute.
                ret = false;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return ret;

        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The spinner stops before the result is checked, so it stops on failure as well.
            refresh.setRefreshing(false);
            if (result)
                make_info_view(response);
            else
                Toast.makeText(CarInfoActivityTemp.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    public class GetCarReport implements Runnable {//اتصال برای گزارشات خودرو در یک بازه زمانی موصوص
        /**
         * day is the preset code; stime and ftime are the custom range times, empty for presets.
         */
        final String day, stime;
        String ftime;

        private GetCarReport(String day, String stime, String ftime) {
            // Seconds are appended so "14:30" becomes "14:30:00"; stime gets ":00" in every case,
            // while ftime gets it only when non-empty.
            this.stime = stime + ":00";
            this.ftime = ftime;
            this.day = day;
            if (!ftime.equals(""))
                this.ftime = ftime + ":00";
            // The constructor runs on the creating thread, the dialog's click handler, and posts
            // the loading view before the request starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(WebBase.url("https://www.panel.example/api/reports"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "charset=UTF-8");
                connection.setUseCaches(false);
                // A 5-second connect and 15-second read timeout bound each report request.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                connection.connect();
                // Both preset and custom requests send all four time fields; presets leave the
                // range fields without a real time.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("id", car_id);
                jsonParam.put("startTime", stime);
                jsonParam.put("tillTime", ftime);
                jsonParam.put("day", day);
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                OutputStream os = connection.getOutputStream();
                os.write(jsonParam.toString().getBytes("UTF-8"));
                os.close();

                InputStream in = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null)
                    result.append(line);
                final String resjson = result.toString();
                // make_play runs before the loading view is hidden, so the view stays up while the
                // report is drawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        make_play(resjson);
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
            } catch (IOException | JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CarInfoActivityTemp.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                        findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });

            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    /**
     * Steps the live marker through live_points from live_idx, one point every 2 seconds, drawing a line
     * from the previous position to each new one.
     */
    public class Live_car implements Runnable {// نمایش حرکت زنده خودرو روی نقشه

        @Override
        public void run() {
            // Marks a run in progress so refresh_marker does not start a second one.
            is_live = true;
            // The size is read again on every pass, so points appended by later polls while this
            // runs are played in the same run.
            while (live_idx <= live_points.size() - 1) {
                // The posted runnable reads live_idx when it executes on the UI thread, and the
                // increment happens only after the sleep.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Creates the marker if refresh_marker has not made one yet.
                        if (live_marker == null)
                            live_marker = mMap.addMarker(new MarkerOptions().flat(true).position(live_points.get(live_idx).getPosition()).icon(BitmapDescriptorFactory.fromResource(car_icon)));
                        if (prev_position == null)
                            prev_position = live_points.get(live_idx).getPosition();
                        live_marker.setRotation(live_points.get(live_idx).getRotation());
                        live_marker.setPosition(live_points.get(live_idx).getPosition());
                        live_marker.setTag(live_points.get(live_idx).getTitle());
                        // Live lines drawn here are 7 pixels wide, against 5 for the segment drawn
                        // in refresh_marker.
                        mMap.addPolyline(new PolylineOptions().add(prev_position, live_points.get(live_idx).getPosition()).color(Color.BLUE).width(7));
                        prev_position = live_points.get(live_idx).getPosition();
                        live_marker.showInfoWindow();
                    }
                });
                try {
                    // Two seconds per point, so a batch of 20 points takes 40 seconds, one poll
                    // interval.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
                // An interrupt breaks before this increment, leaving live_idx on the point last
                // shown.
                live_idx++;
            }
            // Cleared on exit so the next poll that brings points can start a new run.
            is_live = false;
        }
    }

    /**
     * Plays the report from pos_idx, one point per play_delay milliseconds, until the end, until
     * show_stop is set or until a newer PlayTrack has started.
     */
    public class PlayTrack implements Runnable {//پخش کردن حرکت خودرو

        @Override
        public void run() {
            // pos_idx may be moved by the seek bar while this loop runs, and the loop continues
            // from wherever it points.
            while (pos_idx < positions.size()) {
                // Exits when playback was stopped or a newer PlayTrack took over play_thread.
                if (show_stop || play_thread != Thread.currentThread())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The camera runs six points ahead of the marker: with 20 points, pos_idx
                        // 10 targets point 16, while pos_idx 15 has no point 21 and targets point
                        // 15.
                        if (pos_idx + 6 < positions.size()) {
                            MyMarkerGoogle point = positions.get(pos_idx + 6);
                            CameraPosition.Builder camera = new CameraPosition.Builder();
                            camera.zoom(15);
                            camera.target(point.getLatLng());
                            play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                        } else {
                            MyMarkerGoogle point = positions.get(pos_idx);
                            CameraPosition.Builder camera = new CameraPosition.Builder();
                            camera.zoom(15);
                            camera.target(point.getLatLng());
                            play_map.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
                        }
                        // The marker takes the current point's position, rotation and tag, and its
                        // info window is reopened.
                        MyMarkerGoogle point = positions.get(pos_idx);
                        play_marker.setPosition(point.getLatLng());
                        play_marker.setRotation(point.getCog());
                        play_marker.setTag(point.getTag());
                        // Progress set from code has fromUser false, so the seek bar listener
                        // leaves pos_idx alone.
                        seekBar_track.setProgress(pos_idx);
                        play_marker.showInfoWindow();
                    }
                });
                try {
                    // play_delay is read on each step, so a speed change applies from the next
                    // point.
                    Thread.sleep(play_delay);
                } catch (InterruptedException e) {
                    return;
                }
                // Checked again after the sleep so a replaced thread never advances pos_idx.
                if (play_thread != Thread.currentThread())
                    return;
                pos_idx++;
            }
            // Reaching the last point resets pos_idx so the next play starts from the beginning.
            if (positions.size() - 1 <= pos_idx)
                pos_idx = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reached only at the natural end, where show_stop is still false, so
                    // play_seek flips it to true and shows the play image.
                    play_seek(findViewById(R.id.play_seek));
                    seekBar_track.setProgress(0);
                }
            });

        }
    }

    public class SetCarSettings extends AsyncTask<Void, Void, Boolean> {// اتصال برای ذخیره سازی تنظیمات

        /**
         * Values already range-checked by set_dev_setting.
         */
        final int fuel, mspeed, matemp, mitemp;
        String response;
        int iconid;
        String car_edited_name;
        public SetCarSettings(int fuel, int mspeed, int matemp, int mitemp,String car_edited_name) {
            this.fuel = fuel;
            this.mspeed = mspeed;
            this.matemp = matemp;
            this.mitemp = mitemp;
           this.car_edited_name=car_edited_name;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            Spinner spinner = findViewById(R.id.car_icon);
            // Reads the spinner position on the UI thread before the background request, and sends
            // it as the icon number.
            iconid = spinner.getSelectedItemPosition();
        }

        @Override
        public Boolean doInBackground(Void... rest) {
            boolean ret = true;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(WebBase.url("https://www.panel.example/api/set_settings"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "charset=UTF-8");
                connection.setUseCaches(false);
                connection.setConnectTimeout(5000);
                connection.connect();
                // The body carries credentials, the device id, the four limits, the icon position
                // and the edited name.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("phone", get_phone());
                jsonParam.put("pass", get_pass());
                jsonParam.put("id", car_id);
                jsonParam.put("fuel", fuel);
                jsonParam.put("maxspeed", mspeed);
                jsonParam.put("maxtemp", matemp);
                jsonParam.put("mintemp", mitemp);
                jsonParam.put("icon", iconid);
                jsonParam.put("car_name",car_edited_name);
                OutputStream os = connection.getOutputStream();
                os.write(jsonParam.toString().getBytes("UTF-8"));
                os.close();

                InputStream in = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null)
                    result.append(line);
                response = result.toString();

            } catch (IOException | JSONException e) {
                ret = false;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return ret;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (result) {
                // Success needs a response body of exactly "success"; any other text shows the
                // send-error toast.
                if (response.equals("success"))
                    Toast.makeText(CarInfoActivityTemp.this, "تغییرات با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(CarInfoActivityTemp.this, "خطا در ارسال اطلاعات", Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(CarInfoActivityTemp.this, "خطا در ارسال اطلاعات", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts down from 40 to 0 once a second on the timer, then shows "Loading..."; an interrupt
     * ends it without that final text.
     */
    public class Counter implements Runnable {//شمارنده چهل ثانیه ای

        @Override
        public void run() {
            // Looked up once; the posted runnables reuse this view.
            final TextView timer=findViewById(R.id.timer);
            // Counts with the shared field, so refresh_marker's seconds_left check sees the live
            // count; 41 values from 40 down to 0, one second apart.
            for(seconds_left=40;seconds_left>=0;seconds_left--){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is not padded: a count of 5 shows "00:5", and the field is read
                        // when the runnable runs.
                        timer.setText("00:"+seconds_left);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Returning here skips the final text; refresh_marker starts the replacement
                    // countdown right after interrupting this one.
                    return;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer.setText("Loading...");
                }
            });
        }
    }
}
