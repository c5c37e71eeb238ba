/*
 * Binds a list of score history entries into RecyclerView rows, using the dataSet held by the base
 * adapter. Each row shows the rule name, the update time formatted as yyyy-MM-dd HH:mm:ss, and the
 * earned value with a sign.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScoreDetailAdapter extends KaishiRecyclerAdapter<UserScoreDetail> {

    public ScoreDetailAdapter() {
    }

    /**
     * The given list is assigned as is, so later changes to it show up once the adapter is
     * notified.
     */
    public ScoreDetailAdapter(List<UserScoreDetail> dataSet) {
        super.dataSet = dataSet;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.init(dataSet.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View linkView = inflater.inflate(R.layout.listitem_score_detail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(linkView, viewGroup.getContext());
        return viewHolder;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected TextView scoreDetailTitle;
        protected TextView scoreDetailTime;
        protected TextView scoreDetailValue;

        public ViewHolder(View view, Context context) {
            super(view);

            this.context = context;

            scoreDetailTitle = view.findViewById(R.id.score_item_title);
            scoreDetailTime = view.findViewById(R.id.score_item_date);
            scoreDetailValue = view.findViewById(R.id.score_item_value);
        }

        public void init(UserScoreDetail item) {
            // A null entry leaves the recycled row showing whatever it displayed before.
            if (item != null) {
                scoreDetailTitle.setText(item.scoreRuleName);

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // getUpdated() is treated as epoch milliseconds. A new formatter is built per
                // bind, with a fixed China locale.
                String time = format.format(new Date(item.getUpdated()));
                scoreDetailTime.setText(time);

                // Non-negative values get an explicit plus sign: 5 shows "+5", 0 shows "+0", and
                // -3 shows "-3" from its own minus sign.
                if (item.getScoreEarned() >= 0) {
                    scoreDetailValue.setText("+" + item.getScoreEarned());
                } else {
                    scoreDetailValue.setText("" + item.getScoreEarned());
                }
            }
        }
    }
}
