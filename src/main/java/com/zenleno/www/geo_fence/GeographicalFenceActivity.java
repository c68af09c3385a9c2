/*
 * Lets the user mark a rectangular geographic fence on an osmdroid map with two taps and hands it
 * to the Settings screen as a text command. initMap sets up tiles, the live location overlay and a
 * tap receiver, and redraws a fence saved earlier in App.sh under p1_lat, p1_lon, p2_lat and
 * p2_lon. Taps go through handleTap, which uses point1 and point2 as a three-state cycle: first
 * corner, then second corner with a drawn rectangle, then reset to a new first corner. Only a
 * click on the region label saves the corners and opens Settings with the phone number and the
 * region string.
 */
package com.zenleno.www.geo_fence;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.sms_panel.Settings;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Utils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.GroundOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class GeographicalFenceActivity extends AppCompatActivity {

    private static final String TAG = "OsmActivity";
    /**
     * Request code sent with the fine-location permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private MapView map;
    private IMapController mapController;
    private ItemizedOverlayWithFocus<OverlayItem> mOverlay;
    /**
     * Backing list for the marker overlay; handleTap clears and refills it as corners change, so
     * it holds zero, one or two items.
     */
    private ArrayList<OverlayItem> items;
    /**
     * Fence corners in tap order; null marks a corner not yet chosen, and which of the two are
     * null decides handleTap's branch.
     */
    private GeoPoint point1, point2;
    private GroundOverlay myGroundOverlay;
    private Drawable drawableMarker;
    private Bitmap fenceBitmap;
    private OverlayItem olItem1, olItem2;
    private MyLocationNewOverlay mLocationOverlay;
    private Bitmap directionArrowBitmap;
    /**
     * Phone number from the launching intent's "phone" extra, passed on to Settings; it stays null
     * when the intent has no extras.
     */
    private String phone;
    private TextView txtRegion;
    private Animation animSlideInRight, animSlideOutRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        // The configuration is loaded and the cache paths are set before setContentView inflates
        // the MapView, so the map starts with these settings; tiles are cached under osmdroid/tile
        // in the app's external files directory.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        File basePath = new File(getExternalFilesDir(null), "osmdroid");
        Configuration.getInstance().setOsmdroidBasePath(basePath);
        File tileCache = new File(basePath, "tile");
        Configuration.getInstance().setOsmdroidTileCache(tileCache);
        setContentView(R.layout.activity_geographical_fence);
        // get references to widgets
        map = findViewById(R.id.mapView);
        txtRegion = findViewById(R.id.txt_region);
        animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // Both checks keep getString off a null intent or a null extras bundle.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            phone = getIntent().getExtras().getString("phone");
        }

        // When the permission is missing, isLocationPermissionGranted starts the request and calls
        // initMap itself, so initMap runs on both paths.
        if (isLocationPermissionGranted()) {
            initMap();
        }

    }


    /**
     * Builds all map state; it relies on onCreate having already set map, txtRegion and the two
     * animations.
     */
    private void initMap() {
        directionArrowBitmap = Utils.getBitmap(this, R.drawable.blue_marker);
        drawableMarker = AppDrawableCompat.getDrawable(this, R.drawable.ic_geo_place);
        fenceBitmap = Utils.getBitmap(this, R.drawable.rectangle_geo);

        items = new ArrayList<>();
        // set map props
        if (App.sh.getString("MAP_VIEW", "").equals("")) {
            map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
            App.sh.edit().putString("MAP_VIEW", "1").apply();
        } else {
            String MAP_TYPE = App.sh.getString("MAP_VIEW", "");
            switch (MAP_TYPE) {
                case "1":
                    map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    break;
                case "2":
                    map.setTileSource(TileSourceFactory.WIKIMEDIA);
                    break;
                case "3":
                    map.setTileSource(TileSourceFactory.HIKEBIKEMAP);
                    break;
                case "4":
                    map.setTileSource(TileSourceFactory.OpenTopo);

                    break;
            }
        }

        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);
        mapController = map.getController();
        // Zoom 17 is used only when no fence is saved; a saved fence gets zoom 15 once it has been
        // drawn below.
        if (App.sh.getString("p1_lat", "").isEmpty())
            mapController.setZoom(17);


        // add my current location overlay
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), map);
        // Must come after mLocationOverlay is created, since it configures that object.
        updateMyLocationOverlay();
        map.getOverlays().add(mLocationOverlay);


        // Within this class the four keys are written together in sendRegion and removed together
        // in handleTap.
        if ((!App.sh.getString("p1_lat", "").isEmpty()) && (!App.sh.getString("p2_lat", "").isEmpty())) {
            point1 = new GeoPoint(Double.parseDouble(App.sh.getString("p1_lat", "")), Double.parseDouble(App.sh.getString("p1_lon", "")));
            point2 = new GeoPoint(Double.parseDouble(App.sh.getString("p2_lat", "")), Double.parseDouble(App.sh.getString("p2_lon", "")));
            //Marker for show p1, p2
            mapController.animateTo(point1);
            mapController.animateTo(point2);

            // Markers carry no title or snippet; only the position and the icon are used.
            olItem1 = new OverlayItem(null, null, point1);
            olItem1.setMarker(drawableMarker);
            olItem2 = new OverlayItem(null, null, point2);
            olItem2.setMarker(drawableMarker);
            items.add(olItem1);
            items.add(olItem2);
            addMarkerOverlay();

            // The two corners span the rectangle image, drawn half transparent.
            myGroundOverlay = new GroundOverlay();
            myGroundOverlay.setPosition(point1, point2);
            myGroundOverlay.setTransparency(0.5f);
            myGroundOverlay.setImage(fenceBitmap);
            myGroundOverlay.setBearing(0.5f);
            map.getOverlays().add(myGroundOverlay);
            map.invalidate();
            mapController.setZoom(15);

        }

        // When a fence is saved (p2_lat stored), a tap first asks for confirmation, because
        // handleTap's reset branch erases the stored keys. p2_lat is written only when the label
        // is clicked, so corners that were never saved are replaced without asking.
        MapEventsReceiver tapReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {

                if (!App.sh.getString("p2_lat", "").isEmpty()) {
                    final Dialog dialog = new Dialog(GeographicalFenceActivity.this, R.style.Digtheme);
                    dialog.setContentView(R.layout.dig_geo_fence);

                    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            handleMapTap(GeographicalFenceActivity.this, p);
                        }
                    });
                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();


                } else handleMapTap(GeographicalFenceActivity.this, p);

                // Returning false leaves the tap unconsumed for other overlays; long presses are
                // ignored the same way.
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }

        };
        MapEventsOverlay eventsOverlay = new MapEventsOverlay(tapReceiver);
        map.getOverlays().add(eventsOverlay);
        map.invalidate();
        // create copyright notice
        CopyrightOverlay copyOverlay = new CopyrightOverlay(this);
        map.getOverlays().add(copyOverlay);
        map.setMultiTouchControls(true); // to scroll with multi-touch gestures
    }

    /**
     * Follows the GPS provider's on/off state only. Off shows a toast and stops the location
     * overlay; on sets the blue marker as both the standing and the moving icon, makes the map
     * follow the user and hides the accuracy circle.
     */
    private void updateMyLocationOverlay() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isEnabled) {
            Toast.makeText(GeographicalFenceActivity.this, "موقعیت مکان یابی خاموش است.", Toast.LENGTH_SHORT).show();
            mLocationOverlay.setEnabled(false);
            mLocationOverlay.disableFollowLocation();
            mLocationOverlay.disableMyLocation();
        } else {
            mLocationOverlay.setDirectionArrow(directionArrowBitmap, directionArrowBitmap);
            mLocationOverlay.setEnabled(true);
            mLocationOverlay.enableFollowLocation();
            mLocationOverlay.enableMyLocation();
            mLocationOverlay.setDrawAccuracyEnabled(false);
        }
    }

    /**
     * Re-runs updateMyLocationOverlay whenever location providers change, so toggling GPS while
     * the screen is started updates the overlay without a restart.
     */
    private final BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshMyLocation(GeographicalFenceActivity.this);
            }
        }
    };

    /**
     * Static wrappers that take the activity explicitly; the receiver, the confirmation dialog and
     * the tap receiver reach the instance methods through them.
     */
    public static void refreshMyLocation(GeographicalFenceActivity activity) {
        activity.updateMyLocationOverlay();
    }

    public static void handleMapTap(GeographicalFenceActivity activity, GeoPoint p) {
        activity.handleTap(p);
    }

    /**
     * With on set, it slides the region label in and arms it. A click plays a sound and, after a
     * 100 ms timer, saves both corners, opens Settings with the phone and region extras and
     * finishes this activity. With on cleared, the label slides out and is hidden.
     */
    private void sendRegion(String region, boolean on) {
        if (on) {
            txtRegion.setVisibility(View.VISIBLE);
            txtRegion.startAnimation(animSlideInRight);
            // Each call replaces the click listener, so a click sends the region from the latest
            // second corner.
            txtRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.soundPlay(GeographicalFenceActivity.this, R.raw.click);
                    new CountDownTimer(100, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            SharedPreferences.Editor editor = App.sh.edit();
                            // The corners are read when the timer fires and are stored as Double
                            // text at full precision, unlike the four-decimal region: 35.7 becomes
                            // "35.7", the form initMap parses back.
                            editor.putString("p1_lat", getPoint1(GeographicalFenceActivity.this).getLatitude() + "");
                            editor.putString("p1_lon", getPoint1(GeographicalFenceActivity.this).getLongitude() + "");
                            editor.putString("p2_lat", getPoint2(GeographicalFenceActivity.this).getLatitude() + "");
                            editor.putString("p2_lon", getPoint2(GeographicalFenceActivity.this).getLongitude() + "");
                            editor.apply();

                            Intent intent = new Intent(GeographicalFenceActivity.this, Settings.class);
                            intent.putExtra("phone", getPhone(GeographicalFenceActivity.this));
                            intent.putExtra("geo_region", region);
                            startActivity(intent);
                            // Calling finish after startActivity keeps this screen off the back
                            // stack behind Settings.
                            finish();

                        }
                    }.start();

                }
            });
        } else {
            txtRegion.startAnimation(animSlideOutRight);
            txtRegion.setVisibility(View.GONE);
        }

    }

    /**
     * Return the fields as they are at call time, including null for a corner not yet chosen.
     */
    public static GeoPoint getPoint1(GeographicalFenceActivity activity) {
        return activity.point1;
    }

    public static GeoPoint getPoint2(GeographicalFenceActivity activity) {
        return activity.point2;
    }

    public static String getPhone(GeographicalFenceActivity activity) {
        return activity.phone;
    }


    /**
     * Advances the corner cycle by one tap. For example, taps A, B and C give point1 = A; then A
     * and B with a rectangle and the region label; then point1 = C alone, with the old fence
     * erased.
     */
    private void handleTap(final GeoPoint p) {
        if (point1 == null) {
            // Putting null for a key removes it from SharedPreferences, so the empty-string checks
            // in initMap and the tap receiver see no saved fence from here on.
            SharedPreferences.Editor editor = App.sh.edit();
            editor.putString("p1_lat", null);
            editor.putString("p1_lon", null);
            editor.putString("p2_lat", null);
            editor.putString("p2_lon", null);
            editor.apply();
            point1 = new GeoPoint(p.getLatitude(), p.getLongitude());
            mapController.animateTo(point1);
            olItem1 = new OverlayItem(null, null, point1);
            olItem1.setMarker(drawableMarker);
            items.add(olItem1);
            addMarkerOverlay();

        } else if (point2 == null) {

            point2 = new GeoPoint(p.getLatitude(), p.getLongitude());
            mapController.animateTo(point2);

            olItem2 = new OverlayItem(null, null, point2);
            olItem2.setMarker(drawableMarker);
            // addMarkerOverlay builds a new overlay on every call. The old one is removed and the list
            // rebuilt first so that the first marker is not drawn by two stacked overlays.
            items.clear();
            map.getOverlays().remove(mOverlay);
            items.add(olItem1);
            items.add(olItem2);
            addMarkerOverlay();

            // Same rectangle setup as for a saved fence in initMap.
            myGroundOverlay = new GroundOverlay();
            myGroundOverlay.setPosition(point1, point2);
            myGroundOverlay.setTransparency(0.5f);
            myGroundOverlay.setImage(fenceBitmap);
            myGroundOverlay.setBearing(0.5f);
            map.getOverlays().add(myGroundOverlay);
            map.invalidate();

            // "#.0000" always gives four decimals, and the integer part may drop a zero: 35.7
            // gives "35.7000" and 0.5 gives ".5000". Latin digits and a point, whatever the locale.
            NumberFormat f = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
            // The order is point1's latitude, point2's latitude, then the two longitudes: corners
            // (35.7, 51.4) and (35.72, 51.42) give "region,35.7000,35.7200,51.4000,51.4200".
            String region = "region," + f.format(point1.getLatitude()) + "," + f.format(point2.getLatitude()) + "," + f.format(point1.getLongitude()) + "," + f.format(point2.getLongitude());
            sendRegion(region, true);

        } else {
            // Both corners are set: erase the stored fence, remove the rectangle and the marker
            // overlay, hide the label, then start over with this tap as the first corner.
            SharedPreferences.Editor editor = App.sh.edit();
            editor.putString("p1_lat", null);
            editor.putString("p1_lon", null);
            editor.putString("p2_lat", null);
            editor.putString("p2_lon", null);
            editor.apply();
            point1 = null;
            point2 = null;
            olItem1 = null;
            olItem2 = null;
            map.getOverlays().remove(myGroundOverlay);
            items.clear();
            mOverlay.removeAllItems();
            map.getOverlays().remove(mOverlay);
            sendRegion("0", false);
            point1 = new GeoPoint(p.getLatitude(), p.getLongitude());
            mapController.animateTo(point1);

            olItem1 = new OverlayItem(null, null, point1);
            olItem1.setMarker(drawableMarker);
            items.add(olItem1);
            addMarkerOverlay();
        }

    }

    /**
     * Wraps the current items list in a new marker overlay and adds it on top without removing any
     * earlier one, which is why handleTap removes the previous overlay before rebuilding. A tap on
     * a marker returns true and counts as handled; long presses are passed on.
     */
    private void addMarkerOverlay() {

        mOverlay = new ItemizedOverlayWithFocus<>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }

        }, this);
        mOverlay.setFocusItemsOnTap(true);
        map.getOverlays().add(mOverlay);

        map.invalidate();


    }

    /**
     * Returns whether fine location is granted. When it is not, it starts the system request,
     * calls initMap and returns false; the request is asynchronous, so initMap runs before the
     * user answers.
     */
    public boolean isLocationPermissionGranted() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            initMap();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String permission = permissions[0];
            int grantResult = grantResults[0];
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered in every onStart and unregistered in onStop.
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // map.onResume and map.onPause keep osmdroid's map work in step with the activity, and
        // enableMyLocation and disableMyLocation start and stop location updates over the same
        // span.
        if (map != null) {
            map.onResume();
        }
        if (mLocationOverlay != null) {
            mLocationOverlay.enableMyLocation();
        }


    }

    @Override
    public void onPause() {

        super.onPause();
        if (map != null) {
            map.onPause();
        }

        if (mLocationOverlay != null) {
            mLocationOverlay.disableMyLocation();
        }


    }


    @Override
    public void onStop() {

        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch prints the trace instead of letting onStop fail.
            unregisterReceiver(mGpsSwitchStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // MAP_VIEW
    public void tile_source_map(final View view) {
        // Gives the tapped view a gray background, switched back to white when a 10 ms timer ends,
        // as brief press feedback.
        view.setBackgroundDrawable(AppDrawableCompat.getDrawable(this, R.drawable.alpha_gray_round_rect));
        new CountDownTimer(10, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundDrawable(AppDrawableCompat.getDrawable(GeographicalFenceActivity.this, R.drawable.alpha_white_round_rect));
            }
        }.start();

        // The dialog lists the four tile sources; the stored MAP_VIEW code pre-checks one of them,
        // and with no stored code none is checked.
        final Dialog dialog = new Dialog(this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_map_view);
        RadioGroup group = dialog.findViewById(R.id.rg_map_view);
        RadioButton rbDefault = dialog.findViewById(R.id.rb_1);
        RadioButton rbWikimedia = dialog.findViewById(R.id.rb_2);
        RadioButton rbHikeBike = dialog.findViewById(R.id.rb_3);
        RadioButton rbTopo = dialog.findViewById(R.id.rb_4);

        rbDefault.setText("پیش فرض");
        rbWikimedia.setText("ویکی مدیا");
        rbHikeBike.setText("بولوار قرمز");
        rbTopo.setText("توپوگرافی");

        String MAP_TYPE = App.sh.getString("MAP_VIEW", "");
        switch (MAP_TYPE) {
            case "1":
                rbDefault.setChecked(true);
                break;
            case "2":
                rbWikimedia.setChecked(true);
                break;
            case "3":
                rbHikeBike.setChecked(true);
                break;
            case "4":
                rbTopo.setChecked(true);
                break;

        }

        // OK applies the checked source to the map at once and stores the matching code for
        // initMap to read on the next launch; with nothing checked, the dialog only closes.
        dialog.findViewById(R.id.ok).setOnClickListener((View v) -> {

            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_1:
                    map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    App.sh.edit().putString("MAP_VIEW", "1").apply();
                    break;
                case R.id.rb_2:
                    map.setTileSource(TileSourceFactory.WIKIMEDIA);
                    App.sh.edit().putString("MAP_VIEW", "2").apply();
                    break;
                case R.id.rb_3:
                    map.setTileSource(TileSourceFactory.HIKEBIKEMAP);
                    App.sh.edit().putString("MAP_VIEW", "3").apply();
                    break;
                case R.id.rb_4:
                    map.setTileSource(TileSourceFactory.OpenTopo);
                    App.sh.edit().putString("MAP_VIEW", "4").apply();
                    break;
            }
            dialog.dismiss();

        });

        dialog.show();
    }


}
