/*
 * A RecyclerView adapter that shows community categories as a single-choice list of labels and
 * highlights the chosen one in pink. The choice is held in selected and selectedPos. A tap or a
 * call to select() updates both and rebinds the affected rows, and a tap also reports the category
 * to the registered OnSelectListener. Each row decides its highlight with equals() against
 * selected, so matching follows CommunityCategory's own equality.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;

public class CategoryChoiceAdapter extends KaishiRecyclerAdapter<CommunityCategory> {

    /**
     * Current choice. It is null until a tap or select(), and then no row compares equal, so
     * nothing is highlighted.
     */
    private CommunityCategory selected;
    /**
     * Index of the highlighted row, starting at 0. A later tap uses it to rebind that row so its
     * highlight is removed.
     */
    private int selectedPos;
    private OnSelectListener onSelectListener;

    interface OnSelectListener {
        void onSelect(CommunityCategory selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.listitem_community_category_new_post, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The listener is attached on every bind and reads getAdapterPosition() when clicked
        // rather than the bound position. This way a row that shifted since binding still selects
        // its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                selected = dataSet.get(pos);
                // The old position must be rebound before selectedPos is overwritten. For example,
                // moving from row 2 to row 5 rebinds row 2 without pink, then row 5 with it.
                notifyItemChanged(selectedPos);
                notifyItemChanged(pos);
                selectedPos = pos;
                if (onSelectListener != null) {
                    onSelectListener.onSelect(selected);
                }
            }
        });
        CommunityCategory model = dataSet.get(position);
        viewHolder.tv.setText(model.getName());
        boolean highlight = model.equals(selected);
        Context context = viewHolder.itemView.getContext();
        if (highlight) {
            viewHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.default_theme_pink));
            viewHolder.tv.setBackgroundResource(R.drawable.follow_button_bg_pink);
        } else {
            viewHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.default_title_color));
            viewHolder.tv.setBackgroundResource(R.drawable.follow_button_bg);
        }
    }

    public void select(CommunityCategory communityCategory) {
        selected = communityCategory;
        // The linear search sets selectedPos so a later tap can clear this row. If no item is
        // equal, selectedPos keeps its previous value, but notifyDataSetChanged still redraws
        // every row against the new selected.
        for (int i = 0; i < dataSet.size(); i++) {
            CommunityCategory category = dataSet.get(i);
            if (category.equals(communityCategory)) {
                selectedPos = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.category_choice);
        }
    }

    void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
