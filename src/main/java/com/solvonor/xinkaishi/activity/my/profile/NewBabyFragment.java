/*
 * Shows an overlay asking whether the baby has been born. The host must implement both listener
 * interfaces, and onAttach checks this. Close and "not yet" push the congratulations date to
 * tomorrow and ask the host to close the overlay. "Yes" asks the host to swap in the add-baby
 * screen and drops the ad listener first. Only when that listener is still set does onDetach call
 * onAdLoad.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.OnAdStatusChangeListener;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

public class NewBabyFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private View mBackground;
    private View mCloseButton;
    private View mYesButton;
    private View mNotYetButton;
    private OnAdStatusChangeListener mOnAdStatusChangeListener;

    public static NewBabyFragment newInstance() {
        return new NewBabyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_baby, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // In Android, setting even a null click listener makes the view clickable. The tinted
        // background therefore takes taps and they do not reach the views underneath.
        mBackground.setOnClickListener(null);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves tomorrow's date as the next date for the congratulations. The close and
                // "not yet" buttons do the same thing.
                Global.setDateToShowCongrats(DateUtil.getTomorrow());
                if (mListener != null) {
                    mListener.closeNewBabyFragment();
                }
            }
        });

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener here means that on the "yes" path onDetach skips onAdLoad.
                mOnAdStatusChangeListener = null;
                if (mListener != null) {
                    mListener.closeNewBabyFragmentAndOpenAddBabyFragment();
                }
            }
        });

        mNotYetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setDateToShowCongrats(DateUtil.getTomorrow());
                if (mListener != null) {
                    mListener.closeNewBabyFragment();
                }
            }
        });
    }

    private void findViews(View view) {
        mBackground = view.findViewById(R.id.new_baby_tint);
        mCloseButton = view.findViewById(R.id.new_baby_close);
        mYesButton = view.findViewById(R.id.new_baby_yes);
        mNotYetButton = view.findViewById(R.id.new_baby_not_yet);
    }

    /**
     * Throws ClassCastException when the host context lacks either interface, so both listeners
     * are set whenever the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof OnAdStatusChangeListener) {
            mOnAdStatusChangeListener = (OnAdStatusChangeListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnAdStatusChangeListener");
        }
    }

    /**
     * On the close and "not yet" paths the ad listener is still set, so the host gets onAdLoad
     * once. Clearing it afterwards keeps a second detach from calling it again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mOnAdStatusChangeListener != null) {
            mOnAdStatusChangeListener.onAdLoad();
            mOnAdStatusChangeListener = null;
        }
    }

    /**
     * The host decides how to remove this fragment, and for "yes" how to open the add-baby screen.
     */
    public interface OnFragmentInteractionListener {
        void closeNewBabyFragmentAndOpenAddBabyFragment();

        void closeNewBabyFragment();
    }
}
