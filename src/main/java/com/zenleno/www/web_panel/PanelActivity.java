/*
 * Shows a user's tracked devices both as markers on a Google map and as rows in a swipe-to-refresh
 * list, with a settings pane for password change and logout. While the activity is resumed, a
 * Get_cars_Map thread posts the stored phone and password every 20 seconds and hands each reply to
 * make_view on the UI thread. make_view clears and rebuilds every marker and row from the JSON,
 * choosing one icon per entry from its Application and dif values. A reply that comes before
 * onMapReady is kept in pendingResult and drawn once the map is set. onResume starts a loop,
 * onPause stops it and a swipe replaces it, while credentials live in the "data" shared
 * preferences, which logout overwrites and a successful ChangePass updates.
 */
package com.zenleno.www.web_panel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenleno.www.R;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.sms_panel.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelActivity extends Activity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private SwipeRefreshLayout refresh;
    private List<MyMarker> parks, positions;
    /**
     * Indexed like the rows of the last make_view: entry n holds the DeviceID and icon drawable of
     * the n-th device, and slots past the current count keep values from earlier, longer replies.
     */
    public static String[] div_id = new String[999];
    public static int[] div_ic = new int[999];
    /**
     * Last icon chosen in make_view's loop; the same value goes to the row image, the marker and
     * div_ic for that entry.
     */
    int icon = R.drawable.carg;
    /**
     * Loop index of make_view, kept as a field: click listeners read it only when clicked, by
     * which time it equals the number of devices in the last reply, e.g. 3 after a reply with
     * three entries.
     */
    int i = 0;
    /**
     * Loop condition of Get_cars_Map, set by onResume before a thread starts and cleared by
     * onPause.
     */
    private boolean reload = true;
    /**
     * The running polling loop; onPause and a swipe refresh interrupt it, so one loop runs at a
     * time.
     */
    private Thread poller;
    /**
     * A server reply that arrived before the map; onMapReady shows it.
     */
    private String pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.google_map);
        // The map arrives later through onMapReady, so a poll can finish first; make_view handles
        // that through pendingResult.
        mapFragment.getMapAsync(PanelActivity.this);
        refresh = findViewById(R.id.cars_container);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replaces the Get_cars_Map loop with one on a new thread so the network work stays
                // off the UI thread.
                poller.interrupt();
                // The new loop shows its own progress dialog and fetches at once instead of
                // waiting out the old one's sleep.
                poller = new Thread(new Get_cars_Map());
                poller.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A polling loop checks this only at the top of each pass; the interrupt ends its sleep, so
        // it stops after its current request.
        reload = false;
        poller.interrupt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before start so the new thread enters its loop; the thread from before onPause was
        // interrupted, so it still exits at its next sleep even though the flag is true again.
        reload = true;
        poller = new Thread(new Get_cars_Map());
        poller.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Opening view at zoom 4 on a fixed point; make_view later moves the camera to frame the
        // markers.
        CameraPosition.Builder b = new CameraPosition.Builder().zoom(4);
        b.target(new LatLng(32.5400004, 54.360123));
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(b.build());
        mMap.moveCamera(update);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(this));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Draws a reply that came before the map; make_view now finds mMap set and renders it.
        if (pendingResult != null) make_view(pendingResult);

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(PanelActivity.this, CarInfoActivity.class);
                // Title and snippet were set from Name and DeviceID in make_view, so this sends
                // the same extras as a list row click, with lenth carrying i, the device count of
                // the last reply.
                intent.putExtra("name", marker.getTitle());
                intent.putExtra("id", marker.getSnippet());
                intent.putExtra("lenth", i);
                startActivity(intent);
            }
        });
    }

    public void change_layout(View v) {
        // Shows exactly one of the three panes: map, settings, or, for any other clicked view, the
        // car list.
        if (v.getId() == R.id.lvlmap) {
            findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
        } else if (v.getId() == R.id.lvlsetting) {
            findViewById(R.id.setting_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cars_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
        }
    }

    public void logout(View v) {
        // Overwrites the stored phone and pass instead of removing them, then opens LoginActivity
        // and finishes so Back does not return here.
        SharedPreferences.Editor sp = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sp.putString("phone", "000");
        sp.putString("pass", "123");
        sp.apply();
        startActivity(new Intent(PanelActivity.this, LoginActivity.class));
        finish();
    }

    public void traffic(View v) {
        // Toggles the traffic layer and swaps the button image to match the new state.
        if (mMap.isTrafficEnabled()) {
            mMap.setTrafficEnabled(false);
            ((ImageView) v).setImageResource(R.drawable.multicar2);
        } else {
            mMap.setTrafficEnabled(true);
            ((ImageView) v).setImageResource(R.drawable.multicar);
        }
    }

    public void sattelite(View v) {
        // Any map type other than satellite counts as off, so the next press sets satellite.
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            ((ImageView) v).setImageResource(R.drawable.satellite);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            ((ImageView) v).setImageResource(R.drawable.satellite2);
        }
    }

    public void mylocation(View v) {
        // First press turns on the location layer, or offers a permission request through a
        // Snackbar action; later presses centre on the current fix at zoom 16.
        if (!mMap.isMyLocationEnabled()) {
            if (ActivityCompat.checkSelfPermission(PanelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(refresh, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT).
                        setAction("اجازه میدم", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The system permission dialog appears only when the Snackbar
                                // action is tapped.
                                ActivityCompat.requestPermissions(PanelActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            }
                        }).show();
            } else {
                mMap.setMyLocationEnabled(true);
            }
        } else {
            // getMyLocation is null until the layer has a fix, so a press right after turning it
            // on does nothing.
            if (mMap.getMyLocation() == null) { return; } else {
                CameraPosition.Builder b = new CameraPosition.Builder().zoom(16);
                b.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(b.build());
                mMap.animateCamera(update);
            }
        }
    }

    public void change_pass(View v) {
        EditText pass1, pass2, pass3;
        pass1 = findViewById(R.id.pass1);
        pass2 = findViewById(R.id.pass2);
        pass3 = findViewById(R.id.pass3);

        // Checks run in order: current password against the stored one, new length at least 4,
        // then confirmation match, and the first failure shows a toast and stops; e.g. a new
        // password 123 typed twice fails the length check.
        if (!pass1.getText().toString().equals(get_pass()))
            Toast.makeText(this, "رمز عبور قعلی اشتباه است", Toast.LENGTH_SHORT).show();
        else if (pass2.getText().toString().length() < 4)
            Toast.makeText(this, "حداقل طول رمز عبور، 4 رقم می باشد", Toast.LENGTH_SHORT).show();
        else if (!pass2.getText().toString().equals(pass3.getText().toString()))
            Toast.makeText(this, "رمز عبورهای جدید همخوانی ندارند", Toast.LENGTH_SHORT).show();
        else {
            // ChangePass updates the stored password only if the server replies success.
            new ChangePass(pass1.getText().toString(), pass2.getText().toString()).execute();
        }
    }

    private void make_view(String result) {
        // Before onMapReady the reply is kept for later; each such call overwrites pendingResult,
        // so only the newest reply is drawn.
        if (mMap == null) { pendingResult = result; return; }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("success").equals("true")) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ViewGroup car_container = findViewById(R.id.container);
                // Each successful reply replaces every row, and mMap.clear below removes every
                // marker, so nothing from the previous poll stays on screen.
                car_container.removeAllViews();

                // Collects every marker position so the camera can frame all of them after the
                // loop.
                LatLngBounds.Builder markerbox = new LatLngBounds.Builder();
                mMap.clear();
                for (i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    View v = getLayoutInflater().inflate(R.layout.inf_cars, car_container, false);
                    ImageView car_ic = v.findViewById(R.id.car_ic);
                    TextView car_name = v.findViewById(R.id.car_name);

                    // Application picks the icon family for 0 to 11; any other value uses the car
                    // icons. The larger dif limit is tested first: above 432000 gives the _red
                    // style, above 259200 the _gr style and 259200 or less the green one.
                    switch (jsonObject.getInt("Application")) {
                        case 0:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.carr; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.cargr; } else
                            { icon = R.drawable.carg; }
                            break;
                        case 1:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.van_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.van_gr; } else
                            { icon = R.drawable.van_green; }
                            break;
                        // E.g. Application 2 with dif 300000 fails the 432000 test but passes
                        // 259200, giving truck_gr.
                        case 2:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.truck_red; }else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.truck_gr; } else
                            { icon = R.drawable.truck_green; }
                            break;
                        case 3:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.taxi_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.taxi_gr; } else
                            { icon = R.drawable.taxi_green; }
                            break;
                        case 4:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.bus_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.bus_gr; } else
                            { icon = R.drawable.bus_green; }
                            break;
                        case 5:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.motor_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.motor_gr; } else
                            { icon = R.drawable.motor_green; }
                            break;
                        case 6:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.bicycle_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.bicycle_gr; } else
                            { icon = R.drawable.bicycle_green; }
                            break;
                        case 7:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.ship_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.ship_gr; } else
                            { icon = R.drawable.ship_green; }
                            break;
                        case 8:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.metro_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.metro_gr; } else
                            { icon = R.drawable.metro_green; }
                            break;
                        case 9:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.ambolance_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.ambolance_gr; } else
                            { icon = R.drawable.ambolance_green; }
                            break;
                        case 10:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.dog_red;} else
                            if (jsonObject.getInt("dif") > 259200) {icon = R.drawable.dog_gr;} else
                            { icon = R.drawable.dog_green; }
                            break;
                        case 11:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.person_red; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.person_gr; } else
                            { icon = R.drawable.person_green; }
                            break;
                        default:
                            if (jsonObject.getInt("dif") > 432000) { icon = R.drawable.carr; } else
                            if (jsonObject.getInt("dif") > 259200) { icon = R.drawable.cargr; } else
                            { icon = R.drawable.carg; }
                            break;
                    }
                    // The same drawable goes to the row and the marker, so list and map show the
                    // same icon.
                    car_ic.setImageResource(icon);

                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(jsonObject.getDouble("Latitude"), jsonObject.getDouble("Longitude")))
                            .icon(BitmapDescriptorFactory.fromResource(icon)));
                    // Flat, so the rotation set next is a heading on the map surface; the float
                    // division keeps fractions, e.g. COG 3 gives 3 / 12.0 * 360 = 90 degrees,
                    // where integer division would give 0.
                    marker.setFlat(true);
                    // COG is given in twelfths of a full turn
                    marker.setRotation((jsonObject.getInt("COG") / (float) 12) * 360);
                    marker.setTitle(jsonObject.getString("Name"));
                    marker.setSnippet(jsonObject.getString("DeviceID"));
                    // Packs six fields, one per line, in the order Name, Time, Switch, Door,
                    // Speed, Temperature; a missing key throws JSONException and ends the loop.
                    marker.setTag(jsonObject.getString("Name") + "\n" +
                            jsonObject.getString("Time") + "\n" +
                            jsonObject.getString("Switch") + "\n" +
                            jsonObject.getString("Door") + "\n" +
                            jsonObject.getString("Speed") + "\n" +
                            jsonObject.getString("Temperature"));

                    markerbox.include(new LatLng(jsonObject.getDouble("Latitude"), jsonObject.getDouble("Longitude")));
                    car_name.setText(jsonObject.getString("Name"));
                    car_name.setTag(jsonObject.getString("Name"));
                    v.setTag(jsonObject.getString("DeviceID"));
                    // Fills slot i of the static arrays with this row's DeviceID and icon.
                    div_id[i] = jsonObject.getString("DeviceID");
                    div_ic[i] = icon;
                    // The listener captures this row's v and car_name, so each row opens its own
                    // device, while i is read at click time.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PanelActivity.this, CarInfoActivity.class);
                            intent.putExtra("name", car_name.getTag().toString());
                            intent.putExtra("id", v.getTag().toString());
                            intent.putExtra("lenth", i);
                            startActivity(intent);
                        }
                    });
                    // Inserting at index i keeps the rows in the order of the data array.
                    car_container.addView(v, i);
                }
                try {
                    // LatLngBounds.Builder.build throws when no point was included, as for an
                    // empty data array, and newLatLngBounds can throw before the map view is laid
                    // out; either way the camera stays where it was. Padding is 30 dp from dptopx.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(markerbox.build(), dptopx()));
                } catch (Exception ignore) {
                }
            } else {
                // The earlier markers and rows stay as they were, since clearing happens only on
                // success.
                Toast.makeText(this, "شما هنوز ماشینی ثبت نکرده اید", Toast.LENGTH_SHORT).show();
                refresh.setRefreshing(false);
                return;
            }
        } catch (JSONException e) {
        }
        refresh.setRefreshing(false);
    }

    /**
     * Turns 30 dp into pixels for the current density, e.g. density 2.0 gives 60; the int cast
     * drops any fraction.
     */
    private int dptopx() {
        int padding_in_dp = 30;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getResources().getDisplayMetrics());
    }

    /**
     * Sends one password change off the UI thread behind a progress dialog, with the typed current
     * and new password passed in from change_pass.
     */
    private class ChangePass extends AsyncTask<Void, Void, Boolean> {
        HttpURLConnection con;
        String reply;
        ProgressDialog pdg;
        final String pass1, pass2;

        ChangePass(String pass1, String pass2) {
            this.pass1 = pass1;
            this.pass2 = pass2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdg = new ProgressDialog(PanelActivity.this);
            pdg.setMessage("Please wait\nلطفا صبر کنید");
            pdg.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                con = (HttpURLConnection) new URL(WebBase.url("https://www.tracker-panel.example/api/change_pass.php")).openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "charset=UTF-8");
                con.setUseCaches(false);
                con.setConnectTimeout(5 * 1000);
                con.connect();

                // The body carries the stored phone, the typed current password and the new one as
                // one JSON object.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", get_user());
                jsonObject.put("pass", pass1);
                jsonObject.put("pass2", pass2);

                OutputStream outputStream = con.getOutputStream();
                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                outputStream.close();

                InputStream inputStream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();

                String line;
                // Lines are joined without separators, so a one-line reply of success compares
                // equal in onPostExecute.
                while ((line = reader.readLine()) != null) { result.append(line); }

                reply = result.toString();
                // true means only that a reply was read, not that the server accepted;
                // onPostExecute checks the text.
                return true;
            } catch (IOException | JSONException e) {
                return false;
            } finally {
                // Runs on both the success and failure paths, so the connection is released either
                // way.
                if (con != null) { con.disconnect(); }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pdg.dismiss();
            // reply is set only when doInBackground returned true, so it is read only in
            // this branch.
            if (result) {
                if (reply.equals("success")) {
                    SharedPreferences.Editor sp = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                    // Keeps the stored password in step with the server, since get_pass supplies
                    // it to every later poll.
                    sp.putString("pass", pass2);
                    sp.apply();
                    Toast.makeText(PanelActivity.this, "رمز جدید با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PanelActivity.this, "تغییر قابل ثبت نمی باشد", Toast.LENGTH_SHORT).show();
                }
            } else { Toast.makeText(PanelActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show(); }
        }
    }

    /**
     * Polling loop run on its own thread: it shows a progress dialog, then each pass posts
     * credentials, hands the reply to make_view on the UI thread, and sleeps.
     */
    private class Get_cars_Map implements Runnable {
        HttpURLConnection con = null;
        ProgressDialog pdg;


        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new dialog is made for each started loop, and the first result or failure
                    // dismisses it.
                    pdg = new ProgressDialog(PanelActivity.this);
                    pdg.setMessage("Please wait\nلطفا صبر کنید");
                    pdg.show();
                }
            });

            // poll the server every 20 seconds while the activity is in the foreground
            while (reload) {
                try {
                    // A fresh connection is opened every pass, and the finally block disconnects
                    // it whatever the outcome.
                    con = (HttpURLConnection) new URL(WebBase.url("https://www.tracker-panel.example/api/last_cars.php")).openConnection();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setInstanceFollowRedirects(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "charset=UTF-8");
                    con.setUseCaches(false);
                    con.setConnectTimeout(5 * 1000);
                    con.connect();

                    JSONObject jsonObject = new JSONObject();
                    // Credentials are read anew each pass, so a password changed through
                    // ChangePass is used on the next request.
                    jsonObject.put("phone", get_user());
                    jsonObject.put("pass", get_pass());

                    OutputStream outputStream = con.getOutputStream();
                    outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                    outputStream.close();

                    InputStream inputStream = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    // Final so the UI-thread runnable can read it after this pass ends.
                    final StringBuilder result = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) { result.append(line); }

                    // make_view touches views and the map, so it runs on the UI thread; the loop
                    // posts it and goes on without waiting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdg.dismiss();
                            make_view(result.toString());
                        }
                    });
                } catch (IOException | JSONException e) {
                    // A failed pass only shows a toast; the loop still sleeps and tries again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdg.dismiss();
                            Toast.makeText(PanelActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // An interrupt during the sleep, or one that came during the request, makes sleep
                // throw at once, so an interrupted loop returns here after at most one more
                // request.
                try {
                 Thread.sleep(20 * 1000);
                } catch (InterruptedException ignore) {
                  return;
                }

            }
        }
    }

    /**
     * Both getters read the data preferences on every call and give an empty default when nothing
     * is stored.
     */
    private String get_user() {
        return getSharedPreferences("data", Context.MODE_PRIVATE).getString("phone", "");
    }

    private String get_pass() {
        return getSharedPreferences("data", Context.MODE_PRIVATE).getString("pass", "");
    }

}
