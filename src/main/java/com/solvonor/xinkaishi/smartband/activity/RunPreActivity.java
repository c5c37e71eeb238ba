/*
 * Shows a countdown of "3", "2", "1" and "go" in one text view before closing the screen. Each
 * value is set and then animated with the same animation resource. Each animation's end listener
 * sets the next value and starts the next animation, so the four steps run strictly in sequence.
 * The shared countIndex moves from 0 to 4 along the chain, and after the fourth animation the view
 * is hidden and the activity finishes.
 */
package com.solvonor.xinkaishi.smartband.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.AnimationListenerImpl;

/**
 * 倒计时界面
 */
public class RunPreActivity extends KaishiActivity {

    private TextView tv_count;

    /**
     * The values in display order; the chain reads each entry exactly once.
     */
    private String[ ] list = {"3", "2", "1", "go" };
    /**
     * Points at the next entry to show: 1 after the first text is set, 4 after "go".
     */
    private int countIndex = 0;//计数 index

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_pre);
        initView( );
    }

    private void initView( ) {
        tv_count = (TextView) findViewById(R.id.tv_count);

        startAnimation2();
    }

    //嵌套动画，依次显示倒计时
    private void startAnimation2( ) {
        // Each step loads a fresh animation so that it can carry its own end listener.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.count_down_anim);//设置动画
        animation.setAnimationListener(new AnimationListenerImpl( ) {
            @Override public void onAnimationEnd(Animation animation) {
                // When called from the first animation's end, countIndex is 1, so "2" is shown.
                tv_count.setText(list[countIndex]);
                countIndex++;

                Animation animation2 = AnimationUtils.loadAnimation(RunPreActivity.this, R.anim.count_down_anim);//设置动画
                animation2.setAnimationListener(new AnimationListenerImpl( ) {
                    @Override public void onAnimationEnd(Animation animation) {
                        tv_count.setText(list[countIndex]);
                        countIndex++;

                        Animation animation3 = AnimationUtils.loadAnimation(RunPreActivity.this, R.anim.count_down_anim);//设置动画
                        animation3.setAnimationListener(new AnimationListenerImpl( ) {
                            @Override public void onAnimationEnd(Animation animation) {
                                tv_count.setText(list[countIndex]);
                                countIndex++;

                                Animation animation4 = AnimationUtils.loadAnimation(RunPreActivity.this, R.anim.count_down_anim);//设置动画
                                animation4.setAnimationListener(new AnimationListenerImpl( ) {
                                    // The fourth listener reads no entry, so countIndex stays at 4
                                    // and never goes past the array.
                                    @Override public void onAnimationEnd(Animation animation) {
                                        //动画结束
                                        tv_count.setVisibility(View.GONE);
                                        finish();

                                    }
                                });
                                tv_count.startAnimation(animation4);

                            }
                        });
                        tv_count.startAnimation(animation3);
                    }
                });
                tv_count.startAnimation(animation2);
            }
        });
        // Shows "3" before the first animation starts, so the first frame already has text.
        tv_count.setText(list[countIndex]);
        countIndex++;

        tv_count.startAnimation(animation);
    }
}
