/*
 * Shows a swipeable gallery of images, one ImageFragment page per URL, with a circle page
 * indicator. The URL list, the starting index and the delete flag travel in the arguments bundle
 * and are read in onViewCreated. The pages are added to a KaishiPagerAdapter built on the child
 * fragment manager, so each page is nested inside this fragment. The indicator is then bound to
 * the pager, and the pager moves to the requested index.
 */
package com.solvonor.xinkaishi.activity.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiPagerAdapter;
import com.solvonor.xinkaishi.activity.base.view.CirclePageIndicator;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageViewerFragment#newInstance(ArrayList, int, boolean)} factory method to
 * create an instance of this fragment.
 */
public class ImageViewerFragment extends android.support.v4.app.Fragment {

    /* Bundle or arguments */
    private static final String KEY_IMG_URLS = "key_img_urls";
    private static final String KEY_SELECTED_IMAGE_INDEX = "key_sel_img_index";
    private static final String KEY_DELETE_FLAG = "key_delete_flag";

    /* Views */
    ViewPager mViewPager;
    CirclePageIndicator mPageIndicator;

    /* Aux variables */
    private ArrayList<String> mImageUrls;
    private int mSelectedImagePosition;
    private boolean mHasDelete;

    public static ImageViewerFragment newInstance(ArrayList<String> imgUrls, int position, boolean deleteFlag) {

        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_IMG_URLS, imgUrls);
        bundle.putInt(KEY_SELECTED_IMAGE_INDEX, position);
        bundle.putBoolean(KEY_DELETE_FLAG, deleteFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.image_viewpager);
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.image_page_indicator);

        if (getArguments() != null) {
            // obtain bundle or arguments
            mImageUrls = getArguments().getStringArrayList(KEY_IMG_URLS);
            // Defaults to 0 when the key is absent, so the gallery then opens on the first image.
            mSelectedImagePosition = getArguments().getInt(KEY_SELECTED_IMAGE_INDEX);
            mHasDelete = getArguments().getBoolean(KEY_DELETE_FLAG, false);
        }

        // A null list leaves the pager with no adapter, so nothing is shown.
        if (mImageUrls != null) {
            // prepare pager
            KaishiPagerAdapter mPagerAdapter = new KaishiPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);

            for (String imageUrl : mImageUrls) {

                // Every page gets the same delete flag, so either all images offer deletion or
                // none do.
                mPagerAdapter.add(ImageFragment.newInstance(imageUrl, mHasDelete));
            }

            // Bound after the pages are added, so the indicator is tied to the pager once it holds
            // all its pages.
            mPageIndicator.setViewPager(mViewPager);
            // Animates to the requested page; the index is not checked against the list size here.
            mViewPager.setCurrentItem(mSelectedImagePosition, true);
        }
    }

}
