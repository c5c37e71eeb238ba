/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
 * No tiles: the map view draws the overlays it is given (track lines, markers, own position).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's state: status, overlays, own position, padding. */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View mSurface;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    final List<OverlayOptions> overlays = new ArrayList<>();
    LatLng target;
    float zoom = 12f;
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    BaiduMap(View surface) {
        mSurface = surface;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Returns nothing here, while the SDK's addOverlay gives back an Overlay handle that can later
     * remove that one overlay.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        mSurface.invalidate();
    }

    public void clear() {
        overlays.clear();
        mSurface.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mSurface.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mSurface.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        if (status.target != null) {
            target = status.target;
        }
        if (!Float.isNaN(status.zoom)) {
            zoom = Math.max(3f, Math.min(21f, status.zoom));
        }
        mSurface.invalidate();
    }

    /** No animation: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The target stays null until a status with a target is applied, whereas the SDK always
     * reports the map's actual centre.
     */
    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        mSurface.invalidate();
    }

    /** Called on the main thread once the map view has a size. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurface.getWidth() > 0 && mSurface.getHeight() > 0) {
                    callback.onMapLoaded();
                } else {
                    mSurface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                            if (r - l > 0 && b - t > 0) {
                                v.removeOnLayoutChangeListener(this);
                                callback.onMapLoaded();
                            }
                        }
                    });
                }
            }
        });
    }

    /** Draws the map view into a bitmap and hands it over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mSurface.getWidth()),
                        Math.max(1, mSurface.getHeight()), Bitmap.Config.ARGB_8888);
                mSurface.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
