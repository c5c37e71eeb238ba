/*
 * Shows a finished run passed in through the launching intent. onCreate reads a RunInfo and a
 * flag, initView binds two parallel sets of stat views, and initDate fills both sets before
 * building the map. drawMap draws the path and stores the raw coordinate bounds in shared fields.
 * setZoom reads those bounds once the map has loaded. The title bar's right button snapshots the
 * map, overlays the stats panel and date, writes the result under external or data storage, and
 * hands the bitmap and file path to ShareActivity.
 */
package com.solvonor.xinkaishi.smartband.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.RunLocation;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.fragment.SportsRunFragment;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动结束
 */
public class SportsFinishActivity extends KaishiActivity {

    private RunInfo runInfo;
    /**
     * Refers to this activity so that anonymous listeners and runnables can pass it where a
     * Context is needed.
     */
    private SportsFinishActivity instance = this;
    private LinearLayout mRunInfoLayout;
    private TextView mKm;
    private TextView mTime;
    private TextView mSpeed;
    private TextView mHeart;
    private TextView mKli;
    private TextView mDate;
    private TextView mKm1;
    private TextView mTime1;
    private TextView mSpeed1;
    private TextView mHeart1;
    private TextView mKli1;
    private ViewGroup mkliLayout;
    /**
     * Set from an intent extra; when true, both the back key and the title bar's left button start
     * SportsRunActivity before finishing.
     */
    private boolean fromRunActivity;
    /**
     * Bottom map padding in pixels: the measured height of mRunInfoLayout1 plus 10dp.
     */
    private float paddingUp;
    /**
     * Its extension picks the compression format in writeBitmap; "jpg" gives JPEG at quality 100.
     */
    String picName = "share.jpg";
    /**
     * Appended to the storage root chosen in getBaiduFilePath, so it needs both the leading and
     * the trailing slash.
     */
    String picPath = "/xinkaishi/sport/";

    /* 百度地图 */
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private LinearLayout layoutInfo1;
    private LinearLayout layoutInfo2;
    ViewGroup mXinlvLayout;
    ViewGroup mXinlvLayout1;
    ViewGroup mRunInfoLayout1;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_finish);
        // Without this extra runInfo stays null, so no views are bound or filled; only the
        // analytics event below still runs.
        runInfo = (RunInfo) getIntent().getSerializableExtra("sports_history_runnfo");
        Log.e(TAG, "onCreate: " + (runInfo != null ? ApiGateway.getGson().toJson(runInfo.runLocations) : null));
        fromRunActivity = getIntent().getBooleanExtra("sports_finish_from_run", false);
        if (runInfo != null) {
            initView();
            initDate();
        }
        KaishiApp.TrackerAllMixpanelEvent("Band: RunHistory Detail View", "Band: RunHistory Detail View");
    }

    @Override
    public void onBackPressed() {
        if (fromRunActivity) {
            startActivity(new Intent(instance, SportsRunActivity.class));
        }
        finish();
    }

    /**
     * 数据展示
     */
    private void initDate() {
        // Distance over 1000, floored to two decimals by getFloat2, so 5234 shows as 5.23.
        mKm.setText(getFloat2(runInfo.distance / 1000.0) + "");
        mKm1.setText(getFloat2(runInfo.distance / 1000.0) + "");
        mHeart.setText(runInfo.avgHeartRate + "");
        mHeart1.setText(runInfo.avgHeartRate + "");
        // Pace is duration/60 divided by distance/1000. For example, duration 1800 and distance
        // 5000 give 30 / 5 = 6.00.
        mSpeed.setText(getFloat2(runInfo.duration / 60.0 / (runInfo.distance / 1000.0)));
        mSpeed1.setText(getFloat2(runInfo.duration / 60.0 / (runInfo.distance / 1000.0)));
        // Calorie over 1000 with the same floor, so 245678 shows as 245.67.
        mKli.setText(getFloat2(runInfo.calorie / 1000.0));
        mKli1.setText(getFloat2(runInfo.calorie / 1000.0));
        mTime.setText(DateUtil.transformTime(runInfo.duration));
        mTime1.setText(DateUtil.transformTime(runInfo.duration));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        // Date.setTime reads endTime as milliseconds since the epoch.
        date.setTime(runInfo.endTime);
        String str = formatter.format(date);
        Util.displayView(mTitleBar.getCenterTextView(), true);
        mDate.setText(str);
        // The first ten characters are the yyyy/MM/dd part of the formatted string; the full
        // timestamp goes to mDate.
        mTitleBar.getCenterTextView().setText(str.substring(0, 10));
        mTitleBar.getCenterTextView().setTextColor(Color.parseColor("#555555"));
        // Runs after the stat texts are set, so the map build does not delay them.
        initBaiduLocation();
        if (runInfo.avgHeartRate > 0) {
            mXinlvLayout.setVisibility(View.VISIBLE);
            mXinlvLayout1.setVisibility(View.VISIBLE);
            layoutInfo2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the heart-rate slot's space in the first panel; GONE collapses it in
            // the second.
            mXinlvLayout.setVisibility(View.INVISIBLE);
            mXinlvLayout1.setVisibility(View.GONE);
            // Detaches layoutInfo2's children first. Android's addView throws if mkliLayout still
            // has a parent, so this order matters whenever mkliLayout was one of those children.
            layoutInfo2.removeAllViews();
            layoutInfo2.setVisibility(View.GONE);
            layoutInfo1.addView(mkliLayout);

        }
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduLocation() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // The second call sees the list after the first removal, so it takes out what was
        // originally child 3, not child 2.
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        //关闭俯仰手势
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Temporary zoom until setZoom fits the path after the map has loaded.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build()));
        // Must run before the load callback below, because it fills the bounds fields that setZoom
        // reads.
        drawMap();
        //添加地图加载完成监听
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The panel height is only known after layout, so padding is computed in a layout
                // listener rather than read here.
                ViewTreeObserver vto2 = mRunInfoLayout1.getViewTreeObserver();
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        paddingUp = mRunInfoLayout1.getHeight() + Util.getPixelFromDp(instance, 10.0f);
                        Log.e(TAG, "onGlobalLayout: " + paddingUp);
                        mMapView.getMap().setPadding(0, 0, 0, (int) paddingUp);

                        ViewTreeObserver obs2 = mRunInfoLayout1.getViewTreeObserver();
                        // Removed after the first pass so later layouts do not reset the padding.
                        obs2.removeGlobalOnLayoutListener(this);
                    }
                });
                // Waits 100 ms after load before fitting the map to the path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setZoom();
                    }
                }, 100);
            }
        });

    }

    /**
     * Centres the map on the middle of the stored bounds and zooms by the diagonal distance from
     * getZoom. When drawMap found no locations, all bounds stay 0, so the centre is the converted
     * (0, 0) and the zoom is 18.
     */
    public void setZoom() {
        double cenLng = (maxlon + minlon) / 2;
        double cenLat = (maxlat + minlat) / 2;
        int zoom = getZoom(maxlon, minlon, maxlat, minlat);
        // The centre is averaged in raw coordinates and only then converted, the same way each
        // path point is converted.
        LatLng latLng = converterToBaidu(cenLat, cenLng);
        MapStatus mapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        mBaiduMap.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(mapStatus));
        Log.e(TAG, "setZoom: " + latLng.longitude + "," + latLng.latitude + "," + zoom);
    }

    // 根据组合的经纬度设置地图层级
    private int getZoom(double maxLng, double minLng, double maxLat, double minLat) {
        // 设置距离列表
        //CHECKSTYLE:OFF
        String[] zoom = new String[]{"50", "100", "200", "500", "1000",
                "2000", "5000", "10000", "20000", "25000",
                "50000", "100000", "200000", "500000", "1000000", "2000000"};
        //CHECKSTYLE:ON
        LatLng pointA = new LatLng(maxLat, maxLng);  //坐标点1
        LatLng pointB = new LatLng(minLat, minLng);  //坐标点2
        // Distance between the two bounding corners, measured by the map library's distance
        // utility; the corners are passed in unconverted.
        double distance = DistanceUtil.getDistance(pointA, pointB);
        for (int i = 0, zoomLen = zoom.length; i < zoomLen; i++) {
            // Picks the first threshold strictly greater than the distance and returns 18 - i,
            // since +3 - 3 cancels. A 350 m diagonal fails 50, 100 and 200 and matches 500 at i =
            // 3, giving zoom 15. A distance exactly on a threshold moves to the next entry.
            if (Double.valueOf(zoom[i]) - distance > 0) {
                //CHECKSTYLE:OFF
                return 18 - i + 3 - 3;
                //CHECKSTYLE:ON
            }
        }
        // Reached when the distance is at least the last threshold, so very long paths also get
        // 18.
        return 18;
    }

    /**
     * Bounds of the path in raw coordinates, with x taken as latitude and y as longitude. drawMap
     * writes them and setZoom reads them.
     */
    double maxlat = 0;
    double maxlon = 0;
    double minlat = 0;
    double minlon = 0;

    /**
     * 在百度地图绘制 路径图
     */
    private void drawMap() {
        // Nothing is drawn when there are no locations. In the branch below, a single location
        // whose x or y is 0 gets no end marker.
        if (runInfo.runLocations == null || runInfo.runLocations.isEmpty()) {
            return;
        }
        // The first location always gets the start marker, even when it is a (0, 0) pause entry.
        RunLocation startRunLocation = runInfo.runLocations.get(0);
        LatLng startlatLngs = converterToBaidu(startRunLocation.x, startRunLocation.y);
        double startlat = startlatLngs.latitude;
        double startlon = startlatLngs.longitude;
        // Bounds are seeded from the first location. In the loop below, only points with both
        // coordinates positive widen them.
        maxlat = startRunLocation.x;
        minlat = startRunLocation.x;
        maxlon = startRunLocation.y;
        minlon = startRunLocation.y;
        LatLng startPoint = new LatLng(startlat, startlon);
        addMarker(startPoint, R.drawable.icon_sport_start);
        // A last entry with either coordinate 0 is treated as a pause entry, so the end marker
        // falls back to the entry before it.
        RunLocation endRunLocation = runInfo.runLocations.get(runInfo.runLocations.size() - 1);
        if (endRunLocation.x != 0.0 && endRunLocation.y != 0.0) {
            LatLng endLatLngs = converterToBaidu(endRunLocation.x, endRunLocation.y);
            double endlat = endLatLngs.latitude;
            double endlon = endLatLngs.longitude;
            LatLng endPoint = new LatLng(endlat, endlon);
            addMarker(endPoint, R.drawable.icon_sport_end);
        } else if (runInfo.runLocations.size() > 1) {
            endRunLocation = runInfo.runLocations.get(runInfo.runLocations.size() - 2);
            LatLng endLatLngs = converterToBaidu(endRunLocation.x, endRunLocation.y);
            double endlat = endLatLngs.latitude;
            double endlon = endLatLngs.longitude;
            LatLng endPoint = new LatLng(endlat, endlon);
            addMarker(endPoint, R.drawable.icon_sport_end);
        }
        // Path lines need at least two locations; a single location gets only its markers.
        if (runInfo.runLocations.size() > 1) {
            List<LatLng> latLngPolygon = new ArrayList<>();
            List<List<SportsRunFragment.PathEntity>> listPathEntity = new ArrayList<>();
            List<SportsRunFragment.PathEntity> pathEntityList = new ArrayList<>();
            for (RunLocation item : runInfo.runLocations) {
                if (item.x > 0 && item.y > 0) {
                    if (item.x > maxlat) {
                        maxlat = item.x;
                    }
                    if (item.y > maxlon) {
                        maxlon = item.y;
                    }
                    if (item.x < minlat) {
                        minlat = item.x;
                    }
                    if (item.y < minlon) {
                        minlon = item.y;
                    }
                }
                // A (0, 0) entry separates segments. A segment closes only if it holds at least
                // two points, so a lone point between pauses is dropped. For example, A, B, (0,
                // 0), C, D, E gives segments [A, B] and [C, D, E].
                if (item.x == 0 && item.y == 0) {
                    if (pathEntityList != null && pathEntityList.size() >= 2) {
                        listPathEntity.add(pathEntityList);
                    }
                    pathEntityList = new ArrayList<>();
                } else {
                    SportsRunFragment.PathEntity pathEntity = new SportsRunFragment.PathEntity();
                    pathEntity.setLat(item.x);
                    pathEntity.setLng(item.y);
                    pathEntityList.add(pathEntity);
                }
            }
            // Closes the trailing segment, since the list need not end with a pause entry.
            if (pathEntityList != null && pathEntityList.size() >= 2) {
                listPathEntity.add(pathEntityList);
            }
            if (listPathEntity.size() > 0) {
                // Each segment becomes one polyline in the normal colour; latLngPolygon is reused,
                // so it is cleared after each draw.
                for (List<SportsRunFragment.PathEntity> tempList : listPathEntity) {
                    for (SportsRunFragment.PathEntity pathEntity : tempList) {
                        LatLng latLng = converterToBaidu(pathEntity.getLat(), pathEntity.getLng());
                        latLngPolygon.add(latLng);
                    }
                    drawLine(latLngPolygon, R.color.color_sports_map_line_normal);
                    latLngPolygon.clear();
                }
                // Joins the last point of each segment to the first point of the next in the pause
                // colour. Three segments give two pause lines.
                for (int i = 0; i < listPathEntity.size() - 1; i++) {
                    Log.e(TAG, "画暂停线");
                    List<SportsRunFragment.PathEntity> pathEntity1 = listPathEntity.get(i);
                    List<SportsRunFragment.PathEntity> pathEntity2 = listPathEntity.get(i + 1);
                    LatLng latLng1 = converterToBaidu(pathEntity1.get(pathEntity1.size() - 1).getLat(), pathEntity1.get(pathEntity1.size() - 1).getLng());
                    Log.e(TAG, "暂停线1: " + pathEntity1.get(pathEntity1.size() - 1).getLat() + "," + pathEntity1.get(pathEntity1.size() - 1).getLng());
                    LatLng latLng2 = converterToBaidu(pathEntity2.get(0).getLat(), pathEntity2.get(0).getLng());
                    latLngPolygon.add(latLng1);
                    latLngPolygon.add(latLng2);
                    drawLine(latLngPolygon, R.color.color_sports_map_line_pause);
                    latLngPolygon.clear();
                }
            }
        }
    }

    private void initView() {
        layoutInfo1 = (LinearLayout) findViewById(R.id.layout_Info_1);
        layoutInfo2 = (LinearLayout) findViewById(R.id.layout_Info_2);
        mkliLayout = (ViewGroup) findViewById(R.id.mkliLayout);
        mXinlvLayout = (ViewGroup) findViewById(R.id.mXinlvLayout);
        mXinlvLayout1 = (ViewGroup) findViewById(R.id.mXinlvLayout1);
        mDate = (TextView) findViewById(R.id.mDate);
        mRunInfoLayout1 = (RelativeLayout) findViewById(R.id.mRunInfoLayout1);
        mTitleBar = findViewById(R.id.layout_header);
        // Same back behaviour as onBackPressed.
        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromRunActivity) {
                    startActivity(new Intent(instance, SportsRunActivity.class));
                }
                finish();
            }
        });
        mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //截图
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot callback does all the image work; the thread only issues
                        // the snapshot request.
                        mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                mRunInfoLayout.setDrawingCacheEnabled(true);
                                Bitmap tBitmap = mRunInfoLayout.getDrawingCache();
                                // The drawing cache is copied before it is disabled, because
                                // disabling it lets the view drop the cached bitmap.
                                tBitmap = Bitmap.createBitmap(tBitmap);
                                mRunInfoLayout.setDrawingCacheEnabled(false);
                                mDate.setDrawingCacheEnabled(true);
                                Bitmap tBitmapText = mDate.getDrawingCache();
                                tBitmapText = Bitmap.createBitmap(tBitmapText);
                                mDate.setDrawingCacheEnabled(false);
                                // The merged bitmap replaces the panel copy; the map snapshot and
                                // date copy are recycled below, after they have been drawn into
                                // it.
                                tBitmap = mergeBitmap(bitmap, tBitmap, tBitmapText);
                                //保存图片到sdcard
                                saveBitmap(tBitmap);
                                bitmap.recycle();
                                tBitmapText.recycle();
                                // The merged bitmap goes to the share screen in memory, and the
                                // file written by saveBitmap goes by path.
                                ShareBean shareBean = new ShareBean(ShareType.OTHER, "", "", -1, "", null);
                                ShareActivity.startMe(instance, shareBean, tBitmap, getBaiduFilePathAndName());
                            }
                        });
                    }
                }).start();
            }
        });
        Util.displayView(mTitleBar.getRightImageView(), true);
        mKm = (TextView) findViewById(R.id.mKm);
        mTime = (TextView) findViewById(R.id.mTime);
        mSpeed = (TextView) findViewById(R.id.mSpeed);
        mKli = (TextView) findViewById(R.id.mKli);
        mHeart = (TextView) findViewById(R.id.mHeart);

        mKm1 = (TextView) findViewById(R.id.mKm1);
        mTime1 = (TextView) findViewById(R.id.mTime1);
        mSpeed1 = (TextView) findViewById(R.id.mSpeed1);
        mKli1 = (TextView) findViewById(R.id.mKli1);
        mHeart1 = (TextView) findViewById(R.id.mHeart1);

        mRunInfoLayout = (LinearLayout) findViewById(R.id.mRunInfoLayout);
    }

    /**
     * 中国地图经纬度转百度地图经纬度
     *
     * @param x  纬度
     * @param y  经度
     * @return 百度经纬度对象
     */
    private LatLng converterToBaidu(double x, double y) {
        // x is passed as latitude and y as longitude; the converter maps COMMON coordinates into
        // the map's own system.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        // 待转换坐标
        converter.coord(new LatLng(x, y));
        return converter.convert();
    }

    /**
     * 合并bitmap
     *
     * @param background 截图
     * @param foreground 卡路里等信息
     * @param foreground2    时间
     * @return 截图
     */
    private Bitmap mergeBitmap(Bitmap background, Bitmap foreground, Bitmap foreground2) {
        // The canvas takes the snapshot's size and config, so any overlay part beyond it is
        // clipped.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, new Matrix(), null);
        // The stats panel sits 10dp from the left and 10dp above the bottom. With a 1200 px
        // snapshot, 10dp = 30 px and a 300 px panel, its top lands at 1200 - 30 - 300 = 870.
        canvas.drawBitmap(foreground, Util.getPixelFromDp(instance, 10.0f), background.getHeight() - Util.getPixelFromDp(instance, 10.0f) - foreground.getHeight(), null);
        // The date is drawn 20dp in from the top-left corner.
        canvas.drawBitmap(foreground2, Util.getPixelFromDp(instance, 20.0f), Util.getPixelFromDp(instance, 20.0f), null);
        return bitmap;
    }

    /**
     * 把图片写入到SDCard
     */
    public void saveBitmap(Bitmap bm) {
        // Always writes to the same file name, so each share replaces the previous image.
        writeBitmap(getBaiduFilePath(), picName, bm);
    }

    /**
     * 获取SD卡图片路径
     *
     * @return 图片路径
     */
    public String getBaiduFilePath() {
        File file = null;
        // Falls back to the data directory when external storage is not mounted.
        if (isHaveSDCard()) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = Environment.getDataDirectory();
        }
        return file.getAbsolutePath() + picPath;
    }

    public String getBaiduFilePathAndName() {
        // The same full path that writeBitmap builds from these two parts, so ShareActivity gets
        // the file just written.
        return getBaiduFilePath() + picName;

    }

    /**
     * 写入BitMap
     *
     * @param path 路径
     * @param name 名称
     * @param bm 待写入图片
     */
    public static void writeBitmap(String path, String name, Bitmap bm) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is joined directly onto path, so path must end with a separator.
        File outFile = new File(path + name);
        if (outFile.exists()) {
            // An existing file is deleted first, so the stream below starts with an empty file.
            outFile.delete();
        }
        FileOutputStream fos = null;
        try {
            try {
                // Opening the stream creates the file. If the extension is neither png nor
                // jpg/jpeg, nothing is compressed and the file stays empty.
                fos = new FileOutputStream(outFile);
                if (name != null && !"".equals(name)) {
                    // Takes the text after the last dot, lowercased, so "share.JPG" gives "jpg". A
                    // name with no dot, or one ending in a dot, gives null.
                    String postfix = name.lastIndexOf(".") != -1 && name.lastIndexOf(".") + 1 < name.length() ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : null;
                    if ("png".equals(postfix)) {
                        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else if ("jpg".equals(postfix) || "jpeg".equals(postfix)) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                }
            } catch (FileNotFoundException e) {
                // A failure to open is only printed, so callers such as saveBitmap get no signal
                // that nothing was written.
                e.printStackTrace();
            }
        } finally {
            // Closed in finally so the stream is released even when compress throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isHaveSDCard() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * The Double parameter makes DecimalFormat use its Object overload, which rejects null. The
     * catch then leaves the "0.00" default.
     */
    public static String getFloat2(Double d) {
        String result = "0.00";
        try {
            DecimalFormat df = new DecimalFormat("######0.00");
            // FLOOR rounds toward negative infinity, so 5.678 gives 5.67 and -1.234 gives -1.24.
            df.setRoundingMode(RoundingMode.FLOOR);
            result = df.format(d);
        } catch (Exception e) {
            //CHECKSTYLE:OFF
        }
        //CHECKSTYLE:ON
        return result;
    }

    /**
     * 设置Marker显示图标
     *
     * @param latLng   经纬度
     * @param resUrl 图标资源ID
     */
    private void addMarker(LatLng latLng, int resUrl) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resUrl);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private void drawLine(List<LatLng> latLngPolygon, int resColor) {
        // A list with fewer than two points adds no overlay.
        if (latLngPolygon.size() >= 2) {
            // Lines are 12 wide, and resColor is a colour resource ID, resolved here to the actual
            // colour value.
            OverlayOptions ooPolyline = new PolylineOptions().width(12)
                    .color(getResources().getColor(resColor)).points(latLngPolygon);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }
}
