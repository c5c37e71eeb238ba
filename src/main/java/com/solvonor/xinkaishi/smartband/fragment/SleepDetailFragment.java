/*
 * Runs the sleep detail screen, where a day/week/month segmented tab swaps one of three prebuilt
 * views into a single container. viewList is built once in onViewCreated with indices matching tab
 * positions. loadPage shows the chosen view and triggers its loading, and onDestroy cancels
 * pending calls in each view. Every page shown is reported to analytics, including the initial day
 * page.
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
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletSleepDayView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletSleepMonthView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletSleepWeekView;
import com.solvonor.xinkaishi.smartband.fragment.slides.Slides;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SleepDetailFragment extends BandBaseFragment {

    /**
     * Day, week and month views at indices 0, 1 and 2, matching the tab positions; each is built
     * with this fragment passed to its constructor.
     */
    private ArrayList<View> viewList;
    /**
     * Holds only the page currently shown; loadPage clears it before adding the next one.
     */
    private FrameLayout slideContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header);
        titleBar.setLeftSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                getActivity().onBackPressed();
            }
        });

        slideContainer = (FrameLayout) view.findViewById(R.id.slide_container);

        SegmentTabLayout tab = (SegmentTabLayout) view.findViewById(R.id.tab);
        tab.setTabData(new String[]{getString(R.string.day), getString(R.string.week), getString(R.string.month)});
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Ignores positions without a matching view, so a tab beyond the three pages does
                // nothing.
                if (viewList.size() > position) {
                    loadPage(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewList = new ArrayList<>();
        viewList.add(new BraceletSleepDayView(getContext(), this));
        viewList.add(new BraceletSleepWeekView(getContext(), this));
        viewList.add(new BraceletSleepMonthView(getContext(), this));

        // Shows the day page first.
        loadPage(0);
    }

    /**
     * load() runs on every switch to a page, not just the first time it is shown. Views that do
     * not implement Slides are only attached.
     */
    private void loadPage(int index) {
        traceSleepDetailViewEvent(index);
        View _view = viewList.get(index);
        // The same view instances are reused and a view can have only one parent, so the previous
        // page must be detached before adding the next.
        slideContainer.removeAllViews();
        slideContainer.addView(_view);
        if (_view instanceof Slides) {
            Slides slides = (Slides) _view;
            slides.load();
        }
    }

    /**
     * Positions 0, 1 and 2 become "days", "weekdays" and "months"; any other index sends the event
     * without a "type" entry.
     */
    private  void traceSleepDetailViewEvent(int index){
         HashMap<String, Object> hashMap = new HashMap<>();
           switch (index) {
               case 0:
                   hashMap.put("type", "days");
                   break;
               case 1:
                   hashMap.put("type", "weekdays");
                   break;
               case 2:
                   hashMap.put("type", "months");
                   break;
               default:
                   break;
               }
                KaishiApp.TrackerAllMixpanelEvent("Band: Sleep Detail: View",hashMap,"Band: Sleep Detail: View",hashMap);
    }

    public static Fragment newInstance() {
        return new SleepDetailFragment();
    }

    /**
     * Cancels outstanding calls on every Slides page before the fragment is destroyed, including
     * pages that were never shown.
     */
    @Override
    public void onDestroy() {
        CollectionUtil.loopList(viewList , new CollectionUtil.Func<View>() {
            @Override
            public void every(View view) {
                if (view instanceof Slides) {
                    Slides slides = (Slides) view;
                    slides.cancelCall();
                }
            }
        });
        super.onDestroy();
    }
}
