/*
 * Shows the latest positions of an account's devices on an offline Mapsforge map and in a
 * searchable list, and refreshes them by polling a web service. onCreate reads the stored account
 * for the phone number in the intent, and initMap builds the map's base layer from the local map
 * file. Polling is a chain: getLastCars sends a request, each reply or failure restarts the
 * countdown in startTimer, and the countdown's onFinish calls getLastCars again while the map tab
 * is visible. make_view rebuilds the list, the markers and deviceMarkerItems from each reply, and
 * handleMarkerTap searches that list to open an info dialog. Lifecycle methods set chooseTime to 0
 * to break the chain, and onStart or onResume restore it to 20 seconds.
 */
package com.zenleno.www.web_panel;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.model.ChangePass;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.sms_panel.LoginActivity;
import com.zenleno.www.sms_panel.UsersListActivity;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Persian_jalali;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanelOSMOfflineActivity extends AppCompatActivity implements DeviceAdapter.ItemClickListener {

    private String shortcuts;
    /**
     * Field used as the loop index in make_view, which walks the device list with it.
     */
    int i = 0;
    /**
     * make_view writes each device's ID at its position in the reply list; being static, the array
     * is shared by every instance of this activity.
     */
    public static String[] div_id = new String[999];
    public static int[] div_ic = new int[999];

    /**
     * The one live countdown between polls; startTimer replaces it and cancelTimer stops it.
     */
    private CountDownTimer timer;
    /**
     * Length of the next countdown in milliseconds; each reply sets it to chooseTime, and
     * cancelTimer sets it to 0.
     */
    private long remainingMillis = 10000;
    private TextView txtCarName;
    private TextView txtTimer;
    private TextView chooseSeconds;
    private ProgressBar loadingTimer;
    /**
     * False until the first reply or failure arrives; while false, getLastCars shows the full
     * loading view, and later polls show only the small loadingTimer spinner.
     */
    private boolean checkLoading = false;
    /**
     * Poll interval in milliseconds, set to 20000, 30000 or 40000 by the interval dialog. The
     * value 0 means polling is stopped: onPause, onStop and onDestroy set it, getLastCars then
     * returns at once, and onStart or onResume put back 20000.
     */
    private long chooseTime = 10000;

    /**
     * Mode from the intent extras: 1 hides the settings tab and, on a 403 reply, only closes the
     * screen; 0 sends the user to login on a 403, and logout acts only in mode 0.
     */
    private int panel;
    /**
     * Phone, password and server URL of the stored account whose phone matches the db_phone extra;
     * the password and URL stay null when no such row exists.
     */
    private String phoneDb, passDb, urlDb;
    /**
     * Whole last reply, handed on unchanged to the detail screens and to ExtendPanelDialog.
     */
    private LastCars lastCars;
    /**
     * Device list of the last reply; filter searches this list, not the adapter's current
     * contents.
     */
    private List<LastCars.Data> lastCarsList;

    // Offline Mapsforge
    private MapView map;
    private MapDataStore mapDataStore;
    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;

    private Bitmap directionArrowBitmap;

    /**
     * Starting centre, also the fallback centre in fitToDeviceMarkers when there is no marker to
     * fit.
     */
    private static final LatLong IRAN_CENTER = new LatLong(32.12572134, 54.40259661);
    private static final byte DEFAULT_ZOOM = 7;

    /**
     * Zoom applied when showMyLocation centres on the phone's own position.
     */
    private static final byte MY_LOCATION_ZOOM = 17;
    /**
     * At most one own-location marker exists; addOrUpdateMyLocationMarker removes the old one
     * before adding the new one.
     */
    private Marker myLocationMarker;

    /**
     * One entry for each device marker now on the map; clearDeviceMarkers empties it on every
     * refresh, setMarker refills it, and handleMarkerTap and fitToDeviceMarkers read it.
     */
    private final List<DeviceMarkerItem> deviceMarkerItems = new ArrayList<>();
    /**
     * At most one marker info dialog is open; dismissMarkerDialog closes it and sets this to null.
     */
    private Dialog markerInfoDialog;
    private EditText inputSearch;
    /**
     * Kept so make_view can detach the previous refresh's watcher before attaching a new one.
     */
    private TextWatcher searchWatcher;

    /**
     * Pairs a map marker with its position and its dialog text, so a tap can be matched by pixel
     * distance without querying the layer list.
     */
    public static class DeviceMarkerItem {
        Marker marker;
        LatLong latLong;
        String info;

        public DeviceMarkerItem(Marker marker, LatLong latLong, String info) {
            this.marker = marker;
            this.latLong = latLong;
            this.info = info;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapsforge graphic factory is created before setContentView, because the layout's
        // MapView and the later drawable-to-bitmap conversions depend on it.
        AndroidGraphicFactory.createInstance(this.getApplication());
        setContentView(R.layout.activity_panel_osm_offline);

        txtCarName = findViewById(R.id.car_name);
        txtTimer = findViewById(R.id.timer);
        chooseSeconds = findViewById(R.id.choose_seconds);
        loadingTimer = findViewById(R.id.loading_timer);
        map = findViewById(R.id.mapView);
        inputSearch = findViewById(R.id.input_search);

        // The map is built before the account is read; no request is sent here, since polling
        // first starts from onResume or from the map tab.
        initMap();

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {

                panel = getIntent().getExtras().getInt("panel");
                phoneDb = getIntent().getExtras().getString("db_phone");
                final Users user = UsersDbBuilder.getInstance().getDatabase(PanelOSMOfflineActivity.this).getUsersDAO().getUserWithId(phoneDb);
                if (user != null) {
                    // Uses the row only when its phone equals the requested one; otherwise the
                    // password and URL stay null and getLastCars later sends the user to login.
                    if (user.getPhoneNumber().equals(phoneDb)) {
                        passDb = user.getPassword();
                        urlDb = user.getUrlServer();
                    }
                }

                if (panel == 1) {
                    findViewById(R.id.lvlsetting).setVisibility(View.GONE);
                }
            }

            // Choosing 20, 30 or 40 seconds cancels the running countdown and polls at once; the
            // new interval takes effect when that reply restarts the timer. With nothing checked,
            // OK only closes the dialog.
            chooseSeconds.setOnClickListener(v -> {
                final Dialog dig_time = new Dialog(this, R.style.Digtheme);
                dig_time.setContentView(R.layout.pop_up_choose_time);

                RadioGroup choose_time = dig_time.findViewById(R.id.speed);

                dig_time.findViewById(R.id.ok).setOnClickListener(v1 -> {
                    int checkedId = choose_time.getCheckedRadioButtonId();
                    if (checkedId == R.id.twenty_seconds) {
                        chooseSeconds.setText("20s");
                        chooseTime = 20000;
                        cancelTimer();
                        getLastCars();
                    } else if (checkedId == R.id.thirty_seconds) {
                        chooseSeconds.setText("30s");
                        chooseTime = 30000;
                        cancelTimer();
                        getLastCars();
                    } else if (checkedId == R.id.forty_seconds) {
                        chooseSeconds.setText("40s");
                        chooseTime = 40000;
                        cancelTimer();
                        getLastCars();
                    }
                    dig_time.dismiss();
                });

                dig_time.findViewById(R.id.cancel).setOnClickListener(view -> dig_time.dismiss());

                dig_time.show();

            });
        } else {
            // No intent at all: the screen closes straight away.
            finish();
        }
    }

    /**
     * Sets up the map with zoom limits 5–20. If addBaseLayer fails (no offline file), it returns
     * before the starting view, the tap listener or the first draw.
     */
    private void initMap() {
        directionArrowBitmap = Utils.getBitmap(this, R.drawable.ic_current_place);

        // Scale bar and built-in zoom controls are hidden; zooming is done by pinching or by the
        // plus_zoom and minus_zoom buttons.
        map.getMapScaleBar().setVisible(false);
        map.getMapZoomControls().setShowMapZoomControls(false);
        map.getMapZoomControls().setAutoHide(true);
        map.setZoomLevelMin((byte) 5);
        map.setZoomLevelMax((byte) 20);
        map.setClickable(true);

        if (!addBaseLayer())
            return;

        // Start position, applied once the base layer exists; forceFirstDraw applies it again
        // after layout.
        MapViewPosition pos = (MapViewPosition) map.getModel().mapViewPosition;
        pos.setCenter(IRAN_CENTER);
        pos.setZoomLevel(DEFAULT_ZOOM);

        bindMapTapListener();
        forceFirstDraw();
    }

    /**
     * Adds the map under the markers: the offline file's renderer here. Returns false, after a
     * toast, when the file cannot be opened.
     */
    protected boolean addBaseLayer() {
        try {
            // Any exception while opening the file is caught, so a missing or unreadable map file
            // leads to a toast instead of a crash.
            mapDataStore = new MapFile(Utils.getSharedOfflineMapFile(this));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "فایل نقشه آفلاین پیدا نشد.", Toast.LENGTH_LONG).show();
            return false;
        }

        // On-disk and memory tile cache under the id panel_offline_cache, sized from the display
        // tile size, a screen ratio of 1 and the frame buffer's overdraw factor.
        tileCache = AndroidUtil.createTileCache(
                this,
                "panel_offline_cache",
                map.getModel().displayModel.getTileSize(),
                1f,
                map.getModel().frameBufferModel.getOverdrawFactor()
        );

        // The renderer draws tiles from the opened file and follows the shared map position, so
        // moving the model moves the rendered tiles.
        tileRendererLayer = new TileRendererLayer(
                tileCache,
                mapDataStore,
                map.getModel().mapViewPosition,
                AndroidGraphicFactory.INSTANCE
        );

        // Built-in default render theme; no external style file is needed.
        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

        // Added before any marker, so every marker added later draws above the base map.
        map.getLayerManager().getLayers().add(tileRendererLayer);
        return true;
    }

    /**
     * Sets the start centre and zoom and repaints once the view's queue runs the posted task,
     * again after 250 ms, then repaints once more at 600 ms, so the first tiles are drawn after
     * the view has its real size.
     */
    private void forceFirstDraw() {
        map.post(() -> {
            map.getModel().mapViewPosition.setCenter(IRAN_CENTER);
            map.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
            map.repaint();

            map.postDelayed(() -> {
                map.getModel().mapViewPosition.setCenter(IRAN_CENTER);
                map.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
                map.repaint();
            }, 250);

            map.postDelayed(() -> map.repaint(), 600);
        });
    }

    private void bindMapTapListener() {
        // Reacts only to finger-up: a lift within 90 px of a marker opens its info, anywhere else
        // closes an open info dialog. Returning false leaves every event to MapView, so dragging
        // and pinching still work; a drag that ends near a marker also opens that marker's info.
        map.setOnTouchListener((v, event) -> {
            if (event == null) return false;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean handled = handleMarkerTap(event.getX(), event.getY());
                if (!handled) {
                    dismissMarkerDialog();
                }
            }

            return false;
        });
    }

    /**
     * Expects a Gregorian year-month-day part, a space, then a time part. The date is split on '-'
     * and converted, and the result is joined as year/month/day followed by " - " and the time
     * unchanged. A value with no space or without three numeric parts throws, which setMarker's
     * catch absorbs, so no marker is made for that device.
     */
    private String setDatePersian(String date) {
        String[] part = date.split(" ");

        String[] d = part[0].split("-");
        final Persian_jalali persian_jalali = new Persian_jalali();
        persian_jalali.georgian_to_jalali(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));

        return persian_jalali.year + "/" + persian_jalali.month + "/" + persian_jalali.day + " - " + part[1];
    }

    /**
     * Switches among the three tabs by the clicked view's id. The map tab polls at once; the
     * settings and device tabs stop the countdown, hide its widgets and close any marker dialog.
     * The search box is shown only on the device tab.
     */
    public void change_layout(View v) {
        if (v.getId() == R.id.lvlmap) {
            findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.GONE);
            // Clearing the text fires the search watcher with an empty string, which puts the list
            // back to every named device.
            inputSearch.getText().clear();
            cancelTimer();
            getLastCars();

        } else if (v.getId() == R.id.lvlsetting) {
            findViewById(R.id.setting_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.cars_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.GONE);
            inputSearch.getText().clear();
            cancelTimer();
            // cancelTimer has just made the spinner visible, so it is hidden again on this tab.
            loadingTimer.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            txtCarName.setVisibility(View.GONE);
            dismissMarkerDialog();

        } else if (v.getId() == R.id.lvldevice) {
            findViewById(R.id.cars_container).setVisibility(View.VISIBLE);
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.setting_container).setVisibility(View.GONE);
            inputSearch.setVisibility(View.VISIBLE);
            cancelTimer();
            loadingTimer.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            txtCarName.setVisibility(View.VISIBLE);
            dismissMarkerDialog();
        }
    }

    /**
     * Does nothing until startTimer has created a timer. Otherwise it zeroes remainingMillis,
     * swaps the countdown text for the spinner and stops the countdown; the spinner stays until a
     * caller hides it or the next countdown's first tick does.
     */
    private void cancelTimer() {
        if (timer != null) {
            remainingMillis = 0;
            txtCarName.setVisibility(View.GONE);
            txtTimer.setVisibility(View.GONE);
            chooseSeconds.setVisibility(View.GONE);
            loadingTimer.setVisibility(View.VISIBLE);
            timer.cancel();
        }
    }

    private void startTimer() {
        // A timer started by an earlier reply is cancelled, so one polling chain runs.
        if (timer != null) timer.cancel();
        // Counts remainingMillis down in one-second ticks, shown as whole seconds by integer
        // division: 15400 ms left shows 15.
        timer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The tab is checked on every tick, because the user can switch tabs while the
                // countdown runs.
                if (findViewById(R.id.map_container).getVisibility() == View.VISIBLE) {
                    txtCarName.setVisibility(View.GONE);
                    loadingTimer.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.VISIBLE);
                    final String s = String.valueOf(millisUntilFinished / 1000);
                    txtTimer.setText(
                            Utils.fromHtml(
                                    "بروز رسانی در : <font color=#F1801B>" +
                                            s +
                                            "</font> ثانیه دیگر"
                            )
                    );
                } else {
                    // Off the map tab the countdown keeps running, but only the device count text
                    // is shown.
                    txtCarName.setVisibility(View.VISIBLE);
                    loadingTimer.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.GONE);
                    chooseSeconds.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                timer.cancel();
                // The next poll is sent only while the map tab is visible; otherwise the chain
                // stops until change_layout or onResume starts it again.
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

    private void getLastCars() {
        // Activity paused, stopped or destroyed: no request is sent and no countdown is started.
        if (chooseTime == 0) return;

        // The full loading view is shown only before the first reply; later polls rely on the
        // spinner that cancelTimer or onFinish shows.
        if (!checkLoading) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.choose_seconds).setVisibility(View.GONE);
        }

        // An empty stored URL stops here without a request or a countdown.
        if ("".equals(urlDb)) return;

        // No stored user or account: stop polling and restart at login with a cleared task stack.
        if (TextUtils.isEmpty(get_user()) || urlDb == null) {
            cancelTimer();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }

        // The shared static base URL is set before the service is fetched, so the request goes to
        // this account's server.
        WebBase.baseUrl = urlDb;
        Call<LastCars> call = Web.getInstance().getWebService().getLastCars(get_user(), get_pass());
        // Retrofit on Android delivers these callbacks on the main thread, which is why they
        // change views directly.
        call.enqueue(new Callback<LastCars>() {
            @Override
            public void onFailure(Call<LastCars> call, Throwable t) {
                // A network failure keeps polling alive: the countdown restarts with the chosen
                // interval.
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.choose_seconds).setVisibility(View.VISIBLE);
                checkLoading = true;
                remainingMillis = chooseTime;
                startTimer();
            }

            @Override
            public void onResponse(Call<LastCars> call, Response<LastCars> response) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.choose_seconds).setVisibility(View.VISIBLE);
                checkLoading = true;

                // A 403 deletes the stored account and stops polling, since no countdown is
                // started; panel 0 then opens login, panel 1 only closes, and any other panel
                // value falls through to the code below.
                if (response.code() == 403) {
                    if (panel == 0) {
                        UsersDbBuilder.getInstance().getDatabase(PanelOSMOfflineActivity.this).getUsersDAO().deleteById(phoneDb);
                        startActivity(new Intent(PanelOSMOfflineActivity.this, LoginActivity.class));
                        finish();
                        return;
                    } else if (panel == 1) {
                        UsersDbBuilder.getInstance().getDatabase(PanelOSMOfflineActivity.this).getUsersDAO().deleteById(phoneDb);
                        finish();
                        return;
                    }
                }

                // A 404 shows a blocking dialog and ends polling, since no countdown is restarted.
                if (response.code() == 404) {
                    digError();
                    return;
                }

                // Any other code, including other error codes, restarts the countdown before the
                // body is looked at, so polling continues even when a reply cannot be used.
                remainingMillis = chooseTime;
                startTimer();

                if (response.isSuccessful()) {
                    lastCars = response.body();
                    // With an empty body the previous markers and list stay as they were.
                    if (lastCars == null) return;

                    lastCarsList = lastCars.getData();
                    make_view(lastCars);
                }
            }
        });
    }

    /**
     * Non-cancelable dialog whose OK button closes the activity; both the poll and the password
     * change show it on a 404.
     */
    private void digError() {
        final Dialog digError = new Dialog(PanelOSMOfflineActivity.this, R.style.Digtheme);
        digError.setContentView(R.layout.dig_error_404);
        digError.setCancelable(false);
        Button ok = digError.findViewById(R.id.ok);
        ok.setOnClickListener(v2 -> {
            digError.dismiss();
            finish();
        });

        digError.show();
    }

    private void make_view(LastCars lastCars) {
        // Old markers are removed first, so a reply with a null or empty device list leaves an
        // empty map and a toast while the list keeps its previous adapter.
        clearDeviceMarkers();

        if (lastCars.getData() == null) {
            Toast.makeText(this, "خطا در دریافت اطلاعات.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (lastCars.getData().size() == 0) {
            Toast.makeText(this, "شما هنوز ماشینی ثبت نکرده اید.", Toast.LENGTH_SHORT).show();
            return;
        }

        RecyclerView list = findViewById(R.id.r_list);
        // A new adapter is made on every refresh and this activity receives its item clicks
        // through itemClick.
        DeviceAdapter adapter = new DeviceAdapter(this, lastCars.getData());
        adapter.setClickListener(this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);
        list.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation));
        adapter.notifyDataSetChanged();

        // Device count in the header text, for example 3 for a reply with three devices, whether
        // or not each one gets a marker.
        txtCarName.setText(Utils.fromHtml("شما <font color=#F1801B>" + lastCars.getData().size() + "</font> دستگاه در شبکه آلفاترک دارید."));

        // Every device's ID is recorded even when setMarker skips it for missing or bad
        // coordinates.
        for (i = 0; i < lastCars.getData().size(); i++) {
            div_id[i] = lastCars.getData().get(i).getDeviceID();
            setMarker(lastCars, i);
        }

        // Fitting is posted so it runs after pending layout; calculateBestZoom needs a measured
        // view and falls back to DEFAULT_ZOOM at width or height 0.
        map.post(() -> {
            fitToDeviceMarkers();
            map.repaint();
        });

        // The previous refresh's watcher is replaced, so the search filters only the current list.
        inputSearch.removeTextChangedListener(searchWatcher);
        inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters through this refresh's adapter, which the watcher holds until the next
                // refresh replaces it.
                filter(adapter, s.toString());
            }
        });

        map.repaint();
    }

    /**
     * Case-insensitive substring match on the device name over lastCarsList; empty text keeps
     * every device with a name, while devices with a null name are left out for any text.
     */
    private void filter(DeviceAdapter listAdapter, String text) {
        ArrayList<LastCars.Data> filteredList = new ArrayList<>();
        if (lastCarsList == null) return;
        for (LastCars.Data item : lastCarsList) {
            if (item.getName() != null && item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        listAdapter.filterList(filteredList);
    }

    /**
     * Builds one device marker and its dialog text. A device with an empty latitude or longitude
     * is skipped; any exception from number parsing, date conversion or icon building is logged,
     * and that device then gets no marker.
     */
    private void setMarker(final LastCars lastCars, final int index) {
        if (lastCars.getData() == null) return;

        try {
            final String lat = lastCars.getData().get(index).getLatitude();
            final String lng = lastCars.getData().get(index).getLongitude();

            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                return;
            }

            LatLong point = new LatLong(Double.parseDouble(lat), Double.parseDouble(lng));

            // Dialog text: name, converted date, then switch, doors, speed, temperature and relay;
            // each of the 0-or-other flags becomes one of two words, and a speed of 0 becomes a
            // word in place of the number.
            String info = lastCars.getData().get(index).getName() +
                    "\n" +
                    setDatePersian(lastCars.getData().get(index).getDate()) +
                    "\nوضعیت سویچ : " +
                    (lastCars.getData().get(index).getSwitchCar() == 0 ? "بسته" : "باز") +
                    "\nوضعیت درب ها : " +
                    (lastCars.getData().get(index).getDoor() == 0 ? "بسته" : "باز") +
                    "\nسرعت : " +
                    (lastCars.getData().get(index).getSpeed() == 0 ? "ساکن" : lastCars.getData().get(index).getSpeed()) +
                    "\nدما : " +
                    lastCars.getData().get(index).getTemperature()
                    +
                    "\nوضعیت رله : " +
                    (lastCars.getData().get(index).getRelay() == 0 ? "وصل" : "قطع");

            // Icon chosen by Utils.getDeviceIcon from the device's application, time, SIM debit
            // update and switch values, then rotated by the getCog value.
            Drawable drawable = Utils.getRotationDrawable(
                    PanelOSMOfflineActivity.this,
                    Utils.getDeviceIcon(
                            lastCars.getData().get(index).getApplication(),
                            lastCars.getData().get(index).getTime(),
                            lastCars.getData().get(index).getSimDebitLastUpdate(),
                            lastCars.getData().get(index).getSwitchCar()
                    ),
                    lastCars.getData().get(index).getCog(),
                    true
            );

            org.mapsforge.core.graphics.Bitmap markerIcon =
                    AndroidGraphicFactory.convertToBitmap(drawable);

            // A vertical offset of minus half the icon height lifts the bitmap so its bottom edge
            // sits on the position; handleMarkerTap measures from this point, so the icon's bottom
            // edge is the tap centre.
            Marker marker = new Marker(
                    point,
                    markerIcon,
                    0,
                    -markerIcon.getHeight() / 2
            );

            map.getLayerManager().getLayers().add(marker);
            // Added to the list only after it is on the map, so every list entry has a marker on
            // the map.
            deviceMarkerItems.add(new DeviceMarkerItem(marker, point, info));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the map centre and each marker to world pixels at the current zoom, moves markers
     * into view coordinates around the view's middle, and keeps the one nearest the touch. For
     * example, a marker 60 px right and 40 px below the finger is sqrt(3600 + 1600) ≈ 72 px away
     * and opens; one at 80 and 60 is 100 px away and does not.
     */
    private boolean handleMarkerTap(float touchX, float touchY) {
        if (deviceMarkerItems.isEmpty()) return false;

        MapPosition mapPosition = map.getModel().mapViewPosition.getMapPosition();
        // World size in pixels at this zoom, the tile size doubled once per zoom level: 256-px
        // tiles at zoom 7 give 32768.
        long mapSize = MercatorProjection.getMapSize(
                mapPosition.zoomLevel,
                map.getModel().displayModel.getTileSize()
        );

        double centerX = MercatorProjection.longitudeToPixelX(mapPosition.latLong.longitude, mapSize);
        double centerY = MercatorProjection.latitudeToPixelY(mapPosition.latLong.latitude, mapSize);

        DeviceMarkerItem nearestMarker = null;
        double nearestDistance = Double.MAX_VALUE;

        for (DeviceMarkerItem item : deviceMarkerItems) {
            double markerX = MercatorProjection.longitudeToPixelX(item.latLong.longitude, mapSize);
            double markerY = MercatorProjection.latitudeToPixelY(item.latLong.latitude, mapSize);

            // The model's centre is drawn at the middle of the view, so a marker's view position
            // is its offset from the centre plus half the view's width and height.
            double screenX = markerX - centerX + (map.getWidth() / 2.0);
            double screenY = markerY - centerY + (map.getHeight() / 2.0);

            double dx = touchX - screenX;
            double dy = touchY - screenY;
            double distance = Math.sqrt((dx * dx) + (dy * dy));

            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestMarker = item;
            }
        }

        // A tap counts only within 90 px of the nearest marker; with no marker that close nothing
        // opens and the caller closes any open dialog.
        if (nearestMarker != null && nearestDistance <= 90) {
            showMarkerInfo(nearestMarker.info);
            return true;
        }

        return false;
    }

    private void showMarkerInfo(String info) {
        // Any dialog already open is closed first, so at most one marker dialog is on screen.
        dismissMarkerDialog();

        markerInfoDialog = new Dialog(PanelOSMOfflineActivity.this, R.style.Digtheme);
        markerInfoDialog.setContentView(R.layout.dig_device_marker_info);

        TextView txtDesc = markerInfoDialog.findViewById(R.id.txt_desc);
        Button btnClose = markerInfoDialog.findViewById(R.id.btn_close);

        txtDesc.setText(info);
        btnClose.setOnClickListener(v -> markerInfoDialog.dismiss());
        markerInfoDialog.show();
    }

    /**
     * Exceptions thrown while dismissing are swallowed, and the field is always set to null, so
     * the next showMarkerInfo builds a fresh dialog.
     */
    private void dismissMarkerDialog() {
        try {
            if (markerInfoDialog != null && markerInfoDialog.isShowing()) {
                markerInfoDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        markerInfoDialog = null;
    }

    /**
     * Removes only device markers; the base layer and the own-location marker stay on the map.
     */
    private void clearDeviceMarkers() {
        dismissMarkerDialog();

        for (DeviceMarkerItem item : deviceMarkerItems) {
            map.getLayerManager().getLayers().remove(item.marker);
        }

        deviceMarkerItems.clear();
        map.repaint();
    }

    /**
     * Replaces the own-location marker: the old one is removed, and a new one is added with its
     * bottom edge on the given position, the same anchoring as device markers.
     */
    private void addOrUpdateMyLocationMarker(LatLong latLong) {
        try {
            if (myLocationMarker != null) {
                map.getLayerManager().getLayers().remove(myLocationMarker);
            }

            Drawable drawable = AppDrawableCompat.getDrawable(this, R.drawable.mylocation);
            org.mapsforge.core.graphics.Bitmap icon =
                    AndroidGraphicFactory.convertToBitmap(drawable);

            myLocationMarker = new Marker(
                    latLong,
                    icon,
                    0,
                    -icon.getHeight() / 2
            );

            map.getLayerManager().getLayers().add(myLocationMarker);
            map.repaint();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres on the middle of the markers' bounding box and picks the largest zoom that fits it.
     * For example, markers at latitudes 29.6 and 35.7 give a centre latitude of 32.65.
     */
    private void fitToDeviceMarkers() {
        if (deviceMarkerItems == null || deviceMarkerItems.isEmpty()) {
            map.getModel().mapViewPosition.setMapPosition(new MapPosition(IRAN_CENTER, DEFAULT_ZOOM));
            map.repaint();
            return;
        }

        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;

        for (DeviceMarkerItem item : deviceMarkerItems) {
            if (item == null || item.latLong == null) continue;

            double lat = item.latLong.latitude;
            double lng = item.latLong.longitude;

            if (lat < minLat) minLat = lat;
            if (lat > maxLat) maxLat = lat;
            if (lng < minLng) minLng = lng;
            if (lng > maxLng) maxLng = lng;
        }

        // Reached when no entry has a position, so the start view is used instead of an empty box.
        if (minLat == Double.MAX_VALUE || minLng == Double.MAX_VALUE) {
            map.getModel().mapViewPosition.setMapPosition(new MapPosition(IRAN_CENTER, DEFAULT_ZOOM));
            map.repaint();
            return;
        }

        LatLong center = new LatLong((minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
        byte zoom = calculateBestZoom(minLat, maxLat, minLng, maxLng);

        map.getModel().mapViewPosition.setMapPosition(new MapPosition(center, zoom));
        map.repaint();
    }

    /**
     * Tries zooms from 20 down to 5 and returns the first at which the box spans at most 80% of
     * the view's width and height, leaving a margin for the icons at the edges. For a 1080 px wide
     * view the limit is 864 px. One marker has no span and gets 20; an unmeasured view gets
     * DEFAULT_ZOOM, and a box too wide even at zoom 5 gets 5.
     */
    private byte calculateBestZoom(double minLat, double maxLat, double minLng, double maxLng) {
        int width = map.getWidth();
        int height = map.getHeight();

        if (width <= 0 || height <= 0) return DEFAULT_ZOOM;

        int tileSize = map.getModel().displayModel.getTileSize();

        for (byte zoom = 20; zoom >= 5; zoom--) {
            long mapSize = MercatorProjection.getMapSize(zoom, tileSize);

            double minX = MercatorProjection.longitudeToPixelX(minLng, mapSize);
            double maxX = MercatorProjection.longitudeToPixelX(maxLng, mapSize);
            // Pixel Y grows southward, so the northern edge maxLat gives the smaller Y.
            double minY = MercatorProjection.latitudeToPixelY(maxLat, mapSize);
            double maxY = MercatorProjection.latitudeToPixelY(minLat, mapSize);

            double spanX = Math.abs(maxX - minX);
            double spanY = Math.abs(maxY - minY);

            if (spanX <= width * 0.80 && spanY <= height * 0.80) {
                return zoom;
            }
        }

        return 5;
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts the system
     * request with code 1 and returns false, so no position is shown on this call.
     */
    public boolean isLocationPermissionGranted() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
        return false;
    }

    /**
     * Uses only the last known fix, no new location request: GPS first, then the network provider.
     * The GPS provider must be switched on even when the network fix ends up being used.
     */
    private void showMyLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "موقعیت مکان یابی خاموش است.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                LatLong myPos = new LatLong(location.getLatitude(), location.getLongitude());

                addOrUpdateMyLocationMarker(myPos);

                map.getModel().mapViewPosition.setCenter(myPos);
                map.getModel().mapViewPosition.setZoomLevel(MY_LOCATION_ZOOM);
                map.repaint();
            } else {
                Toast.makeText(this, "موقعیت فعلی یافت نشد.", Toast.LENGTH_SHORT).show();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onResume and unregistered in onStop. Each location-provider change runs
     * showMyLocation.
     */
    private final BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction() == null) return;

            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                showMyLocation();
            }
        }
    };

    @Override
    public void itemClick(LastCars.Data device, int position, boolean isExtend) {
        // An inactive device only gets a toast. Otherwise the extend option opens
        // ExtendPanelDialog, and a plain click opens a live screen for that device.
        if (device.isActive()) {
            if (isExtend) {
                ExtendPanelDialog extendPanelDialog = ExtendPanelDialog.newInstance(lastCars, device.getName(), panel, phoneDb, passDb, urlDb, 1);
                extendPanelDialog.show(getSupportFragmentManager(), "ExtendPanelDialog");
            } else {
                // The on_offline_map setting picks the offline or the online live screen; both
                // receive the same extras, including the whole last reply and the account's
                // credentials.
                if (App.sh.getBoolean("on_offline_map", false)) {
                    Intent intent = new Intent(this, LiveShowOfflineActivity.class);
                    intent.putExtra("name", device.getName());
                    intent.putExtra("id", device.getDeviceID());
                    intent.putExtra("length", position);
                    intent.putExtra("panel", panel);
                    intent.putExtra("lastCars", lastCars);
                    intent.putExtra("db_phone", phoneDb);
                    intent.putExtra("db_pass", passDb);
                    intent.putExtra("db_url", urlDb);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LiveShowOSMActivity.class);
                    intent.putExtra("name", device.getName());
                    intent.putExtra("id", device.getDeviceID());
                    intent.putExtra("length", position);
                    intent.putExtra("panel", panel);
                    intent.putExtra("lastCars", lastCars);
                    intent.putExtra("db_phone", phoneDb);
                    intent.putExtra("db_pass", passDb);
                    intent.putExtra("db_url", urlDb);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.not_active_device_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // chooseTime is zeroed before the timer is cancelled, so any reply still in flight cannot
        // start a new poll.
        chooseTime = 0;
        cancelTimer();
        dismissMarkerDialog();
        try {
            if (map != null) {
                // Releases the map view's layers and resources, then the Mapsforge bitmap memory
                // cache.
                map.destroyAll();
            }
            AndroidGraphicFactory.clearResourceMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops polling; onResume starts it again.
        chooseTime = 0;
        cancelTimer();
        dismissMarkerDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the default 20-second interval after a pause or stop, which zeroed it; an
        // interval picked in the dialog is lost after a pause.
        if (chooseTime == 0) {
            chooseTime = 20000;
        }

        // Each change of location providers recenters on the phone's position while the activity
        // is in the foreground.
        registerReceiver(
                mGpsSwitchStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        );

        // Polls at once only when returning to the map tab; on other tabs the device count text is
        // shown instead.
        if (findViewById(R.id.map_container).getVisibility() == View.VISIBLE) {
            txtCarName.setVisibility(View.GONE);
            getLastCars();
        } else {
            loadingTimer.setVisibility(View.GONE);
            txtCarName.setVisibility(View.VISIBLE);
        }

        map.repaint();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (chooseTime == 0) {
            chooseTime = 20000;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the poll chain and detaches the provider receiver; a failed unregister is only
        // logged.
        chooseTime = 0;
        try {
            unregisterReceiver(mGpsSwitchStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissMarkerDialog();
    }

    /**
     * Briefly greys the button, then shows four map-style choices with the saved MAP_VIEW entry
     * checked. Whichever is checked, OK stores "1" and shows a toast about offline mode, so the
     * offline map stays the same.
     */
    public void tile_source_map(View view) {
        view.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.alpha_gray_round_rect));
        // A 10 ms countdown used as a short delay that puts back the white button background.
        CountDownTimer cd = new CountDownTimer(10, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundDrawable(AppDrawableCompat.getDrawable(PanelOSMOfflineActivity.this, R.drawable.alpha_white_round_rect));
            }
        };
        cd.start();

        final Dialog dialog = new Dialog(this, R.style.Digtheme);

        dialog.setContentView(R.layout.dig_map_view);

        RadioButton rb1 = dialog.findViewById(R.id.rb_1);
        RadioButton rb2 = dialog.findViewById(R.id.rb_2);
        RadioButton rb3 = dialog.findViewById(R.id.rb_3);
        RadioButton rb4 = dialog.findViewById(R.id.rb_4);

        rb1.setText("پیش فرض");
        rb2.setText("ویکی مدیا");
        rb3.setText("بولوار قرمز");
        rb4.setText("توپوگرافی");

        switch (App.sh.getString("MAP_VIEW", "")) {
            case "1":
                rb1.setChecked(true);
                break;
            case "2":
                rb2.setChecked(true);
                break;
            case "3":
                rb3.setChecked(true);
                break;
            case "4":
                rb4.setChecked(true);
                break;
        }

        dialog.findViewById(R.id.ok).setOnClickListener(view1 -> {
            App.sh.edit().putString("MAP_VIEW", "1").apply();
            dialog.dismiss();
            Toast.makeText(PanelOSMOfflineActivity.this, "در حالت آفلاین فقط نقشه محلی ایران نمایش داده می\u200cشود.", Toast.LENGTH_SHORT).show();
        });
        dialog.show();
    }

    public void plus_zoom(View view) {
        double zoomLevel = map.getModel().mapViewPosition.getZoomLevel();
        // Allowed up to 19, so one step in reaches at most 20, the maximum set in initMap; the
        // byte cast drops any fraction of the current zoom.
        if (zoomLevel <= 19) {
            view.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.alpha_gray_round_rect));
            CountDownTimer cd = new CountDownTimer(10, 10) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    view.setBackgroundDrawable(AppDrawableCompat.getDrawable(PanelOSMOfflineActivity.this, R.drawable.alpha_white_round_rect));
                }
            };
            cd.start();
            map.getModel().mapViewPosition.setZoomLevel((byte) (zoomLevel + 1));
            map.repaint();
        }
    }

    public void minus_zoom(View view) {
        double zoomLevel = map.getModel().mapViewPosition.getZoomLevel();
        // From 5 the request is 4, which the model holds at the minimum of 5 set in initMap.
        if (zoomLevel >= 5) {
            view.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.alpha_gray_round_rect));
            CountDownTimer cd = new CountDownTimer(10, 10) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    view.setBackgroundDrawable(AppDrawableCompat.getDrawable(PanelOSMOfflineActivity.this, R.drawable.alpha_white_round_rect));
                }
            };
            cd.start();
            map.getModel().mapViewPosition.setZoomLevel((byte) (zoomLevel - 1));
            map.repaint();
        }
    }

    public void my_location_map(View view) {
        view.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.alpha_gray_round_rect));
        CountDownTimer cd = new CountDownTimer(10, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundDrawable(AppDrawableCompat.getDrawable(PanelOSMOfflineActivity.this, R.drawable.alpha_white_round_rect));
            }
        };
        cd.start();

        // A location is shown only when permission is already granted; otherwise this call only
        // starts the permission request.
        if (isLocationPermissionGranted()) {
            showMyLocation();
        }
    }

    public void return_back(View view) {
        finish();
    }

    public void logout(View view) {
        // Only panel 0 logs out: polling stops, the stored account is deleted, the web client is
        // released and the saved panel phone is cleared before login opens.
        if (panel == 0) {
            cancelTimer();
            UsersDbBuilder.getInstance().getDatabase(PanelOSMOfflineActivity.this).getUsersDAO().deleteById(phoneDb);
            Web.getInstance().release();
            SettingHelper.putString(PanelOSMOfflineActivity.this, "PANEL_USER_PHONE", "");
            startActivity(new Intent(PanelOSMOfflineActivity.this, LoginActivity.class));
            finish();
        }
    }

    private String get_user() {
        return phoneDb;
    }

    private String get_pass() {
        return passDb;
    }

    /**
     * Checks, in order: the current password equals the stored one, the new one has at least 4
     * characters, and the confirmation matches. For example, a new password "abc" fails the length
     * check and nothing is sent.
     */
    public void change_pass(View view) {
        final EditText currentPass = findViewById(R.id.pass1);
        final EditText newPass = findViewById(R.id.pass2);
        final EditText confirmPass = findViewById(R.id.pass3);

        if (!currentPass.getText().toString().equals(get_pass())) {
            Toast.makeText(PanelOSMOfflineActivity.this, "رمز عبور فعلی اشتباه است.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (newPass.getText().toString().length() < 4) {
            Toast.makeText(PanelOSMOfflineActivity.this, "حداقل طول رمز عبور، 4 رقم می باشد.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPass.getText().toString().equals(confirmPass.getText().toString())) {
            Toast.makeText(PanelOSMOfflineActivity.this, "رمز عبورهای جدید همخوانی ندارند.", Toast.LENGTH_SHORT).show();
            return;
        }

        changePass(currentPass.getText().toString(), newPass.getText().toString());
    }

    /**
     * Shows a progress dialog during the request; an empty stored URL dismisses it and sends
     * nothing.
     */
    private void changePass(final String oldPass, final String newPass) {
        final ProgressDialog progressDialog = new ProgressDialog(PanelOSMOfflineActivity.this);
        progressDialog.setMessage("Please wait\nلطفا صبر کنید");
        progressDialog.show();
        if (urlDb.equals("")) {
            progressDialog.dismiss();
            return;
        }
        WebBase.baseUrl = urlDb;
        Call<ChangePass> call = Web.getInstance().getWebService().changePass(get_user(), oldPass, newPass);
        call.enqueue(new Callback<ChangePass>() {
            @Override
            public void onFailure(Call<ChangePass> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(PanelOSMOfflineActivity.this, "تغییر قابل ثبت نمی باشد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ChangePass> call, Response<ChangePass> response) {
                progressDialog.dismiss();

                // A 404 shows the blocking error dialog that closes the activity.
                if (response.code() == 404) {
                    digError();
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        Toast.makeText(PanelOSMOfflineActivity.this, "تغییر قابل ثبت نمی باشد.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Success is the string "true" in the body; on success the stored password is
                    // updated so later polls log in with it, and the users list opens in place of
                    // this screen.
                    if (response.body().success.equals("true")) {
                        Toast.makeText(PanelOSMOfflineActivity.this, "رمز جدید با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();

                        final UsersDAO usersDAO = UsersDbBuilder.getInstance().getDatabase(PanelOSMOfflineActivity.this).getUsersDAO();
                        final Users user = usersDAO.getUserWithId(phoneDb);
                        user.setPassword(newPass);
                        usersDAO.updateUsers(user);

                        startActivity(new Intent(PanelOSMOfflineActivity.this, UsersListActivity.class));
                        finish();
                        return;
                    } else {
                        Toast.makeText(PanelOSMOfflineActivity.this, "تغییر قابل ثبت نمی باشد.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Reached by any unsuccessful code other than 404.
                Toast.makeText(PanelOSMOfflineActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
