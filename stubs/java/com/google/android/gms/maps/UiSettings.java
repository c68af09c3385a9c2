// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps), which needs Google Play services.
package com.google.android.gms.maps;

/** Which map controls are on; the stand-in map draws none of them. */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
