/*
 * Downloads the user's band history from the server and rewrites the local band database with it
 * when the server reports a device change or the local history-sync flag is false. onStartCommand
 * first enqueues isDeviceChange; its reply may enqueue getSixMonthData, and that reply's sport,
 * sleep and heart-rate lists are written on a minimum-priority background thread. The shared
 * isSyncing flag, the main-thread Handler and a sticky status broadcast bracket the write, and a
 * 60-second runnable reports "not syncing" if the write runs long. Sport chips are then grouped by
 * day in buildAndStoreSports into sports segments and one daily summary per day.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.DataSports;
import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.ixdevia.desaypatterns.patterns.DataTime;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.ixdevia.desaypatterns.patterns.SleepContent;
import com.ixdevia.desaypatterns.patterns.SleepDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsBuilder;
import com.ixdevia.desaypatterns.patterns.SportsChipsOperator;
import com.ixdevia.desaypatterns.patterns.SportsDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsHistoryDataOperator;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RetBean;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.SleepInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfo;
import com.solvonor.xinkaishi.smartband.bean.SyncHistory;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import ixdevia.desaysportspatternts.BleDataTime;
import ixdevia.desaysportspatternts.SportsData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncBandService extends Service {

    private static final String TAG = "SyncBandService";
    /**
     * Intent extra key: only an intent carrying true under this key starts the server check; any
     * other start goes straight to the super call.
     */
    public static final String SYNC_COMMAND = "sync_command";
    /**
     * The five operators are built in onCreate with this service as context and are later used
     * from the background write thread.
     */
    private SportsChipsOperator mSportsChipsOperator;
    private SportsDataOperator mSportsDataOperator;
    private SportsHistoryDataOperator mSportsHistoryDataOperator;
    private SleepDataOperator mSleepDataOperator;
    private HeartRateDataOperator mHeartRateDataOperator;
    /**
     * Set on the main thread before the write thread starts and cleared by the runnable that
     * thread posts back, or by onDestroy; a second data reply that arrives while it is true is
     * dropped.
     */
    private boolean isSyncing = false;
    /**
     * Holds every enqueued Retrofit call so onDestroy can cancel them; it is also handed to each
     * KaishiCallback.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();
    /**
     * Created during field initialisation on the thread that constructs the service, so posted
     * runnables and the cancel timer run on that same thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        mSportsChipsOperator = new SportsChipsOperator(this);
        mSportsDataOperator = new SportsDataOperator(this);
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(this);
        mSleepDataOperator = new SleepDataOperator(this);
        mHeartRateDataOperator = new HeartRateDataOperator(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible when the system restarts the service, and it is treated like a
        // start without the sync flag.
        if (intent != null && intent.getBooleanExtra(SYNC_COMMAND, false)) {
            Call<RetBean> call = KaishiApp.getApiService().isDeviceChange();
            KaishiCallback<RetBean> callback = new KaishiCallback<RetBean>(callList, this, true) {
                @Override
                protected void success(Response<RetBean> response) {
                    RetBean retBean = response.body();
                    // Either a retCode of -1 or a false local history flag triggers the six-month
                    // download; otherwise the reply does nothing further and the service is left
                    // running.
                    if (retBean.retCode == -1 || !Global.isBandHistorySync()) {
                        Logging.d(TAG, "device changed");
                        Call<SyncHistory> datas = KaishiApp.getApiService().getSixMonthData();
                        KaishiCallback<SyncHistory> dataCallBack = new KaishiCallback<SyncHistory>(callList, SyncBandService.this,
                                true) {
                            @Override
                            protected void success(Response<SyncHistory> response) {
                                final SyncHistory history = response.body();
                                // The account id is read here on the main thread and captured for
                                // the thread, where it is the owner key for every delete and
                                // insert.
                                final String account = Global.getUserWrapper().user.getId();
                                if (history != null) {
                                    if (!history.sportInfos.isEmpty()) {
                                        Logging.d(TAG, "size sport " + history.sportInfos.size());
                                    }
                                    if (!history.sleepInfos.isEmpty()) {
                                        Logging.d(TAG, "size sleep " + history.sleepInfos.size());
                                    }
                                    if (!history.heartRates.isEmpty()) {
                                        Logging.d(TAG, "size heartRates " + history.heartRates
                                                .size());
                                    }
                                }
                                // Returning when a write is already in progress keeps two threads
                                // from deleting and re-inserting the same user's rows at once.
                                if (history == null || isSyncing) {
                                    return;
                                }
                                isSyncing = true;
                                sendSyncingStatus(isSyncing);
                                // Removing first leaves at most one pending timeout, which fires
                                // 60000 ms after this write starts unless the completion runnable
                                // removes it.
                                mHandler.removeCallbacks(mCancelRunnable);
                                mHandler.postDelayed(mCancelRunnable, 60000);
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        long start = System.currentTimeMillis();
                                        if (!history.sportInfos.isEmpty()) {
                                            Logging.d(TAG, "size sport " + history.sportInfos.size());
                                            // Existing chips are deleted before inserting so the
                                            // download replaces local data instead of duplicating
                                            // it; an empty server list skips this block and leaves
                                            // local chips untouched.
                                            int deleteSportsChips = mSportsChipsOperator
                                                    .deleteUserSportsChips(account);
                                            Logging.d(TAG, "size deleteSportsChips = " + deleteSportsChips);
                                            List<SportsData> dataSportses = new ArrayList<>();
                                            for (SportInfo sportInfo : history.sportInfos) {
                                                DataSportsChips dataSports = new DataSportsChips
                                                        (account, new DataTime(new Date(sportInfo
                                                                .startTime), new Date(sportInfo
                                                                .endTime)), sportInfo.step, true);
                                                mSportsChipsOperator.insertSportsChip(dataSports);
                                                // Each chip is mirrored as SportsData;
                                                // buildAndStoreSports uses only its start time to
                                                // find the days to rebuild.
                                                dataSportses.add(new SportsData(new BleDataTime(2,
                                                        dataSports.getTime().getStartTime()),
                                                        dataSports.getSportsChipSteps()));
                                            }
                                            // Must run after the chip inserts, because it reads
                                            // each day's chips back from the database.
                                            buildAndStoreSports(dataSportses);
                                        }
                                        if (!history.sleepInfos.isEmpty()) {
                                            Logging.d(TAG, "size sleep " + history.sleepInfos.size());
                                            int deleteSleepData = mSleepDataOperator.deleteUserSleep
                                                    (account);
                                            Logging.d(TAG, "size deleteSleepData = " + deleteSleepData);
                                            for (SleepInfo sleepInfo : history.sleepInfos) {
                                                // Both SleepContent and DataTime span the record's
                                                // begin to end time, and the Long counts are
                                                // narrowed with intValue.
                                                DataSleep dataSleep = new DataSleep(account,
                                                        new
                                                                SleepContent(new Date
                                                                (sleepInfo.beginTime), "",
                                                                new Date(sleepInfo.endTime)), new
                                                        DataTime(new Date(sleepInfo
                                                        .beginTime),
                                                        new Date(sleepInfo.endTime)), true,
                                                        sleepInfo.lightTimes.intValue(), sleepInfo.deepTimes.intValue(),
                                                        sleepInfo.wakeTimes.intValue(), sleepInfo.totleTimes.intValue());
                                                mSleepDataOperator.insertSleepData(dataSleep);
                                            }
                                        }
                                        if (!history.heartRates.isEmpty()) {
                                            Logging.d(TAG, "size heartRates " + history.heartRates
                                                    .size());
                                            int deleteHeartRateSize = mHeartRateDataOperator
                                                    .deleteUserHeartRate(account);
                                            Logging.d(TAG, "size deleteHeartRateSize = " +
                                                    deleteHeartRateSize);
                                            for (HeartRate heartRate : history.heartRates) {
                                                // Type defaults to 202; rateType 1 maps to 201, and
                                                // 2 or any other value keeps 202.
                                                int type = 202;
                                                if (heartRate.rateType == 2) {
                                                    type = 202;
                                                } else if (heartRate.rateType == 1) {
                                                    type = 201;
                                                }
                                                // A heart-rate reading is a single instant, so
                                                // DataTime gets the same time as start and end.
                                                DataHeartRate dataHeartRate = new DataHeartRate
                                                        (account, new
                                                                DataTime(
                                                                new Date(heartRate.time), new
                                                                Date(heartRate.time)), type,
                                                                heartRate.rate, true);
                                                mHeartRateDataOperator.insertHeartRateData
                                                        (dataHeartRate);
                                            }

                                        }
                                        long end = System.currentTimeMillis();
                                        Logging.d(TAG, "cost time = " + (end - start) / 1000);
                                        // Posting back to the Handler keeps isSyncing and the
                                        // timer on the thread that set them; the runnable marks
                                        // history as synced so later starts skip the download
                                        // unless the server reports a change, asks listeners to
                                        // refresh, and stops the service.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isSyncing = false;
                                                mHandler.removeCallbacks(mCancelRunnable);
                                                sendSyncingStatus(isSyncing);
                                                Global.setBandHistorySync(true);
                                                Intent intent = new Intent("action_refresh_band");
                                                sendBroadcast(intent);
                                                stopSelf();
                                            }
                                        });

                                    }
                                };
                                // Minimum priority lets the bulk database writes yield to the main
                                // thread.
                                thread.setPriority(Thread.MIN_PRIORITY);
                                thread.start();
                            }

                            // Left empty because the service has no progress UI to close.
                            @Override
                            protected void dismissProgress() {

                            }
                        };
                        datas.enqueue(dataCallBack);
                        // Recorded right after enqueueing so onDestroy can cancel this request
                        // too.
                        callList.add(datas);
                    }
                }

                @Override
                protected void dismissProgress() {
                }
            };
            call.enqueue(callback);
            callList.add(call);
        }
        // The super call decides how the system restarts the service; the work itself continues in
        // the callbacks.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fired by the 60-second timer: it reports "not syncing" and asks for a refresh while the
     * thread may still be writing; it leaves isSyncing and the service unchanged.
     */
    private Runnable mCancelRunnable = new Runnable() {
        @Override
        public void run() {
            sendSyncingStatus(false);
            Intent intent = new Intent("action_refresh_band");
            sendBroadcast(intent);
        }
    };

    /**
     * Sticky, so a receiver registered later still gets the latest syncing state under the extra
     * key.
     */
    private void sendSyncingStatus(boolean isSyncing) {
        Intent intent = new Intent("action_syncing_band_data");
        intent.putExtra("action_syncing_band_data_extra", isSyncing);
        sendStickyBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending network calls; a write thread already running is not stopped here.
        for (Call<?> call : callList) {
            call.cancel();
        }
        mHandler.removeCallbacks(mCancelRunnable);
        isSyncing = false;
        sendSyncingStatus(isSyncing);
    }

    /**
     * Rebuilds sports segments and daily history for every day that the freshly inserted chips
     * cover, after wiping the user's existing segments and history.
     */
    private void buildAndStoreSports(List<SportsData> sportsList) {

        List<Date> mDateList = new ArrayList<>();
        // Collect one date per distinct day found in the sports data
        for (int i = 0; i < sportsList.size(); i++) {
            SportsData current = sportsList.get(i);

            // Days are compared by the key from getDayFromDate, so two chips on the same calendar
            // day give the same key.
            long current_day = DataTime.getDayFromDate(new Date(current.startTime));
            Logging.e("\u4fdd\u5b58\u8fd0\u52a8\u6570\u636e current_day = " + current_day + ",current.Start_Time = " +
                    current.startTime);
            // Linear scan of the days already found keeps only the first Date seen per day; chips
            // at 08:00 and 20:00 on one day yield a single entry dated 08:00.
            boolean isRepeat = false;
            for (int y = 0; y < mDateList.size(); y++) {
                if (current_day == DataTime.getDayFromDate(mDateList.get(y))) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                mDateList.add(new Date(current.startTime));
            }
        }
        for (Date date : mDateList) {
            Logging.e("date = " + date);
        }
        // Deletes only when at least one day was found, so an empty list leaves existing segments
        // and history in place.
        if (!mDateList.isEmpty()) {
            int deleteSports = mSportsDataOperator.deleteUserSprots(Global.getUserWrapper().user.getId());
            Logging.d(TAG, "size deleteSports = " + deleteSports);
            int deleteHistorySports = mSportsHistoryDataOperator.deleteUserSprots(Global
                    .getUserWrapper().user.getId());
            Logging.d(TAG, "size deleteHistorySports = " + deleteHistorySports);
        }
        // Both operators are assigned in onCreate, so in normal use this branch runs and the else
        // branch only logs.
        if (mSportsDataOperator != null && mSportsChipsOperator != null) {
            String account = Global.getUserWrapper().user.getId();
            for (Date mDate : mDateList) {
                // The query returns the chips stored for that day, including the ones just
                // inserted from the server.
                List<DataSportsChips> dataSportsChipsList = mSportsChipsOperator.getSportsChip(account,
                        mDate);
                if (dataSportsChipsList.size() > 0) {
                    // SportsBuilder turns the day's chips into segments, each carrying a sport
                    // attribute, which are then stored.
                    List<DataSports> dataSportsList = SportsBuilder.buildSportsData(dataSportsChipsList);
                    for (DataSports mDataSports : dataSportsList) {
                        Logging.e("start = " + mDataSports.getTime().getStartTime() + ",end = " +
                                mDataSports.getTime().getEndTime() + ",steps = " + mDataSports
                                .getSteps() + "\uff0cattri = " + mDataSports.getSportAttri());
                        mSportsDataOperator.insertSports(mDataSports);
                    }
                }

                // Segments are read back from the database, so the day's totals come from what was
                // actually stored.
                List<DataSports> mDataSportsList = mSportsDataOperator.getSports(account, mDate);
                if (mDataSportsList.size() > 0) {
                    int aerobic_steps = 0;
                    int aerobic_long = 0;// Unit: min
                    int run_steps = 0;
                    int run_long = 0;// Unit: min
                    int walk_steps = 0;
                    int walk_long = 0;// Unit: min
                    int total_steps = 0;
                    int total_long = 0;// Unit: min
                    for (DataSports sports : mDataSportsList) {
                        // Attribute 1 adds to the walk totals and 2 to the run totals; 0 and any
                        // other value count only toward the aerobic check and the overall totals.
                        switch (sports.getSportAttri()) {
                            case 0:
                                break;
                            case 1:
                                walk_steps += sports.getSteps();
                                // getDataLong is in milliseconds and integer division truncates:
                                // 150000 ms gives 2 minutes, and a segment under 60 s adds 0
                                // minutes.
                                walk_long += (int) (sports.getTime().getDataLong() / 1000 / 60);
                                break;
                            case 2:
                                run_steps += sports.getSteps();
                                run_long += (int) (sports.getTime().getDataLong() / 1000 / 60);
                                break;
                        }
                        // Steps per second
                        double Step_frequency = sports.getSteps() * 1.0 / (int) (sports.getTime()
                                .getDataLong() / 1000);
                        Logging.e("Step_frequency = " + Step_frequency);
                        // Segments below 3.0 steps per second count as aerobic, whatever their
                        // attribute.
                        if (Step_frequency < 3.0) {
                            aerobic_steps += sports.getSteps();
                            aerobic_long += (int) (sports.getTime().getDataLong() / 1000 / 60);
                        }
                        total_steps += sports.getSteps();
                        total_long += (int) (sports.getTime().getDataLong() / 1000 / 60);
                    }
                    Logging.e("existSports aerobic_steps = " + aerobic_steps + ",aerobic_long = " +
                            "" + aerobic_long + ",run_steps = " + run_steps + ",run_long = " +
                            run_long + ",walk_steps = " + walk_steps + ",walk_long = " +
                            walk_long + ",total_steps = " + total_steps + ",total_long = " +
                            total_long);
                    // One history row per day, keyed by the first Date found for that day, holds
                    // the aerobic, walk, run and total steps and minutes in that order.
                    DataHistorySports newSports = new DataHistorySports(account, mDate, false,
                            aerobic_steps, aerobic_long, walk_steps, walk_long, run_steps, run_long,
                            total_steps, total_long);
                    mSportsHistoryDataOperator.insertHistorySports(newSports);
                }
            }
        } else {
            Logging.e("SPORTS_DATA_BUILD_MSG mSportsDataOperator = " + mSportsDataOperator);
        }
    }
}
