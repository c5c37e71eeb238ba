/*
 * Runs the Baidu location client in the background and, while a sport session is active, turns
 * each good fix into running distance, calories and pace. The listener hands each usable fix to a
 * single-thread executor as a Task. The Task converts the fix to Baidu coordinates, measures it
 * against the last point, updates the totals held in Global, stores the raw point through the DAO
 * and broadcasts a LocationBean. The last point and the start-point fields are shared between the
 * listener and the Tasks, and a pause clears the last point so the next fix starts a new segment.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solvonor.xinkaishi.smartband.sqlites.dao.RunLatLngRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.RunLatLngRecored;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationService extends Service {
    private final String TAG = this.getClass().getSimpleName();
    private Object lock = new Object();
    private int count;
    private Timer timer;

    private MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;


    /**
     * Receivers of the position broadcast read the bean under LOCATION_EXTRA.
     */
    public static final String ACTION = LocationService.class.getName() + ".Action";
    public static final String FILE_NAME = "log.txt";
    public static final String LOCATION_EXTRA = "LOCATION_EXTRA";

    /**
     * One worker thread, so Tasks run one at a time in the order fixes arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set to true once the start point has been stored, and never reset in this class, so the
     * start point is stored once per service instance.
     */
    private boolean isAddcenterLatlng=false;
    public static class LocationBean implements Serializable {
        public static double latitude;
        public static double longitude;
        public static String km;
        public static String kli;
        public static String peisu;

        public static float radio;
    }

    public LocationBean locationBean;

    private LocationBean convert(BDLocation location,String  km,String kli,String peisu) {
        LocationBean locationBean = new LocationBean();
        locationBean.latitude = location.getLatitude();
        locationBean.longitude = location.getLongitude();
        locationBean.km=km;
        locationBean.kli=kli;
        locationBean.peisu=peisu;
        locationBean.radio=location.getRadius();
        return locationBean;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        openBaiduLocation();


    }

    /**
     * Requests a fix every 3000 ms in high-accuracy mode with GPS on and the cache off, with
     * coordinates in gcj02.
     */
    private void openBaiduLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(3000);
        option.disableCache(true);
        option.setProdName("app.ui.activity");
        option.setOpenGps(true);
        option.setPriority(1);
        mLocClient.setLocOption(option);
        mLocClient.requestLocation();
        mLocClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }


    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Only GPS, network and offline fixes are treated as positions; the error types fall
            // through with no action.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                executor.submit(new Task(location));
                // Until the start point is stored, each good fix overwrites the candidate start
                // position and its time.
                if (!isAddcenterLatlng) {
                    centerX = location.getLatitude();
                    centerY = location.getLongitude();
                    centerDate = new Date().getTime();
                }
            } else if (location.getLocType() == BDLocation.TypeServerError) {
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            }

        }


        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private static RunLatLngRecoredDao baseDao = new RunLatLngRecoredDao();

    private class Task implements Callable<String> {


        private BDLocation location;

        public Task(BDLocation location) {
            this.location = location;
        }

        private boolean noMove(float distance) {
            return distance < 0.01;
        }

        private boolean checkProperLocation(BDLocation location) {
            return null != location && location.getLatitude() != 0.0 && location.getLongitude() != 0.0;
        }

        @Override
        public String call() throws Exception {
            // The lock keeps one Task's reads and writes of the totals and the last point
            // together.
            synchronized (lock) {
                String km = Global.getSportCurrentKm().trim();
                String kli = Global.getSportCurrentKli().trim();
                Long time = new Date().getTime();
                String peisu = "0";
                // The raw gcj02 values go into the database record, while the location object is
                // overwritten with the converted values used for distance and the broadcast.
                double lat0 = location.getLatitude();
                double lng0 = location.getLongitude();
                LatLng latLng = converterToBaidu(location);
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);

                if (Global.getSportCurrentStatus().equals("1")) {//如果运动中
                    // A latitude or longitude of exactly 0.0 counts as no position, and the Task
                    // returns without broadcasting.
                    if (checkProperLocation(location)) {
                        // The first valid running fix stores the start point captured by the
                        // listener and makes it the last point, so distance is measured from
                        // there.
                        if (!isAddcenterLatlng) {//把最后一个暂停的位置添加进来
                            RunLatLngRecored model = new RunLatLngRecored();
                                model.setX(centerX);
                                model.setY(centerY);
                                model.setTime(centerDate);
                                baseDao.Add(model);
                            isAddcenterLatlng = true;
                            lastLat = centerX;
                            lastLong = centerY;
                            lastDate = centerDate;
                        }
                    }else {
                        return null;
                    }


                    // A zero last point means a new segment, so the else branch only stores this
                    // point and adds no distance.
                    if (lastLat != 0 && lastLong != 0) {
                        Log.e(TAG, "call: 1" );
                        //获取两点间的距离
                        LatLng p1 = new LatLng(lastLat, lastLong);
                        LatLng p2 = new LatLng(location.getLatitude(), location.getLongitude());
                        double x = DistanceUtil.getDistance(p1, p2);
                        // The last point moves on even if the step below is rejected, but lastDate
                        // does not, so the next step's seconds count from the last accepted point.
                        lastLat = location.getLatitude();
                        lastLong = location.getLongitude();
                        int seconds = (int) ((time - lastDate) / 1000);
                        Log.e(TAG, "这" + seconds + "秒跑过的距离::" + x);
                        // Steps of zero metres, or of at least 12 m/s, are ignored; with seconds 3
                        // a step must be under 36 m, and with seconds 0 no step counts.
                        if (x > 0&&x<seconds*12) {

                            x = x / 1000;
                            Global.setSportCurrentKm((Double.valueOf(Global
                                    .getSportCurrentKm().trim()) + x) + "");
                            km = Global.getSportCurrentKm().trim();
                            // Seconds per kilometre: 30 seconds over 0.1 km gives ts 300.
                            double ts = (double) seconds / x;
                            if (!(ts <= 0)) {
                                // With ts 300, lv is 30 / (5 * 0.4) = 15; a weight of 60 over 30
                                // seconds then adds 60 * 30 / 3600 * 15 = 7.5 to the calorie
                                // total.
                                double lv = 30 / ((ts / 60) * 0.4);
                                double k = ((double) BandUtil.getWeight()
                                        * (double) seconds / 3600) * lv;
                                Global.setSportCurrentKli((Double.valueOf(Global
                                        .getSportCurrentKli().trim()) + k) + "");
                                kli = Global.getSportCurrentKli().trim();
                                Log.e(TAG, "call: kli="+kli );
                            }
                            double speed = (double) seconds / x;
                            // Pace is stored in minutes per kilometre, so 300 s/km becomes 5.
                            Global.setSportPeisu(speed / 60 + "");
                            peisu = Global.getSportPeisu();
                            Log.e(TAG, "call: peisu="+peisu );
                            RunLatLngRecored model = new RunLatLngRecored();
                            model.setX(lat0);
                            model.setY(lng0);
                            model.setTime(time);
                            baseDao.Add(model);

                            lastDate=time;
                        }
                    } else {

                        lastLat = location.getLatitude();
                        lastLong = location.getLongitude();

                        RunLatLngRecored model = new RunLatLngRecored();
                        model.setX(lat0);
                        model.setY(lng0);
                        model.setTime(time);
                        baseDao.Add(model);
                        lastDate=time;
                    }
                } else if (Global.getSportCurrentStatus().equals("2")) {//如果运动暂停
                    lastLat = 0;
                    lastLong = 0;
                }

                // Every Task that gets here broadcasts, whatever the sport status; peisu stays "0"
                // unless this fix added a step.
                locationBean = convert(location,km,kli,peisu);
                //发送广播
                sendBroadCast(locationBean);
                return null;
            }
        }

    }
    long lastDate;

    double centerX;
    double centerY;
    long centerDate;
    private double lastLat = 0;
    private double lastLong = 0;

    /**
     * Reads the fix as COMMON coordinates and converts it into Baidu's own coordinate system.
     */
    private LatLng converterToBaidu(BDLocation location) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(new LatLng(location.getLatitude(), location.getLongitude()));
        return converter.convert();
    }

    private void sendBroadCast(LocationBean locationBean) {
        Intent intent = new Intent(ACTION);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra(LOCATION_EXTRA, locationBean);
        sendBroadcast(intent);
    }

    /**
     * Integer division: with time1 1000 and time2 500 the accepted range is 5 to 10 metres
     * inclusive.
     */
    public boolean isRunning(int time1, int time2, double x) {//传进来跑了多少米
        return x >= 5000 / time1 && x <= 5000 / time2;
    }

}
