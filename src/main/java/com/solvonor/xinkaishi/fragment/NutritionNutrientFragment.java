/*
 * Lists nutrients fetched from the API, with a divider between rows. onViewCreated builds the
 * adapter around the initially empty list and the attached listener, then requests all nutrients
 * at once. On success the status view is hidden and the adapter's contents are replaced. On
 * failure the status view is also hidden and the error goes to ApiGateway. onDestroyView cancels
 * the pending callback if one was created, and the host must implement
 * OnFragmentInteractionListener.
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
import com.solvonor.xinkaishi.adapter.NutrientsAdapter;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.view.SimpleDividerItemDecoration;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NutritionNutrientFragment extends RoboFragment {
    @InjectView(R.id.nutrients_list)
    RecyclerView mNutrientList;
    @InjectView(R.id.nutrients_status)
    TextView mStatus;

    /**
     * Empty until the request succeeds, so the adapter starts with no rows.
     */
    private List<NutrientDetails> mDataSet = Lists.newArrayList();
    private OnFragmentInteractionListener mListener;
    private CancelableCallback<NutrientsResponseWrapper> callback;

    public static NutritionNutrientFragment newInstance() {
        return new NutritionNutrientFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition_nutrients, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A final local rather than a field, so the anonymous callback below can reach it; nothing
        // outside this method can refresh the list.
        final NutrientsAdapter mAdapter = new NutrientsAdapter(mDataSet, mListener);
        mNutrientList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNutrientList.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 70));
        mNutrientList.setAdapter(mAdapter);

        callback = new CancelableCallback<>(new Callback<NutrientsResponseWrapper>() {
            @Override
            public void success(NutrientsResponseWrapper nutrientsResponseWrapper, Response response) {
                // The status view is hidden whether the request succeeds or fails; on failure,
                // ApiGateway is the only error feedback.
                mStatus.setVisibility(View.GONE);
                // The reference is replaced, and the adapter is handed the new list through
                // replaceAll.
                mDataSet = nutrientsResponseWrapper.getNutrients();
                mAdapter.replaceAll(mDataSet);
            }

            @Override
            public void failure(RetrofitError error) {
                mStatus.setVisibility(View.GONE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_nutrients);
            }
        });
        ((KaishiActivity) getActivity()).getApiService().getAllNutrients(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onDestroyView() {
        super.onDestroyView();

        // callback is assigned only in onViewCreated, hence the null check.
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * The host activity must implement this; the adapter receives it to report a selected
     * nutrient.
     */
    public interface OnFragmentInteractionListener {
        void onNutrientSelected(NutrientDetails nutrient);
    }
}
