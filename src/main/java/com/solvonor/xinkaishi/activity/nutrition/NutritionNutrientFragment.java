/*
 * Loads the full nutrient list once the view exists and shows it in a RecyclerView. A spinner
 * shows while the request runs, and an empty view appears when the result is empty or the request
 * fails. The adapter is built around mDataSet and the host activity, which must implement
 * OnFragmentInteractionListener. The pending call is cancelled when the view is destroyed, and the
 * failure callback leaves the views untouched for a cancelled call.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NutritionNutrientFragment extends Fragment {

    /**
     * Starts empty so initViews can build the adapter before any data arrives; it is replaced by
     * the response list on success.
     */
    private List<NutrientDetails> mDataSet = new ArrayList<>();
    private NutrientsAdapter mAdapter;
    private Call<NutrientsResponseWrapper> getAllNutrientsCall;
    private RecyclerView mNutrientList;
    private ProgressBar mSpinner;
    private OnFragmentInteractionListener mListener;
    private EmptyView mEmptyView;

    public NutritionNutrientFragment() {
    }

    public static NutritionNutrientFragment newInstance() {
        return new NutritionNutrientFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition_nutrients, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        // initViews passes mListener to the adapter, and onAttach has already set it by the time
        // the view is created.
        initViews();
        fetchData();
    }

    private void fetchData() {
        mSpinner.setVisibility(View.VISIBLE);
        getAllNutrientsCall = KaishiApp.getApiService().getAllNutrients();
        getAllNutrientsCall.enqueue(new Callback<NutrientsResponseWrapper>() {
            @Override
            public void onResponse(Call<NutrientsResponseWrapper> call, Response<NutrientsResponseWrapper> response) {
                mSpinner.setVisibility(View.GONE);
                // Reset first, so a non-successful response leaves the list visible instead of the
                // empty view.
                showEmptyView(false);
                if (response.isSuccessful()) {
                    // body() is read only for a successful response. An empty list switches to the
                    // empty view and still clears the adapter.
                    mDataSet = response.body().getNutrients();
                    showEmptyView(mDataSet.isEmpty());
                    mAdapter.replaceAll(mDataSet);
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_nutrients);
                }
            }

            @Override
            public void onFailure(Call<NutrientsResponseWrapper> call, Throwable t) {
                // A cancel from onDestroyView also lands here; the views are left alone then,
                // spinner included.
                if (!call.isCanceled()) {
                    mSpinner.setVisibility(View.GONE);
                    showEmptyView(true);
                }
            }
        });
    }

    private void showEmptyView(boolean isVisible) {
        // Shows exactly one of the empty view and the list.
        Util.displayView(mEmptyView, isVisible);
        Util.displayView(mNutrientList, !isVisible);
    }

    private void initViews() {
        mAdapter = new NutrientsAdapter(mDataSet, mListener);
        mNutrientList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNutrientList.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 55));
        mNutrientList.setAdapter(mAdapter);
    }

    private void findViews(View v) {
        mNutrientList = (RecyclerView) v.findViewById(R.id.nutrients_list);
        mSpinner = (ProgressBar) v.findViewById(R.id.nutrients_spinner);
        mEmptyView = (EmptyView) v.findViewById(R.id.empty_view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes the callback see isCanceled() and skip updating the destroyed views.
        if (getAllNutrientsCall != null) {
            getAllNutrientsCall.cancel();
        }
    }

    public interface OnFragmentInteractionListener {
        void onNutrientSelected(NutrientDetails nutrients);
    }
}
