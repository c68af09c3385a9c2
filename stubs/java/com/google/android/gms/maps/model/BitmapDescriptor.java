// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model), which needs Google Play services.
package com.google.android.gms.maps.model;

/** A marker image, named by its drawable resource. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource this image comes from. */
    public int getResourceId() {
        return resourceId;
    }
}
