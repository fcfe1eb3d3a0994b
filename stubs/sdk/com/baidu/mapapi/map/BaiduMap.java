// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): draws nothing; keeps the overlays
// added and the centre it was moved to, so that a test can read them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng center;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** The overlays added so far, in order (read by tests). */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.target;
    }

    /** The point the map was last moved to, or null (read by tests). */
    public LatLng getCenter() {
        return center;
    }
}
