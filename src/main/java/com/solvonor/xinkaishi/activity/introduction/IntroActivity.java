/*
 * Shows a full-screen, title-less onboarding pager of four slides, each described by an IntroInfo
 * that holds resource ids, and marks the intro as read as soon as the activity is created.
 * onCreate fills mIntroInfo before it attaches the IntroViewPager adapter, which inflates each
 * slide from that list on demand and takes its page count from the list. Only the slide flagged
 * enter shows a button, and that button calls onBackPressed. Both that button and the system back
 * key end in close, which opens the first page with a fade and finishes this activity.
 */
package com.solvonor.xinkaishi.activity.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.CirclePageIndicator;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

public class IntroActivity extends KaishiActivity {
    /**
     * Slide definitions in display order. The adapter indexes this list by pager position, so it
     * must be filled before setAdapter is called.
     */
    private ArrayList<IntroInfo> mIntroInfo = new ArrayList<>();
    private ViewPager mViewPager;
    private IntroViewPager mIntroViewPagerAdapter;

    /**
     * Describes one slide without changing afterwards: layoutId, icon, title and body are resource
     * ids that the adapter resolves, and enter marks the slide that shows the button leading out
     * of the intro.
     */
    public class IntroInfo {
        private int layoutId;
        private int icon;
        private int title;
        private int body;
        private boolean enter;

        public IntroInfo(int layoutId, int icon, int title, int body, boolean hasEnter) {
            this.layoutId = layoutId;
            this.icon = icon;
            this.title = title;
            this.body = body;
            this.enter = hasEnter;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }

        public int getBody() {
            return body;
        }

        public boolean isEnter() {
            return enter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, because Android
        // throws if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);

        mIntroInfo.add(new IntroInfo(R.layout.fragment_intro, R.drawable.icon_intro_one,
                R.string.intro_title_one,
                R.string.intro_body_one, false));
        mIntroInfo.add(new IntroInfo(R.layout.fragment_intro, R.drawable.icon_intro_two,
                R.string.intro_title_two,
                R.string.intro_body_two, false));
        mIntroInfo.add(new IntroInfo(R.layout.fragment_intro, R.drawable.icon_intro_three,
                R.string.intro_title_three,
                R.string.intro_body_three, false));
        // Only this fourth slide has enter set, so only it gets the visible exit button.
        mIntroInfo.add(new IntroInfo(R.layout.fragment_intro, R.drawable.icon_intro_four,
                R.string.intro_title_four,
                R.string.intro_body_four, true));

        mViewPager = (ViewPager) findViewById(R.id.intro_viewpager);
        mIntroViewPagerAdapter = new IntroViewPager(IntroActivity.this);
        mViewPager.setAdapter(mIntroViewPagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.intro_page_indicator);
        // The indicator is optional in the layout. When it is present it follows mViewPager's
        // pages and draws its dots with a 4dp radius converted to pixels for this screen.
        if (circlePageIndicator != null) {
            circlePageIndicator.setViewPager(mViewPager);
            circlePageIndicator.setPageColor(ContextCompat.getColor(this, R.color.intro_color_normal));
            circlePageIndicator.setFillColor(ContextCompat.getColor(this, R.color.intro_color_select));
            circlePageIndicator.setRadius(Util.getPixelFromDp(this, 4.0f));
        }
        // The intro is recorded as read on creation, before the user has moved past the first
        // slide.
        Global.setReadIntroVersionCode();
    }


    /**
     * Starts the first page, swaps in fade animations for the transition, then finishes so that
     * back does not return here; v is never read, so onBackPressed can pass null.
     */
    public void close(View v) {
        startActivity(ActionDomain.getFirstPageAction(IntroActivity.this));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this activity; it goes through close, so leaving the intro
        // always starts the first page.
        close(null);
    }

    private class IntroViewPager extends PagerAdapter {
        Context mContext;

        public IntroViewPager(IntroActivity context) {
            this.mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(mIntroInfo.get(position).getLayoutId(),
                    container, false);
            ((ImageView) layout.findViewById(R.id.intro_icon)).setImageResource(mIntroInfo.get(position).getIcon());
            ((TextView) layout.findViewById(R.id.intro_title)).setText(mIntroInfo.get(position).getTitle());
            ((TextView) layout.findViewById(R.id.intro_body)).setText(mIntroInfo.get(position).getBody());

            // Every slide layout must contain intro_enter. Slides without the flag keep it
            // INVISIBLE rather than GONE, so it still takes its space and the layout stays the
            // same on every slide.
            TextView enter = (TextView) layout.findViewById(R.id.intro_enter);
            if (mIntroInfo.get(position).isEnter()) {
                enter.setVisibility(View.VISIBLE);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroActivity.this.onBackPressed();
                    }
                });
            } else {
                enter.setVisibility(View.INVISIBLE);
            }

            // The adapter adds the view to the container itself and returns that same view as the
            // page key, which is why isViewFromObject can compare by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes instantiateItem by removing the page view that was returned as the key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mIntroInfo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
