/*
 * A fragment that lists the user's runs: a header row with overall totals, then one row per run,
 * fetched from the API in pages of 20. loadData resets paging and replaces the whole list, the
 * scroll listener calls loadMore to append the next page, and getDataSuccess advances the shared
 * offset for both. The adapter's list always starts with a blank RunInfo placeholder that is drawn
 * as the header, and the header reads its numbers from the fragment's mRunTotalInfo rather than
 * from the list. If the first page fails, the list is rebuilt from locally stored run records and
 * the totals from values cached in Global. Every enqueued call is kept in callList so onDestroy
 * can cancel it.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RetBean;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.RunInfoBean;
import com.solvonor.xinkaishi.bean.RunTotalInfo;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.activity.SportsFinishActivity;
import com.solvonor.xinkaishi.smartband.sqlites.dao.UploadRunRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SportsRunHistoryFragment extends Fragment {

	private static final String TAG = "SportsRunHistory";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private SportsRunHistoryAdapter mSportsRunHistoryAdapter;
	/**
	 * Totals drawn by ViewHolderHead; replaced by every successful page response, or rebuilt from
	 * the Global cache when the first page fails.
	 */
	private RunTotalInfo mRunTotalInfo;
	private EndlessRecyclerOnScrollListener mEndlessScrollListener;
	/**
	 * Set when a paging request returns an empty page; blocks further loadMore calls until
	 * loadData clears it.
	 */
	private boolean mNoMoreItems;
	/**
	 * Count of runs received so far, sent as the server offset; after two full pages it is 40.
	 */
	private int mOffset = 0;
	private static final int SIZE = 20;
	/**
	 * Host activity captured in initViews; used as the context for the adapter, callbacks and the
	 * detail intent.
	 */
	private Activity instance;
	/**
	 * Created by showProgressView; only the first-page callback dismisses it.
	 */
	private ProgressDialog mProgressView;
	private UploadRunRecoredDao uploadRunRecoredDao = new UploadRunRecoredDao();

	/**
	 * 构造方法
	 */
	public SportsRunHistoryFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_sports_run_history,
				container, false);
	}

	/**
	 * initViews must run before loadData, because the callbacks use the refresh layout, scroll
	 * listener and adapter it creates. showProgressView must also run first, so that
	 * dismissProgress has a dialog to close.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		showProgressView(R.string.loading);
		loadData();
		KaishiApp.TrackerAllMixpanelEvent("Band: RunHistory View",
				"Band: RunHistory View");
	}

	private void initViews(View view) {
		instance = getActivity();
		TitleBar mTitleBar = (TitleBar) view.findViewById(R.id.layout_header);

		mTitleBar
				.setLeftSectionOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.sports_history_swipe_layout);
		mRecyclerView = (RecyclerView) view
				.findViewById(R.id.sports_history_recyclerview);

		mSportsRunHistoryAdapter = new SportsRunHistoryAdapter(instance);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(instance);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mSportsRunHistoryAdapter);

		// onLoadMore is invoked by this listener while scrolling; the mNoMoreItems guard stops
		// requests once an empty page has arrived.
		mEndlessScrollListener = new EndlessRecyclerOnScrollListener(
				mLayoutManager, 2) {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onLoadMore() {
				Logging.d("onLoadMore");

				if (!mNoMoreItems) {
					loadMore();
				}
			}
		};

		mRecyclerView.addOnScrollListener(mEndlessScrollListener);

		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.default_theme_orange, R.color.default_theme_green,
				R.color.default_theme_pink, R.color.default_theme_blue,
				R.color.default_theme_purple);
		// Pull-to-refresh reruns loadData, which reloads from offset 0 and replaces the list.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData();
					}
				});
	}

	public static SportsRunHistoryFragment newInstance() {
		return new SportsRunHistoryFragment();
	}

	/**
	 * Each request is added here and handed to KaishiCallback, so onDestroy can cancel any that
	 * are still pending.
	 */
	private ArrayList<Call<?>> callList = new ArrayList<Call<?>>();

	/**
	 * Resets paging and requests the first page. On success it caches the totals in Global as
	 * strings so the failure path can restore them, advances the offset, then prepends the header
	 * placeholder and replaces the adapter's list. For example, 20 runs returned gives mOffset 20
	 * and 21 adapter items.
	 */
	private void loadData() {
		mNoMoreItems = false;
		mOffset = 0;
		Call<RunInfoBean> call = KaishiApp.getApiService().getRunInfoBean(
				mOffset, SIZE);
		call.enqueue(new KaishiCallback<RunInfoBean>(callList, instance) {

			@Override
			protected void success(Response<RunInfoBean> response) {
				RunInfoBean runInfoBean = response.body();
				if (runInfoBean != null) {
					mRunTotalInfo = runInfoBean.runTotalInfo;
					// 保存数据
					if (mRunTotalInfo != null) {
						Global.setSportHistoryCalorie(mRunTotalInfo.calorie + "");
						Global.setSportHistoryDistance(mRunTotalInfo.distance + "");
						Global.setSportHistoryFrequency(mRunTotalInfo.frequency + "");
					}
					// Runs before the placeholder is inserted, so the offset counts only real
					// runs.
					getDataSuccess(runInfoBean.runInfos);

					if (runInfoBean.runInfos != null) {
						// The placeholder fills position 0, which getItemViewType maps to the
						// header, so its fields are never read.
						runInfoBean.runInfos.add(0, new RunInfo());
						Logging.d(TAG, "runInfoBean.runInfos = "
								+ runInfoBean.runInfos.size());
						mSportsRunHistoryAdapter
								.replaceAll(runInfoBean.runInfos);
					}
				}
			}

			@Override
			protected void dismissProgress() {
				mProgressView.dismiss();
			}

			// Falls back to local data: each stored record's result JSON is parsed into a RunInfo,
			// placed after the header placeholder, and the totals are parsed back from the strings
			// cached by a previous success.
			@Override
			public void failed() {
				getDataFail(null);
				// 获取离线保存数据并加到里面
				List<UploadRunRecored> daos = uploadRunRecoredDao.GetAll(
						"date", false);
				List<RunInfo> runInfoList = new ArrayList<RunInfo>();
				// The placeholder goes in first, so the list holds at least the header even with
				// no local records.
				runInfoList.add(0, new RunInfo());
				if (daos != null && daos.size() > 0) {
					for (UploadRunRecored item : daos) {
						RunInfo model = new Gson().fromJson(item.getResult(),
								RunInfo.class);
						runInfoList.add(model);
					}
				}
				mSportsRunHistoryAdapter.replaceAll(runInfoList);

				mRunTotalInfo = new RunTotalInfo();
				mRunTotalInfo.calorie = Double.valueOf(Global
						.getSportHistoryCalorie());
				mRunTotalInfo.distance = Double.valueOf(Global
						.getSportHistoryDistance());
				mRunTotalInfo.frequency = Integer.valueOf(Global
						.getSportHistoryFrequency());
			}
		});
		callList.add(call);
	}

	/**
	 * Shows a modal, non-cancelable, indeterminate dialog with the given message and keeps it in
	 * mProgressView, replacing any earlier reference.
	 */
	public void showProgressView(
			@StringRes int stringId) {
		mProgressView = new ProgressDialog(this.getActivity());
		mProgressView.setTitle(null);
		mProgressView.setMessage(this.getString(stringId));
		mProgressView.setIndeterminate(true);
		mProgressView.setCancelable(false);
		mProgressView.setOnCancelListener(null);
		mProgressView.show();
	}

	/**
	 * Requests the next page starting at mOffset without resetting anything; for example, at
	 * offset 40 it asks for runs 40 to 59. Rows are appended with no header placeholder, and an
	 * empty page sets mNoMoreItems.
	 */
	private void loadMore() {
		Call<RunInfoBean> call = KaishiApp.getApiService().getRunInfoBean(
				mOffset, SIZE);
		call.enqueue(new KaishiCallback<RunInfoBean>(callList, instance) {
			@Override
			protected void success(Response<RunInfoBean> response) {
				RunInfoBean runInfoBean = response.body();
				if (runInfoBean != null) {
					mRunTotalInfo = runInfoBean.runTotalInfo;
					// Advances the offset before the rows are appended.
					getDataSuccess(runInfoBean.runInfos);
					if (runInfoBean.runInfos != null) {
						getMoreSuccess(runInfoBean.runInfos);
						Logging.d(TAG, "runInfoBean.runInfos = "
								+ runInfoBean.runInfos.size());
						mSportsRunHistoryAdapter.addAll(runInfoBean.runInfos);
					}
				}
			}

			// Paging shows no dialog, so there is nothing to close.
			@Override
			protected void dismissProgress() {
			}

			@Override
			public void failed() {
				getMoreFail(null);
			}
		});
		callList.add(call);
	}

	/**
	 * Stops the refresh spinner; a non-empty page adds its size to the offset (20 + 15 = 35) and
	 * resets the scroll listener so that it can fire onLoadMore again. An empty page leaves both
	 * the offset and the listener unchanged.
	 */
	private void getDataSuccess(List<RunInfo> list) {
		mSwipeRefreshLayout.setRefreshing(false);
		// A null list is treated as empty, because this is called before the null check on runInfos in
		// both success paths.
		if (list == null || list.isEmpty()) {
			Logging.d("list empty");
		} else {

			mOffset += list.size();
			mEndlessScrollListener.reset();
		}
	}

	/**
	 * Resetting the listener lets a later scroll attempt the load again.
	 */
	private void getDataFail(Throwable t) {
		mSwipeRefreshLayout.setRefreshing(false);
		mEndlessScrollListener.reset();
	}

	// the offset is already advanced by getDataSuccess for the same page
	private void getMoreSuccess(List<RunInfo> list) {
		// Only called with a non-null list, after the caller's null check.
		mSwipeRefreshLayout.setRefreshing(false);
		if (list.isEmpty()) {
			mNoMoreItems = true;
		}
	}

	private void getMoreFail(Throwable t) {
		mSwipeRefreshLayout.setRefreshing(false);
		mEndlessScrollListener.reset();
	}

	/**
	 * 取值2位小数（向下取整）
	 */
	public static String getFloat2(Float f) {
		String result = "0.00";
		try {
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
			result = decimalFormat.format(f);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 取值2位小数（向下取整）
	 */
	public static String getDouble2(Double f) {
		String result = "0.00";
		try {
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
			result = decimalFormat.format(f);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Position 0 is always the header; every later position is a run row whose index matches the
	 * list index, because the placeholder occupies index 0 of the list.
	 */
	private class SportsRunHistoryAdapter extends
			KaishiRecyclerAdapter<RunInfo> {

		private static final int TYPE_TOP = 0;
		private static final int TYPE_NORMAL = 1;
		private Context mContext;

		public SportsRunHistoryAdapter(Context context) {
			mContext = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			Logging.d(TAG, "viewType = " + viewType);
			RecyclerView.ViewHolder holder;
			switch (viewType) {
				case TYPE_TOP:
					holder = new ViewHolderHead(
							LayoutInflater
									.from(parent.getContext())
									.inflate(
											R.layout.listitem_sports_run_history_top,
											parent, false), parent.getContext());
					break;
				case TYPE_NORMAL:
					holder = new ViewHolderItem(
							LayoutInflater.from(parent.getContext()).inflate(
									R.layout.listitem_sports_run_history,
									parent, false), parent.getContext());
					break;
				default:
					holder = new ViewHolderItem(
							LayoutInflater.from(parent.getContext()).inflate(
									R.layout.listitem_sports_run_history,
									parent, false), parent.getContext());
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Logging.d(TAG, "position = " + position);
			int itemType = getItemViewType(position);
			switch (itemType) {
				case TYPE_TOP:
					ViewHolderHead viewHolderHead = (ViewHolderHead) holder;
					viewHolderHead.init();
					break;
				case TYPE_NORMAL:
					ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
					// The position counts the placeholder, so getItem(position) returns the
					// matching run.
					viewHolderItem.init(position, getItem(position));
					break;
				default:
					viewHolderHead = (ViewHolderHead) holder;
					viewHolderHead.init();
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_TOP;
			}
			return TYPE_NORMAL;
		}

	}

	/**
	 * Holds no data of its own; each bind reads the fragment's current mRunTotalInfo.
	 */
	private class ViewHolderHead extends RecyclerView.ViewHolder {

		private final Context context;
		protected final TextView mTotalDistance;
		protected final TextView mTotalTimes;
		protected final TextView mTotalEnergy;

		public ViewHolderHead(View view, Context context) {
			super(view);
			this.context = context;
			mTotalDistance = (TextView) view.findViewById(R.id.total_distance);
			mTotalTimes = (TextView) view.findViewById(R.id.total_times);
			mTotalEnergy = (TextView) view.findViewById(R.id.total_energy);
		}

		/**
		 * Resets the fields to "0" first so that a recycled holder shows no stale totals when
		 * mRunTotalInfo is null. Distance and calorie are divided by 1000 and floored to two
		 * decimals, so a distance of 12345 is shown as "12.34".
		 */
		public void init() {
			resetAll();

			RunTotalInfo runTotalInfo = mRunTotalInfo;
			if (runTotalInfo != null) {
				Logging.d(TAG, "runTotalInfo.distance = "
						+ runTotalInfo.distance);
				Logging.d(TAG, "runTotalInfo.duration = "
						+ runTotalInfo.duration);
				Logging.d(TAG, "runTotalInfo.calorie = " + runTotalInfo.calorie);

				mTotalDistance.setText(getDouble2((double) runTotalInfo.distance / 1000));
				mTotalTimes.setText(String.valueOf(runTotalInfo.frequency));
				mTotalEnergy.setText(getDouble2(runTotalInfo.calorie / 1000));

			}
		}

		private void resetAll() {
			mTotalDistance.setText("0");
			mTotalTimes.setText("0");
			mTotalEnergy.setText("0");
		}

	}

	private class ViewHolderItem extends RecyclerView.ViewHolder {

		private final Context context;

		protected TextView mHistoryDate;
		protected TextView mHistoryTime;
		protected TextView mHistoryDistance;
		protected TextView mHistoryRunTime;
		protected View container;

		public ViewHolderItem(View view, Context context) {
			super(view);
			this.context = context;
			container = view.findViewById(R.id.container);
			mHistoryDate = (TextView) view.findViewById(R.id.history_date);
			mHistoryTime = (TextView) view.findViewById(R.id.history_time);
			mHistoryDistance = (TextView) view
					.findViewById(R.id.history_distance);
			mHistoryRunTime = (TextView) view.findViewById(R.id.history_run_time);
		}

		/**
		 * Clears the fields first because holders are recycled. startTime and endTime are epoch
		 * milliseconds as given to Date, so the date comes from the start, the time range reads
		 * like "07:05-07:35", and the duration passed to transformTime is the difference divided
		 * by 1000; 1,800,000 becomes 1800.
		 */
		public void init(int position, RunInfo item) {
			resetAll();

			RunInfo runInfo = item;
			if (runInfo != null) {

				String today = DateUtil.getFormatDate(new Date(runInfo.startTime),
						"yyyy/MM/dd");

				mHistoryDate.setText(today);

				String startTime = DateUtil.getFormatDate(new Date(
						runInfo.startTime), "HH:mm");
				String endTime = DateUtil.getFormatDate(
						new Date(runInfo.endTime), "HH:mm");

				mHistoryTime.setText(startTime + "-" + endTime);
				mHistoryDistance.setText(getFloat2((float) runInfo.distance / 1000));

				mHistoryRunTime.setText(DateUtil
						.transformTime((int) (runInfo.endTime - runInfo.startTime) / 1000));

				// Set again on every bind, so a click always opens the detail screen for the run
				// currently bound to this row.
				container.setOnClickListener(new ThrottleClickListener() {

					@Override
					public void click(View v) {
						Intent intent = new Intent(instance, SportsFinishActivity.class);
						intent.putExtra("sports_history_runnfo", runInfo);
						startActivity(intent);
					}
				});

			}
		}

		private void resetAll() {
			mHistoryDate.setText("");
			mHistoryTime.setText("");
			mHistoryDistance.setText("");
			mHistoryRunTime.setText("");
		}

	}

	/**
	 * 处理离线时候保存的数据
	 */
	private void uplodeHistoryRunInfo() {
		// Uploads every local record flagged "0" in a single saveRunData request and, when the
		// response reports success, marks all "0" records as "1". Reloading happens in
		// dismissProgress, so it runs whenever KaishiCallback calls that hook; with nothing to
		// upload, it reloads directly.
		List<UploadRunRecored> daos = uploadRunRecoredDao.GetList("flag", "0");

		Log.e(TAG, "uplodeHistoryRunInfo:上传前数据 " + new Gson().toJson(daos));
		if (daos != null && daos.size() > 0) {
			List<RunInfo> runInfos = new ArrayList<RunInfo>();
			for (UploadRunRecored item : daos) {
				RunInfo runInfo = ApiGateway.getGson().fromJson(
						item.getResult(), RunInfo.class);
				runInfos.add(runInfo);
			}

			Call<RetBean> call = KaishiApp.getApiService().saveRunData(runInfos);
			callList.add(call);
			call.enqueue(new KaishiCallback<RetBean>(callList, instance, false) {

				@Override
				protected void success(Response<RetBean> response) {
					if (response.body().success) {
						uploadRunRecoredDao.Update("flag", "1", "flag", "0");
						Log.e(TAG, "离线数据上传success:上传后数据 "
								+ new Gson().toJson(uploadRunRecoredDao.GetAll()));
					}

				}

				@Override
				protected void dismissProgress() {
					loadData();
				}
			});
		} else {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels each tracked request and empties the list before the fragment is torn down.
		CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
			@Override
			public void every(Call<?> call) {
				call.cancel();
			}
		});
		callList.clear();
		super.onDestroy();
	}
}
