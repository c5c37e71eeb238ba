/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
 * No tiles: the map view draws the overlays it is given (track lines, markers, own position).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * The real converter turns GPS / COMMON (GCJ-02) coordinates into Baidu's BD-09. This map draws
 * in whatever coordinates it is given, so the stand-in passes them through unchanged.
 */
public class CoordinateConverter {
    public enum CoordType { GPS, COMMON }

    private LatLng mCoord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        mCoord = latLng;
        return this;
    }

    public LatLng convert() {
        return mCoord == null ? null : new LatLng(mCoord.latitude, mCoord.longitude);
    }
}
