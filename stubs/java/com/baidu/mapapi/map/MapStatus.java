/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
 * No tiles: the map view draws the overlays it is given (track lines, markers, own position).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Centre and zoom level of the map. */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Unset parts keep the map's current value when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
