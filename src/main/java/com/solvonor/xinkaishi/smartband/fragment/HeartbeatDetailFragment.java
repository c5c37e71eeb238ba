/*
 * Shows heart rate details in two swipeable tabs: a manual check page and an automatic check page
 * whose switch sends commands through the host. The page views are built in onViewCreated, kept in
 * viewList in tab order, and looked up by index in the connection and auto heart rate callbacks.
 * Each tab change is logged to analytics, and destroying the fragment cancels any page that
 * supports cancelling.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.Cancelable;
import com.solvonor.xinkaishi.activity.base.KaishiViewPageAdapter;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TabTitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.fragment.slides.InitiateHeartSlide;
import com.solvonor.xinkaishi.smartband.fragment.slides.PassiveHeartSlide;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeartbeatDetailFragment extends BandBaseFragment implements Cancelable{

    /**
     * String resource ids for the tab titles, in the same order as viewList: index 0 is the
     * InitiateHeartSlide and index 1 is the PassiveHeartSlide.
     */
    public static final int[] TAB_TITLE = {
            R.string.heart_rate_initiate_check,
            R.string.heart_rate_passive_check
    };
    private ViewPager viewpager;
    private TabTitleBar titleBar;
    private KaishiViewPageAdapter adapter;
    /**
     * Order matters here: the callbacks below cast index 1 to PassiveHeartSlide, and
     * traceHeartRateDetail maps positions 0 and 1 to event types.
     */
    private ArrayList<View> viewList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bracelet_heartbeat_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            titleBar = (TabTitleBar) view.findViewById(R.id.layout_header);
            viewpager = (ViewPager) view.findViewById(R.id.viewpager);

            // Cleared first so a recreated view does not stack new pages onto old ones.
            viewList.clear();
            InitiateHeartSlide initiateHeartSlide = new InitiateHeartSlide(getContext());
            viewList.add(initiateHeartSlide);
            PassiveHeartSlide passiveHeartSlide = new PassiveHeartSlide(getContext());
            // The passive page sends commands through the host; mListener is already set here
            // because onAttach runs before the view is created.
            passiveHeartSlide.setCommandInterface(mListener);
            viewList.add(passiveHeartSlide);

            adapter = new KaishiViewPageAdapter(getContext(), viewList, TAB_TITLE);
            viewpager.setAdapter(adapter);
            titleBar.getTab().setupWithViewPager(viewpager);
            //init tracking info set to default
            traceHeartRateDetail(0);
            // The listener is added after the first page is already shown, so page 0 is tracked by
            // the call above and later swipes are tracked here.
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    traceHeartRateDetail(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //force refresh
            initiateHeartSlide.forceLoad();
            // Loads the passive page with the current time in milliseconds.
            passiveHeartSlide.load(System.currentTimeMillis());
        }
    }


    /**
     * Maps position 0 to HandTest and 1 to AutoTest; any other position leaves type null and sends
     * no event.
     */
    private void traceHeartRateDetail(int position) {
        HashMap<String, Object> mixpanelMap = new HashMap<>();
        String type = null;
        if (position == 0) {
            type = "HandTest";
        }
        if (position == 1) {
            type = "AutoTest";
        }
        if (!TextUtils.isEmpty(type)) {
            mixpanelMap.put("type", type);
            KaishiApp.TrackerAllMixpanelEvent("Band: HeartRate Detail: View", mixpanelMap,
                    "Band: HeartRate Detail: View", mixpanelMap);
        }
    }

    public static Fragment newInstance() {
        return new HeartbeatDetailFragment();
    }

    /**
     * Cancels only the pages that implement Cancelable and skips the other views.
     */
    @Override
    public void cancel() {
        CollectionUtil.loopList(viewList, new CollectionUtil.Func<View>() {
            @Override
            public void every(View view) {
                if (view instanceof Cancelable) {
                    ((Cancelable) view).cancel();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels page work before the fragment is torn down.
        cancel();
        super.onDestroy();
    }

    /**
     * A type equal to 1 means automatic checking is on; that value sets both the tracked state and
     * the boolean saved under heartRateAuto. The setting is saved through the host, and the page's
     * progress dialog dismissed, only while the fragment still has a context.
     */
    @Override
    public void onAutoHeartRateFunction(int type, boolean open) {
        super.onAutoHeartRateFunction(type, open);
        PassiveHeartSlide passiveHeartSlide = (PassiveHeartSlide) viewList.get(1);
        if (getContext() != null) {
            //track
            traceHeartRateSwitchEvent(type == 1);
            SettingInfo setting = new SettingInfo();
            setting.key = "heartRateAuto";
            SettingInfo.setBoolean(setting, type == 1);
            mListener.saveSetting(setting);

            passiveHeartSlide.dismissProgressDialog();
        }
    }

    private void traceHeartRateSwitchEvent(boolean checked) {
        HashMap<String, Object> mixpanelMap = MPHashMap.buildHashMap(
                new MPEntry<String, Object>("state", checked ? "open" : "close"));
        KaishiApp.TrackerAllMixpanelEvent("Band: HeartRate Switch", mixpanelMap, "Band: HeartRate Switch", mixpanelMap);
    }

    /**
     * Enables the automatic check switch on the passive page at index 1 once the band connects.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        if (viewList.size() >= 1) {
            PassiveHeartSlide passiveHeartSlide = (PassiveHeartSlide) viewList.get(1);
            passiveHeartSlide.enableAutoHeartRateSwitch(true);
        }
    }

    /**
     * Disables the same switch when the connection drops.
     */
    @Override
    public void onDisConnected() {
        super.onDisConnected();
        if (viewList.size() >= 1) {
            PassiveHeartSlide passiveHeartSlide = (PassiveHeartSlide) viewList.get(1);
            passiveHeartSlide.enableAutoHeartRateSwitch(false);
        }
    }
}
