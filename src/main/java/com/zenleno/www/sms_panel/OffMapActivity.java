/*
 * Shows an offline map read from a local map file, and when the launching intent carries a "data"
 * extra it places a pin and a text label at the position that extra holds. onCreate sets up the
 * mapsforge graphic factory, then setupMap builds the tile cache and renderer layer. showPoints
 * parses the extra and calls addMarker, which recenters the view and adds the two marker layers
 * above the map. The activity finishes early when the map view or the file is missing, and
 * onDestroy releases the view, renderer, cache and graphic memory.
 */
package com.zenleno.www.sms_panel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.R;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Utils;

import java.io.File;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class OffMapActivity extends AppCompatActivity {

    private MapView mapView;
    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since mapsforge needs its graphic factory ready when the
        // MapView is inflated.
        AndroidGraphicFactory.createInstance(this.getApplication());
        setContentView(R.layout.activity_off_map);

        mapView = findViewById(R.id.mapview1);
        if (mapView == null) {
            toastLong("خطا در بارگذاری نقشه");
            finish();
            return;
        }

        File file = Utils.getSharedOfflineMapFile(OffMapActivity.this);
        if (file != null && file.exists()) {
            openOfflineMap(file);
        } else {
            toastLong("فایل نقشه آفلاین پیدا نشد.");
            finish();
        }
    }

    private void openOfflineMap(File mapFileObj) {
        setupMap(mapFileObj);
        showPoints();
    }

    private void setupMap(File mapFileObj) {
        try {
            mapView.setClickable(true);
            mapView.setBuiltInZoomControls(true);
            mapView.getMapScaleBar().setVisible(true);

            tileCache = AndroidUtil.createTileCache(
                    this,
                    "offmap-shared-cache",
                    mapView.getModel().displayModel.getTileSize(),
                    1f,
                    mapView.getModel().frameBufferModel.getOverdrawFactor()
            );

            MapFile mapFile = new MapFile(mapFileObj);
            tileRendererLayer = new TileRendererLayer(
                    tileCache,
                    mapFile,
                    mapView.getModel().mapViewPosition,
                    false,
                    true,
                    false,
                    AndroidGraphicFactory.INSTANCE
            );

            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);

            // Clearing before adding makes the renderer the bottom layer, so markers added later
            // draw above it.
            mapView.getLayerManager().getLayers().clear();
            mapView.getLayerManager().getLayers().add(tileRendererLayer);

            // موقعیت پیش‌فرض
            mapView.getModel().mapViewPosition.setCenter(new LatLong(35.6892, 51.3890));
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 14);

            mapView.repaint();

        } catch (Exception e) {
            // Any setup failure ends the screen with a toast rather than leaving a blank map.
            e.printStackTrace();
            toastLong("خطا در باز کردن فایل نقشه آفلاین");
            finish();
        }
    }

    private void showPoints() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String data = intent.getExtras().getString("data");
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // Expects at least five newline-separated fields: longitude, latitude, two address lines,
        // a remainder, e.g. "lon\nlat\na\nb\nc"; extra fields are ignored, empty ones kept.
        String[] splits = data.split("\n", -1);
        // With fewer than five fields nothing is drawn, and the map stays at the default view.
        if (splits.length < 5) {
            toastShort("داده موقعیت ناقص است");
            return;
        }

        try {
            // The first field is longitude and the second latitude, e.g. "51.38\n35.68\n..." gives
            // lon 51.38 and lat 35.68; a field that is not a number ends in the catch below.
            double lon = Double.parseDouble(splits[0]);
            double lat = Double.parseDouble(splits[1]);
            String addr1 = splits[2];
            String addr2 = splits[3];
            String remain = splits[4];

            addMarker(lon, lat, addr1, addr2, remain);

        } catch (Exception e) {
            e.printStackTrace();
            toastShort("خطا در خواندن مختصات");
        }
    }

    private void addMarker(double longitude, double latitude,
                           String address1, String address2, String remain) {

        // LatLong takes latitude first, so the parsed values are passed in swapped order here;
        // centering at zoom 16 replaces the default view set in setupMap.
        LatLong loc = new LatLong(latitude, longitude);
        mapView.getModel().mapViewPosition.setCenter(loc);
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 16);

        // مارکر اصلی (آیکون)
        TappableMarker globalMarker = new TappableMarker(loc);
        mapView.getLayerManager().getLayers().add(globalMarker);

        // لیبل چندخطی
        String labelText = address1 + "\n" + address2 + "\n" + remain;
        // The label is a separate marker on the same point, added after the pin so it draws above
        // it.
        Marker labelMarker = createLabelMarker(loc, labelText);
        mapView.getLayerManager().getLayers().add(labelMarker);

        mapView.repaint();
    }

    private Marker createLabelMarker(LatLong latLong, String labelText) {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxEms(20);
        tv.setTextSize(11);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextColor(Color.BLACK);
        tv.setText(labelText);
        tv.setPadding(8, 6, 8, 6);

        Bitmap labelBitmap = viewToBitmap(tv);
        // Adds a reference to the bitmap for the marker that will hold it, since mapsforge bitmaps
        // are reference counted.
        labelBitmap.incrementRefCount();

        // جابجایی لیبل نسبت به پین
        int dx = 0;
        // Marker images are centered on their point, so shifting the label down by half its height
        // puts its top edge at the point, below the pin; for example, a 40 px label gets dy 20.
        int dy = labelBitmap.getHeight() / 2;

        return new Marker(latLong, labelBitmap, dx, dy);
    }

    private Bitmap viewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the TextView take its natural size, and layout must
        // follow before the drawing cache can hold its pixels.
        final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(UNSPECIFIED, UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        // The bitmap is taken from the drawing cache before caching is turned off again.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getDrawingCache());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        view.setDrawingCacheEnabled(false);

        return AndroidGraphicFactory.convertToBitmap(drawable);
    }

    private void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Each release sits in its own try, so one failure does not skip the rest.
        try { if (mapView != null) mapView.destroyAll(); } catch (Exception ignore) {}
        try { if (tileRendererLayer != null) tileRendererLayer.onDestroy(); } catch (Exception ignore) {}
        try { if (tileCache != null) tileCache.destroy(); } catch (Exception ignore) {}
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }

    public class TappableMarker extends Marker {
        public TappableMarker(LatLong location) {
            // Offsets come from the icon size: minus a fifth of the width horizontally and minus
            // half the height vertically, so a 50 by 60 px icon gets -10 and -30; with centered
            // drawing, the icon's bottom edge sits on the point.
            super(
                    location,
                    AndroidGraphicFactory.convertToBitmap(AppDrawableCompat.getDrawable(OffMapActivity.this, R.drawable.other_blue)),
                    AndroidGraphicFactory.convertToBitmap(AppDrawableCompat.getDrawable(OffMapActivity.this, R.drawable.other_blue)).getWidth() / 5 * -1,
                    AndroidGraphicFactory.convertToBitmap(AppDrawableCompat.getDrawable(OffMapActivity.this, R.drawable.other_blue)).getHeight() * -1 / 2
            );
        }
    }
}
