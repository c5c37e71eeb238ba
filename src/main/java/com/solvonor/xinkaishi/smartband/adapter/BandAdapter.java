/*
 * Supplies a view-pager adapter whose page count follows the selected band model: B103 shows two
 * pages and any other model three.
 */
package com.solvonor.xinkaishi.smartband.adapter;

import android.content.Context;
import android.view.View;

import com.solvonor.xinkaishi.activity.base.KaishiViewPageAdapter;
import com.solvonor.xinkaishi.smartband.util.BandModel;

import java.util.List;

public class BandAdapter extends KaishiViewPageAdapter {
    /**
     * Defaults to B521, so getCount reports three pages until setModle is called.
     */
    private BandModel mModel = BandModel.B521;


    public BandAdapter(Context context, List<View> mViewList, int[] mTitles) {
        super(context, mViewList, mTitles);

    }

    public void setModle(BandModel model) {
        if (model == BandModel.B103) {
            setPageNum(2);
        } else if(model == BandModel.B521){
            setPageNum(3);
        }
        this.mModel = model;
        // Makes the pager read getCount again after the model changes.
        notifyDataSetChanged();
    }

    private void setPageNum(int i) {

    }

    @Override
    public int getCount() {
        return  mModel == BandModel.B103 ?  2 : 3;
    }
}
