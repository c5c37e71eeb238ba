/*
 * Shows one of four step-chart views (hour, day, week, month) at a time in a single frame,
 * switched by a segment tab. The views are built once in onViewCreated in the same order as the
 * tab labels, so a tab position is also an index into viewList. loadPage records a tracking event,
 * puts the chosen view alone in the container, and calls load on it when it is a Slides view.
 * onDestroy asks each Slides view to cancel its call.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsDayView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsHoursView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsMonthView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsWeekView;
import com.solvonor.xinkaishi.smartband.fragment.slides.Slides;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows step statistics per hour, day, week or month, switched by a segment tab.
 */
public class StepsDetailFragment extends BandBaseFragment {
	/**
	 * Order must match the tab labels; index 0 is hours and index 3 is months.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private FrameLayout slideContainer;

	public StepsDetailFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_steps_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header);
		titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		slideContainer = (FrameLayout) view.findViewById(R.id.slide_container);

		SegmentTabLayout tab = (SegmentTabLayout) view.findViewById(R.id.tab);
		tab.setTabData(new String[] { getString(R.string.hour),
				getString(R.string.day), getString(R.string.week),
				getString(R.string.month) });
		tab.setOnTabSelectListener(new OnTabSelectListener() {

			@Override
			public void onTabSelect(int position) {
				// Ignores positions that have no view yet, since the listener is attached before
				// the list is filled.
				if (viewList.size() > position) {
					loadPage(position);
				}
			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		// Clearing first keeps the list at four views if the view is created again for the same
		// fragment.
		viewList.clear();
		viewList.add(new BraceletStepsHoursView(getContext(), this));
		viewList.add(new BraceletStepsDayView(getContext(), this));
		viewList.add(new BraceletStepsWeekView(getContext(), this));
		viewList.add(new BraceletStepsMonthView(getContext(), this));
		// Opens on the hour view.
		loadPage(0);
	}

	/**
	 * removeAllViews keeps only one page in the container, and load runs on every switch;
	 * reselecting the current tab does nothing, because onTabReselect is empty.
	 */
	private void loadPage(int index) {
		traceStepDetailEvent(index);
		View _view = viewList.get(index);
		slideContainer.removeAllViews();
		slideContainer.addView(_view);
		if (_view instanceof Slides) {
			Slides slides = (Slides) _view;
			slides.load();
		}
	}

	private void traceStepDetailEvent(int index) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Maps the page index to the event's type label; any other index sends an empty map.
		switch (index) {
			case 0:
				map.put("type", "hours");
				break;
			case 1:
				map.put("type", "days");
				break;
			case 2:
				map.put("type", "weekdays");
				break;
			case 3:
				map.put("type", "months");
				break;
			default:
				break;
		}
		KaishiApp.TrackerAllMixpanelEvent("Band: Step Detail View", map,
				"Band: Step Detail View", map);

	}

	public static Fragment newInstance() {
		return new StepsDetailFragment();
	}

	/**
	 * Only views that implement Slides have a call to cancel.
	 */
	@Override
	public void onDestroy() {
		CollectionUtil.loopList(viewList, new CollectionUtil.Func<View>() {
			@Override
			public void every(View view) {
				if (view instanceof Slides) {
					((Slides) view).cancelCall();
				}
			}
		});
		super.onDestroy();
	}
}
