/*
 * Bottom navigation bar for a MainActivity host, with tabs and a pop-up baby tools menu.
 * onFinishInflate finds the child views and sets their visibility from the band status. Only when
 * the host is a MainActivity does it attach click listeners; these close the baby menu, then open
 * a screen, swap the main fragment or update the highlighted tab, and log analytics events.
 * setActive resets every tab to grey, highlights one and records it in mLastActive, which
 * revertToLastActive, isOnDashboard and getActive read back. The baby menu opens and closes with a
 * slide on its buttons and a fade of the same length on its backdrop.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.tools.ContractionsActivity;
import com.solvonor.xinkaishi.activity.tools.PregnancyCheckActivity;
import com.solvonor.xinkaishi.activity.tools.SexDetectionMainActivity;
import com.solvonor.xinkaishi.activity.tools.ToolBPDActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.AnimationUtil;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;

public class NavBar extends RelativeLayout {
    /**
     * The menu counts as open while mBabyMenuButtons and mBabyMenuBackdrop are both VISIBLE, and
     * as closed once the buttons are GONE.
     */
    private View mDashboard, mBabyMenuButtons, mBabyMenuBackdrop;
    private ImageView mDashboardIcon;
    private TextView mDashboardLabel;
    private ImageView mNutritionIcon;
    private TextView mNutritionLabel;
    private ImageView mCommunityIcon;
    private TextView mCommunityLabel;
    private ImageView mHealthIcon;
    private TextView mHealthLabel;
    private View mHealth;
    private ImageView mBaby;
    private FrameLayout mBabyLayout;
    private View mBgCenter;
    private ImageView mProfileIcon;
    private ImageView mMallIcon;
    private TextView mProfileLabel;
    private TextView mMallLabel;
    /**
     * Holds the number last passed to setActive that matched a tab (1, 2, 4, 5, 6 or 7). It stays
     * 0 until a tab is chosen, and 3 never changes it.
     */
    private int mLastActive;
    /**
     * Kept as a field because showBabyMenu hides or shows it each time the menu opens.
     */
    private TextView pregnancyCheckButton;

    /**
     * Only the XML inflation constructor exists, so this view is built from a layout, and its
     * children are looked up later in onFinishInflate.
     */
    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the icon drawables once the bar leaves the window so the views no longer hold
        // those images.
        mDashboardIcon.setImageDrawable(null);
        mNutritionIcon.setImageDrawable(null);
        mCommunityIcon.setImageDrawable(null);
        mProfileIcon.setImageDrawable(null);
        mBaby.setImageDrawable(null);
        mMallIcon.setImageDrawable(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, lookups and listener wiring are skipped.
        if (!isInEditMode()) {
            mDashboard = findViewById(R.id.nav_dashboard);
            mDashboardIcon = (ImageView) findViewById(R.id.dashboard_icon);
            mDashboardLabel = (TextView) findViewById(R.id.dashboard_label);
            final View mMall = findViewById(R.id.nav_mall);
            mMallIcon = (ImageView) findViewById(R.id.nav_mall_icon);
            mMallLabel = (TextView) findViewById(R.id.nav_mall_label);
            final View mNutrition = findViewById(R.id.nav_nutrition);
            mNutritionIcon = (ImageView) findViewById(R.id.nutrition_icon);
            mNutritionLabel = (TextView) findViewById(R.id.nutrition_label);
            mBaby = (ImageView) findViewById(R.id.nav_baby);
            mBabyLayout = (FrameLayout)findViewById(R.id.nav_baby_layout);
            mBgCenter = findViewById(R.id.mBgCenter);
            mHealth = findViewById(R.id.nav_health);
            mHealthIcon = (ImageView) findViewById(R.id.nav_health_icon);
            mHealthLabel = (TextView) findViewById(R.id.nav_health_label);
            final View mCommunity = findViewById(R.id.nav_community);
            mCommunityIcon = (ImageView) findViewById(R.id.community_icon);
            mCommunityLabel = (TextView) findViewById(R.id.community_label);
            final View mProfile = findViewById(R.id.nav_profile);
            mProfileIcon = (ImageView) findViewById(R.id.profile_icon);
            mProfileLabel = (TextView) findViewById(R.id.profile_label);
            mBabyMenuBackdrop = findViewById(R.id.baby_menu_backdrop);
            mBabyMenuButtons = findViewById(R.id.baby_menu_buttons);
            final View mBabyMenuBand = findViewById(R.id.baby_menu_band_button);
            final View mBabyMenuJournal = findViewById(R.id.baby_menu_journal_button);
            final View mBabyMenuHeartbeat = findViewById(R.id.baby_menu_heartbeat_button);
            final TextView canEatButton = (TextView) findViewById(R.id.caneat_button);
            final TextView contractionsButton = (TextView) findViewById(R.id.contractions_button);
            final TextView sexDetectionButton = (TextView) findViewById(R.id.sex_determination_button);
            final TextView bUltrasonicButton = (TextView) findViewById(R.id.b_ultrasonic_button);
            final TextView kicktrackerButton = (TextView) findViewById(R.id.kicktracker_button);
            final TextView recipesButton = (TextView) findViewById(R.id.recipes_button);
            final TextView nutritionButton = (TextView) findViewById(R.id.nutrition_button);
            pregnancyCheckButton = (TextView) findViewById(R.id.pregnancy_check_button);

            // The mall tab is forced visible and the nutrition tab hidden, although a nutrition
            // listener is still attached further down.
            mMall.setVisibility(View.VISIBLE);
            mNutrition.setVisibility(View.GONE);
            // Must run after mHealth, mDashboard, mBabyLayout and mBgCenter are assigned above,
            // because it reads all four.
            changeUserStatus();

            final Context context = getContext();
            // Every handler calls into MainActivity, so listeners are attached only when the host
            // is one; under any other context this method attaches no listeners.
            if (context instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) context;
                // Each tool button in the baby menu follows one order: close the menu, log its
                // label text with a fixed type id (3 here) through tracekEventBabyItem, then open
                // its screen through the activity.
                canEatButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", canEatButton.getText().toString(), 3);
                        mainActivity.showEatOrNot();
                    }
                });
                contractionsButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click",contractionsButton.getText().toString(),8);
                        Intent intent = new Intent(mainActivity, ContractionsActivity.class);
                        mainActivity.startActivity(intent);
                    }
                });
                sexDetectionButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", sexDetectionButton.getText().toString(),7);
                        Intent intent = new Intent(mainActivity, SexDetectionMainActivity.class);
                        mainActivity.startActivity(intent);
                    }
                });


                bUltrasonicButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", bUltrasonicButton.getText().toString(),6);
                        Intent intent = new Intent(mainActivity, ToolBPDActivity.class);
                        mainActivity.startActivity(intent);
                    }
                });

                // Only this button is null-checked, so the layout may leave it out; the other
                // buttons are looked up and used without a check.
                if(kicktrackerButton != null){
                    kicktrackerButton.setOnClickListener(new ThrottleClickListener() {
                        @Override
                        public void click(View v) {
                            hideBabyMenu();
                            tracekEventBabyItem("Baby Button: ToolItem Click", kicktrackerButton.getText().toString(),5);
                            // Besides the shared item event, the kick tracker also logs its own
                            // view event to both trackers.
                            KaishiApp.getEventTracker().trackEvent("babyKicktrackerView");
                            KaishiApp.TrackerAllMixpanelEvent("Baby Button: Kick Tracker","Baby Button: Kick Tracker");
                            ((MainActivity) context).onKicktrackerClicked();
                        }
                    });
                }
                recipesButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", recipesButton.getText().toString(),9);
                        mainActivity.showRecommendations();
                    }
                });
                nutritionButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", nutritionButton.getText().toString(),10);
                        mainActivity.showNutrients();
                    }
                });
                pregnancyCheckButton.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        hideBabyMenu();
                        tracekEventBabyItem("Baby Button: ToolItem Click", pregnancyCheckButton.getText().toString(),12);
                        Intent intent = new Intent(mainActivity, PregnancyCheckActivity.class);
                        mainActivity.startActivity(intent);
                    }
                });

                // The tab handlers share one pattern. Close the menu and read the fragment in
                // main_fragment_container. If an added fragment whose simple class name contains
                // the tab's word is already there, only re-highlight. Otherwise push the tab's
                // fragment, highlight it and log a view event. Tapping the current tab therefore
                // neither pushes again nor logs.
                mDashboard.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();

                        final Fragment mainFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        // The match is a substring test on the class name, so any added fragment
                        // class with "Dashboard" anywhere in its simple name counts as the
                        // dashboard.
                        if (mainFragment != null && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Dashboard")) {
                            setActive(1);
                        } else {
                            ((MainActivity) context).pushMainFragment(((MainActivity) context).getDashBoardFragment());
                            setActive(1);
                            KaishiApp.getEventTracker().trackEvent("dashboardView");
                        }
                    }
                });

                mMall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();

                        final Fragment mainFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if (mainFragment != null && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Mall")) {
                            setActive(6);
                        } else {
                            ((MainActivity) context).pushMainFragment(((MainActivity) context).getMallFragment());
                            setActive(6);
                            KaishiApp.TrackerAllMixpanelEvent("Mall: View","Mall: View");
                        }
                    }
                });

                // The health tab does not call setActive here; it only closes the menu and
                // forwards to onBandClicked.
                mHealth.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();
                        ((MainActivity)context).onBandClicked();
                    }
                });

                mNutrition.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();

                        final Fragment mainFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if (mainFragment != null && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Nutrition")) {
                            setActive(2);
                        } else {
                            ((MainActivity) context).pushMainFragment(((MainActivity) context).getNutritionFragment());
                            setActive(2);
                        }
                    }
                });

                // setActive(3) greys every tab, because its switch has no case 3, and leaves
                // mLastActive as it was. The highlight stays cleared while the menu is open and
                // comes back through revertToLastActive when the menu is dismissed here or from
                // the backdrop.
                mBaby.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setActive(3);
                        // hideBabyMenu sets the buttons GONE only when its slide ends. A second
                        // tap during the slide-out therefore takes this hide branch again rather
                        // than reopening the menu.
                        if (mBabyMenuButtons.getVisibility() == View.GONE) {
                            showBabyMenu();
                        } else {
                            hideBabyMenu();
                            revertToLastActive();
                        }
                    }
                });

                mCommunity.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();

                        final Fragment mainFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if (mainFragment != null && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Community")) {
                            setActive(4);
                        } else {
                            ((MainActivity) context).pushMainFragment(((MainActivity) context).getCommunityFragment());
                            setActive(4);
                            KaishiApp.getEventTracker().trackEvent("communityView");
                            KaishiApp.TrackerAllMixpanelEvent("Community: View","Community: View");
                        }
                    }
                });

                mProfile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBabyMenu();

                        final Fragment mainFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if (mainFragment != null && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Profile")) {
                            setActive(5);
                        } else {
                            ((MainActivity) context).pushMainFragment(((MainActivity) context).getProfileFragment());
                            setActive(5);
                            KaishiApp.getEventTracker().trackEvent("profileView");
                            KaishiApp.TrackerAllMixpanelEvent("Profile: View","Profile: View");
                        }
                    }
                });

                // Tapping the dimmed backdrop closes the menu and restores the previous highlight,
                // the same as tapping the baby button again. The tool and band, journal and
                // heartbeat items do not restore it, so tabs stay grey until something calls
                // setActive.
                mBabyMenuBackdrop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBabyMenu();
                        revertToLastActive();
                    }
                });
                mBabyMenuBand.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBabyMenu();
                        ((MainActivity)context).onBandClicked();
                    }
                });
                mBabyMenuJournal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBabyMenu();
                        KaishiApp.getEventTracker().trackEvent("babyJournalView");
                        KaishiApp.TrackerAllMixpanelEvent("Baby Button: Journal","Baby Button: Journal");
                        ((MainActivity) context).onJournalClicked();
                    }
                });
                mBabyMenuHeartbeat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBabyMenu();
                        KaishiApp.getEventTracker().trackEvent("babyHeartbeatView");
                        KaishiApp.TrackerAllMixpanelEvent("Baby Button: Heartbeat","Baby Button: Heartbeat");
                        ((MainActivity) context).onHeartbeatClicked();
                    }
                });
            }
        }
    }

    /**
     * Builds two single-entry maps, "Title" mapped to the item's label text and "typeid" mapped to
     * the numeric type, then passes the event name alongside each map to TrackerAllMixpanelEvent
     * in one call.
     */
    public void tracekEventBabyItem(String name , String typeName,long type){
        HashMap mixpanelMap = MPHashMap.buildHashMap(new MPEntry<>("Title", typeName));
        HashMap kaishimixpanelMap = MPHashMap.buildHashMap(new MPEntry<>("typeid",type));
        KaishiApp.TrackerAllMixpanelEvent(name,mixpanelMap,name,kaishimixpanelMap);
    }

    /**
     * Works in two passes. First every icon goes to its normal drawable and every label to
     * nav_grey; then the switch gives one tab its selected drawable and ColorUtil's default color
     * and stores the number. The numbers map 1 to dashboard, 2 to nutrition, 4 to community, 5 to
     * profile, 6 to mall and 7 to health. Any other value, such as 3 from the baby button or 0,
     * leaves every tab grey and mLastActive unchanged.
     */
    public void setActive(int number) {
        final int offColor = getResources().getColor(R.color.nav_grey);
        mDashboardIcon.setImageResource(R.drawable.button_dashboard_normal);
        mNutritionIcon.setImageResource(R.drawable.button_nutrition_normal);
        mCommunityIcon.setImageResource(R.drawable.button_community_normal);
        mProfileIcon.setImageResource(R.drawable.button_profile_normal);
        mMallIcon.setImageResource(R.drawable.icon_shangcheng0);
        mHealthIcon.setImageResource(R.drawable.button_health_normal);
        mDashboardLabel.setTextColor(offColor);
        mNutritionLabel.setTextColor(offColor);
        mCommunityLabel.setTextColor(offColor);
        mProfileLabel.setTextColor(offColor);
        mMallLabel.setTextColor(offColor);
        mHealthLabel.setTextColor(offColor);

        switch (number) {
            case 1:
                mDashboardIcon.setImageResource(R.drawable.button_dashboard_select);
                mDashboardLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            case 2:
                mNutritionIcon.setImageResource(R.drawable.button_nutrition_select);
                mNutritionLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            case 4:
                mCommunityIcon.setImageResource(R.drawable.button_community_select);
                mCommunityLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            case 5:
                mProfileIcon.setImageResource(R.drawable.button_profile_select);
                mProfileLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            case 6:
                mMallIcon.setImageResource(R.drawable.icon_shangcheng1);
                mMallLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            case 7:
                mHealthIcon.setImageResource(R.drawable.button_health_selected);
                mHealthLabel.setTextColor(ColorUtil.getDefault(getContext()));
                mLastActive = number;
                break;
            default:
                break;
        }
    }

    public void showBabyMenu() {
        KaishiApp.TrackerAllMixpanelEvent("Baby Button: View","Baby Button: View");
        // The pregnancy check tool is offered only before the baby is born. INVISIBLE rather than
        // GONE keeps its space in the layout, so the other buttons do not shift.
        final boolean isBorn = UserDomain.getBabyIsBorn();
        pregnancyCheckButton.setVisibility(isBorn ? View.INVISIBLE : View.VISIBLE);
        // The hide path reverses these arguments as (0, 1), so the buttons slide out the way they
        // came in.
        Animation translateAnimation = AnimationUtil.getTranslateAnimation(1, 0);
        mBabyMenuButtons.startAnimation(translateAnimation);

        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // The backdrop fade takes the duration of the slide so both finish together.
        fadeInAnim.setDuration(translateAnimation.getDuration());
        mBabyMenuBackdrop.startAnimation(fadeInAnim);

        // Visibility is set after the animations start; this pair of VISIBLE states is the
        // condition hideBabyMenu checks before it acts.
        mBabyMenuBackdrop.setVisibility(View.VISIBLE);
        mBabyMenuButtons.setVisibility(View.VISIBLE);
    }

    public void hideBabyMenu() {
        // Acts only when both parts are VISIBLE, so handlers can call this whether or not the menu
        // is open; when it is closed nothing happens.
        if (mBabyMenuButtons.getVisibility() == View.VISIBLE &&
                mBabyMenuBackdrop.getVisibility() == View.VISIBLE) {

            TranslateAnimation translateAnimation = AnimationUtil.getTranslateAnimation(0, 1);
            translateAnimation.setAnimationListener(new CustomAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is deferred to the end of the slide so the slide-out stays visible;
                    // until then isBabyMenuVisible still reports true.
                    mBabyMenuButtons.setVisibility(View.GONE);
                }
            });
            mBabyMenuButtons.startAnimation(translateAnimation);

            Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            fadeOutAnim.setDuration(translateAnimation.getDuration());
            // With fill-after off, the backdrop does not hold the faded-out final frame. It is
            // hidden by the GONE set when the fade ends instead.
            fadeOutAnim.setFillAfter(false);
            fadeOutAnim.setAnimationListener(new CustomAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mBabyMenuBackdrop.setVisibility(View.GONE);
                }
            });
            mBabyMenuBackdrop.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Reads only the buttons' visibility, so it also returns true during the slide-out, until the
     * GONE from hideBabyMenu lands.
     */
    public boolean isBabyMenuVisible() {
        return mBabyMenuButtons.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-applies the stored tab number. If no tab has been chosen yet (0), every tab stays grey.
     */
    public void revertToLastActive() {
        setActive(mLastActive);
    }

    /**
     * Casts getContext() to MainActivity with no check, so it must only be called when the host is
     * a MainActivity. The highlight is set first; the background reset and fragment push happen
     * only when no added dashboard fragment is showing.
     */
    public void goToDashboard() {
        hideBabyMenu();
        setActive(1);

        final Fragment mainFragment = ((MainActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (mainFragment == null || !mainFragment.isAdded() || !mainFragment.getClass().getSimpleName().contains("Dashboard")) {
            ((MainActivity) getContext()).setBackground(0);
            ((MainActivity) getContext()).pushMainFragment(((MainActivity) getContext()).getDashBoardFragment());
        }
    }

    public boolean isOnDashboard() {
        // Also returns true for 0, the value before any tab has been highlighted, so a fresh bar
        // counts as being on the dashboard.
        return mLastActive <= 1;
    }

    public int getActive() {
        return mLastActive;
    }

    /**
     * Public so it can run again when the band status changes. With Global.hasMainBandStatus()
     * true, mHealth becomes VISIBLE and mDashboard GONE; with it false the two swap. mBabyLayout
     * and mBgCenter are passed the negated flag through Util.displayView.
     */
    public void changeUserStatus(){
        mHealth.setVisibility(Global.hasMainBandStatus() ? View.VISIBLE : View.GONE);
        mDashboard.setVisibility(!Global.hasMainBandStatus() ? View.VISIBLE : View.GONE);
        Util.displayView(mBabyLayout,!Global.hasMainBandStatus());
        Util.displayView(mBgCenter,!Global.hasMainBandStatus());
    }
}
