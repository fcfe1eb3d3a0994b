// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions): a marker; keeps its point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** The marker's point (read by tests). */
    public LatLng getPosition() {
        return position;
    }
}
