/*
 * Shows reference ranges for scan-report parameters for one pregnancy week and refetches them
 * whenever the user picks another week. onCreate looks up the views, then initViews reads the
 * user's current week, shows it and calls getContent. When the response arrives, getContent fills
 * two containers: a list of rows with a name and range, and a flow of names for other parameters.
 * Each row and each name opens its link in WebViewActivity. Tapping the week row starts the number
 * picker, and onActivityResult stores the chosen week, relabels the row and fetches again.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.tools.bpd.BParametersInfo;
import com.solvonor.xinkaishi.bean.tools.bpd.BParametersInner;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import org.apmem.tools.layouts.FlowLayout;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * The screen keeps the selected week in one field, which is used by the picker, the week label and
 * every fetch.
 */
public class ToolBPDActivity extends KaishiActivity {
    private TitleBar titleBar;
    private ProfileMenuItem pregnancyWeek;
    private LinearLayout thisWeekResultContainer;
    private FlowLayout otherWeekResultContainer;
    /**
     * The week currently shown. It is the starting value handed to the picker and the argument of
     * every fetch, so onActivityResult updates it before calling getContent.
     */
    private int pregnancyWeekData;
    /**
     * Loaded once in initViews and applied to every name in the other-parameters flow. It is null
     * before initViews runs.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_bpd);
        // findViews must run first, because initViews uses every view it looks up.
        findViews();
        initViews();
        KaishiApp.TrackerAllMixpanelEvent("B-Scan Report Analysis: View", "B-Scan Report Analysis: View");
    }

    private void initViews() {
        typeface = TypefaceUtils.load(getAssets(), "fonts/SYFZLTKHJW.TTF");

        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the week label's right margin to 0 dp and keeps its other margins. Each result row
        // gets the same change in getContent.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pregnancyWeek.getRightLabel().getLayoutParams();
        param.setMargins(param.leftMargin, param.topMargin, (int) Util.getPixelFromDp(this, 0f), param.bottomMargin);
        pregnancyWeek.getRightLabel().setLayoutParams(param);
        pregnancyWeek.setOnClickListener(new ThrottleClickListener(1000) {
            @Override
            public void click(View v) {
                // Hands 6, 39 and the current week to the picker. Its result is read back in
                // onActivityResult.
                NumberPickerActivity.startMe(ToolBPDActivity.this, 6, 39, pregnancyWeekData);
            }
        });

        // The initial week comes from the global user data, not from the intent.
        pregnancyWeekData = Global.getUserWrapper().pregnancyWeeks;
        pregnancyWeek.getRightLabel().setText(getString(R.string.gestational_age, pregnancyWeekData));

        getContent(pregnancyWeekData);
    }

    private void getContent(int pregnancyWeeksData) {
        Call<BParametersInfo> get = KaishiApp.getApiService().bParametersByWeeks(pregnancyWeeksData);

        // Each call builds a new request, and on success both containers are rebuilt from the
        // response.
        get.enqueue(new KaishiCallback<BParametersInfo>(mCallList, this) {
            @Override
            protected void success(Response<BParametersInfo> response) {
                BParametersInfo bParametersInfo = response.body();
                // Both containers are cleared first, so picking another week replaces the previous
                // results instead of appending to them.
                thisWeekResultContainer.removeAllViews();
                otherWeekResultContainer.removeAllViews();
                // Each entry in bParameters becomes one row: the name on the left, the range on
                // the right in pink, the icon hidden and the left margin shown. Rows keep the
                // response order.
                for (final BParametersInner inner : bParametersInfo.bParameters) {
                    ProfileMenuItem profileMenuItem = new ProfileMenuItem(ToolBPDActivity.this);
                    profileMenuItem.getRightLabel().setTextColor(ContextCompat.getColor(ToolBPDActivity.this, R.color.default_theme_pink));

                    profileMenuItem.getIcon().setVisibility(View.GONE);
                    profileMenuItem.getLeftMargin().setVisibility(View.VISIBLE);

                    // These are the label's own layout params, so changing them in place takes
                    // effect when the row is laid out after it is added.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) profileMenuItem.getRightLabel().getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, (int) Util.getPixelFromDp(ToolBPDActivity.this, 0f), param.bottomMargin);
                    profileMenuItem.getLabel().setText(inner.name);
                    profileMenuItem.getRightLabel().setText(inner.range);

                    profileMenuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ToolBPDActivity.this, WebViewActivity.class);
                            // The row opens the entry's link in the web view with sharing turned
                            // off. The names in the flow below do the same.
                            intent.putExtra("url_extra", inner.link);
                            intent.putExtra("extra_is_disable_share", true);
                            startActivity(intent);
                        }
                    });

                    thisWeekResultContainer.addView(profileMenuItem);
                }

                // Each entry in otherBParameters shows only its name, as plain text in the flow
                // container, with no range.
                for (final BParametersInner inner : bParametersInfo.otherBParameters) {
                    TextView textView = new TextView(ToolBPDActivity.this);
                    // Uses setTextAppearance(Context, int) below API 23 and the one-argument
                    // overload from API 23 (M) on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        textView.setTextAppearance(ToolBPDActivity.this, R.style.default_body_primary);
                    } else {
                        textView.setTextAppearance(R.style.default_body_primary);
                    }
                    textView.setText(inner.name);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ToolBPDActivity.this, WebViewActivity.class);
                            intent.putExtra("url_extra", inner.link);
                            intent.putExtra("extra_is_disable_share", true);
                            startActivity(intent);
                        }
                    });
                    textView.setTypeface(typeface);

                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    // Leaves a 15 dp gap to the right of each name and 10 dp below it, so wrapped
                    // names stay spaced apart.
                    layoutParams.setMargins(0, 0, (int) Util.getPixelFromDp(ToolBPDActivity.this, 15f), (int) Util.getPixelFromDp(ToolBPDActivity.this, 10f));
                    otherWeekResultContainer.addView(textView, layoutParams);
                }
            }

            // Overridden with an empty body, replacing whatever the base callback does in this
            // hook for this screen.
            @Override
            protected void dismissProgress() {
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        pregnancyWeek = (ProfileMenuItem) findViewById(R.id.pregnancy_week);
        thisWeekResultContainer = (LinearLayout) findViewById(R.id.this_week_result_container);
        otherWeekResultContainer = (FlowLayout) findViewById(R.id.other_week_result_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with request code 119 is handled. If the extra is missing, week 20 is
        // used. The field is set before getContent so that later picker launches start from the
        // new week.
        if (resultCode == RESULT_OK) {
            if (requestCode == 119) {
                int selectedValue = data.getIntExtra("SELECTED_EXTRA", 20);
                String gestationalDays = getString(R.string.gestational_age, selectedValue);
                pregnancyWeek.getRightLabel().setText(gestationalDays);
                pregnancyWeekData = selectedValue;
                getContent(pregnancyWeekData);
            }
        }
    }
}
