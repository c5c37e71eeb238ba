/*
 * A row in the pregnancy check timeline, filled from a PrexInfo. The constructor inflates the row
 * layout into itself and caches its child views. init then sets the visit number, a week or
 * week-range title, the formatted date and a status icon. prexStatus controls the text colors, the
 * overdue suffix and the icon.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 孕期检查
 */
public class PregnancyCheckItem extends FrameLayout {
    private static final String TAG = "PregnancyCheckItem";
    /**
     * Formats dates as year-month-day in the default time zone. Each item has its own instance.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public ViewGroup mContent;
    public TextView mCheckNumber;
    public TextView mCheckTitle;
    public TextView mCheckBody;
    public ImageView mCheckChecked;

    /**
     * The line views above and below the marker are exposed for callers to show or hide. This
     * class never changes them.
     */
    public View top_view;
    public View buttom_view;

    public PregnancyCheckItem(Context context) {
        this(context, null);
    }

    public PregnancyCheckItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the children are always inflated and looked up before init
     * can be called.
     */
    public PregnancyCheckItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.listitem_pregnancy_check, this);

        mContent = (ViewGroup) this.findViewById(R.id.content_layout);
        mCheckNumber = (TextView) this.findViewById(R.id.item_pregnancy_check_number);
        mCheckTitle = (TextView) this.findViewById(R.id.item_pregnancy_check_title);
        mCheckBody = (TextView) this.findViewById(R.id.item_pregnancy_check_body);
        mCheckChecked = (ImageView) this.findViewById(R.id.item_pregnancy_check_checked);

        top_view = this.findViewById(R.id.item_pregnancy_check_line_top);
        buttom_view = this.findViewById(R.id.item_pregnancy_check_line_buttom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void init(PrexInfo prex) {
        mCheckNumber.setText(getContext().getResources().getString(R.string.pregnancy_check_number, prex.frequency));
        // When the start and end weeks are equal, a single-week title is used: start and end 12
        // gives the one-argument string for 12. Start 12 and end 16 uses the two-argument range
        // string.
        if (prex.gestationalStartWeeks == prex.gestationalEndWeeks) {
            mCheckTitle.setText(getContext().getResources().getString(R.string.pregnancy_check_week, prex.gestationalStartWeeks));
        } else {
            mCheckTitle.setText(getContext().getResources().getString(R.string.pregnancy_check_week_2, prex.gestationalStartWeeks, prex.gestationalEndWeeks));
        }

        // Statuses 3 and 4 draw the title and body in ColorUtil's default color. Every other
        // status uses the normal title and text colors.
        if (3 == prex.prexStatus || 4 == prex.prexStatus) {
            mCheckTitle.setTextColor(ColorUtil.getDefault(getContext()));
            mCheckBody.setTextColor(ColorUtil.getDefault(getContext()));
        } else {
            mCheckTitle.setTextColor(getContext().getResources().getColor(R.color.default_title_color));
            mCheckBody.setTextColor(getContext().getResources().getColor(R.color.default_text_color));
        }

        // prexDate is read as milliseconds since the epoch. Status 2 adds the overdue text after
        // the date.
        String date = format.format(new Date(prex.prexDate));
        if (2 == prex.prexStatus) {
            date += getContext().getString(R.string.pregnancy_check_timeout);
        }
        mCheckBody.setText(date);

        // Only statuses 1 to 4 set an icon. For any other value the image is left as it was,
        // including an icon left from earlier data.
        switch (prex.prexStatus) {
            case 1: // 已检查
                mCheckChecked.setImageResource(R.drawable.icon_pregnancy_checked);
                break;
            case 2: // 逾期
                mCheckChecked.setImageResource(R.drawable.icon_pregnancy_check_normal);
                break;
            case 3:
                mCheckChecked.setImageResource(R.drawable.icon_pregnancy_check_hilight);
                break;
            case 4:
                mCheckChecked.setImageResource(R.drawable.icon_pregnancy_check_normal);
                break;
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChanged();
    }

}
