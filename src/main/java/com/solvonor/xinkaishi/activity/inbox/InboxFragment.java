/*
 * Shows the inbox as two swipeable tabs built from InboxPageView instances, with a back button and
 * a fading page transition. On creation it inspects the cached inbox message list and opens the
 * second tab when every unread message is a system message. When the fragment pauses, it records
 * the current time through Global.setLastInboxTime.
 */
package com.solvonor.xinkaishi.activity.inbox;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TabTitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends Fragment {

    private ViewPager viewPager;
    private ImageView headerBackButton;
    private TabTitleBar mTabTitleBar;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logging.d("inboxdev", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        headerBackButton = (ImageView) view.findViewById(R.id.inbox_left_image);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before handing the back action to the activity.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });


        mTabTitleBar = (TabTitleBar) view.findViewById(R.id.inbox_layout_header);
        viewPager = (ViewPager) view.findViewById(R.id.inbox_viewpager);

        TabLayout threadTab = mTabTitleBar.getTab();
        // The font is applied here and again after setupWithViewPager. That call rebuilds the tabs
        // from the adapter's page titles, which replaces tabs styled earlier.
        Util.changeTabFont(threadTab,"fonts/SYFZLTKHJW.TTF");

        List<View> viewList = new ArrayList<>();
        // Page 0 is built with init(1) and page 1 with init(0). Tab index 1 therefore shows the
        // page whose init value equals the type 0 checked below.
        viewList.add(new InboxPageView(getContext()).init(1));
        viewList.add(new InboxPageView(getContext()).init(0));

        SimplePagerAdapter adapter = new SimplePagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        mTabTitleBar.getTab().setupWithViewPager(viewPager);

        Util.changeTabFont(threadTab,"fonts/SYFZLTKHJW.TTF");

        // Alpha follows the page's distance from the centre. For example, position 0.25 gives
        // 0.75, -0.25 gives 0.75, -1 or less gives 0, and above 1 gives 1.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position > 1) {
                    page.setAlpha(1f);
                } else if (position >= 0) {
                    page.setAlpha(1 - position);
                } else if (position > -1) {
                    page.setAlpha(1 + position);
                } else {
                    page.setAlpha(0f);
                }

            }
        });

        // The list can be null; in that case the first tab stays selected.
        if (KaishiApp.inboxRepository.getInboxMessageList() != null) {
            int type =  findUnreadMessageType(KaishiApp.inboxRepository.getInboxMessageList());
            // only unread system messages: switch to the second tab
            if (type == 0) {
                TabLayout.Tab tab = mTabTitleBar.getTab().getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
            }
        }

        return view;
    }

    /**
     * Returns 1 as soon as it finds an unread non-system message, 0 when every unread message is a
     * system message, and 1 when nothing is unread. For example, [read user, unread system] gives
     * 0, while [unread system, unread user] gives 1.
     */
    private int findUnreadMessageType(List<InboxMessage> inboxMessageList) {
        boolean hasUnReadMsg = false;
        for (InboxMessage inboxMessage : inboxMessageList) {
            if (!inboxMessage.isRead()) {
                hasUnReadMsg = true;
                if (!inboxMessage.isSystem)
                    return 1;
            }
        }
        return hasUnReadMsg ? 0 : 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records when the user last left the inbox screen, each time the fragment pauses.
        Global.setLastInboxTime(System.currentTimeMillis());
    }

    /**
     * Keeps the prebuilt page views for the whole adapter lifetime. Pages are added to and removed
     * from the container but never recreated.
     */
    private class SimplePagerAdapter extends PagerAdapter {
        /**
         * Indexed by page position. getCount comes from the view list, so every view needs a title
         * entry here or getPageTitle reads past the array.
         */
        private final int[] tabTitles = {R.string.inbox_tab_private, R.string.inbox_tab_public};
        private List<View> mViewList;

        public SimplePagerAdapter(List<View> viewList){
            this.mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));

            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; mViewList still holds it for the next instantiateItem.
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads titles through getContext(), so it relies on the fragment being attached when
            // the tabs ask for them.
            return getContext().getString(tabTitles[position]);
        }

    }
}
