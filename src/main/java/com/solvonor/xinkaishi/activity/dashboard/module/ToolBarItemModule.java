/*
 * Shows one dashboard shortcut as a circular progress icon with a caption, driven by a ToolBar
 * bean. The constructor inflates the item layout into this view. init then looks up the two child
 * views, sets the caption and hands the bean's CircleBean to the progress view. For three ids it
 * also sets the unread mark by comparing today's date with a stored date string.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.progress.CircleProgressViewV3;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import java.util.Date;

public class ToolBarItemModule extends LinearLayout {
    private static final String TAG = "ToolBarItemModule";
    /**
     * Bean last passed to init, public so callers can read which shortcut this view shows.
     */
    public ToolBar mToolBar;
    private CircleProgressViewV3 mCircleProgressViewV3;
    private TextView mName;

    public ToolBarItemModule(@NonNull Context context) {
        this(context, null);
    }

    public ToolBarItemModule(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarItemModule(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly under this view, so
        // init can find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.item_toolbar_dashboard, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void init(ToolBar bean) {
        mToolBar = bean;
        // Child views are looked up here rather than when the view is built, so init must run
        // before the fields are usable.
        mCircleProgressViewV3 = (CircleProgressViewV3) findViewById(R.id.progress_view);
        mName = (TextView) findViewById(R.id.tv_name);
        if (bean != null) {
            mName.setText("" + bean.name);
        }

        if (bean != null && bean.circleBean != null) {
            mCircleProgressViewV3.setValue(bean.circleBean);

            // The mark is set whenever the stored string is not exactly today's date in this
            // format; a null stored value also counts as unread, since equals(null) is false.
            String todayString = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
            if (bean.id == ToolBar.HealthExamination) {
                String lastSetString = Global.getPregnancyHealthyCheckUsed();
                mCircleProgressViewV3.setUnread(!todayString.equals(lastSetString));
            } else if (bean.id == ToolBar.BeautifulMom) {
                String lastSetString = Global.getBornHealthyCheckUsed();
                mCircleProgressViewV3.setUnread(!todayString.equals(lastSetString));
            } else if (bean.id == ToolBar.HealthyBaby) {
                String lastSetString = Global.getBabyHealthyCheckUsed();
                mCircleProgressViewV3.setUnread(!todayString.equals(lastSetString));
            }
        }
    }
}
