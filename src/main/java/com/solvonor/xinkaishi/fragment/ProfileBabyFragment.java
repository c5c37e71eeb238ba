/*
 * Lists the user's babies from the server and lets the user delete one or ask to add one.
 * onViewCreated builds an empty BabyRecyclerAdapter, sets up the shared header and calls
 * fetchBabies. The reply then replaces the adapter's rows and toggles the empty-list text. The
 * adapter is given the host's OnFragmentInteractionListener and also this fragment as its
 * ItemActionListener, and onItemDelete is where a delete request starts. Only the latest fetch and
 * delete callbacks are kept, and onDestroyView cancels them.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.BabyRecyclerAdapter;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BabyListResponse;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.view.SimpleDividerItemDecoration;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.solvonor.xinkaishi.fragment.ProfileBabyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link com.solvonor.xinkaishi.fragment.ProfileBabyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileBabyFragment extends RoboFragment implements ItemActionListener {
    @InjectView(R.id.profile_baby_list)
    RecyclerView babyList;

    @InjectView(R.id.profile_baby_status)
    TextView mStatus;

    @InjectView(R.id.profile_baby_empty_text)
    TextView babyListEmpty;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.header_right_text)
    TextView headerRightText;

    @InjectView(R.id.header_right_image)
    ImageView addButton;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    private BabyRecyclerAdapter mAdapter;

    private OnFragmentInteractionListener mListener;

    /**
     * Each holds only the latest request of its kind; starting another replaces the reference, so
     * onDestroyView cancels just these two.
     */
    private CancelableCallback<BabyListResponse> callback;
    private CancelableCallback<EmptyEntity> deleteCallback;

    public ProfileBabyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProfileBabyFragment.
     */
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

        // Starts empty; rows appear only when fetchBabies succeeds. mListener is already set here,
        // because onAttach runs before the view is created.
        mAdapter = new BabyRecyclerAdapter(Lists.<Baby>newArrayList(), mListener, this);
        babyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        babyList.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        babyList.setAdapter(mAdapter);

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }
        );

        txtTitle.setText(R.string.profile_baby);
        // The header's right side shows the add image in place of the text.
        headerRightText.setVisibility(View.GONE);

        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.button_add_baby);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Adding is handed to the host activity; this fragment shows no form of its
                    // own.
                    mListener.onAddBabyClicked();
                }
            }
        });

        // Runs on every view creation, so a recreated view fetches the list again.
        fetchBabies();
    }

    private void fetchBabies() {
        callback = new CancelableCallback<>(new Callback<BabyListResponse>() {
            @Override
            public void success(BabyListResponse babyListResponse, Response response) {
                // The status view is hidden on both outcomes.
                mStatus.setVisibility(View.GONE);
                mAdapter.replaceAll(babyListResponse.getBabies());
                // The empty text shows only when the reply has no babies; on failure it keeps
                // whatever visibility it had.
                babyListEmpty.setVisibility(babyListResponse.getBabies().isEmpty() ? View.VISIBLE : View.GONE);
            }
            @Override
            public void failure(RetrofitError error) {
                mStatus.setVisibility(View.GONE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_babies);
            }
        });
        ((KaishiActivity) getActivity()).getApiService().getBabies(callback);
    }

    @Override
    public void onItemDelete(String itemId) {
        // The success handler is empty, so the adapter is not changed here; only a failure is
        // reported, as a short toast.
        deleteCallback = new CancelableCallback<>(new Callback<EmptyEntity>() {
            @Override
            public void success(EmptyEntity emptyEntity, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });
        ((KaishiActivity) getActivity()).getApiService().deleteBaby(itemId, deleteCallback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach with a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callback != null) {
            callback.cancel();
        }
        if (deleteCallback != null) {
            deleteCallback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the add button's click handler, which checks mListener, does nothing after
        // detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onAddBabyClicked();
        void onBabyItemClicked(Baby baby);
    }
}
