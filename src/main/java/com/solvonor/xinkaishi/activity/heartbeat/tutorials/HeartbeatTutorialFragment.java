/*
 * Hosts an eight-page tutorial in a ViewPager and tells the hosting activity when the user closes
 * it. onAttach stores the host activity as the close listener, and onDetach clears it.
 * onViewCreated wires up the pager, the dot indicator and the close button. Each time a page
 * becomes selected, the fragment asks that page to start its animation. A close tap that arrives
 * while no listener is attached is ignored.
 */
package com.solvonor.xinkaishi.activity.heartbeat.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiPagerAdapter;
import com.solvonor.xinkaishi.activity.base.view.CirclePageIndicator;

public class HeartbeatTutorialFragment extends Fragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null outside that
     * window.
     */
    private OnFragmentInteractionListener mListener;

    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;

    private View mCloseButton;

    /**
     * Implemented by the host activity and called when the close button is tapped.
     */
    public interface OnFragmentInteractionListener {
        void onTutorialClosed();
    }

    public HeartbeatTutorialFragment() {
        // Required empty public constructor
    }

    public static HeartbeatTutorialFragment newInstance() {
        return new HeartbeatTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // The pages are nested fragments, so they are managed by this fragment's child fragment
        // manager rather than the activity's.
        final KaishiPagerAdapter mPagerAdapter = new KaishiPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Steps 0 through 7 match the eight cases handled in
        // HeartbeatTutorialPageFragment.onViewCreated.
        mPagerAdapter.add(HeartbeatTutorialPageFragment.newInstance(0),
                HeartbeatTutorialPageFragment.newInstance(1),
                HeartbeatTutorialPageFragment.newInstance(2),
                HeartbeatTutorialPageFragment.newInstance(3),
                HeartbeatTutorialPageFragment.newInstance(4),
                HeartbeatTutorialPageFragment.newInstance(5),
                HeartbeatTutorialPageFragment.newInstance(6),
                HeartbeatTutorialPageFragment.newInstance(7));
        mPageIndicator.setViewPager(mViewPager);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTutorialClosed();
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because only HeartbeatTutorialPageFragment instances are added to
                // this adapter above.
                HeartbeatTutorialPageFragment currentFragment = (HeartbeatTutorialPageFragment) mPagerAdapter.instantiateItem(mViewPager, position);
                // Pages without animation frames do nothing here, because startAnimation checks
                // for a null container.
                currentFragment.startAnimation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.heartbeat_tutorial_viewpager);
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.heartbeat_tutorial_page_indicator);
        mCloseButton = view.findViewById(R.id.heartbeat_tutorial_close);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the cast fails and is rethrown as a
        // ClassCastException that names the host.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from calling back into an activity
        // it no longer belongs to.
        mListener = null;
    }
}
