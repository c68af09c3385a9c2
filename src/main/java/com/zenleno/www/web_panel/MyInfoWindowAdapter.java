package com.zenleno.www.web_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenleno.www.R;

/**
 * Shows a marker's info text: the lines of the String its screen stored with marker.setTag, in
 * the map's default info-window frame.
 */
public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public MyInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame, which then holds getInfoContents
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_info_window, null);
        TextView text = view.findViewById(R.id.info_window_text);
        text.setText((String) marker.getTag());
        return view;
    }
}
