/*
 * A ruler picker for step counts: labels run from minval up to maxval in 100-step ticks, and the
 * picked value goes to the listener's onStepSelect.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.os.Bundle;

import com.solvonor.xinkaishi.activity.healthycheck.RulerFragment;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class StepRulerFragment extends RulerFragment {

	public static StepRulerFragment newInstance(HealthyDisplayInfo info) {
		StepRulerFragment fragment = new StepRulerFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_type", info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public List<String> initList() {
		List<String> mDataList = new ArrayList<>();

		// With minval 2000 and maxval 4000 this yields 2000, 2100 … 3900, and then the final 4000,
		// for 21 labels.
		for (int i = healthyDisplayInfo.minval; i < healthyDisplayInfo.maxval; i += 1000) {
			mDataList.add(String.valueOf(i));
			for (int j = 1; j < 10; j++) {
				mDataList.add(String.valueOf(i + j * 100));
			}
		}
		mDataList.add(String.valueOf(healthyDisplayInfo.maxval));
		return mDataList;
	}

	@Override
	public void onRulerDoneClicked() {
		if (mListener != null) {
			mListener.onStepSelect(selectValue);
		}
	}

}
