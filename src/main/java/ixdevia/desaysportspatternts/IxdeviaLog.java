/*
 * Static logger: while DEBUG is true, d and e both write the message at error level under LOG_TAG
 * and then pass it to the registered listener, if there is one.
 */
package ixdevia.desaysportspatternts;

import android.util.Log;

/**
 * Log日志管理类
 */
public class IxdeviaLog {
	
	private static boolean DEBUG = true;
	public static final String LOG_TAG = "ixdevia_log";
	
	private static OnLogCallBackListener mOnLogCallBackListener = null;
	
	/**
	 * Replaces any earlier listener, and passing null stops the forwarding; the listener is
	 * static, so all callers share it.
	 */
	public static void setOnLogCallBackListener(OnLogCallBackListener callback){
		mOnLogCallBackListener = callback;
	}
	
	public static void d(String string){
		if(DEBUG){
			Log.e(LOG_TAG, string);
			if(mOnLogCallBackListener!=null){
				mOnLogCallBackListener.OnCallBack(string);
			}
		}
	}
	
	public static void e(String string){
		if(DEBUG){
			Log.e(LOG_TAG, string);
			if(mOnLogCallBackListener!=null){
				mOnLogCallBackListener.OnCallBack(string);
			}
		}
	}
	
	/**
	 * 日志回调
	 */
	public interface OnLogCallBackListener {
		public void OnCallBack(String msg);
	}
}
