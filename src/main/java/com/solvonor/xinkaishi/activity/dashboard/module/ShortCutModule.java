/*
 * Builds the dashboard's tool shortcut grid from a list of ToolBar entries, four cells per row,
 * and sends a tap on each cell to a screen, fragment or action picked by the tool's id. init()
 * rebuilds the rows and records each cell in itemList by id, so the score setters can later
 * refresh the progress rings of the weather, health, mom and baby cells in place. Scores set
 * before init() are kept in fields and applied when the cells are created. The hosting Context is
 * cast to MainActivity for navigation, and to ActionBtnModule.ActionListener while the view is
 * attached, for health-check actions.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.tools.ContractionsActivity;
import com.solvonor.xinkaishi.activity.tools.SexDetectionMainActivity;
import com.solvonor.xinkaishi.activity.tools.ToolBPDActivity;
import com.solvonor.xinkaishi.activity.weather.WeatherMainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.Weather;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShortCutModule extends LinearLayout {
    private static final String TAG = "ShortCutModule";

    private LinearLayout mShortcutContainer;
    private ShortCutModifyModule mShortcutModify;
    private ActionBtnModule.ActionListener mActionListener;
    /**
     * Maps each tool id to its cell from the last init() and is cleared on every rebuild. If two
     * tools share an id, only the later cell is kept, so the setters refresh only that one.
     */
    private HashMap<Long,ToolBarItemModule> itemList = new HashMap<Long, ToolBarItemModule>();
    /**
     * Last known scores, kept so init() can copy them into the matching tools' progress rings even
     * when the setters ran before the grid existed.
     */
    public int weatherScore;
    public int healthScore;
    public int babyScore;
    public int momScore;
    /**
     * Told how many rows init() built, or 0 for an empty list; when it is null, nothing is
     * reported.
     */
    public ToolTipsListener toolTipsListener;

    public ShortCutModule(Context context) {
        this(context, null);
    }

    public ShortCutModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortCutModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.module_shortcut, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children come from module_shortcut, inflated in the constructor, so init() must not
        // run before this point or mShortcutContainer is still null.
        mShortcutContainer = (LinearLayout) findViewById(R.id.shortcut_container);
        mShortcutModify = (ShortCutModifyModule) findViewById(R.id.shortcut_modify_layout);
    }

    public ShortCutModule init(List<ToolBar> list) {
        // Clears the old rows and the id map so that repeated calls rebuild the grid from scratch
        // instead of appending to it.
        mShortcutContainer.removeAllViews();
        itemList.clear();
        if(!CollectionUtil.isEmpty(list)){
            int size = list.size();
            // Ceiling division by 4: 10 tools give 10/4 = 2 plus 1 for the remainder of 2, so 3
            // rows, while 8 tools give exactly 2.
            int lines  = size/4 + (size%4!=0? 1 : 0);
            for(int i = 0;i<lines;i++){
                LinearLayout l = new LinearLayout(getContext());
                l.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                l.setLayoutParams(lp);
                mShortcutContainer.addView(l);

                // Only the last row can be partial: with 10 tools the third row gets 10%4 = 2 real
                // cells, and a remainder of 0 means the last row is full.
                int number = 4;
                if(lines-1==i)
                    number = size%4==0? 4:size%4;

                // Every row always gets four children of weight 1, so empty ImageView spacers keep
                // the cells of a partial row as wide as those of a full row.
                for(int j = 0 ;j<4;j++){
                    if(j<number){
                        ToolBarItemModule tblayout = new ToolBarItemModule(getContext());
                        tblayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
                        l.addView(tblayout);
                        // Row i, column j maps to list index i*4+j, so row 2, column 1 is index 9,
                        // the tenth tool.
                        ToolBar tb = list.get(i*4+j);
                        // Only ids 4, 11, 1 and 2 take a stored score, written into the ToolBar's
                        // circleBean before tblayout.init so the ring shows it at once; other ids
                        // keep the progress they came with.
                        if(tb.id==4){tb.circleBean.progress = weatherScore;
                        }else if(tb.id ==11){tb.circleBean.progress = healthScore;
                        }else if(tb.id==1){tb.circleBean.progress = momScore;
                        }else if(tb.id==2){tb.circleBean.progress = babyScore;}
                        tblayout.init(tb);
                        // All cells share one listener that branches on the tool id.
                        tblayout.setOnClickListener(onClickListener);
                        itemList.put(tb.id,tblayout);
                    }else{
                        ImageView image = new ImageView(getContext());
                        image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
                        l.addView(image);
                    }
                }
            }
            // Reports the row count so the listener can place its tooltip.
            if(toolTipsListener!=null)
                toolTipsListener.showToolTip(lines);
        }else{
            if(toolTipsListener!=null)
                toolTipsListener.showToolTip(0);
        }

        return this;
    }

    public void setWeatherScore(int weatherScore){
        this.weatherScore = weatherScore;
        // Refreshes the weather cell (id 4) if it exists; setValue skips a missing cell, and the
        // stored field still applies at the next init().
        setValue(weatherScore,itemList.get(4L));
    }

    public void setHealthScore(int healthScore){
        Logging.d(TAG,"setHealthScore = " + healthScore);
        this.healthScore = healthScore;
        // Health and mom scores are kept equal: both fields change and the cells with ids 11 and 1
        // get the same value, and setMomScore does the same from the other side.
        this.momScore = healthScore;
        setValue(healthScore,itemList.get(11L));
        setValue(healthScore,itemList.get(1L));
    }

    public void setBabyScore(int babyScore){
        this.babyScore = babyScore;
        setValue(babyScore,itemList.get(2L));
    }

    public void setMomScore(int momScore){
        this.healthScore = momScore;
        this.momScore = momScore;
        setValue(momScore,itemList.get(11L));
        setValue(momScore,itemList.get(1L));
    }

    /**
     * Writes the value into the cell's own ToolBar and re-runs init on that ToolBar to redraw it;
     * returns without change when the cell, its ToolBar or its circleBean is missing.
     */
    private void setValue(int value ,ToolBarItemModule tbm){
        if(tbm == null || tbm.mToolBar==null || tbm.mToolBar.circleBean == null)
            return ;
        tbm.mToolBar.circleBean.progress = value;
        tbm.init(tbm.mToolBar);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only ToolBarItemModule cells carry a ToolBar to branch on; other views are ignored.
            if(v instanceof ToolBarItemModule){
                ToolBarItemModule tbitem = (ToolBarItemModule)v;
                if(tbitem==null || tbitem.mToolBar==null)return;

                MainActivity activity = (MainActivity) getContext();
                // Every tap logs a generic tool-click analytics event with the tool's name and id
                // before the branch for that tool runs.
                HashMap props = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", tbitem.mToolBar.name));
                HashMap kaishiprops = MPHashMap.buildHashMap(new MPEntry<String, Object>("typeid", tbitem.mToolBar.id));
                KaishiApp.TrackerAllMixpanelEvent("Dashboard: ToolItem Click", props, "Dashboard: ToolItem Click", kaishiprops);
                // The id is cast to int for the switch; an id not listed here does nothing beyond
                // the click event.
                switch ((int)tbitem.mToolBar.id){
                    case 4://weather
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Outdoor Activity Score", "Dashboard: To Outdoor Activity Score");
                            // The weather screen opens only when cached weather exists for the
                            // current location name at the current time; otherwise the tap is only
                            // logged.
                            List<Weather> weathers = KaishiApp.getWeatherRepository().hasCache(getContext(), KaishiApp.getLocationDomain().getCurrentLocationName(), System.currentTimeMillis());
                            if (!CollectionUtil.isEmpty(weathers)) {
                                Intent intent = new Intent(getContext(), WeatherMainActivity.class);
                                activity.startActivity(intent);
                            }
                        break;
                    case 3://eat
                        activity.showEatOrNot();
                        break;
                    case 9://nutrition
                        // Both branches push the nutrition fragment built with argument 0 and mark
                        // nav bar entry 2, whatever fragment is shown at the moment.
                        Fragment mainFragment = ((MainActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if ( null != mainFragment && mainFragment.isAdded() && mainFragment.getClass().getSimpleName().contains("Nutrition") ) {
                            activity.pushMainFragment(activity.getNutritionFragment(0));
                            activity.mNavBar.setActive(2);
                        } else {
                            activity.pushMainFragment(activity.getNutritionFragment(0));
                            activity.mNavBar.setActive(2);
                        }
                        break;
                    case 10://nutrition
                        // Same as case 9, but builds the nutrition fragment with argument 1.
                        Fragment mainFragment1 = ((MainActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if ( null != mainFragment1 && mainFragment1.isAdded() && mainFragment1.getClass().getSimpleName().contains("Nutrition") ) {
                            activity.pushMainFragment(activity.getNutritionFragment(1));
                            activity.mNavBar.setActive(2);
                        } else {
                            activity.pushMainFragment(activity.getNutritionFragment(1));
                            activity.mNavBar.setActive(2);
                        }
                        break;
                    case 6://BPD
                        activity.startActivity(new Intent(getContext(), ToolBPDActivity.class));
                        break;
                    case 8://contractions
                        activity.startActivity(new Intent(getContext(), ContractionsActivity.class));
                        break;
                    case 1://health
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Health Tracker", "Dashboard: To Health Tracker");
                        ActionItem actionItem = new ActionItem();
                        String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                        // The check type depends on whether the user's procreate status is
                        // gotBaby, and today's date in yyyy/MM/dd form is stored as the matching
                        // check's use date before the action is sent.
                        boolean isBorn = Global.getUserWrapper().user.procreateStatus == ProcreateStatus.gotBaby;
                        if (isBorn) {
                            actionItem.setType(ActionTypeEnum.BornHealthyCheck);
                            Global.setBornHealthyCheckUsed(today);
                        } else {
                            actionItem.setType(ActionTypeEnum.PregnancyHealthyCheck);
                            Global.setPregnancyHealthyCheckUsed(today);
                        }
                        // mActionListener is null while the view is detached, so the action is
                        // dropped then.
                        if (mActionListener != null) {
                            mActionListener.onAction(actionItem);
                        }
                        break;
                    case 11://health
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Health Tracker", "Dashboard: To Health Tracker");
                        // Same handling as id 1: both ids open the same health check.
                        ActionItem actionItem4 = new ActionItem();
                        String today4 = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                        boolean isBorn4 = Global.getUserWrapper().user.procreateStatus == ProcreateStatus.gotBaby;
                        if (isBorn4) {
                            actionItem4.setType(ActionTypeEnum.BornHealthyCheck);
                            Global.setBornHealthyCheckUsed(today4);
                        } else {
                            actionItem4.setType(ActionTypeEnum.PregnancyHealthyCheck);
                            Global.setPregnancyHealthyCheckUsed(today4);
                        }
                        if (mActionListener != null) {
                            mActionListener.onAction(actionItem4);
                        }
                        break;
                    case 2://baby
                        // Stores today's date as the baby check's use date, then sends a
                        // BabyHealthyCheck action.
                        String today2 = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                        Global.setBabyHealthyCheckUsed(today2);
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Baby Health Tracker", "Dashboard: To Baby Health Tracker");
                        ActionItem actionItem2 = new ActionItem();
                        actionItem2.setType(ActionTypeEnum.BabyHealthyCheck);
                        if (mActionListener != null) {
                            mActionListener.onAction(actionItem2);
                        }
                        break;
                    case 101://heartbeat
                        KaishiApp.getEventTracker().trackEvent("babyHeartbeatView");
                        KaishiApp.TrackerAllMixpanelEvent("Baby Button: Heartbeat", "Baby Button: Heartbeat");
                        activity.onHeartbeatClicked();
                        break;
                    case 102://band
                        activity.onBandClicked();
                        break;
                    case 5://kick tracker
                        KaishiApp.getEventTracker().trackEvent("babyKicktrackerView");
                        KaishiApp.TrackerAllMixpanelEvent("Baby Button: Kick Tracker", "Baby Button: Kick Tracker");
                        activity.onKicktrackerClicked();
                        break;
                    case 7://sex detection
                        Intent intent7 = new Intent(getContext(),SexDetectionMainActivity.class);
                        activity.startActivity(intent7);
                        break;
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The Context must implement ActionBtnModule.ActionListener; a failed cast is thrown
            // again as a ClassCastException that names the Context.
            mActionListener = (ActionBtnModule.ActionListener) getContext();
        } catch (Exception e) {
            throw new ClassCastException(getContext().toString() + " must implement ActionListener");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared on detach so the view holds no reference to its host once it leaves the window.
        mActionListener = null;
    }


    public void setToolTipsListener(ToolTipsListener toolTipsListener) {
        this.toolTipsListener = toolTipsListener;
    }

    /**
     * Called by init() with the number of grid rows it built, 0 when there were no tools.
     */
    public interface ToolTipsListener{
        public void showToolTip(int line);
    }
}
