/*
 * Lets the user mark a rectangular geofence on an offline mapsforge map with two taps, then hands
 * it on to the Settings screen. Creation loads the map file into a tile layer and redraws any
 * rectangle stored in App.sh under p1_lat/p1_lon/p2_lat/p2_lon. It then installs a tap detector.
 * Taps go through handleTap as a three-state cycle: first corner, then second corner with a
 * rectangle and a region string, then a reset to a new first corner after a confirm dialog.
 * Tapping the slid-in region label stores both corners, starts Settings with the phone and region
 * extras, and finishes.
 */
package com.zenleno.www.geo_fence;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.sms_panel.Settings;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.util.MapViewProjection;

public class GeographicalFenceOfflineActivity extends AppCompatActivity {

    /**
     * Default camera target before any region exists; forceFirstDraw applies it again after
     * layout.
     */
    private static final LatLong IRAN_CENTER = new LatLong(32.4279, 53.6880);
    private static final byte DEFAULT_ZOOM = 6;
    /**
     * Zoom used whenever a finished rectangle is shown, both after the second tap and on restore.
     */
    private static final byte REGION_ZOOM = 15;

    private MapView map;
    private TileCache tileCache;
    private MapDataStore mapDataStore;
    private TileRendererLayer tileRendererLayer;

    private TextView txtRegion;

    /**
     * Tap state: both null means no corner, only point1 means waiting for the second corner, and
     * both set means a full rectangle. handleTap and the tap listener branch on exactly these
     * cases.
     */
    private LatLong point1, point2;
    private Marker marker1, marker2;
    private Polyline rectPolyline;
    private Drawable drawableMarker;
    /**
     * Taken from the launching intent's "phone" extra and passed back to Settings; stays null when
     * the intent has no extras.
     */
    private String phone;
    private Animation animSlideInRight, animSlideOutRight;

    /**
     * Holds every overlay added through addLayer, so clearDrawLayers can remove them without
     * touching the tile renderer layer.
     */
    private final List<Layer> drawLayers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mapsforge graphic factory must exist before the layout inflates the MapView and
        // before any marker bitmap or paint is created.
        AndroidGraphicFactory.createInstance(getApplication());
        setContentView(R.layout.activity_geographical_fence_offline);

        map = findViewById(R.id.mapViewOffline);
        txtRegion = findViewById(R.id.txt_region);

        animSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        drawableMarker = AppDrawableCompat.getDrawable(this, R.drawable.ic_geo_place);

        if (getIntent() != null && getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
        }

        // Order matters: restore adds overlays through the map's layer manager, so the map is set
        // up first, and the tap listener is attached last.
        initMap();
        restoreSavedRegionIfAny();
        setupTapListener();
    }

    private void initMap() {
        map.getMapScaleBar().setVisible(false);

        MapZoomControls zoomControls = map.getMapZoomControls();
        zoomControls.setShowMapZoomControls(false);
        zoomControls.setAutoHide(true);

        // Limits both pinch zoom and the fixed zoom levels set in code to the range 4 to 18.
        map.setZoomLevelMin((byte) 4);
        map.setZoomLevelMax((byte) 18);

        // Without the offline map file the method stops here with a toast, so no tile layer or
        // starting position is set up, but taps are still handled.
        try {
            mapDataStore = new MapFile(Utils.getSharedOfflineMapFile(this));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "فایل نقشه آفلاین پیدا نشد.", Toast.LENGTH_LONG).show();
            return;
        }

        String cacheId = "geofence_offline_cache";
        tileCache = AndroidUtil.createTileCache(
                this,
                cacheId,
                map.getModel().displayModel.getTileSize(),
                1.0f,
                map.getModel().frameBufferModel.getOverdrawFactor()
        );

        tileRendererLayer = new TileRendererLayer(
                tileCache,
                mapDataStore,
                map.getModel().mapViewPosition,
                AndroidGraphicFactory.INSTANCE
        );

        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

        // Added before any overlay, so markers and the outline added later through addLayer draw
        // above the tiles.
        map.getLayerManager().getLayers().add(tileRendererLayer);

        IMapViewPosition mvp = map.getModel().mapViewPosition;
        mvp.setCenter(IRAN_CENTER);
        mvp.setZoomLevel(DEFAULT_ZOOM);

        forceFirstDraw();
    }

    private void forceFirstDraw() {
        // post waits for the UI queue, after pending layout work, so center and zoom are applied
        // again once the map has a size. The later passes at 250 and 600 ms repeat the redraw.
        map.post(() -> {
            map.getModel().mapViewPosition.setCenter(IRAN_CENTER);
            map.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
            map.repaint();

            map.postDelayed(() -> {
                map.getModel().mapViewPosition.setCenter(IRAN_CENTER);
                map.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
                map.repaint();
            }, 250);

            map.postDelayed(map::repaint, 600);
        });
    }

    private void setupTapListener() {
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The pixel position becomes a map coordinate. A null result means the projection
                // failed, so the tap is ignored and not consumed.
                LatLong tapped = fromScreenPixels((int) e.getX(), (int) e.getY());
                if (tapped == null) {
                    return false;
                }

                // With a full rectangle already set, a tap only starts over after OK. The tapped
                // coordinate is kept in the lambda, and Cancel leaves the points and overlays as
                // they are.
                if (point1 != null && point2 != null) {
                    Dialog dialog = new Dialog(GeographicalFenceOfflineActivity.this, R.style.Digtheme);
                    dialog.setContentView(R.layout.dig_geo_fence);
                    dialog.findViewById(R.id.ok).setOnClickListener(v -> {
                        dialog.dismiss();
                        handleTap(tapped);
                    });
                    dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
                    dialog.show();
                    return true;
                }

                handleTap(tapped);
                return true;
            }
        });

        // Touches go only to the detector, and its return value tells the view whether the event
        // was consumed.
        map.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    private LatLong fromScreenPixels(int x, int y) {
        try {
            // The projection depends on the map's current center, zoom and view size, so the same
            // pixel maps elsewhere after panning.
            return new MapViewProjection(map).fromPixels(x, y);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleTap(LatLong tapped) {
        // First tap: any stored corners are wiped from preferences, so a half-drawn region is
        // never restored.
        if (point1 == null) {
            clearSavedPoints();
            clearDrawLayers();

            point1 = tapped;
            point2 = null;

            marker1 = createMarker(point1);
            addLayer(marker1);

            map.getModel().mapViewPosition.setCenter(point1);
            map.repaint();
            return;
        }

        // Second tap: the old single marker is replaced by both markers and the outline, and the
        // view zooms to the box.
        if (point2 == null) {
            point2 = tapped;

            clearDrawLayers();
            drawMarkersAndRegion();

            LatLong center = getCenterBetween(point1, point2);
            map.getModel().mapViewPosition.setCenter(center);
            map.getModel().mapViewPosition.setZoomLevel(REGION_ZOOM);
            map.repaint();

            // Four decimals, rounded half-even, with no leading zero below 1. For example, point1
            // (35.71234, 51.4) and point2 (35.8, 51.45678) give
            // "region,35.7123,35.8000,51.4000,51.4568". Points keep tap order, not min/max.
            // Latin digits and a point, whatever the locale.
            NumberFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
            String region = "region,"
                    + df.format(point1.latitude) + ","
                    + df.format(point2.latitude) + ","
                    + df.format(point1.longitude) + ","
                    + df.format(point2.longitude);

            sendRegion(region, true);
            return;
        }

        // Tap after the dialog's OK: stored corners and overlays are wiped and the region label is
        // hidden. The tap then counts as a new first corner.
        clearSavedPoints();
        clearDrawLayers();
        sendRegion("0", false);

        point1 = tapped;
        point2 = null;

        marker1 = createMarker(point1);
        addLayer(marker1);

        map.getModel().mapViewPosition.setCenter(point1);
        map.repaint();
    }

    /**
     * Only adds layers, so callers clear older overlays first; on restore none exist yet.
     */
    private void drawMarkersAndRegion() {
        marker1 = createMarker(point1);
        marker2 = createMarker(point2);

        addLayer(marker1);
        addLayer(marker2);

        rectPolyline = createRectangle(point1, point2);
        addLayer(rectPolyline);

        map.repaint();
    }

    /**
     * Arithmetic mean of each coordinate, so (35.7, 51.4) and (35.8, 51.5) give (35.75, 51.45).
     */
    private LatLong getCenterBetween(LatLong p1, LatLong p2) {
        double lat = (p1.latitude + p2.latitude) / 2.0;
        double lon = (p1.longitude + p2.longitude) / 2.0;
        return new LatLong(lat, lon);
    }

    /**
     * Makes a new bitmap on each call. The offset of minus half its height lifts the icon so its
     * bottom edge sits on the coordinate; a 48-pixel icon moves up 24 pixels.
     */
    private Marker createMarker(LatLong latLong) {
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawableMarker);
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2);
    }

    /**
     * Walks the four corners of the lat/lon box and repeats the first to close it. For p1 (35.7,
     * 51.4) and p2 (35.8, 51.5) the path is (35.7, 51.4), (35.7, 51.5), (35.8, 51.5), (35.8,
     * 51.4), back to (35.7, 51.4).
     */
    private Polyline createRectangle(LatLong p1, LatLong p2) {
        Polyline polyline =
                new Polyline(
                        AndroidGraphicFactory.INSTANCE.createPaint(),
                        AndroidGraphicFactory.INSTANCE
                );

        polyline.getPaintStroke().setColor(Color.parseColor("#883388FF"));
        polyline.getPaintStroke().setStrokeWidth(4f);

        polyline.getLatLongs().add(new LatLong(p1.latitude, p1.longitude));
        polyline.getLatLongs().add(new LatLong(p1.latitude, p2.longitude));
        polyline.getLatLongs().add(new LatLong(p2.latitude, p2.longitude));
        polyline.getLatLongs().add(new LatLong(p2.latitude, p1.longitude));
        polyline.getLatLongs().add(new LatLong(p1.latitude, p1.longitude));

        return polyline;
    }

    /**
     * Every overlay must go through here so that it is tracked and clearDrawLayers can remove it.
     */
    private void addLayer(Layer layer) {
        map.getLayerManager().getLayers().add(layer);
        drawLayers.add(layer);
    }

    /**
     * Removes only the tracked overlays, then nulls the marker and outline fields. point1 and
     * point2 are left for the caller to set.
     */
    private void clearDrawLayers() {
        for (Layer layer : drawLayers) {
            map.getLayerManager().getLayers().remove(layer);
        }
        drawLayers.clear();

        marker1 = null;
        marker2 = null;
        rectPolyline = null;

        map.repaint();
    }

    /**
     * Restores only when both p1_lat and p2_lat are non-empty. The lon keys are then parsed as
     * stored, with the values written as Double strings by the region label's click handler.
     */
    private void restoreSavedRegionIfAny() {
        if (!App.sh.getString("p1_lat", "").isEmpty()
                && !App.sh.getString("p2_lat", "").isEmpty()) {

            point1 = new LatLong(
                    Double.parseDouble(App.sh.getString("p1_lat", "")),
                    Double.parseDouble(App.sh.getString("p1_lon", ""))
            );

            point2 = new LatLong(
                    Double.parseDouble(App.sh.getString("p2_lat", "")),
                    Double.parseDouble(App.sh.getString("p2_lon", ""))
            );

            drawMarkersAndRegion();
            map.getModel().mapViewPosition.setCenter(point1);
            map.getModel().mapViewPosition.setZoomLevel(REGION_ZOOM);
            map.repaint();
        }
    }

    /**
     * Putting null for a key removes it from SharedPreferences. getString then returns the ""
     * default, so restore is skipped.
     */
    private void clearSavedPoints() {
        SharedPreferences.Editor editor = App.sh.edit();
        editor.putString("p1_lat", null);
        editor.putString("p1_lon", null);
        editor.putString("p2_lat", null);
        editor.putString("p2_lon", null);
        editor.apply();
    }

    private void sendRegion(String region, boolean show) {
        // Each call with show set replaces the label's click listener. The listener captures this
        // region string and keeps it until the next call.
        if (show) {
            txtRegion.setVisibility(View.VISIBLE);
            txtRegion.startAnimation(animSlideInRight);

            txtRegion.setOnClickListener(v -> {
                Utils.soundPlay(this, R.raw.click);

                // A single 100 ms timer delays saving and leaving until after the click sound
                // starts; onTick does nothing.
                new CountDownTimer(100, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        SharedPreferences.Editor editor = App.sh.edit();
                        // Corners are saved at full double precision, while the region string
                        // passed on keeps only four decimals.
                        editor.putString("p1_lat", "" + getPoint1(GeographicalFenceOfflineActivity.this).latitude);
                        editor.putString("p1_lon", "" + getPoint1(GeographicalFenceOfflineActivity.this).longitude);
                        editor.putString("p2_lat", "" + getPoint2(GeographicalFenceOfflineActivity.this).latitude);
                        editor.putString("p2_lon", "" + getPoint2(GeographicalFenceOfflineActivity.this).longitude);
                        editor.apply();

                        // Settings receives the phone and region extras, and finish removes this
                        // screen from the back stack.
                        Intent intent = new Intent(GeographicalFenceOfflineActivity.this, Settings.class);
                        intent.putExtra("phone", getPhone(GeographicalFenceOfflineActivity.this));
                        intent.putExtra("geo_region", region);
                        startActivity(intent);
                        finish();
                    }
                }.start();
            });
        } else {
            txtRegion.startAnimation(animSlideOutRight);
            txtRegion.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessors that read an instance's state. The timer above uses getPoint1, getPoint2
     * and getPhone.
     */
    public static LatLong getPoint1(GeographicalFenceOfflineActivity activity) {
        return activity.point1;
    }

    public static LatLong getPoint2(GeographicalFenceOfflineActivity activity) {
        return activity.point2;
    }

    public static LatLong convertScreenPixels(GeographicalFenceOfflineActivity activity, int x, int y) {
        return activity.fromScreenPixels(x, y);
    }

    public static void dispatchTap(GeographicalFenceOfflineActivity activity, LatLong tapped) {
        activity.handleTap(tapped);
    }

    public static String getPhone(GeographicalFenceOfflineActivity activity) {
        return activity.phone;
    }

    @Override
    public void onDestroy() {
        if (map != null) {
            // destroyAll releases the map's layers and caches. The factory's shared bitmap cache
            // is then cleared.
            map.destroyAll();
        }
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }
}
