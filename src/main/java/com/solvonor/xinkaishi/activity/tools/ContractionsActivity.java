/*
 * Times contractions with a single start/stop button, rates each one against the one before it,
 * and keeps a paged list of past records fetched from the API. A tap while idle starts a
 * ten-minute countdown that shows elapsed time. A second tap builds a record from the elapsed
 * whole seconds, rates it in setStatus, posts it, and on success reloads the first page. The
 * list's first row is always a blank header inserted by the adapter, so getLastContraction shifts
 * every index by one. The endless scroll listener fetches later pages into the same adapter.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Contraction;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class ContractionsActivity extends KaishiActivity
		implements View.OnClickListener {

	/**
	 * Countdown length of 600 000 ms, ten minutes; when it runs out the screen resets without
	 * saving a record.
	 */
	public static final long ALLOTTED_TIME = 600 * 1000L;
	/**
	 * One second in milliseconds; used as the divisor that turns millisecond spans into whole
	 * seconds and as the timer's tick interval.
	 */
	public static final long NOMAL_TIME = 1 * 1000L;
	public static final long DANGER_TIME = 1 * 1000L;
	public static final long CARE_TIME = 1 * 1000L;
	/**
	 * Multiplied by itself in the view holder to give the 3600-second limit for showing an
	 * interval.
	 */
	public static final long MINUTE_TIME = 60L;

	private static final String TAG = "ContractionsActivity";

	public enum ButtonStatus {
		IDLE,
		RUNNING
	}

	private TextView mDescription;
	private TextView mTime;
	private TextView mCore;
	private RecyclerView mContractionsList;
	private EndlessRecyclerOnScrollListener mEndlessScrollListener;

	private ContractionsAdapter mContractionsAdapter;
	/**
	 * IDLE until a tap starts timing; onStartClick reads it to tell a start tap from a stop tap.
	 */
	private ButtonStatus mStatus = ButtonStatus.IDLE;
	private CountDownTimer mCountDownTimer;
	/**
	 * Wall-clock millisecond times of the running contraction, set to zero by resetStatus.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Page number sent with each fetch; reset to 1 for a fresh load and raised by one for each
	 * further page.
	 */
	private int mPageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractions);
		findViews();

		KaishiApp.TrackerAllMixpanelEvent("Contraction: View", "Contraction: View");
	}

	private void findViews() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.layout_header);
		mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContractionsActivity.this, WebViewActivity.class);
				intent.putExtra("center_text", getString(R.string.help));
				intent.putExtra("url_extra", getString(R.string.contraction_help_url));
				intent.putExtra("extra_is_enable_header", true);
				intent.putExtra("extra_is_disable_share", true);
				startActivity(intent);
			}
		});

		mDescription = (TextView) findViewById(R.id.contractions_description);
		mTime = (TextView) findViewById(R.id.contractions_time);
		mCore = (TextView) findViewById(R.id.contractions_core);
		mCore.setOnClickListener(this);

		mContractionsList = (RecyclerView) findViewById(R.id.contractions_list);
		mContractionsAdapter = new ContractionsAdapter();
		// Seeds the list with just the header row before the first fetch returns, so position 0 is
		// the header from the start.
		mContractionsAdapter.replaceAll(new ArrayList<Contraction>());
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mContractionsList.setLayoutManager(mLayoutManager);
		mContractionsList.setAdapter(mContractionsAdapter);

		mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Any scroll of the list hides the soft keyboard.
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mContractionsList.getWindowToken(), 0);
			}

			@Override
			public void onLoadMore() {
				queryMoreRecords();
			}
		};
		mContractionsList.addOnScrollListener(mEndlessScrollListener);

		queryRecords();
	}

	private void queryRecords() {
		mPageIndex = 1;
		// Resetting the scroll listener along with the page index lets it ask for page 2 again
		// after a reload.
		mEndlessScrollListener.reset();

		// call api fetch
		Call<List<Contraction>> queryCall = KaishiApp.getApiService().getContraction(
				0,
				0L,
				System.currentTimeMillis(),
				mPageIndex);
		queryCall.enqueue(new retrofit2.Callback<List<Contraction>>() {
			@Override
			public void onResponse(Call<List<Contraction>> call, Response<List<Contraction>> response) {
				if (response.isSuccessful()) {
					List<Contraction> list = response.body();
					Logging.d(TAG, "list size = " + list.size());
					// An empty first page leaves the current rows in place; after a non-empty one
					// the status line is redrawn from the first two records below the header.
					if (!list.isEmpty()) {
						mContractionsAdapter.replaceAll(list);
						mContractionsList.smoothScrollToPosition(0);
						setStatus(getLastContraction(0), getLastContraction(1));
					}
				}
			}

			@Override
			public void onFailure(Call<List<Contraction>> call, Throwable t) {

			}
		});
		mCallList.add(queryCall);
	}

	private void queryMoreRecords() {
		mPageIndex++;
		// call api fetch
		Call<List<Contraction>> queryCall = KaishiApp.getApiService().getContraction(
				0,
				0L,
				System.currentTimeMillis(),
				mPageIndex);
		queryCall.enqueue(new retrofit2.Callback<List<Contraction>>() {
			@Override
			public void onResponse(Call<List<Contraction>> call, Response<List<Contraction>> response) {
				if (response.isSuccessful()) {
					List<Contraction> list = response.body();
					Logging.d(TAG, "more list size = " + list.size());
					if (!list.isEmpty()) {
						// Later pages are appended after the existing rows instead of replacing
						// them, so the single header stays at position 0.
						mContractionsAdapter.addAll(list);
					}
				}
			}

			@Override
			public void onFailure(Call<List<Contraction>> call, Throwable t) {

			}
		});
		mCallList.add(queryCall);
	}

	private void insertRecord(Contraction record) {
		Logging.d(TAG, "insertRecord");
		Call<Contraction> insertCall = KaishiApp.getApiService().insertContraction(record);
		insertCall.enqueue(new retrofit2.Callback<Contraction>() {
			@Override
			public void onResponse(Call<Contraction> call, Response<Contraction> response) {
				if (response.isSuccessful()) {
					// A saved record triggers a full reload of page 1, so the new record and its
					// stored state appear in the list.
					queryRecords();
				} else {
					ApiGateway.handleError(ContractionsActivity.this, response.raw(), R.string.error_api_call_generic_service_error_msg);
				}
			}

			@Override
			public void onFailure(Call<Contraction> call, Throwable t) {
				ApiGateway.handleFailure(ContractionsActivity.this, t, R.string.error_api_call_generic_msg);
			}
		});
		mCallList.add(insertCall);
	}

	@Override
	public void onClick(View v) {
		// Only the start/stop view is handled by this listener.
		if (mCore == v) {
			onStartClick();
		}
	}

	private void onStartClick() {
		if (mStatus == ButtonStatus.IDLE) {
			KaishiApp.TrackerAllMixpanelEvent("Contraction: Start", "Contraction: Start");
			mStatus = ButtonStatus.RUNNING;
			mCore.setText(R.string.stop);
			mCountDownTimer = newCountDownTimer(ALLOTTED_TIME);
			mCountDownTimer.start();
			// The start time is taken after the timer starts; the stop tap measures duration from
			// this value, not from the timer.
			startTime = System.currentTimeMillis();

		}else if(mStatus == ButtonStatus.RUNNING) {
			endTime = System.currentTimeMillis();
			// Built before the list changes, so getLastContraction(0) is still the previous
			// contraction and serves both for the interval and for the rating.
			Contraction contraction = getPostContraction(startTime, endTime);
			// setStatus also writes the state into the record, so the rating is posted along with
			// it. A stop under one second yields null, which setStatus ignores and which is not
			// posted.
			setStatus(contraction, getLastContraction(0));
			if (contraction != null) {
				insertRecord(contraction);
			}
			// Cancelling stops the ticks; resetStatus then puts the button and the clock back to
			// their idle text.
			mCountDownTimer.cancel();
			resetStatus();
		}
	}

	/**
	 * Builds the record for a contraction lasting at least one second, or null if it was shorter.
	 */
	private Contraction getPostContraction(long startTime, long stopTime) {
		Contraction contraction = null;
		// Integer division drops the remainder: a press of 1500 ms gives 1 second, while 900 ms
		// gives 0 and no record.
		int continueTime = (int) ((stopTime - startTime) / NOMAL_TIME);
		Logging.d(TAG, "continueTime = " + continueTime);
		if (continueTime >= 1) {
			contraction = new Contraction(startTime, continueTime, 0);
			// The interval is measured against the first record below the header, before this one
			// is added to the list.
			setIntervalTime(getLastContraction(0), contraction);
		}
		return contraction;
	}

	/**
	 * 1.if Contraction LastTime <= 20S && IntervalTime > 5Min. show nomal text
	 * 2.if Contraction LastTime > 20S && IntervalTime <= 5Min. show danger text
	 * 3.if Contraction LastTime >= 20S show nomal&care_1 text
	 * 4.if Contraction LastTime < 20S && IntervalTime <= 5Min. show nomal&care_2 text
	 */
	public void setStatus(Contraction currentContraction, Contraction lastContraction){
		// Every non-null record ends up with state 1, 2 or 3. For example, 25 s long, 240 s after
		// the previous one whose own interval was 200 s, gives state 3; 10 s long after a 400 s
		// gap gives state 1; 15 s after a 200 s gap falls to the last branch, state 2.
		if(currentContraction != null){
			if(currentContraction.continueTime <= 20
					&& currentContraction.intervalTime > 300){
				currentContraction.state = 1;
				// The normal message is shown only when there is a previous record; for the first
				// contraction the state is set but the text is left as it was.
				if(lastContraction != null){
					// green
					int mGreenColor = getResources().getColor(R.color.default_body_color);
					mDescription.setTextColor(mGreenColor);
					mDescription.setText(R.string.contractions_status_nomal_txt);
				}
			}else if(lastContraction != null
					&& lastContraction.intervalTime <= 300
					&& currentContraction.intervalTime <= 300
					&& currentContraction.continueTime > 20){
				currentContraction.state = 3;

				// red
				int mRedColor = getResources().getColor(R.color.red);
				mDescription.setTextColor(mRedColor);
				mDescription.setText(R.string.contractions_status_danger_txt);

			} else if (currentContraction.continueTime >= 20) {
				// Reached by any contraction longer than 20 s that is not rated danger, and by one
				// of exactly 20 s after a gap of 300 s or less.
				currentContraction.state = 2;
				// orange
				int mOrange = getResources().getColor(R.color.default_theme_orange);
				mDescription.setTextColor(mOrange);
				mDescription.setText(R.string.contractions_status_nomal_care_1_txt);
			} else if (currentContraction.continueTime <= 300
					&& currentContraction.intervalTime <= 300) {
				// Reached only by contractions under 20 s that start 300 s or less after the
				// previous one ended.
				currentContraction.state = 2;
				// orange
				int mOrange = getResources().getColor(R.color.default_theme_orange);
				mDescription.setTextColor(mOrange);
				mDescription.setText(R.string.contractions_status_nomal_care_2_txt);
			}
		}
	}

	/**
	 * Index 0 is the first record below the header and 1 the one after it; an index past the end
	 * returns null instead of throwing.
	 */
	public Contraction getLastContraction(int position){
		// position 0 of the data set is the header row
		position += 1;
		Contraction record = null;
		List<Contraction> list = mContractionsAdapter.getDataSet();
		if(list.size() > position)
			record = list.get(position);
		return record;
	}

	public void setIntervalTime(Contraction lastContraction, Contraction currentContraction){
		// Without a previous record the span stays at the current epoch time in ms, so the stored
		// interval is very large: the rating treats it as a long gap and the list shows "--".
		long intervalTime = System.currentTimeMillis();
		if (lastContraction != null && currentContraction != null) {
			// Gap in ms from the end of the previous contraction to the start of this one: a
			// previous start at T lasting 30 s and this start at T + 330 000 gives 300 000 ms,
			// stored as 300 seconds.
			intervalTime = currentContraction.startTime - lastContraction.startTime - lastContraction.continueTime * 1000;
		}
		currentContraction.intervalTime = (int) (intervalTime / NOMAL_TIME);
	}

	private void resetStatus() {
		// Called both from the stop tap and from the timer's onFinish.
		mStatus = ButtonStatus.IDLE;
		mCore.setText(R.string.start);
		mTime.setText(R.string.timer_default);
		startTime = 0;
		endTime = 0;
	}

	private CountDownTimer newCountDownTimer(long timeLeft) {
		return new CountDownTimer(timeLeft, NOMAL_TIME) {
			@Override
			public void onTick(long millisUntilFinished) {
				// millisUntilFinished counts down, so subtracting it from the full length gives
				// elapsed time: with 534 000 ms left of 600 000, 66 000 ms have passed and the
				// clock reads 01:06.
				long time = timeLeft - millisUntilFinished;
				String min = String.format("%02d", (int) ((time % (1000 * 60 * 60)) / (1000 * 60)));
				String sec = String.format("%02d", (int) (time % (1000 * 60) / 1000));
				mTime.setText(min + ":" + sec);
			}

			@Override
			public void onFinish() {
				// Reaching the ten-minute limit resets the button without building or posting a
				// record.
				resetStatus();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null until the first start tap creates a timer.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	private class ContractionsViewHolder extends RecyclerView.ViewHolder {

		public TextView mTextStart;
		public TextView mTextContinue;
		public TextView mTextInterval;
		public TextView mTextStatus;

		/**
		 * Start times are formatted in the device's default time zone; the interval format is
		 * switched to UTC in the constructor so a span in ms prints as minutes and seconds with no
		 * zone offset.
		 */
		private SimpleDateFormat startFormat = new SimpleDateFormat("H:mm:ss");
		private SimpleDateFormat minuteFormat = new SimpleDateFormat("m:ss");
		private Context context;

		public ContractionsViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;
			minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			mTextStart = (TextView) itemView.findViewById(R.id.contraction_item_start_time);
			mTextContinue = (TextView) itemView.findViewById(R.id.contraction_item_continue_time);
			mTextInterval = (TextView) itemView.findViewById(R.id.contraction_item_interval_time);
			mTextStatus = (TextView) itemView.findViewById(R.id.contraction_item_status);
		}

		public void init(Contraction record, int position) {

			Date startDate = new Date(record.startTime);
			mTextStart.setText(startFormat.format(startDate));

			mTextContinue.setText(context.getString(R.string.contractions_second, record.continueTime));

			// Intervals from 0 to 3600 s are shown as m:ss, for example 330 s as 5:30; negative or
			// longer ones show "--".
			Date intervalDate = new Date(record.intervalTime * 1000);
			if(record.intervalTime <= (MINUTE_TIME * 60)
					&& record.intervalTime >= 0)
				mTextInterval.setText(minuteFormat.format(intervalDate));
			else
				mTextInterval.setText("--");

			// The values match those written by setStatus: 1 normal, 2 care, 3 danger; any other
			// value, such as an unrated record, shows "--".
			switch (record.state) {

				case 1:
					mTextStatus.setTextColor(context.getResources().getColor(R.color.default_body_color));
					mTextStatus.setText(R.string.contractions_status_nomal);
					break;
				case 2:
					mTextStatus.setTextColor(context.getResources().getColor(R.color.default_theme_orange));
					mTextStatus.setText(R.string.contractions_status_care);
					break;
				case 3:
					mTextStatus.setTextColor(context.getResources().getColor(R.color.red));
					mTextStatus.setText(R.string.contractions_status_danger);
					break;
				default:
					mTextStatus.setTextColor(context.getResources().getColor(R.color.default_body_color));
					mTextStatus.setText("--");
					break;
			}
		}
	}

	private class ContractionsAdapter extends KaishiRecyclerAdapter<Contraction> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Position 0 holds the blank header Contraction, drawn with the header layout.
			if (viewType == 0) { // header
				return new ContractionsViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.listitem_contraction_record_header, parent, false), parent.getContext());

			} else {
				return new ContractionsViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.listitem_contraction_record, parent, false), parent.getContext());
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The header row has no record data, so it is not bound.
			if (position != 0)
				((ContractionsViewHolder) holder).init(dataSet.get(position), position);
		}

		@Override
		public void replaceAll(List<Contraction> newItems) {
			// Prepends a blank Contraction as the header row, which changes the list passed in;
			// addAll adds no header, so appended pages keep the single header at the top.
			newItems.add(0, new Contraction());
			super.replaceAll(newItems);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return 0;
			else
				return 1;
		}
	}
}
