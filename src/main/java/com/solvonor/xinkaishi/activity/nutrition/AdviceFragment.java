/*
 * Shows a header over a tab strip bound to a view pager, with one AdviceListFragment page for each
 * advice category. onViewCreated builds an empty pager adapter. onResume fetches the categories
 * only while that adapter is empty, then adds every page in one pass. updateItem passes an item
 * changed elsewhere to each list page the adapter has registered. onDestroyView cancels the
 * pending category request and detaches the adapter from the pager.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiStatePagerAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryList;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdviceFragment extends Fragment {

    private TextView txtTitle;
    private ImageView headerBackButton;
    private TextView headerRightText;

    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private KaishiStatePagerAdapter mAdapter;

    /**
     * Kept in a field so onDestroyView can cancel it if the categories are still loading.
     */
    private Call<CommunityCategoryList> getAdviceCategoriesCall;

    public static AdviceFragment newInstance() {
        return new AdviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        txtTitle.setText(R.string.advice_title);

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the header acts like the system back key of the host activity.
                getActivity().onBackPressed();
            }
        });

        headerRightText.setVisibility(View.INVISIBLE);
        // A child fragment manager is used because the pages are fragments nested inside this one.
        // onResume relies on this adapter already existing when it calls getCount.
        mAdapter = new KaishiStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Runs after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void findViews(View view) {
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        headerRightText = (TextView) view.findViewById(R.id.header_right_text);
        mViewPager = (ViewPager) view.findViewById(R.id.advice_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.categories_tab_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the categories only while the pager has no pages, so returning to this screen
        // does not append a second set.
        if (mAdapter.getCount() == 0) {
            setupTabs();
        }
    }

    private void setupTabs() {
        // Get the ApiService
        getAdviceCategoriesCall = KaishiApp.getApiService().getAdviceCategories();

        // Enqueue the call
        getAdviceCategoriesCall.enqueue(new Callback<CommunityCategoryList>() {
            @Override
            public void onResponse(Call<CommunityCategoryList> call, Response<CommunityCategoryList> response) {
                if (response.isSuccessful()) {
                    // The response can arrive after the fragment has left its activity; in that
                    // case no pages are built.
                    if (getActivity() != null) {
                        // getCategoryListWithAll supplies the list, and setupFragments turns each
                        // entry into one tab.
                        setupFragments(response.body().getCategoryListWithAll());
                    }
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_advice_categories);
                }
            }

            @Override
            public void onFailure(Call<CommunityCategoryList> call, Throwable t) {
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_advice_categories);
            }
        });
    }

    private void setupFragments(List<CommunityCategory> categoryListWithAll) {
        for (CommunityCategory category: categoryListWithAll) {
            // Pages are added without a refresh for each one; the single notifyDataSetChanged
            // after the loop updates the pager and its tabs once.
            mAdapter.addWithoutNotify(AdviceListFragment.newInstance(category.getCategoryId(), category.getName()));
        }
        mAdapter.notifyDataSetChanged();
        // Selects the first category's tab once the pages exist.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Must only be called after onViewCreated, because mAdapter is created there. Registered
     * fragments that are not AdviceListFragment instances are skipped.
     */
    public void updateItem(DashboardItemV2 itemV2) {
        List<Fragment> adviceListFragments = mAdapter.getRegisteredFragment();
        // Pass the changed item on to every registered AdviceListFragment
        for (Fragment adviceListFragment: adviceListFragments) {
            if (adviceListFragment instanceof AdviceListFragment) {
                AdviceListFragment fragment = (AdviceListFragment) adviceListFragment;
                fragment.updateItem(itemV2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getAdviceCategoriesCall != null) {
            getAdviceCategoriesCall.cancel();
        }
        // Unbinds the adapter from the pager before the pager reference is dropped.
        mViewPager.setAdapter(null);
        mViewPager = null;
    }
}
