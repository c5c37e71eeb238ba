/*
 * Shows the user's babies in a list. On view creation it fetches them once, fills the adapter and
 * shows an empty view when there are none. Both the header add button and the empty view's button
 * ask the host to open the add screen. The host activity must implement
 * OnFragmentInteractionListener; the same listener is handed to BabyRecyclerAdapter, and this
 * fragment is the adapter's ItemActionListener, so onItemDelete can refresh the empty state. The
 * fetch is cancelled, and the adapter told to cancel, in onDestroyView.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BabyListResponse;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileBabyFragment extends Fragment implements ItemActionListener{

    private OnFragmentInteractionListener mListener;

    private RecyclerView babyList;
    private BabyRecyclerAdapter mAdapter;
    private EmptyView babyListEmpty;

    private ImageView headerBackButton;
    private TextView txtTitle;
    private TextView headerRightText;
    private ImageView addButton;
    private ProgressBar mSpinner;

    /**
     * Kept in a field so onDestroyView can cancel it.
     */
    private Call<BabyListResponse> getBabiesCall;

    public ProfileBabyFragment() {
        // Required empty public constructor
    }

    public static ProfileBabyFragment newInstance() {
        ProfileBabyFragment fragment = new ProfileBabyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_baby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // The list starts empty until fetchBabies fills it; mListener was already set, because
        // onAttach runs before onViewCreated.
        mAdapter = new BabyRecyclerAdapter(new  ArrayList<Baby>(), mListener,this);
        babyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        babyList.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        babyList.setAdapter(mAdapter);

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText(R.string.profile_baby);
        // The shared header is adapted: the right text is hidden and the right image becomes the
        // add button.
        headerRightText.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.button_add_baby);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // false is the isFromDashboard flag, since this request comes from the baby
                    // list.
                    mListener.onAddBabyClicked(false);
                }
            }
        });
        babyListEmpty.getGotoBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddBabyClicked(false);
                }
            }
        });
        // One fetch per view creation; the spinner stays visible until a callback hides it.
        fetchBabies();
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Babies","Profile: My Babies");
    }

    private void findViews(View view) {
        babyList = (RecyclerView) view.findViewById(R.id.profile_baby_list);
        babyListEmpty = (EmptyView) view.findViewById(R.id.profile_baby_empty_text);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        headerRightText = (TextView) view.findViewById(R.id.header_right_text);
        addButton = (ImageView) view.findViewById(R.id.header_right_image);
        mSpinner = (ProgressBar) view.findViewById(R.id.profile_baby_spinner);
    }

    private void fetchBabies() {
        getBabiesCall = KaishiApp.getApiService().getBabies();
        getBabiesCall.enqueue(new Callback<BabyListResponse>() {
            @Override
            public void onResponse(Call<BabyListResponse> call, Response<BabyListResponse> response) {
                if (response.isSuccessful()) {
                    BabyListResponse responseBody = response.body();
                    mSpinner.setVisibility(View.GONE);
                    // The whole list is replaced, and the empty view shows only when the server
                    // returns zero babies.
                    mAdapter.replaceAll(responseBody.getBabies());
                    babyListEmpty.setVisibility(responseBody.getBabies().isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // On an error response only the spinner is hidden; the list and empty view
                    // keep their state.
                    mSpinner.setVisibility(View.GONE);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_babies);
                }
            }

            @Override
            public void onFailure(Call<BabyListResponse> call, Throwable t) {
                mSpinner.setVisibility(View.GONE);
                // Calls cancelled in onDestroyView end here with isCanceled true and show no
                // error.
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_babies);
                }
            }
        });
    }

    @Override
    public void onItemDelete(String id) {
        // Uses the adapter's current items, so the empty view appears once the last baby is
        // removed.
        babyListEmpty.setVisibility(mAdapter.getItems().isEmpty()? View.VISIBLE : View.GONE);
        if (mListener != null) {
            mListener.onBabyItemDelete();
        }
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
    public void onDestroyView() {
        super.onDestroyView();
        if (getBabiesCall != null) {
            getBabiesCall.cancel();
        }
        // mAdapter is null if the view is destroyed before onViewCreated has created it.
        if (mAdapter != null) {
            mAdapter.cancelCallback();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity; the add button and empty view call onAddBabyClicked, and
     * onItemDelete calls onBabyItemDelete.
     */
    public interface OnFragmentInteractionListener {
        void onBabyItemClicked(Baby baby);

        void onAddBabyClicked(boolean isFromDashboard);

        void onBabyItemDelete();
    }
}
