/*
 * Adapts a list of month-detail entries for one category into rows of a single kind. Each row
 * shows the entry's creation date, formatted for display, and its items text. Items arrive through
 * the base adapter and are read back by position in onBindViewHolder.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyMonthDetail;
import com.solvonor.xinkaishi.util.DateUtil;

public class StatisticDetailRecyclerViewAdapter extends KaishiRecyclerAdapter<HealthyMonthDetail> {

    /**
     * Kept so the date formatter can use this context.
     */
    private final Context context;

    class VHStatisticDetail extends VHBase {

        private final TextView date;
        private final TextView detail;

        public VHStatisticDetail(ViewGroup parent, int viewType, int layoutId) {
            super(parent, viewType, layoutId);

            date = (TextView) itemView.findViewById(R.id.date);
            detail = (TextView) itemView.findViewById(R.id.detail);
        }

        @Override
        void bind(HealthyMonthDetail data, int position) {

            // The created value is formatted as year, month and day through DateUtil, using the
            // adapter's context.
            date.setText(DateUtil.formatYearMonthDay(context, data.created));
            detail.setText(data.items);
        }
    }

    /**
     * Base holder. It inflates the given layout with attachToRoot false, leaving attachment to the
     * RecyclerView.
     */
    abstract class VHBase extends RecyclerView.ViewHolder {

        public VHBase(ViewGroup parent, int viewType, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        abstract void bind(HealthyMonthDetail data, int position);
    }

    public StatisticDetailRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every position uses the same layout. The viewType argument is passed through but does not
     * change the layout choice.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHStatisticDetail(parent, viewType, R.layout.listitem_healthy_check_statistic_detail);
    }

    /**
     * The cast holds because onCreateViewHolder only creates VHStatisticDetail.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VHBase) holder).bind(getItem(position), position);
    }
}
