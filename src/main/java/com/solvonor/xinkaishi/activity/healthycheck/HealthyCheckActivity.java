/*
 * Serves as the entry screen for a health check. It clears RuleType's cache and asks
 * HealthyCheckDomain whether today's check is done for the "extra_type" type. It then opens
 * QuestionsActivity when the bean has no healthyBriefly, or ResultActivity otherwise, and finishes
 * itself.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Intent;
import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyEachDateBean;
import com.solvonor.xinkaishi.domain.healthycheck.HealthyCheckDomain;

import java.util.Date;

public class HealthyCheckActivity extends KaishiActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_check);
		RuleType.clearCache();
		final int type = getIntent().getIntExtra("extra_type", 0);
		new HealthyCheckDomain().hasFinishCheckToday(this, new HealthyCheckDomain.HasFinishCheckTodayListener() {

			@Override
			public void callback(HealthyEachDateBean bean) {
				// A null bean leaves this activity open without navigating anywhere.
				if (bean != null) {
					if (bean.healthyBriefly == null) {
						Intent intent = new Intent(HealthyCheckActivity.this, QuestionsActivity.class);
						intent.putExtra("extra_type", type);
						startActivity(intent);
					} else {
						ResultActivity.startMe(HealthyCheckActivity.this, bean, new Date().getTime(), type);
					}
					finish();
				}
			}
		}, type);
	}

}
