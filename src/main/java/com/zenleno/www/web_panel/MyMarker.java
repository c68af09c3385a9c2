/*
 * Holds one map point: a LatLng and cog that are fixed at construction, plus a tag and a seconds
 * count that can change later, with seconds changed only by adding to it.
 */
package com.zenleno.www.web_panel;

import com.google.android.gms.maps.model.LatLng;

class MyMarker {
    private final LatLng latLng;
    private final float cog;
    private String tag;
    /**
     * Starts at the constructor's sec and after that changes only through addSeconds.
     */
    private int seconds;

    public MyMarker(float cog, LatLng loc, String tag, int sec) {
        this.latLng = loc;
        this.cog = cog;
        this.tag = tag;
        seconds = sec;
    }

    /**
     * Adds to the current count instead of replacing it; seconds 10, then addSeconds(5), gives 15.
     */
    public void addSeconds(int plus) {
        this.seconds = plus + seconds;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getCog() {
        return cog;
    }

    public String getTag() {
        return tag;
    }

    public int getSeconds() {
        return seconds;
    }
}
