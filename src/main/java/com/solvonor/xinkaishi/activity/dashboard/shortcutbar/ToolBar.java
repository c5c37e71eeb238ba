/*
 * Describes one dashboard shortcut (id, type key, display name, icon and progress-ring settings)
 * and holds static helpers that manage which shortcut ids a user shows. The ids live in a
 * ToolbarInfo stored through Global. getDefaultList builds a starting selected/unselected split
 * per ProcreateStatus, moveTofirst edits the stored copy, getFilterList trims lists to known ids,
 * and updateToolbarList uploads a list and marks the stored copy synced on success. getToolBar and
 * the per-item factories turn an id back into a fresh bean for display, and getLocalList does this
 * for every stored selected id.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.progress.CircleProgressViewV3;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ToolBar implements Serializable {

    private static final String TAG = "ToolBar";

    /**
     * Drawable resource used as this shortcut's dashboard icon; the factories pass the same
     * drawable into the CircleBean.
     */
    @DrawableRes
    public int toolbar_dash_img;
    public String imgUrl;
    /**
     * Key string; the factories set it to the constant's own name, and to "head" for the two
     * placeholder entries.
     */
    public String type;
    public String name;
    /**
     * Matched against the constants below by getToolBar and by ToolBarItemModule.
     */
    public long id;
    /**
     * Settings for the circular progress view. ToolBarItemModule only draws it when this is
     * non-null, and the two head placeholders leave it null.
     */
    public CircleProgressViewV3.CircleBean circleBean;

    /*
     *登陆后进入首页添加更多空白条目
     */
    public final static long HEAD_SELECT = -10000;
    /*
     *注销后进入首页不保存的空白条目
     */
    public final static long HEAD_UNSELECT = -10001;

    public final static long BeautifulMom = 1;//美丽妈妈
    public final static long HealthyBaby = 2;//健康宝宝
    public final static long EatOrNot = 3;//能不能吃
    public final static long GuideGoingOut = 4;//出门指南
    public final static long Kick = 5;//胎动
    public final static long ExplainBUltrasound = 6;//B超解读
    public final static long BoyOrGirl = 7;//生男生女
    public final static long UterineContraction = 8;//宫缩
    public final static long Recipes = 9;//食谱
    public final static long Nutrition = 10;//营养
    public final static long HealthExamination = 11;//健康检查
    /**
     * Value 12 appears in no switch case and not in VALID_ITEM, so getToolBar returns a blank bean
     * for it and getFilterList drops it.
     */
    public final static long PregnancyCheck = 12;//健康检查

    /**
     * Device shortcuts use ids from 101 upward; FetalHeart and WristStrap are the ones
     * ToolbarDevice treats as bindable.
     */
    public final static long FetalHeart = 101;//胎心仪
    public final static long WristStrap = 102;//智能手环
    public final static long EarTemperatureGun = 103;//耳温枪
    public final static long AirPurification = 104;//空气净化器

    /**
     * Ids that getFilterList keeps: all of 1 through 11 plus FetalHeart and WristStrap.
     * PregnancyCheck, EarTemperatureGun, AirPurification and both head ids are excluded. The set
     * is public and mutable, so adding to it widens the filter for every caller.
     */
    public static HashSet<Long> VALID_ITEM = new HashSet<>();
    static {
        VALID_ITEM.add(BeautifulMom);
        VALID_ITEM.add(HealthyBaby);
        VALID_ITEM.add(EatOrNot);
        VALID_ITEM.add(GuideGoingOut);
        VALID_ITEM.add(Kick);
        VALID_ITEM.add(ExplainBUltrasound);
        VALID_ITEM.add(BoyOrGirl);
        VALID_ITEM.add(UterineContraction);
        VALID_ITEM.add(Recipes);
        VALID_ITEM.add(Nutrition);
        VALID_ITEM.add(HealthExamination);
        VALID_ITEM.add(FetalHeart);
        VALID_ITEM.add(WristStrap);
    }


    /**
     * Leaves id 0 and all references null; getToolBar returns one of these for unknown ids.
     */
    public ToolBar() {
    }

    public ToolBar(long id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public ToolBar(long id, String type, String name, @DrawableRes int dash_img, CircleProgressViewV3.CircleBean circleBean) {
        this(id, type, name);
        this.toolbar_dash_img = dash_img;
        this.circleBean = circleBean;
    }

    /**
     * Builds a fresh default split, or two empty lists when pStatus is null; a non-null status
     * matching none of the three branches gets only the device step. Bound FetalHeart and
     * WristStrap are moved to the front of the selected list, WristStrap second so it ends up
     * first. Example: pregnant with both bound gives selected [102, 101, 4, 11, 3], and 102 is
     * removed from unselected.
     */
    public static ToolbarInfo getDefaultList(ProcreateStatus pStatus) {
        ToolbarInfo toolbar = new ToolbarInfo();
        if (pStatus != null) {
            if (pStatus == ProcreateStatus.pregnant) {
                toolbar.selectToolbars.add(GuideGoingOut);
                toolbar.selectToolbars.add(HealthExamination);
                toolbar.selectToolbars.add(EatOrNot);
                toolbar.selectToolbars.add(FetalHeart);

                toolbar.unSelectToolbars.add(WristStrap);
                toolbar.unSelectToolbars.add(Recipes);
                toolbar.unSelectToolbars.add(Nutrition);
                toolbar.unSelectToolbars.add(ExplainBUltrasound);
                toolbar.unSelectToolbars.add(BoyOrGirl);
                toolbar.unSelectToolbars.add(UterineContraction);
                toolbar.unSelectToolbars.add(Kick);

            } else if (pStatus == ProcreateStatus.gotBaby) {
                toolbar.selectToolbars.add(GuideGoingOut);
                toolbar.selectToolbars.add(BeautifulMom);
                toolbar.selectToolbars.add(HealthyBaby);
                toolbar.selectToolbars.add(EatOrNot);

                toolbar.unSelectToolbars.add(WristStrap);
                toolbar.unSelectToolbars.add(FetalHeart);
                toolbar.unSelectToolbars.add(Recipes);
                toolbar.unSelectToolbars.add(Nutrition);
                toolbar.unSelectToolbars.add(ExplainBUltrasound);
                toolbar.unSelectToolbars.add(BoyOrGirl);
                toolbar.unSelectToolbars.add(UterineContraction);

                toolbar.unSelectToolbars.add(Kick);

            } else if (pStatus == ProcreateStatus.nopregnant) {
                toolbar.selectToolbars.add(GuideGoingOut);
                toolbar.selectToolbars.add(Recipes);
                toolbar.selectToolbars.add(WristStrap);
                toolbar.selectToolbars.add(FetalHeart);

                toolbar.unSelectToolbars.add(EatOrNot);
                toolbar.unSelectToolbars.add(Nutrition);
                toolbar.unSelectToolbars.add(ExplainBUltrasound);
                toolbar.unSelectToolbars.add(BoyOrGirl);
                toolbar.unSelectToolbars.add(UterineContraction);

                toolbar.unSelectToolbars.add(Kick);

            }

            ToolbarDevice binding = Global.getToolbarDevice();
            Logging.d(TAG, "device list = " + binding.deviceList);

            if (!CollectionUtil.isEmpty(binding.deviceList)) {
                if (binding.deviceList.indexOf(ToolBar.FetalHeart) != -1) {
                    // remove receives a long, which Java boxes to Long, so remove(Object) runs and
                    // the value is removed rather than an element at that index. Removing from
                    // both lists keeps the id out of the unselected list.
                    toolbar.selectToolbars.remove(ToolBar.FetalHeart);
                    toolbar.unSelectToolbars.remove(ToolBar.FetalHeart);

                    toolbar.selectToolbars.add(0, ToolBar.FetalHeart);
                }

                if (binding.deviceList.indexOf(ToolBar.WristStrap) != -1) {
                    toolbar.selectToolbars.remove(ToolBar.WristStrap);
                    toolbar.unSelectToolbars.remove(ToolBar.WristStrap);

                    toolbar.selectToolbars.add(0, ToolBar.WristStrap);
                }
            }
        }
        return toolbar;
    }

    /**
     * Works on the copy read from Global. It removes the first occurrence of the id from each
     * list, puts the id at index 0 of the selected list, clears isSyncServer until
     * updateToolbarList succeeds, and stores the result. Example: selected [4, 11, 3] with id 3
     * becomes [3, 4, 11]; an id found in neither list is simply prepended.
     */
    public static ToolbarInfo moveTofirst(Long toolbarId) {
        Logging.d(TAG, "moveTofirst");
        ToolbarInfo toolbar = Global.getToolbar();

        // With a Long argument, remove resolves to remove(Object), so the value is removed, not an
        // index.
        int index = toolbar.selectToolbars.indexOf(toolbarId);
        if (index != -1) {
            Logging.d(TAG, "selectToolbars find ");
            toolbar.selectToolbars.remove(toolbarId);
        }

        index = toolbar.unSelectToolbars.indexOf(toolbarId);
        if (index != -1) {
            Logging.d(TAG, "unSelectToolbars find ");
            toolbar.unSelectToolbars.remove(toolbarId);
        }

        toolbar.isSyncServer = false;
        toolbar.selectToolbars.add(0, toolbarId);

        Global.setToolBar(toolbar);
        return toolbar;
    }

    /**
     * Uploads toolBarList asynchronously, handing calls and context to KaishiCallback. On a
     * successful response it rereads the stored ToolbarInfo and sets its isSyncServer, so the flag
     * marks whatever is stored at that moment, which may differ from the list that was sent. A
     * failed response leaves the flag unchanged.
     */
    public static void updateToolbarList(final Context context, ArrayList<Call<?>> calls,
                                         final ToolbarInfo toolBarList) {
        Logging.d(TAG, "updateToolbarList isSync to server = " + toolBarList.isSyncServer);
        Call<EmptyEntity> call = KaishiApp.getApiService().saveUserToolbar(toolBarList);
        call.enqueue(new KaishiCallback<EmptyEntity>(calls, context, true) {
            @Override
            protected void success(Response<EmptyEntity> response) {
                if (response.isSuccessful()) {
                    ToolbarInfo userToolbar = Global.getToolbar();
                    userToolbar.isSyncServer = true;

                    Global.setToolBar(userToolbar);
                }
            }

        });
    }

    /**
     * Copies both lists into a new ToolbarInfo, keeping order and duplicates but dropping ids
     * absent from VALID_ITEM. Null input or empty lists give empty output, and isSyncServer stays
     * false in the copy. Example: selected [103, 4, 12, 101] becomes [4, 101].
     */
    public static ToolbarInfo getFilterList(ToolbarInfo toolBarList) {
        ToolbarInfo toolbars = new ToolbarInfo();

        if (toolBarList != null) {
            if (!CollectionUtil.isEmpty(toolBarList.selectToolbars)) {
                for (long select : toolBarList.selectToolbars) {
                    if (VALID_ITEM.contains(select)) {
                        toolbars.selectToolbars.add(select);
                    }
                }
            }
            if (!CollectionUtil.isEmpty(toolBarList.unSelectToolbars)) {
                for (long unselect : toolBarList.unSelectToolbars) {
                    if (VALID_ITEM.contains(unselect)){
                        toolbars.unSelectToolbars.add(unselect);
                    }

                }
            }
        }
        return toolbars;
    }

    public static ToolBar getToolBar(long toolBar) {
        ToolBar banner;

        // The long id is cast to int for the switch; every constant, including the negative head
        // ids, fits in an int.
        switch ((int) toolBar) {
            case (int) BeautifulMom:
                banner = getBeautifulMom();
                break;
            case (int) HealthyBaby:
                banner = getHealthyBaby();
                break;
            case (int) EatOrNot:
                banner = getEatOrNot();
                break;
            case (int) GuideGoingOut:
                banner = getGuideGoingOut();
                break;
            case (int) Kick:
                banner = getKick();
                break;

            case (int) ExplainBUltrasound:
                banner = getExplainBUltrasound();
                break;

            case (int) BoyOrGirl:
                banner = getBoyOrGirl();
                break;
            case (int) UterineContraction:
                banner = getUterineContraction();
                break;

            case (int) Recipes:
                banner = getRecipes();
                break;
            case (int) Nutrition:
                banner = getNutrition();
                break;

            case (int) HealthExamination:
                banner = getHealthExamination();
                break;

            case (int) FetalHeart:
                banner = getFetalHeart();
                break;
            case (int) WristStrap:
                banner = getWristStrap();
                break;

            case (int) EarTemperatureGun:
                banner = getEarTemperatureGun();
                break;
            case (int) AirPurification:
                banner = getAirPurification();
                break;

            case (int)HEAD_SELECT:
                banner = getHeadSelected();
                break;
            case (int)HEAD_UNSELECT:
                banner = getHeadUnSelected();
                break;
            // Unknown ids, such as PregnancyCheck, yield a blank bean with id 0 instead of null,
            // so callers always get an object.
            default:
                banner = new ToolBar();
        }
        return banner;
    }

    /**
     * Each factory builds a new bean and a new CircleBean on every call, so changing one returned
     * bean does not affect others.
     */
    public static ToolBar getBeautifulMom() {
        return new ToolBar(BeautifulMom, "BeautifulMom", "美丽妈妈", R.drawable.icon_toolbar_beautifulmom, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_beautifulmom, R.color.color_dash_mom, R.color.color_dash_mom_bg, 0));
    }

    public static ToolBar getHealthyBaby() {
        return new ToolBar(HealthyBaby, "HealthyBaby", "健康宝宝", R.drawable.icon_toolbar_healthybaby, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_healthybaby, R.color.color_dash_baby, R.color.color_dash_baby_bg, 0));
    }

    public static ToolBar getEatOrNot() {
        // Both colours here are transparent, as for most items; only BeautifulMom, HealthyBaby,
        // GuideGoingOut and HealthExamination get non-transparent colours.
        return new ToolBar(EatOrNot, "EatOrNot", "能不能吃", R.drawable.icon_toolbar_eatornot, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_eatornot, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getGuideGoingOut() {
        return new ToolBar(GuideGoingOut, "GuideGoingOut", "出门指南", R.drawable.icon_toolbar_guidegoingout, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_guidegoingout, R.color.color_dash_weather, R.color.color_dash_weather_bg, 0));
    }

    public static ToolBar getKick() {
        return new ToolBar(Kick, "Kick", "胎动", R.drawable.icon_toolbar_kick, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_kick, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getExplainBUltrasound() {
        return new ToolBar(ExplainBUltrasound, "ExplainBUltrasound", "B超解读", R.drawable.icon_toolbar_explainbultrasound, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_explainbultrasound, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getBoyOrGirl() {
        return new ToolBar(BoyOrGirl, "BoyOrGirl", "生男生女", R.drawable.icon_toolbar_boyorgirl, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_boyorgirl, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getUterineContraction() {
        return new ToolBar(UterineContraction, "UterineContraction", "宫缩", R.drawable.icon_toolbar_uterinecontraction, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_uterinecontraction, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getRecipes() {
        return new ToolBar(Recipes, "Recipes", "食谱", R.drawable.icon_toolbar_recipes,
                new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_recipes, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getNutrition() {
        return new ToolBar(Nutrition, "Nutrition", "营养", R.drawable.icon_toolbar_nutrition,
                new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_nutrition, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getHealthExamination() {
        return new ToolBar(HealthExamination, "HealthExamination", "健康检查", R.drawable.icon_toolbar_healthexamination, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_healthexamination, R.color.color_dash_healthy, R.color.color_dash_healthy_bg, 0));
    }

    public static ToolBar getFetalHeart() {
        return new ToolBar(FetalHeart, "FetalHeart", "胎心仪", R.drawable.icon_toolbar_fetalheart, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_fetalheart, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getWristStrap() {
        return new ToolBar(WristStrap, "WristStrap", "智能手环", R.drawable.icon_toolbar_wriststrap,
                new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_wriststrap, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getEarTemperatureGun() {
        return new ToolBar(EarTemperatureGun, "EarTemperatureGun", "耳温枪", R.drawable.icon_toolbar_eartemperaturegun, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_eartemperaturegun, R.color.transparent, R.color.transparent, 0));
    }

    public static ToolBar getAirPurification() {
        return new ToolBar(AirPurification, "AirPurification", "空气净化器", R.drawable.icon_toolbar_airpurification, new CircleProgressViewV3.CircleBean(R.drawable.icon_toolbar_airpurification, R.color.transparent, R.color.transparent, 0));
    }

    /**
     * Placeholder bean with no drawable or CircleBean, so ToolBarItemModule shows only its name.
     */
    public static ToolBar getHeadSelected() {
        return new ToolBar(HEAD_SELECT, "head", "head");
    }

    public static ToolBar getHeadUnSelected() {
        return new ToolBar(HEAD_UNSELECT, "head", "head");
    }

    /**
     * Maps each stored selected id to a fresh bean, in order and without filtering, so ids outside
     * the switch show up as blank beans. Unselected ids are ignored, and an empty store gives an
     * empty list.
     */
    public static List<ToolBar> getLocalList() {
        List<ToolBar> localList = new ArrayList<>();

        ToolbarInfo bars = Global.getToolbar();
        if (!CollectionUtil.isEmpty(bars.selectToolbars)) {
            for (long select : bars.selectToolbars) {
                localList.add(getToolBar(select));
            }
        }
        return localList;
    }
}
