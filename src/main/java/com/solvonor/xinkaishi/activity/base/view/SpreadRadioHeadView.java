/*
 * Draws one dropdown tab: a title showing the selected item of its list and an arrow whose image
 * and colour show whether the tab is open. Selection lives in the select flag of each item in the
 * list it holds, and the title is read back from those flags. setSpread changes the arrow and
 * title colour and then re-reads the title, which makes a selection made through setSelect
 * visible.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class SpreadRadioHeadView extends RelativeLayout {

    private TextView mChoiceTitle;
    private ImageView mChoiceStatus;
    private ViewGroup mChoiceContent;
    /**
     * Open state; false until setSpread is called, and it is applied once in onFinishInflate.
     */
    private boolean spread;
    private int spreadImageResource = R.drawable.icon_arrow_spread_on;
    private int unSpreadImageResource = R.drawable.icon_arrow_spread_off;

    public enum Type{
        CATEGORY, FILTER
    }

    private Type type;

    private List<CommunityCategory> mCommunityCategoryList = new ArrayList<>();

    public SpreadRadioHeadView(Context context) {
        this(context, null);
    }

    public SpreadRadioHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadRadioHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_spread_radio_head, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChoiceContent = (ViewGroup) findViewById(R.id.choice_content);
        mChoiceTitle = (TextView) findViewById(R.id.choice_title);
        mChoiceStatus = (ImageView) findViewById(R.id.choice_status);


        // Applies the closed look; the list is still empty at this point, so the title is left
        // unchanged.
        setSpread(spread);
    }

    /**
     * Keeps the caller's list itself, not a copy, so select flags changed here are seen by anyone
     * sharing that list.
     */
    public void setCommunityCategoryList(List<CommunityCategory> communityCategoryList){
        mCommunityCategoryList = communityCategoryList;
        setTitle();
    }

    public void setCommunityCategory(CommunityCategory communityCategory){

        // Leaves exactly one item selected when one id matches, or none when no id matches. The
        // argument and its id must be non-null.
        for (CommunityCategory item : mCommunityCategoryList) {
            if (communityCategory.getCategoryId().equals(item.getCategoryId())) {
                item.select = true;
            } else {
                item.select = false;
            }
        }

        setTitle(communityCategory);
    }

    /**
     * The first selected item sets the title; with no selected item the title keeps its previous
     * text.
     */
    public void setTitle(){
        for (CommunityCategory item : mCommunityCategoryList) {
            if (item.select){
                setTitle(item);
                return;
            }
        }
    }

    /**
     * Single selection: every flag is cleared first, so a position out of range throws only after
     * all items have been cleared.
     */
    public void setSelect(int position){
        for (CommunityCategory communityCategory : mCommunityCategoryList) {
            communityCategory.select = false;
        }

        mCommunityCategoryList.get(position).select = true;
    }

    public void setTitle(CommunityCategory communityCategory){
        // For a FILTER tab, an item whose name equals the filter_all string shows the
        // filter_all_instead text instead; while the type is unset, the else branch applies.
        if (type == Type.FILTER && getResources().getString(R.string.filter_all).equals(communityCategory.getName())){
            mChoiceTitle.setText(R.string.filter_all_instead);
        }else {
            mChoiceTitle.setText(communityCategory.getName());
        }
    }

    /**
     * Both states tint the arrow through ColorUtil; only the title colour differs, with the
     * highlight colour when open and the title colour when closed.
     */
    public void setSpread(boolean spread) {
        this.spread = spread;
        if (spread) {
            mChoiceStatus.setImageResource(spreadImageResource);
            ColorUtil.highlightDefault(mChoiceStatus.getDrawable(), getContext());
            mChoiceTitle.setTextColor(ColorUtil.getDefault(getContext()));
        } else {
            mChoiceStatus.setImageResource(unSpreadImageResource);
            ColorUtil.highlightDefault(mChoiceStatus.getDrawable(), getContext());
            mChoiceTitle.setTextColor(getResources().getColor(R.color.default_title_color));
        }
        setTitle();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean getSpread() {
        return spread;
    }

    public int getSpreadImageResource() {
        return spreadImageResource;
    }

    public void setSpreadImageResource(int spreadImageResource) {
        this.spreadImageResource = spreadImageResource;
    }

    public int getUnSpreadImageResource() {
        return unSpreadImageResource;
    }

    public void setUnSpreadImageResource(int unSpreadImageResource) {
        this.unSpreadImageResource = unSpreadImageResource;
    }
    public List<CommunityCategory> getCommunityCategoryList() {
        return mCommunityCategoryList;
    }

    /**
     * Unlike setCommunityCategoryList, this does not refresh the title.
     */
    public void setmCommunityCategoryList(List<CommunityCategory> mCommunityCategoryList) {
        this.mCommunityCategoryList = mCommunityCategoryList;
    }

    /**
     * Receives the position of the row tapped in the shared list.
     */
    public interface ItemChoiceInterface{
        void itemChoice(int position);
    }
}
