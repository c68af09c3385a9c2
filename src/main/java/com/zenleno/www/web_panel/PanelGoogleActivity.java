/*
 * Shows an account's tracked vehicles on a Google map and in a searchable list, and refreshes them
 * on a countdown. onCreate loads the account's password and server address from the Room user
 * table. getLastCars then fetches the devices, and each reply restarts startTimer, whose finish
 * calls getLastCars again while the map tab is visible; make_view redraws the list and markers
 * from every good reply. chooseTime doubles as an on/off switch: pause, stop and destroy set it to
 * 0 so getLastCars returns at once, and start or resume put back 20 seconds. A settings tab
 * changes the password and logs out, while marker and list taps open LiveShowGoogleActivity.
 */
package com.zenleno.www.web_panel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.snackbar.Snackbar;
import com.zenleno.www.R;
import com.zenleno.www.model.ChangePass;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.sms_panel.LoginActivity;
import com.zenleno.www.sms_panel.UsersListActivity;
import com.zenleno.www.utility.Persian_jalali;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so the map arrives through onMapReady, and
 * DeviceAdapter.ItemClickListener so list rows report taps through itemClick.
 */
public class PanelGoogleActivity extends AppCompatActivity implements OnMapReadyCallback, DeviceAdapter.ItemClickListener {
    /**
     * Device IDs in the order of the latest reply, written by make_view and setMarker; the
     * info-window handler in onMapReady finds a marker's index here. Fixed at 999 slots.
     */
    public static String[] div_id = new String[999];
    /**
     * Icon resource chosen by setMarker for each device, stored at the same index as its ID in
     * div_id.
     */
    public static int[] div_ic = new int[999];
    int bit = R.drawable.carg;
    /**
     * Shared loop counter: make_view iterates with it, and setMarker writes div_id and div_ic at
     * it rather than at its own index argument.
     */
    int loopIndex = 0;
    /**
     * Null until onMapReady runs; make_view checks for that, while the map button handlers assume
     * it is already set.
     */
    private GoogleMap mMap;
    private String phoneDb, passDb, urlDb;
    private TextView txtCarName, txtTimer, chooseSeconds;
    private EditText inputSearch;
    private ProgressBar loadingTimer;
    /**
     * Read from the "panel" extra; it decides what a 403 reply and logout do, and the value 1
     * hides the settings tab.
     */
    private int panel;
    private CountDownTimer timer;
    /**
     * Latest successful reply, handed whole to the live view and to the extension dialog.
     */
    private LastCars lastCars;
    /**
     * Device list of that same reply, the source that filter searches.
     */
    private List<LastCars.Data> lastCarsList;
    /**
     * False until the first reply or failure arrives; while false, getLastCars shows the full
     * loading view, and afterwards only the timer's progress bar marks a refresh.
     */
    private boolean checkLoading = false;
    private TextWatcher searchWatcher;
    /**
     * remainingMillis is the length of the next countdown; chooseTime is the refresh interval in
     * milliseconds, and 0 means refreshing is switched off.
     */
    private long remainingMillis = 10000, chooseTime = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_google);
        // getMapAsync calls onMapReady later, so the map may still be null when the first reply
        // reaches make_view.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);
        txtCarName = findViewById(R.id.car_name);
        txtTimer = findViewById(R.id.timer);
        chooseSeconds = findViewById(R.id.choose_seconds);
        loadingTimer = findViewById(R.id.loading_timer);
        inputSearch = findViewById(R.id.input_search);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // getInt gives 0 when the extra is absent, so a missing value behaves as panel 0.
                panel = getIntent().getExtras().getInt("panel");
                phoneDb = getIntent().getExtras().getString("db_phone");
                // The stored user is looked up by phone. If no row matches, password and server
                // stay null, and a null server sends getLastCars to the login screen.
                Users users = UsersDbBuilder.getInstance().getDatabase(this).getUsersDAO().getUserWithId(phoneDb);
                if (users != null) {
                    if (users.getPhoneNumber().equals(phoneDb)) {
                        passDb = users.getPassword();
                        urlDb = users.getUrlServer();
                    }
                }
            }

            // With the settings tab hidden, password change and logout cannot be reached on panel
            // 1.
            if (panel == 1) {
                findViewById(R.id.lvlsetting).setVisibility(View.GONE);
            }

        } else {
            finish();
        }

        // Lets the user pick a refresh interval. A pick cancels the running countdown and fetches
        // at once, and the new chooseTime applies from that reply on.
        chooseSeconds.setOnClickListener(view -> {
            Dialog intervalDialog = new Dialog(PanelGoogleActivity.this, R.style.Digtheme);
            intervalDialog.setContentView(R.layout.pop_up_choose_time);

            RadioGroup intervals = intervalDialog.findViewById(R.id.speed);

            intervalDialog.findViewById(R.id.ok).setOnClickListener(view1 -> {
                // If no button is checked, nothing changes and the dialog just closes.
                switch (intervals.getCheckedRadioButtonId()) {
                    case R.id.twenty_seconds:
                        chooseSeconds.setText("20s");
                        chooseTime = 20000;
                        cancelTimer();
                        getLastCars();
                        break;
                    case R.id.thirty_seconds:
                        chooseSeconds.setText("30s");
                        chooseTime = 30000;
                        cancelTimer();
                        getLastCars();
                        break;
                    case R.id.forty_seconds:
                        chooseSeconds.setText("40s");
                        chooseTime = 40000;
                        cancelTimer();
                        getLastCars();
                        break;
                }

                intervalDialog.dismiss();
            });

            intervalDialog.findViewById(R.id.cancel).setOnClickListener(view12 -> intervalDialog.dismiss());

            intervalDialog.show();
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Starts on a fixed wide view at zoom 4 before any markers exist.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        //Set the zoom in the builder
        builder.zoom(4);
        // Set the target of the camera
        builder.target(new LatLng(32.5400004, 54.360123));

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter(this);
        mMap.setInfoWindowAdapter(myInfoWindowAdapter);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Draws a reply that arrived before the map was ready, because make_view skipped the
        // markers at that time.
        if (lastCars != null) make_view(lastCars);
        // Info-window taps open the live view for that device; the snippet holds the device ID set
        // in setMarker.
        mMap.setOnInfoWindowClickListener(marker -> {
            Intent intent = new Intent(PanelGoogleActivity.this, LiveShowGoogleActivity.class);
            intent.putExtra("name", marker.getTitle());
            intent.putExtra("id", marker.getSnippet());
            // "length" is the device's index in the full list: div_id holds the IDs in list order.
            intent.putExtra("length", java.util.Arrays.asList(div_id).indexOf(marker.getSnippet()));
            intent.putExtra("panel", panel);
            intent.putExtra("lastCars", lastCars);
            intent.putExtra("db_phone", phoneDb);
            intent.putExtra("db_pass", passDb);
            intent.putExtra("db_url", urlDb);
            startActivity(intent);
        });
    }

    /**
     * Click handler for the three tabs. Only the map tab restarts refreshing. The settings and
     * device-list tabs cancel the countdown, and since onTick and onFinish only poll while the map
     * is visible, no new fetch starts until the map tab is chosen again or the activity resumes.
     */
    public void change_layout(View view) {
        if (view.getId() == R.id.lvlmap) {
            findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.GONE);
            // Clearing the search also fires the watcher, and empty text puts every named device
            // back in the list.
            inputSearch.getText().clear();
            cancelTimer();
            getLastCars();
        } else if (view.getId() == R.id.lvlsetting) {
            findViewById(R.id.setting_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.GONE);
            inputSearch.getText().clear();
            cancelTimer();
            loadingTimer.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            txtCarName.setVisibility(View.GONE);
        } else {
            // Any other view id is treated as the device-list tab.
            findViewById(R.id.cars_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.VISIBLE);
            cancelTimer();
            loadingTimer.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            txtCarName.setVisibility(View.VISIBLE);
        }
    }

    private void startTimer() {
        // Counts down from remainingMillis with one tick per second. The label shows whole
        // seconds, so 19500 ms reads as 19. A timer started by an earlier reply is cancelled, so
        // one polling chain runs.
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only the map tab shows the countdown; on the other tabs the car count label
                // takes its place.
                if (findViewById(R.id.map_container).getVisibility() == View.VISIBLE) {
                    txtCarName.setVisibility(View.GONE);
                    loadingTimer.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.VISIBLE);
                    chooseSeconds.setVisibility(View.VISIBLE);
                    String text = String.valueOf(millisUntilFinished / 1000);
                    txtTimer.setText(Utils.fromHtml("بروز رسانی در : <font color=#F1801B>" + text + "</font> ثانیه دیگر"));
                } else {
                    txtCarName.setVisibility(View.VISIBLE);
                    loadingTimer.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.GONE);
                    chooseSeconds.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                timer.cancel();
                // When the map tab is hidden, the chain stops here: no fetch is made, so no reply
                // restarts the timer.
                if (findViewById(R.id.map_container).getVisibility() == View.VISIBLE) {
                    txtCarName.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.GONE);
                    chooseSeconds.setVisibility(View.GONE);
                    loadingTimer.setVisibility(View.VISIBLE);
                    getLastCars();
                }

            }
        };

        timer.start();
    }

    /**
     * Zeroes remainingMillis and shows the progress bar in place of the countdown. Does nothing
     * before the first timer exists.
     */
    private void cancelTimer() {
        if (timer != null) {
            // Each reply sets remainingMillis from chooseTime again before calling startTimer, so
            // this zero only lasts until then.
            remainingMillis = 0;
            txtCarName.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            loadingTimer.setVisibility(View.VISIBLE);
            timer.cancel();
        }
    }

    /**
     * Fetches the latest state of every device for the stored account and handles the answer
     * asynchronously. Each outcome except 403 and 404 restarts the countdown, and that restart is
     * what keeps polling going.
     */
    private void getLastCars() {

        // chooseTime is 0 while the activity is paused or stopped, so a call made in that window
        // returns here.
        if (chooseTime == 0) {
            return;
        }
        // Only before the first reply does a fetch show the full loading view and hide the
        // interval button.
        if (!checkLoading) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.choose_seconds).setVisibility(View.GONE);
        }
        // An empty server address stops here, before the session check, and leaves the loading
        // view as set above.
        if ("".equals(urlDb)) {
            return;
        }

        // No stored phone or account means no session, so the task is cleared and login opens.
        if (TextUtils.isEmpty(get_user()) || urlDb == null) {
            cancelTimer();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // The account's server address goes into WebBase.baseUrl before the service is obtained
        // from Web.
        WebBase.baseUrl = urlDb;

        Call<LastCars> call = Web.getInstance().getWebService().getLastCars(get_user(), get_pass());
        call.enqueue(new Callback<LastCars>() {

            @Override
            public void onResponse(Call<LastCars> call, Response<LastCars> response) {
                // Every reply, like every failure, restores the interval button and marks the
                // first load as done.
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.choose_seconds).setVisibility(View.VISIBLE);
                checkLoading = true;
                // 403 removes the stored user. Panel 0 then opens the login screen and panel 1
                // just closes; any other panel value falls through to the handling below.
                if (response.code() == 403) {
                    if (panel == 0) {
                        UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(PanelGoogleActivity.this).getUsersDAO();
                        usersDAO.deleteById(phoneDb);
                        startActivity(new Intent(PanelGoogleActivity.this, LoginActivity.class));
                        finish();
                        return;
                    } else if (panel == 1) {
                        UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(PanelGoogleActivity.this).getUsersDAO();
                        usersDAO.deleteById(phoneDb);
                        finish();
                        return;
                    }
                }
                // 404 shows a dialog that closes the activity, and it starts no new countdown.
                if (response.code() == 404) {
                    digError();
                } else {
                    // Any other code restarts the countdown, but only a successful reply with a
                    // body replaces lastCars and redraws; other errors keep the previous devices
                    // on screen.
                    remainingMillis = chooseTime;
                    startTimer();
                    if (response.isSuccessful()) {

                        lastCars = response.body();
                        if (lastCars != null) {
                            lastCarsList = lastCars.getData();
                            make_view(lastCars);
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<LastCars> call, Throwable t) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.choose_seconds).setVisibility(View.VISIBLE);
                checkLoading = true;
                // Network failures retry after the same interval.
                remainingMillis = chooseTime;
                startTimer();
            }
        });
    }

    /**
     * Rebuilds the device list with a fresh adapter and redraws every marker for the given reply.
     * A null or empty device list only shows a toast and leaves the previous list and markers in
     * place.
     */
    private void make_view(LastCars cars) {
        if (cars.getData() == null) {
            Toast.makeText(this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cars.getData().size() == 0) {
            Toast.makeText(this, "شما هنوز ماشینی ثبت نکرده اید.", Toast.LENGTH_SHORT).show();
            return;
        }
        RecyclerView list = findViewById(R.id.r_list);

        // The adapter gets this reply's list; filter narrows it later using lastCarsList, which
        // getLastCars sets to the same list.
        final DeviceAdapter adapter = new DeviceAdapter(this, cars.getData());
        adapter.setClickListener(this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation);
        list.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();

        txtCarName.setText(Utils.fromHtml("شما <font color=#F1801B>" + cars.getData().size() + "</font> دستگاه در شبکه نمونه دارید."));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // All markers are removed before the current devices are drawn, so one marker is left per
        // device in this reply. A reply that comes before the map is drawn by onMapReady.
        if (mMap == null) return;
        mMap.clear();
        // Each ID is written before setMarker runs, so div_id stays filled in list order even when
        // a device's marker fails.
        for (loopIndex = 0; loopIndex < cars.getData().size(); loopIndex++) {
            div_id[loopIndex] = cars.getData().get(loopIndex).getDeviceID();

            setMarker(cars, loopIndex, builder);
        }

        // The previous reply's watcher is replaced, so the search filters only the current list.
        inputSearch.removeTextChangedListener(searchWatcher);
        // The watcher captures this adapter, so searching always narrows the list built by this
        // call.
        inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(adapter, editable.toString());
            }
        });

    }

    /**
     * Adds one flat, rotated marker for the device at index and records its icon. Any exception,
     * such as an unparsable latitude, longitude or date, is caught and printed, so one bad device
     * does not stop the loop; a failure after addMarker leaves a marker without its tag or icon
     * entry.
     */
    private void setMarker(LastCars cars, int index, LatLngBounds.Builder builder) {
        if (cars.getData() != null) {
            try {
                // The icon is chosen by Utils.getDeviceIcon from the device's application, time,
                // SIM debit update and switch state.
                int picDevice = Utils.getDeviceIcon(cars.getData().get(index).getApplication(),
                        cars.getData().get(index).getTime(),
                        cars.getData().get(index).getSimDebitLastUpdate(),
                        cars.getData().get(index).getSwitchCar());

                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(cars.getData().get(index).getLatitude()),
                                Double.parseDouble(cars.getData().get(index).getLongitude())))
                        .icon(BitmapDescriptorFactory.fromResource(picDevice)));
                m.setFlat(true);

                // cog counts twelfths of a turn: 3 gives (3 / 12) * 360 = 90 degrees, and 6 gives
                // 180.
                float stepsPerTurn = 12.0f;
                float cog = cars.getData().get(index).getCog();
                m.setRotation((cog / stepsPerTurn) * 360);

                // Title and snippet feed the info-window click handler in onMapReady, which finds
                // the device by the snippet's ID.
                m.setTitle(cars.getData().get(index).getName());
                m.setSnippet(cars.getData().get(index).getDeviceID());
                // The tag holds a multi-line summary: name, Jalali date, switch and doors (0
                // closed, else open), speed (0 shown as stationary), temperature, and relay (0
                // connected, else cut).
                m.setTag(cars.getData().get(index).getName() + "\n" +
                        "تاریخ : " + setDatePersian(cars.getData().get(index).getDate()) + "\n" +
                        "وضعیت سویچ : " + (cars.getData().get(index).getSwitchCar() == 0 ? "بسته" : "باز") + "\n" +
                        "وضعیت درب ها : " + (cars.getData().get(index).getDoor() == 0 ? "بسته" : "باز") + "\n" +
                        "سرعت : " + (cars.getData().get(index).getSpeed() == 0 ? "ساکن" : cars.getData().get(index).getSpeed()) + "\n" +
                        "دما : " + cars.getData().get(index).getTemperature() + "\n" +
                        "وضعیت رله : " + (cars.getData().get(index).getRelay() == 0 ? "وصل" : "قطع"));


                builder.include(new LatLng(Double.parseDouble(cars.getData().get(index).getLatitude()),
                        Double.parseDouble(cars.getData().get(index).getLongitude())));
                // Uses the field loopIndex, which equals index while make_view's loop calls this
                // method.
                div_id[this.loopIndex] = cars.getData().get(index).getDeviceID();
                div_ic[this.loopIndex] = picDevice;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both getters return the values loaded from the stored user in onCreate, the credentials sent
     * with each request.
     */
    private String get_user() {
        return phoneDb;
    }

    private String get_pass() {
        return passDb;
    }


    /**
     * Location button handler. The first press turns on the map's location layer, asking for
     * fine-location permission through a snackbar if it is missing. Later presses zoom to the
     * current fix at 16, or do nothing while no fix exists.
     */
    public void mylocation(View view) {
        if (!mMap.isMyLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The snackbar action asks for the permission with request code 1; the layer is
                // not turned on until the button is pressed again.
                Snackbar.make(view, "نیاز به اجازه مکان یابی میباشد", Snackbar.LENGTH_SHORT).setAction("اجازه میدم", view1 -> ActivityCompat.requestPermissions(PanelGoogleActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1)).show();

            } else {
                mMap.setMyLocationEnabled(true);
            }
        } else {
            if (mMap.getMyLocation() == null) {
                return;
            }
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.zoom(16);
            builder.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    /**
     * Toggles the traffic layer and swaps the button's image to match.
     */
    public void traffic(View view) {
        if (mMap.isTrafficEnabled()) {
            mMap.setTrafficEnabled(false);
            ((ImageView) view).setImageResource(R.drawable.multicar2);
        } else {
            mMap.setTrafficEnabled(true);
            ((ImageView) view).setImageResource(R.drawable.multicar);
        }
    }

    /**
     * Switches between satellite and normal map types; any other map type goes to satellite.
     */
    public void sattelite(View view) {
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            ((ImageView) view).setImageResource(R.drawable.satellite);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            ((ImageView) view).setImageResource(R.drawable.satellite2);
        }
    }

    /**
     * onPause, onStop and onDestroy all set chooseTime to 0 and cancel the countdown, so no fetch
     * starts while the activity is in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        chooseTime = 0;
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chooseTime = 0;
        cancelTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        chooseTime = 0;
        cancelTimer();
    }

    /**
     * Puts back the default 20-second interval, so an interval picked in the dialog does not
     * survive a pause. Fetches at once only when the map tab is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chooseTime == 0) {
            chooseTime = 20000;
        }
        if (findViewById(R.id.map_container).getVisibility() == View.VISIBLE) {
            txtCarName.setVisibility(View.GONE);
            getLastCars();
        } else {
            loadingTimer.setVisibility(View.GONE);
            txtCarName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (chooseTime == 0) {
            chooseTime = 20000;
        }
    }

    /**
     * Turns a server date of the form year-month-day, a space, then the time into Jalali
     * year/month/day followed by " - " and the time. Month and day are printed as plain ints,
     * without zero padding. A null date, a date with no space or one with fewer than three dash
     * parts throws, and setMarker catches that.
     */
    private String setDatePersian(String date) {
        String[] dateTime = date.split(" ");
        String[] s = dateTime[0].split("-");

        Persian_jalali jd = new Persian_jalali();
        jd.georgian_to_jalali(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));

        return (jd.year + "/" + jd.month + "/" + jd.day + " - " + dateTime[1]);
    }

    /**
     * Dialog for a 404 reply. It cannot be cancelled, and OK closes both the dialog and the
     * activity.
     */
    private void digError() {
        final Dialog error = new Dialog(PanelGoogleActivity.this, R.style.Digtheme);
        error.setContentView(R.layout.dig_error_404);
        error.setCancelable(false);

        error.findViewById(R.id.ok).setOnClickListener(view -> {
            error.dismiss();
            finish();
        });
        error.show();
    }

    /**
     * Matches device names by case-insensitive substring over the latest reply and passes the
     * result to adapter.filterList. Empty text matches every named device, and devices without a
     * name never match; for example, "ab" matches a device named "Cab 2". Nothing is passed on
     * until a reply has set lastCarsList.
     */
    private void filter(DeviceAdapter adapter, String text) {

        //Creating a new array List to filter our data
        ArrayList<LastCars.Data> filteredList = new ArrayList<>();
        if (lastCarsList == null)
            return;

        //looping through existing elements
        for (LastCars.Data item : lastCarsList) {
            //if the existing elements contains the search input

            if (item.getName() == null)
                continue;

            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredList.add(item);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filteredList);
    }

    /**
     * Password form handler. The checks run in order: the current password must equal the stored
     * one, the new one must be at least 4 characters, and the repeat must match. The first failure
     * shows a toast and stops.
     */
    public void change_pass(View view) {
        final EditText pass1 = findViewById(R.id.pass1);
        final EditText pass2 = findViewById(R.id.pass2);
        final EditText pass3 = findViewById(R.id.pass3);

        if (!pass1.getText().toString().equals(get_pass())) {
            Toast.makeText(this, "رمز عبور فعلی اشتباه است.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (pass2.getText().toString().length() < 4) {
            Toast.makeText(this, "حداقل طول رمز عبور، 4 رقم می باشد.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!pass2.getText().toString().equals(pass3.getText().toString())) {
            Toast.makeText(this, "رمز عبورهای جدید همخوانی ندارند.", Toast.LENGTH_SHORT).show();
            return;
        }

        changePass(pass1.getText().toString(), pass2.getText().toString());

    }

    /**
     * Sends the change to the server behind a progress dialog. A successful reply whose success
     * field is the string "true" saves the new password and opens the user list. Other successful
     * replies show a cannot-save toast, 404 shows the closing dialog, and any other code shows a
     * data error toast.
     */
    private void changePass(final String oldPass, final String newPass) {
        final ProgressDialog dialog = new ProgressDialog(PanelGoogleActivity.this);

        dialog.setMessage("Please wait\n" + "لطفا صبر کنید");

        dialog.show();
        // An empty server address closes the dialog without sending anything.
        if (urlDb.equals("")) {
            dialog.dismiss();
            return;
        }
        WebBase.baseUrl = urlDb;
        Call<ChangePass> call = Web.getInstance().getWebService().changePass(get_user(), oldPass, newPass);
        call.enqueue(new Callback<ChangePass>() {
            @Override
            public void onResponse(Call<ChangePass> call, Response<ChangePass> response) {
                dialog.dismiss();
                if (response.code() == 404) {
                    digError();
                } else if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().success.equals("true")) {
                            Toast.makeText(PanelGoogleActivity.this, "رمز جدید با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();

                            // The stored user gets the new password, so the saved credentials
                            // match the server.
                            UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(PanelGoogleActivity.this).getUsersDAO();
                            Users users = usersDAO.getUserWithId(get_user());
                            users.setPassword(newPass);
                            usersDAO.updateUsers(users);

                            Intent intent = new Intent(PanelGoogleActivity.this, UsersListActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }

                    Toast.makeText(PanelGoogleActivity.this, "تغییر قابل ثبت نمی باشد.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(PanelGoogleActivity.this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ChangePass> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(PanelGoogleActivity.this, "تغییر قابل ثبت نمی باشد.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row tap from DeviceAdapter. Inactive devices only get a toast. With isChange, the extension
     * dialog opens with the reply, the credentials and the value 1; otherwise the live view opens
     * with the row position as "length".
     */
    @Override
    public void itemClick(LastCars.Data data, int position, boolean isChange) {
        if (data.isActive()) {
            if (isChange) {
                ExtendPanelDialog extendPanelDialog = ExtendPanelDialog.newInstance(lastCars, data.getName(), panel, phoneDb, passDb, urlDb, 1);
                extendPanelDialog.show(getSupportFragmentManager(), "ExtendPanelDialog");
            } else {
                Intent intent = new Intent(PanelGoogleActivity.this, LiveShowGoogleActivity.class);
                intent.putExtra("name", data.getName());
                intent.putExtra("id", data.getDeviceID());
                intent.putExtra("length", position);
                intent.putExtra("panel", panel);
                intent.putExtra("lastCars", lastCars);
                intent.putExtra("db_phone", phoneDb);
                intent.putExtra("db_pass", passDb);
                intent.putExtra("db_url", urlDb);
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, getString(R.string.not_active_device_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logout runs only when panel is 0. It stops the countdown, deletes the stored user, releases
     * the Web instance, clears PANEL_USER_PHONE and opens login; on other panels the button does
     * nothing.
     */
    public void logout(View view) {
        if (panel == 0) {
            cancelTimer();
            UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(this).getUsersDAO();
            usersDAO.deleteById(phoneDb);
            Web.getInstance().release();
            SettingHelper.putString(this, "PANEL_USER_PHONE", "");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
