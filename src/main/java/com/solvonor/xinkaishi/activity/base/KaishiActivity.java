/*
 * Base activity that fixes portrait orientation and the default font, tracks network calls so they
 * are cancelled on destroy, and overlays shared views (a floating kick view, a score prompt) onto
 * the content frame. A static pause timestamp shared by all subclasses lets onResume open the
 * market dialog when the market alert is active and more than 30 seconds passed since the last
 * pause. Screens listed in BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES are exempt from that dialog,
 * never record the timestamp and never show the kick view. Touches outside a focused text field
 * hide the soft keyboard.
 */
package com.solvonor.xinkaishi.activity.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.ad.FullscreenAdActivity;
import com.solvonor.xinkaishi.activity.base.view.KickFloatView;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.activity.introduction.IntroActivity;
import com.solvonor.xinkaishi.activity.login.LoginActivity;
import com.solvonor.xinkaishi.activity.my.score.views.ScorePromptView;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.webview.AgreementsActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.app.market.MarketUtil;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.domain.push.BackgroundReceiver;
import com.solvonor.xinkaishi.util.Global;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KaishiActivity extends AppCompatActivity {

  /**
   * Set to the same fixed value for every subclass.
   */
  protected final String TAG;

  /**
   * Pending Retrofit calls owned by this screen; subclasses add calls after enqueueing,
   * KaishiCallback removes them on completion, and onDestroy cancels any still left.
   */
  protected ArrayList<Call<?>> mCallList;

  /**
   * 30 seconds, in milliseconds.
   */
  private static final long BACKGROUND_TIME = 30000;

  /**
   * Static, so shared across all screens; holds the last pause of a screen not in the exempt set.
   * The initial 0 makes the first resume look like a long absence, so only the market-alert check
   * decides then.
   */
  private static long LAST_PAUSE_TIME = 0;

  /**
   * Matched by simple class name, so a subclass with a different name is not exempt.
   */
  public static final HashSet<String> BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES = new HashSet<String>();

  private static CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder().setDefaultFontPath( "fonts/SYFZLTKHJW.TTF" )
    .setFontAttrId( R.attr.fontPath )
    .build();

  static {
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( SplashActivity.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( IntroActivity.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( LoginActivity.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( AgreementsActivity.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( ShareActivity.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( MarketDialog.class.getSimpleName() );
    BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.add( FullscreenAdActivity.class.getSimpleName() );
    // The native library is optional here; a missing library is swallowed so class loading still
    // succeeds.
    try {
      System.loadLibrary( "myLib" );
    }
    catch ( UnsatisfiedLinkError e ) {
    }
  }

  public KaishiActivity() {

    this.TAG = "KaishiActivity";
    mCallList = new ArrayList<Call<?>>();
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {

    super.onCreate( savedInstanceState );
    setRequestedOrientation( Configuration.ORIENTATION_PORTRAIT );
    // Installs the shared font config each time a screen is created; attachBaseContext wraps the
    // context so the font is applied when views inflate.
    CalligraphyConfig.initDefault( calligraphyConfig );
  }

  @Override
  protected void onStart() {

    super.onStart();
    // Checked on every start so the kick view appears or disappears to match preferences and login
    // state that changed while the screen was hidden.
    showKickView();
  }

  @Override
  protected void onResume() {

    super.onResume();
    // Example: paused at T, resumed at T+45000 gives 45000 > 30000, so the dialog opens if the
    // alert is active; Math.abs also counts a clock set backwards as elapsed time.
    if ( Math.abs( System.currentTimeMillis() - LAST_PAUSE_TIME ) > BACKGROUND_TIME && !BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.contains( this.getClass().getSimpleName() ) && MarketPreferences.checkMaretAlertActive() ) {
      MarketUtil.startMarketDialog( this );
    }

  }

  @Override
  protected void onPause() {

    super.onPause();
    // Re-enables BackgroundReceiver on every pause, without killing the app.
    getPackageManager().setComponentEnabledSetting( new ComponentName( this, BackgroundReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );
    if ( !BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.contains( this.getClass().getSimpleName() ) ) {
      // Only non-exempt screens count, so passing through an exempt screen does not reset the
      // 30-second clock.
      LAST_PAUSE_TIME = System.currentTimeMillis();
    }

  }

  @Override
  protected void onDestroy() {

    // Cancelled calls reach KaishiCallback.onFailure, which returns early for them, so no error
    // message or handler runs after destroy.
    for ( Call<?> call : mCallList ) {
      call.cancel();
    }
    super.onDestroy();
    // The tracker may be absent; when present it is flushed as each screen is destroyed.
    if ( KaishiApp.getEventTracker() != null ) {
      KaishiApp.getEventTracker().flush();
    }
  }

  public void exitApp() {

    // CLEAR_TOP removes screens above an existing SplashActivity in the task, and the extra flag
    // is set for it to read.
    Intent exitIntent = new Intent( this, SplashActivity.class );
    exitIntent.putExtra( "extra_exit_flag", true );
    exitIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
    startActivity( exitIntent );
    finish();
  }

  public void gotoLoginSuccessPage() {

    // Same route to SplashActivity but without the exit flag.
    startActivity( new Intent( this, SplashActivity.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
    finish();
  }

  private ProgressDialog mProgressView;

  /**
   * Builds a new non-cancelable dialog on each call, replacing the reference, so only the latest
   * one can later be dismissed.
   */
  public void showProgressView( @StringRes int stringId ) {

    mProgressView = new ProgressDialog( this );
    mProgressView.setTitle( null );
    mProgressView.setMessage( getString( stringId ) );
    mProgressView.setIndeterminate( true );
    mProgressView.setCancelable( false );
    mProgressView.setOnCancelListener( null );
    mProgressView.show();
  }

  @Override
  protected void attachBaseContext( Context newBase ) {

    super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
  }

  /**
   * Must follow showProgressView, since mProgressView is null until then.
   */
  public void dismissProgressView() {

    mProgressView.dismiss();
  }

  public void showKickView() {

    // Exempt screens and users who are not available never get the kick view; any already attached
    // is removed.
    if ( BEFORE_LOGIN_OR_TRANSPARENT_ACTIVITIES.contains( this.getClass().getSimpleName() ) || ( !Global.getMe().isUseravailable() ) ) {
      removeKickView();
      return;
    }

    boolean kickStarted = PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "pref_kicktracker_started", false );
    // A missing end time defaults to one hour ahead, so when none is stored only the started flag
    // decides.
    long kickTimeEnd = PreferenceManager.getDefaultSharedPreferences( this ).getLong( "pref_kicktracker_end_time", System.currentTimeMillis() + 3600000L );

    // Example: started and ending 10 minutes ago removes the view; started and ending 10 minutes
    // ahead keeps or adds it.
    if ( !kickStarted || ( kickTimeEnd <= System.currentTimeMillis() ) ) {
      removeKickView();
      return;
    }

    FrameLayout frameLayout = (FrameLayout)findViewById( android.R.id.content );
    KickFloatView kickFloatView = (KickFloatView)frameLayout.findViewById( R.id.kick_float_layout );
    // Added once per content frame; later calls find it by id and leave it as is.
    if ( kickFloatView == null ) {
      KickFloatView.Provider provider = new KickFloatView.Provider();
      kickFloatView = provider.get( this );
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
      frameLayout.addView( kickFloatView, layoutParams );
    }
  }

  public void removeKickView() {

    FrameLayout frameLayout = (FrameLayout)findViewById( android.R.id.content );
    KickFloatView kickFloatView = (KickFloatView)frameLayout.findViewById( R.id.kick_float_layout );
    if ( kickFloatView != null ) {
      frameLayout.removeView( kickFloatView );
    }
  }

  /**
   * Show user one notification for upadating score.
   */
  public void showPrompt( final String text, final Snackbar.Callback callback ) {

    showPrompt( text, callback, getString( R.string.reward_notification ) );
  }

  /**
   * Show user one notification for upadating score.
   */
  public void showPrompt( final String text, final Snackbar.Callback callback, final String title ) {

    FrameLayout frameLayout = (FrameLayout)findViewById( android.R.id.content );
    ScorePromptView scorePromptView = (ScorePromptView)frameLayout.findViewById( R.id.score_prompt_container );

    if ( scorePromptView == null ) {
      ScorePromptView.Provider scorePromptViewProvider = new ScorePromptView.Provider();
      scorePromptView = scorePromptViewProvider.get( this );
      // Full width and content height inside the content frame, so it is laid over the screen
      // rather than pushing it down.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
      frameLayout.addView( scorePromptView, layoutParams );
    }

    scorePromptView.clearAnimation();
    scorePromptView.setVisibility( View.VISIBLE );
    scorePromptView.init( text, title );
    final ScorePromptView customScorePromptView = scorePromptView;

    Animation anim = AnimationUtils.loadAnimation( this, R.anim.snake_anim );
    anim.setAnimationListener( new CustomAnimationListener() {

      @Override
      public void onAnimationEnd( Animation animation ) {

        customScorePromptView.setVisibility( View.GONE );
        if ( callback != null ) {
          callback.onDismissed( null, Snackbar.Callback.DISMISS_EVENT_ACTION );
        }
      }
    } );
    customScorePromptView.startAnimation( anim );
  }

  /**
   * Callers get the callback either way: after the prompt animation when score was earned, or at
   * once when not.
   */
  public void showScorePrompt( UserScoreDetail userScoreDetail, final Snackbar.Callback callback ) {

    if ( UserDomain.hasEarnedScore( userScoreDetail ) ) {
      String scoreUpdateStr = getString( R.string.score_update_success, getString( userScoreDetail.getScoreRuleType().getTextResId() ), String.valueOf( userScoreDetail.getScoreEarned() ) );
      showPrompt( scoreUpdateStr, callback );
    }
    else {
      if ( callback != null ) {
        callback.onDismissed( null, Snackbar.Callback.DISMISS_EVENT_ACTION );
      }
    }

  }

  /**
   * Hide keyboard when user touches other place.
   */
  @Override
  public boolean dispatchTouchEvent( MotionEvent ev ) {

    // Only the first touch of a gesture is checked, and the event is always passed on, so the tap
    // still reaches its target.
    if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
      View view = getCurrentFocus();
      if ( isShouldHideInput( view, ev ) ) {
        IBinder token = view.getWindowToken();
        hideSoftInput( token );
      }
    }

    return super.dispatchTouchEvent( ev );
  }

  /**
   * True only when the focused view is an EditText and the touch falls outside it; edges count as
   * outside, e.g. left 100 and width 200 give right 300, so rawX 300 hides the keyboard.
   */
  private boolean isShouldHideInput( View v, MotionEvent event ) {

    if ( v != null && ( v instanceof EditText ) ) {
      int[] leftTop = { 0, 0 };

      v.getLocationInWindow( leftTop );
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();

      if ( event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom ) {
        return false;
      }
      else {
        return true;
      }
    }
    return false;
  }

  private void hideSoftInput( IBinder token ) {

    // A view no longer attached has no window token, so nothing is hidden.
    if ( token != null ) {
      InputMethodManager im = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
      im.hideSoftInputFromWindow( token, InputMethodManager.HIDE_NOT_ALWAYS );
    }
  }

}
