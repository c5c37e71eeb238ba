/*
 * Uploads locally stored run records that have not yet reached the server, then stops itself. Each
 * start command reads the rows flagged "0", parses each row's stored JSON into a RunInfo and sends
 * the whole batch in one asynchronous call. On a successful response the sent rows are flagged
 * "1". The requeting field keeps a later start command from sending an overlapping request while
 * one is pending; it is cleared, and the service stopped, in dismissProgress.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RetBean;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.sqlites.Config;
import com.solvonor.xinkaishi.smartband.sqlites.dao.UploadRunRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateRunHistoryService extends Service {

    /**
     * Built at field initialisation; the BaseDao constructor fetches the ORMLite Dao for
     * UploadRunRecored from DatabaseHelper.
     */
    private UploadRunRecoredDao uploadRunRecoredDao = new UploadRunRecoredDao();
    private boolean requeting = false;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("devusr", "onStartCommand: ");
        uplodeHistoryRunInfo();
        return super.onStartCommand(intent, flags, startId);
    }

    private void uplodeHistoryRunInfo(){
      // While a request is pending, a new start command does nothing, not even stopSelf; the
      // pending callback stops the service later.
      if (!requeting) {
          Log.e("devuser", "uplodeHistoryRunInfo: requeting=true");
          // GetList returns null when the query throws, which is why the null check below is
          // needed.
          final List<UploadRunRecored> models = uploadRunRecoredDao.GetList("flag", Config.NO_UPDATE);  //查询没有上传的数据
          Log.e("devuser", "uplodeHistoryRunInfo:上传前数据 " + new Gson().toJson(models));
          if (models != null && models.size() > 0) {
              requeting = true;
              List<RunInfo> runInfos = new ArrayList<>();
              for (UploadRunRecored model : models) {
                  // Each row's result column holds one RunInfo serialised as JSON.
                  RunInfo runInfo = ApiGateway.getGson().fromJson(model.getResult(), RunInfo.class);
                  runInfos.add(runInfo);
              }
              Call<RetBean> call = KaishiApp.getApiService().saveRunData(runInfos);
              call.enqueue(new KaishiCallback<RetBean>(null, getApplicationContext(), false) {
                  @Override
                  protected void success(Response<RetBean> response) {

                      // Rows are flagged only when the body reports success; otherwise they stay
                      // "0" and are sent again on the next start.
                      if (response.body().success) {
                          Log.e("devuser", "success: 数据库上传成功");
                          // Marks only the rows that were sent as uploaded, so rows added while the
                          // request was running stay flagged "0" for the next upload.
                          for (UploadRunRecored model : models) {
                              // Matching is by the whole result string, so any other row with
                              // identical JSON is marked uploaded too.
                              uploadRunRecoredDao.Update("flag",Config.UPDATEED,"result", model.getResult());
                          }
                      }
                  }

                  @Override
                  protected void dismissProgress() {
                      Log.e("devuse", "dismissProgress: ");
                      // Without this reset, every later start command would be skipped by the
                      // guard above.
                      requeting = false;
                      stopSelf();
                  }
              });
          }else {
              // Nothing to upload, so the service ends immediately.
              stopSelf();
          }
      }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("devuser", "onDestroy: 服务结束");
    }
}
