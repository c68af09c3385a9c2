/*
 * Replaces the offline panel's base map layer with online OpenStreetMap Mapnik tiles: addBaseLayer
 * builds a tile cache and a download layer on the map view, and onResume and onPause start and
 * stop that layer's downloads along with the activity.
 */
package com.zenleno.www.web_panel;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik;

import com.zenleno.www.R;

/**
 * The web-map panel, started when neither the Google nor the offline map is chosen: the screen of
 * PanelOSMOfflineActivity drawn on OpenStreetMap's online tiles instead of the offline file.
 */
public class PanelOSMActivity extends PanelOSMOfflineActivity {
    private TileDownloadLayer downloadLayer;

    @Override
    protected boolean addBaseLayer() {
        MapView map = findViewById(R.id.mapView);
        // The cache is named "panel_online_cache" and sized from the map's tile size and overdraw
        // factor, with a screen ratio of 1.
        TileCache tileCache = AndroidUtil.createTileCache(this, "panel_online_cache",
                map.getModel().displayModel.getTileSize(), 1f, map.getModel().frameBufferModel.getOverdrawFactor());
        // The OpenStreetMap tile servers expect a user agent that names the app, so the package
        // name is sent.
        OpenStreetMapMapnik.INSTANCE.setUserAgent(getPackageName());
        downloadLayer = new TileDownloadLayer(tileCache, map.getModel().mapViewPosition,
                OpenStreetMapMapnik.INSTANCE, AndroidGraphicFactory.INSTANCE);
        map.getLayerManager().getLayers().add(downloadLayer);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadLayer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadLayer.onPause();
    }
}
