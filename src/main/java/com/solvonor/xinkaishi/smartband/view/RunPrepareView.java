/*
 * Shows a full-size countdown overlay that stays hidden until startAnimation is called. The
 * overlay then plays "3", "2", "1" and "go", each with the count_down_anim animation. Each
 * animation's end listener sets the next label and starts the next animation, and countIndex,
 * shared by all the nested listeners, picks the label. After the fourth animation ends, the view
 * hides itself, resets countIndex and passes the end event to the caller's listener, if one was
 * given.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.AnimationListenerImpl;

public class RunPrepareView extends FrameLayout {
    private TextView tv_count;
    /**
     * Four labels for the four chained animations. The next label to show is chosen by countIndex.
     */
    private String[] list = {"3", "2", "1", "go"};
    /**
     * Advanced after each label is set and reset to 0 only when the last animation ends.
     */
    private int countIndex = 0;

    public RunPrepareView(Context context) {
        this(context, null);
    }

    public RunPrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunPrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.activity_run_pre, this);

        tv_count = (TextView) findViewById(R.id.tv_count);

        // Hidden from construction until startAnimation makes it visible.
        setVisibility(GONE);
    }

    public void startAnimation(final AnimationListenerImpl animationListenerImpl) {
        setVisibility(VISIBLE);

        final Context context = getContext();
        // Built first but started last (after "3" is set), so its end listener shows "2". In the
        // same way, anim2 ends on "1" and anim3 ends on "go".
        final Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.count_down_anim);
        anim1.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tv_count.setText(list[countIndex]);
                countIndex++;

                final Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.count_down_anim);
                anim2.setAnimationListener(new AnimationListenerImpl() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tv_count.setText(list[countIndex]);
                        countIndex++;

                        final Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.count_down_anim);
                        anim3.setAnimationListener(new AnimationListenerImpl() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tv_count.setText(list[countIndex]);
                                countIndex++;

                                final Animation anim4 = AnimationUtils.loadAnimation(context, R.anim.count_down_anim);
                                anim4.setAnimationListener(new AnimationListenerImpl() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Hiding and resetting the index here lets a later call
                                        // start again from "3".
                                        setVisibility(GONE);
                                        countIndex = 0;
                                        // The caller's listener is optional and only gets the
                                        // final animation's end event.
                                        if (animationListenerImpl != null) {
                                            animationListenerImpl.onAnimationEnd(animation);
                                        }
                                    }
                                });

                                tv_count.startAnimation(anim4);
                            }
                        });

                        tv_count.startAnimation(anim3);
                    }
                });

                tv_count.startAnimation(anim2);
            }
        });
        // "3" is set before the first animation starts, so that animation plays on the first label
        // and countIndex becomes 1.
        tv_count.setText(list[countIndex]);
        countIndex++;
        tv_count.startAnimation(anim1);
    }
}
