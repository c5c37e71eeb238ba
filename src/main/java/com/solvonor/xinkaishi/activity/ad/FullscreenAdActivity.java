/*
 * Shows a cached full-screen ad with a seconds countdown, then moves on to the first page.
 * onCreate binds the cached ad into the ad layout, or leaves at once when none is valid. The first
 * onResume then asks the server for the current ad list, and only a valid full-screen entry in
 * that reply makes the container visible and starts the countdown. MyHandler ticks about once a
 * second against mCurrentTimeStamp, and each exit path (skip, back, ad click, countdown end,
 * request failure) clears pending ticks before leaving.
 */
package com.solvonor.xinkaishi.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfoList;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.DownloadUtil;
import com.solvonor.xinkaishi.util.AdUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class FullscreenAdActivity extends KaishiActivity {

  private View mContainer;

  private AdvertiseLayout mAdLayout;

  private View mCountDownContainer;

  private TextView mCountDown;

  private static final int UPDATE = 0;

  private static final long REFRESH_DELAY_TIME = 1000; // 毫秒

  /**
   * Created in onCreate, so it runs on the main looper; countdown ticks are posted here as UPDATE
   * messages.
   */
  Handler mHandler;

  /**
   * Guards the ad request so it is sent only on the first onResume, not again when the screen
   * comes back from the background.
   */
  private boolean mFirstTime = true;

  /**
   * Set when the ad request succeeds; the countdown measures wall-clock seconds from here, so a
   * late tick does not stretch it.
   */
  private long mCurrentTimeStamp;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {

    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_fullscreen_ad );

    mHandler = new MyHandler( this );

    findViews();

    initViews();

    // Must follow findViews, since it fills mAdLayout; when no cached ad qualifies it calls goNext
    // right away.
    loadAdCache();

  }

  private void loadAdCache() {

    ActivityInfoList activityInfoList = Global.getAds();
    if ( activityInfoList != null ) {

      final ActivityInfo activityInfo = ActivityInfo.getValidInfo( activityInfoList.fullScreen );
      if ( activityInfo != null ) {

        // Maps the image URL to its local download path and stores that in nativeImgUrl for the
        // layout.
        File file = DownloadUtil.getFilePath( this, activityInfo.imgUrl );
        activityInfo.nativeImgUrl = file.getAbsolutePath();
        mAdLayout.setActivityInfo( activityInfo );
        mAdLayout.setOnClickListener( new View.OnClickListener() {

          @Override
          public void onClick( View v ) {

            KaishiApp.trackUserDomain.trackAdClick( activityInfo );
            // Stops the countdown so a pending tick cannot call goNext after this screen has
            // already handed off to the ad target.
            mHandler.removeMessages( 0 );
            Intent intent = AdUtil.getAdIntent( FullscreenAdActivity.this, activityInfo );
            // getAdIntent may return null; the screen still finishes, just without opening a
            // target.
            if ( intent != null ) {
              startActivity( intent );
            }
            FullscreenAdActivity.this.finish();
          }
        } );

        // Returning here leaves the choice to show or skip to the server reply handled in
        // onResume.
        return;
      }
    }

    goNext();
  }

  private void initViews() {

    mCountDownContainer.setOnClickListener( new ThrottleClickListener() {

      @Override
      public void click( View v ) {

        goNext();
      }
    } );
  }

  public void goNext() {

    // Clearing pending ticks keeps the handler from calling goNext a second time after this call.
    mHandler.removeMessages( 0 );
    Intent gotoNext = ActionDomain.getFirstPageAction( this );
    startActivity( gotoNext );
    finish();
  }

  private void findViews() {

    mContainer = findViewById( R.id.container );
    mAdLayout = (AdvertiseLayout) findViewById( R.id.advertise_fullscreen );
    mCountDownContainer = findViewById( R.id.countdown_container );
    mCountDown = (TextView) findViewById( R.id.countdown );

  }

  private void updateTxt( int countDown ) {

    mCountDown.setText( String.valueOf( countDown ) );
  }

  private static class MyHandler extends Handler {

    /**
     * Weak reference so a queued message does not keep a finished activity in memory; if it is
     * gone the tick is dropped and no further tick is posted.
     */
    private final WeakReference<FullscreenAdActivity> mActivity;

    /**
     * Total seconds; with ticks at about 1000, 2000 and 3000 ms after mCurrentTimeStamp the label
     * reads 3, 2, 1, and the tick at about 4000 ms gives 0 and moves on.
     */
    private int countDown = 4;

    public MyHandler( FullscreenAdActivity activity ) {

      mActivity = new WeakReference<FullscreenAdActivity>( activity );
    }

    @Override
    public void handleMessage( Message msg ) {

      FullscreenAdActivity fullscreenAdActivity = mActivity.get();
      if ( fullscreenAdActivity != null ) {
        // Whole seconds are truncated, so a tick at 2999 ms still counts as 2 elapsed.
        int elapsedSeconds = (int)( System.currentTimeMillis() - fullscreenAdActivity.mCurrentTimeStamp ) / 1000;
        int _countDown = countDown - elapsedSeconds;
        Logging.d( "_countDown = " + _countDown );
        if ( _countDown > 0 ) {
          fullscreenAdActivity.updateTxt( _countDown );
          sendEmptyMessageDelayed( UPDATE, REFRESH_DELAY_TIME );
        }
        else {
          fullscreenAdActivity.goNext();
        }
      }
    }
  };

  @Override
  protected void onDestroy() {

    // Drops queued ticks so none reaches a destroyed activity; the base onDestroy then cancels the
    // ad request.
    mHandler.removeMessages( UPDATE );
    super.onDestroy();
  }

  @Override
  protected void onResume() {

    super.onResume();
    if ( mFirstTime ) {
      mFirstTime = false;
      Call<ActivityInfoList> call = KaishiApp.getApiService().getActivityKv();
      call.enqueue( new KaishiCallback<ActivityInfoList>( mCallList, this ) {

        @Override
        protected void success( Response<ActivityInfoList> response ) {

          // Stamped on reply, not on screen start, so the network wait does not eat into the
          // countdown.
          mCurrentTimeStamp = System.currentTimeMillis();
          ActivityInfoList activityInfoList = response.body();
          // The reply only gates display; the ad shown is still the one bound from the cache in
          // loadAdCache.
          if ( activityInfoList == null || ActivityInfo.getValidInfo( activityInfoList.fullScreen ) == null ) {
            goNext();
          }
          else {
            Util.displayView( mContainer, true );
            mHandler.sendEmptyMessageDelayed( UPDATE, REFRESH_DELAY_TIME );
            mAdLayout.show();
          }
        }

        // No progress dialog is shown for this request, so there is nothing to close.
        @Override
        protected void dismissProgress() {

          // nothing
        }

        // KaishiCallback calls this for non-silent failures, including error statuses, so a failed
        // request skips the ad.
        @Override
        public void failed() {

          goNext();
        }
      } );
      // Registered so the base onDestroy can cancel the request if the screen closes first;
      // KaishiCallback removes it again once a reply arrives.
      mCallList.add( call );
    }
  }

  @Override
  public void onBackPressed() {

    // Back skips forward to the first page instead of just closing this screen.
    goNext();
  }
}
