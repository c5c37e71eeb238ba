/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which Maven Central does not serve.
 * No tiles: the map view draws the overlays it is given (track lines, markers, own position).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Children as in the real view: 0 the map surface, 1 the logo, 2 the zoom controls, 3 the scale
 * bar. The surface projects coordinates with Web Mercator at the status zoom (256 px world at
 * zoom 0), centred on the status target (or the first point given).
 */
public class MapView extends FrameLayout {
    private final BaiduMap mMap;
    private final View mZoomControls;
    private final View mScaleControl;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Surface surface = new Surface(context);
        mMap = new BaiduMap(surface);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(label("百度地图"), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
        // Only a text label here: tapping it changes nothing, unlike the SDK's zoom buttons, which
        // zoom the map in and out.
        mZoomControls = label("+ −");
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        // A fixed label, not a scale bar that follows the zoom level as the SDK's does.
        mScaleControl = label("——");
        addView(mScaleControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT));
    }

    private TextView label(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setTextColor(Color.DKGRAY);
        return v;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        mScaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Empty in this stub, while the SDK's MapView resumes its rendering in onResume and pauses it
     * in onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The SDK's onDestroy releases the map's resources; this stub only empties the overlay list.
     */
    public void onDestroy() {
        mMap.overlays.clear();
    }

    /**
     * The surface has no touch handling, so it cannot be panned or zoomed by gesture as the SDK's
     * map can.
     */
    private class Surface extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private double[] mCenter;

        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(242, 239, 233));
            LatLng center = mMap.target != null ? mMap.target : firstPoint();
            if (center == null) {
                return;
            }
            double world = 256.0 * Math.pow(2, mMap.zoom);
            double[] c = mercator(center, world);
            mCenter = new double[]{c[0] - mMap.paddingLeft - (getWidth() - mMap.paddingLeft - mMap.paddingRight) / 2.0,
                    c[1] - mMap.paddingTop - (getHeight() - mMap.paddingTop - mMap.paddingBottom) / 2.0};
            for (OverlayOptions o : mMap.overlays) {
                if (o instanceof PolylineOptions) {
                    PolylineOptions line = (PolylineOptions) o;
                    Path path = new Path();
                    for (int i = 0; i < line.points.size(); i++) {
                        PointF p = project(line.points.get(i), world);
                        if (i == 0) {
                            path.moveTo(p.x, p.y);
                        } else {
                            path.lineTo(p.x, p.y);
                        }
                    }
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(line.width);
                    mPaint.setColor(line.color);
                    canvas.drawPath(path, mPaint);
                }
            }
            for (OverlayOptions o : mMap.overlays) {
                if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
                    MarkerOptions marker = (MarkerOptions) o;
                    PointF p = project(marker.position, world);
                    Drawable d = marker.icon == null ? null : ContextCompat.getDrawable(getContext(), marker.icon.resourceId);
                    if (d != null) {
                        int w = Math.max(1, d.getIntrinsicWidth());
                        int h = Math.max(1, d.getIntrinsicHeight());
                        d.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                        d.draw(canvas);
                    }
                }
            }
            if (mMap.myLocationEnabled && mMap.myLocationData != null) {
                MyLocationData my = mMap.myLocationData;
                PointF p = project(new LatLng(my.latitude, my.longitude), world);
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(my.latitude)) / world;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.argb(60, 30, 120, 255));
                canvas.drawCircle(p.x, p.y, (float) (my.accuracy / metresPerPixel), mPaint);
                mPaint.setColor(Color.rgb(30, 120, 255));
                canvas.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, mPaint);
            }
        }

        private LatLng firstPoint() {
            for (OverlayOptions o : mMap.overlays) {
                if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
                    return ((MarkerOptions) o).position;
                }
                if (o instanceof PolylineOptions && !((PolylineOptions) o).points.isEmpty()) {
                    return ((PolylineOptions) o).points.get(0);
                }
            }
            return mMap.myLocationData == null ? null
                    : new LatLng(mMap.myLocationData.latitude, mMap.myLocationData.longitude);
        }

        /** Pixel position in the view (the difference is taken in doubles: the world is huge). */
        private PointF project(LatLng p, double world) {
            double[] m = mercator(p, world);
            return new PointF((float) (m[0] - mCenter[0]), (float) (m[1] - mCenter[1]));
        }

        private double[] mercator(LatLng p, double world) {
            double x = (p.longitude + 180.0) / 360.0 * world;
            double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, p.latitude))));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
            return new double[]{x, y};
        }
    }
}
