// Stand-in for the Google Maps SDK's MarkerOptions (com.google.android.gms.maps.model), which needs Google Play services.
package com.google.android.gms.maps.model;

/** What a marker starts with when GoogleMap.addMarker makes it. */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean flat;
    private float anchorU = 0.5f, anchorV = 1f;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /**
     * Stored, but no getter exposes it, so a Marker made from these options gets no anchor; the
     * SDK's marker uses it.
     */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    public String getTitle() {
        return title;
    }
}
