/*
 * Shows the share screen for a community thread, with extra actions to refresh, flag or delete
 * that thread. startMe passes the share object and the thread in the intent and starts the screen
 * for a result. initComponents reads the thread back, and initView uses it to decide whether the
 * delete option is visible. Refresh and delete report back to the caller through the result
 * intent, each with its own boolean extra, while flagging only shows a toast. Flag requests are
 * kept in mCallList so onDestroy can cancel any that are still running.
 */
package com.solvonor.xinkaishi.activity.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ThreadShareActivity extends ShareActivity {

	/**
	 * Thread read from the "extra_thread" extra; the flag and delete requests both send its thread
	 * id.
	 */
	private CommunityThreadDetails mThreadDetails;
	private TextView mDeleteOption;
	/**
	 * Requests started from this screen, all cancelled in onDestroy; the delete callback is also
	 * handed this list.
	 */
	private ArrayList<Call<?>> mCallList = new ArrayList<>();

	@Override
	public @LayoutRes int getLayout() {
		return R.layout.activity_share_thread;
	}

	/**
	 * Started for a result with request code 113, so the caller can read the refresh or delete
	 * extras set later; passing 0, 0 to overridePendingTransition turns off the switch animation.
	 */
	public static void startMe(Activity context, ShareBean shareObj, CommunityThreadDetails thread) {
		Intent intent = new Intent(context, ThreadShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_share_obj", shareObj);
		intent.putExtra("extra_thread", thread);
		context.startActivityForResult(intent, 113);
		context.overridePendingTransition(0, 0);
	}

	public void onRefreshClicked(View v) {
		Intent intent = new Intent();
		intent.putExtra("extra_thread_refresh", true);
		setResult(Activity.RESULT_OK, intent);
		shareComplete();
	}

	@Override
	protected void initView() {
		super.initView();
		mDeleteOption = (TextView)findViewById(R.id.thread_delete_option);
		// The option shows for the thread's author or for a super user; if mThreadDetails is still
		// null at this point, only a super user sees it.
		if((mThreadDetails != null && mThreadDetails.getThread().getUserId().equals(Global.getMe().getId())) // is my thread
			|| Global.getMe().isSuperUser()) // is super user
			mDeleteOption.setVisibility(View.VISIBLE);
		else
			mDeleteOption.setVisibility(View.GONE);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Without a thread there is nothing to flag or delete, so the screen closes.
		if (getIntent().hasExtra("extra_thread")) {
			mThreadDetails = (CommunityThreadDetails)getIntent().getSerializableExtra("extra_thread");
		} else {
			finish();
		}
	}

	public void onFlagClicked(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.flag_content_confirmation)
				.setPositiveButton(R.string.flag_content, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Call<EmptyEntity> flagThreadCall = KaishiApp.getApiService().flagThreadOrComment(mThreadDetails.getThread().getId());
						flagThreadCall.enqueue(new retrofit2.Callback<EmptyEntity>() {
							@Override
							public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
								// Sharing ends whether or not the flag succeeds, but only a
								// successful response shows the confirmation toast.
								if (response.isSuccessful())
									Toast.makeText(KaishiApp.context, R.string.thread_flagged, Toast.LENGTH_SHORT).show();
								shareComplete();
							}

							@Override
							public void onFailure(Call<EmptyEntity> call, Throwable t) {
								shareComplete();
							}
						});
						// Kept so onDestroy can cancel the request if the screen closes before a
						// reply arrives.
						mCallList.add(flagThreadCall);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		for (Call<?> call: mCallList)
			call.cancel();
		super.onDestroy();
	}

	public void onDeleteClicked(final View v) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.delete_thread_message))
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped view supplies the window used to hide the soft keyboard
						// before the request starts.
						Util.hideKeyboard(ThreadShareActivity.this, v);

						KaishiCallback<EmptyEntity> callback = new KaishiCallback<EmptyEntity>(mCallList, ThreadShareActivity.this) {
							@Override
							protected void success(Response<EmptyEntity> response) {
								onThreadDeleted();
							}

							// Overridden as a no-op because this flow shows no progress indicator
							// to dismiss.
							@Override
							protected void dismissProgress() {
								/* no progress */
							}
						};
						// The same message is used whether the server rejects the delete or the
						// request fails outright.
						callback.setErrorStrId(R.string.error_deleting_thread);
						callback.setFailureStrId(R.string.error_deleting_thread);
						Call<EmptyEntity> call = KaishiApp.getApiService().deleteThreadOrComment(mThreadDetails.getThread().getId());
						call.enqueue(callback);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Sets an OK result carrying extra_thread_delete so the caller can react to the deletion, then
	 * ends sharing.
	 */
	private void onThreadDeleted() {
		Intent intent = new Intent();
		intent.putExtra("extra_thread_delete", true);
		setResult(Activity.RESULT_OK, intent);
		shareComplete();
	}
}
