/*
 * Retrofit callback base that removes the call from its owner's list on completion, drops the
 * result when condition() is false, closes progress, then routes to success or to error handling.
 * Non-silent failures show a message through ApiGateway and call failed(); fail() runs after every
 * failure, silent or not, except a cancelled call, which is ignored.
 */
package com.solvonor.xinkaishi.activity.base;

import android.content.Context;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class KaishiCallback<T> implements Callback<T> {

  private final ArrayList<Call<?>> mCallList;
  private final Context mContext;
  /**
   * When true, no error message is shown and failed() is skipped; fail() still runs.
   */
  private final boolean mSilentFailure;
  /**
   * 0 means unset, falling back to the generic service-error string.
   */
  private int mErrorStrId;
  private int mFailureStrId;
  
  public KaishiCallback( ArrayList<Call<?>> callList, Context context ) {

    this( callList, context, false );
  }
  
  public KaishiCallback( ArrayList<Call<?>> callList, Context context, boolean silent ) {

    mCallList = callList;
    mContext = context;
    mSilentFailure = silent;
  }

  @Override
  public void onResponse( Call<T> call, Response<T> response ) {

    if ( mCallList != null ) {
      // Removed first, even if condition() later drops the result, so the owner's onDestroy does
      // not cancel a finished call.
      mCallList.remove( call );
    }
    
    // Override to return false when the result should be ignored; then neither progress handling
    // nor any handler runs.
    if ( !condition() ) {
      return;
    }

    dismissProgress();

    // Retrofit counts 2xx statuses as successful; others, e.g. 404, take the error path.
    if ( response.isSuccessful() ) {
      success( response );
    }
    else {
      if ( !mSilentFailure ) {
        int errorMsgId = mErrorStrId == 0 ? R.string.error_api_call_generic_service_error_msg : mErrorStrId;
        ApiGateway.handleError( mContext, response.raw(), errorMsgId );
        failed();
      }
      fail();
    }
  }

  public boolean condition() {

    return true;
  }

  @Override
  public void onFailure( Call<T> call, Throwable t ) {

    if ( mCallList != null ) {
      mCallList.remove( call );
    }

    // A cancelled call skips dismissProgress, failed() and fail() as well.
    if ( call.isCanceled() ) {
      // call is canceled, not need to process
      return;
    }
    
    if ( !condition() ) {
      return;
    }

    dismissProgress();

    if ( !mSilentFailure ) {
      int errorMsgId = mFailureStrId == 0 ? R.string.error_api_call_generic_msg : mFailureStrId;
      ApiGateway.handleFailure( mContext, t, errorMsgId );
      failed();

    }
    fail();
  }

  public void failed() {

    // Child can optionally inherit this to perform work on failure.
  }
  
  public void fail() {
  }

  protected void dismissProgress() {

  }

  protected abstract void success( Response<T> response );

  public KaishiCallback<T> setErrorStrId( int errorStrId ) {

    mErrorStrId = errorStrId;
    return this;
  }

  public KaishiCallback<T> setFailureStrId( int mFailureStrId ) {

    this.mFailureStrId = mFailureStrId;
    return this;
  }
}
