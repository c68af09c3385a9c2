package com.zenleno.www.web_panel;

import com.google.android.gms.maps.model.LatLng;

/**
 * The name the newer screens (LiveShowGoogleActivity, CarInfoActivityTemp) give MyMarker.
 */
class MyMarkerGoogle extends MyMarker {
    public MyMarkerGoogle(float cog, LatLng loc, String tag, int sec) {
        super(cog, loc, tag, sec);
    }
}
