/*
 * Shows ingredient advice in a vertical list with sticky section headers and a fast scroller,
 * filled from one API request made once the view exists. onAttach requires the host to implement
 * OnFragmentInteractionListener, and onViewCreated hands that listener to the adapter along with
 * the initially empty list. onViewCreated then wires the layout manager, the header decoration and
 * the scroller, and calls fetchAdvice. The callback from fetchAdvice either shows a status message
 * or gives the fetched list to the adapter, and onDestroyView cancels it.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.NutritionAdviceAdapter;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.IngredientsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class NutritionAdviceFragment extends RoboFragment {
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller fastScroller;
    @InjectView(R.id.fast_scroller_section_title_indicator)
    SectionTitleIndicator sectionTitleIndicator;
    @InjectView(R.id.nutrition_advice_status)
    TextView listStatus;

    /**
     * Kept as a field so the data observer below can invalidate its cached header views whenever
     * the adapter reports a full change.
     */
    private StickyRecyclerHeadersDecoration headersDecor;
    private NutritionAdviceAdapter mAdapter;
    /**
     * Starts as an empty list so the adapter built in onViewCreated has a list before any response
     * arrives; a successful fetch reassigns this reference to the fetched list.
     */
    private List<IngredientDetails> dataSet = Lists.newArrayList();

    /**
     * Set in onAttach and cleared in onDetach; the adapter receives whatever this holds at the
     * moment onViewCreated runs.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created only in fetchAdvice. onDestroyView cancels it without a null check, so it relies on
     * onViewCreated having run first.
     */
    private CancelableCallback<IngredientsResponseWrapper> callback;

    public static NutritionAdviceFragment newInstance() {
        return new NutritionAdviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition_advice, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any exception from the cast is rethrown as a ClassCastException that names the context,
        // so a host without the interface fails on attach rather than later.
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
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new NutritionAdviceAdapter(dataSet, mListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecor);
        // Only onChanged is overridden, so the sticky headers are recomputed on whole-data
        // notifications but not on item-range notifications.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        fastScroller.setRecyclerView(recyclerView);
        // Feeds scroll events to the fast scroller so its handle follows the list.
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        // Replaces the LinearLayoutManager set a few lines above with a fresh one and scrolls to
        // the position read from the old manager.
        setRecyclerViewLayoutManager(recyclerView);

        fetchAdvice();
    }

    /**
     * Replaces the RecyclerView's LayoutManager with a new LinearLayoutManager,
     * keeping the current scroll position.
     *
     * @param recyclerView A RecyclerView instance on this fragment.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        // Used as the scroll target when the RecyclerView has no layout manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast assumes the current manager is a LinearLayoutManager; the saved position is
            // the first item shown in full, not one that is only partly visible.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.scrollToPosition(scrollPosition);
    }

    private void fetchAdvice() {
        this.callback = new CancelableCallback<>(new Callback<IngredientsResponseWrapper>() {
            @Override
            public void success(IngredientsResponseWrapper wrapper, Response response) {
                dataSet = wrapper.getIngredients();
                // An empty result shows the same message as a failed request and leaves the
                // adapter's contents untouched.
                if (dataSet.isEmpty()) {
                    listStatus.setText(R.string.error_fetching_ingredient_details);
                    listStatus.setVisibility(View.VISIBLE);
                } else {
                    listStatus.setVisibility(View.GONE);
                    mAdapter.replace(dataSet);
                    // The section indicator is attached only after real data has been loaded, so
                    // it never shows on an empty list.
                    fastScroller.setSectionIndicator(sectionTitleIndicator);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                listStatus.setText(R.string.error_fetching_ingredient_details);
                listStatus.setVisibility(View.VISIBLE);

                // The error goes to ApiGateway with the same message string that the status view
                // already shows.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_ingredient_details);
            }
        });

        ((KaishiActivity) getActivity()).getApiService().getAllIngredients(callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.callback.cancel();
    }

    /**
     * The host activity must implement this; the adapter receives it so a tapped ingredient can be
     * reported back.
     */
    public interface OnFragmentInteractionListener {
        void onAdviceSelected(IngredientDetails advice);
    }
}
