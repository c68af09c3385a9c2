// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model), which needs Google Play services.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a GoogleMap: keeps its state; its info window is shown by the map it is on. */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean flat;
    private boolean draggable;
    private float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;
    private String title;
    private String snippet;
    private Object tag;

    /**
     * Takes only position, icon, rotation, flat and title; the SDK's marker also keeps the
     * options' anchor.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        icon = options.getIcon();
        rotation = options.getRotation();
        flat = options.isFlat();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Stand-in only: the image last given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    /**
     * Only stored here; in the SDK it lets a long press drag the marker.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
