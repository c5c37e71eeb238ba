/*
 * Feeds a statistics list that mixes one header row and many category rows. Each item is wrapped
 * in a ViewObject carrying its own view-type tag. getItemViewType reads that tag,
 * onCreateViewHolder picks the holder class from it, and onBindViewHolder hands the item to the
 * holder's bind. The holders are inner classes, so they share the adapter's context, type and
 * resultTimestamp. A click on a content row opens StatisticDetailActivity with that category, the
 * timestamp and the type.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryDetail;

public class StatisticAdapter extends KaishiRecyclerAdapter<StatisticAdapter.ViewObject> {

    /**
     * View-type tags. Any value other than TYPE_CONTENT produces a header holder.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CONTENT = 2;

    private Context context;
    /**
     * Stays 0 until setResultTimestamp is called; content-row clicks forward it.
     */
    private long resultTimestamp;
    private int type;


    /**
     * A non-static inner class, so it can read the adapter's context, resultTimestamp and type.
     */
    private class VHContent extends VHBase {

        TextView title;
        ImageView icon;
        TextView label;
        TextView detail;

        public VHContent(ViewGroup parent, int viewType, int layoutId) {
            super(parent, viewType, layoutId);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.content_label);
            detail = (TextView) itemView.findViewById(R.id.content_detail);
        }

        @Override
        void bind(ViewObject data, int position) {

            // If raw is any other class, the recycled views keep whatever text and listener they
            // had before.
            if (data.raw instanceof HealthyCategoryDetail) {
                final HealthyCategoryDetail raw = (HealthyCategoryDetail) data.raw;

                title.setText(raw.name);
                // The item count is substituted into the label's format string.
                label.setText(context.getString(R.string.healthy_check_label, raw.count));
                // Join the option items once and cache the result on the item
                if (raw.optionItemStr == null) {
                    // For example, ["a", "b"] builds "a, b, ", and cutting the last two characters
                    // gives "a, b".
                    StringBuilder sb = new StringBuilder();
                    for (String optionItem : raw.optionItem) {
                        sb.append(optionItem)
                                .append(", ");
                    }
                    String optionItemStr = sb.toString();
                    // The size check is needed because an empty list leaves the builder at length
                    // 0, where cutting two characters would throw.
                    if (raw.optionItem.size() > 0) {
                        raw.optionItemStr = optionItemStr.substring(0, optionItemStr.length() - 2);
                    } else {
                        raw.optionItemStr = "";
                    }
                }
                detail.setText(raw.optionItemStr);

                // The icon loads asynchronously from the item's image URL.
                KaishiApp.getPicasso()
                        .load(raw.imgUrl)
                        .into(icon);

                // The listener is set again on every bind, so a recycled holder always opens the
                // item it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticDetailActivity.startMe(context, raw, resultTimestamp, type);
                    }
                });
            }
        }
    }

    /**
     * Holder for the header row, which displays the total score.
     */
    class VHHeader extends VHBase {

        private final View container;
        private final TextView scoreTitle;
        private final TextView scoreTv;
        private final TextView rankingTv;
        private final View bottomSpace;

        public VHHeader(ViewGroup parent, int viewType, int layoutId) {
            super(parent, viewType, layoutId);

            container = itemView.findViewById(R.id.today_score_container);
            scoreTitle = (TextView) itemView.findViewById(R.id.score_title);
            scoreTv = (TextView) itemView.findViewById(R.id.score);
            rankingTv = (TextView) itemView.findViewById(R.id.ranking);
            bottomSpace = itemView.findViewById(R.id.bottom_space);

            // These views never change per item, so they are hidden or cleared once here rather
            // than in bind.
            rankingTv.setVisibility(View.GONE);
            container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            bottomSpace.setVisibility(View.GONE);
        }

        @Override
        void bind(ViewObject data, int position) {

            // The title depends only on the adapter's type, so it is set even when no score is
            // available.
            scoreTitle.setText(context.getString(R.string.today_score_title, context.getString(RuleType.getResultNickRes(type))));
            // A null or non-HealthyBriefly payload shows "--" instead of a score.
            if (data.raw == null || !(data.raw instanceof HealthyBriefly)) {
                scoreTv.setText("--");
            } else {
                final HealthyBriefly raw = (HealthyBriefly) data.raw;
                scoreTv.setText(String.valueOf(raw.totalScore));
            }
        }
    }

    /**
     * Shared base for both row kinds. It inflates the given layout with attachToRoot false,
     * leaving attachment to the RecyclerView.
     */
    abstract class VHBase extends RecyclerView.ViewHolder {
        public VHBase(ViewGroup parent, int viewType, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        abstract void bind(ViewObject data, int position);
    }

    /**
     * The timestamp is not a constructor argument, so call setResultTimestamp before any row can
     * be clicked.
     */
    public StatisticAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // The tag stored in each ViewObject, not its position, decides the row kind.
        return dataSet.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_CONTENT gets the content layout; every other value falls through to the
        // header.
        if (TYPE_CONTENT == viewType) {
            return new VHContent(parent, TYPE_CONTENT, R.layout.view_healthy_check_statistic_content);
        } else {
            return new VHHeader(parent, TYPE_HEADER, R.layout.view_healthy_check_today_score);
        }
    }

    /**
     * The cast holds because onCreateViewHolder only returns VHBase subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VHBase) holder).bind(getItem(position), position);
    }

    /**
     * Pairs a payload with its view-type tag, so header and content items can share one list.
     */
    public static class ViewObject<T> {
        public T raw;
        public int viewType;

        public ViewObject(T raw, int viewType) {
            this.raw = raw;
            this.viewType = viewType;
        }
    }

    public void setResultTimestamp(long resultTimestamp) {
        this.resultTimestamp = resultTimestamp;
    }
}
