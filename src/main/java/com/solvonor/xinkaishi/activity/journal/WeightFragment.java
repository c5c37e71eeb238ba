package com.solvonor.xinkaishi.activity.journal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.CustomHorizontalScrollView;

import java.text.DecimalFormat;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WeightFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WeightFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeightFragment extends Fragment {
    /**
     * Width in pixels trimmed from each side of the scale. It is used both for the scroller
     * padding and for the length of the scale in the weight formula.
     */
    private static final int EXTRA_PADDING = 20;

    private OnFragmentInteractionListener mListener;

    private View weightContainer;
    private TextView weightText;
    private CustomHorizontalScrollView weightScroller;
    private ImageView weightScale;
    private View weightDone;

    private DecimalFormat decimalFormat;

    private double weight = 0;

    public WeightFragment() {
        // "#.#" together with the minimum of one fraction digit set in onViewCreated always shows
        // exactly one decimal, for example 3.0 or 12.5.
        decimalFormat = new DecimalFormat("#.#");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WeightFragment.
     */
    public static WeightFragment newInstance() {
        return new WeightFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        decimalFormat.setMinimumFractionDigits(1);

        // The label starts at "0", but once scrolling starts it reads like "0.0".
        weightText.setText(String.valueOf(0));
        int halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
        // The padding puts the scale's start and end under the screen centre. This lets scroll
        // offset 0 mean the low end of the scale.
        weightScroller.setPadding(halfScreenWidth - EXTRA_PADDING, 0, halfScreenWidth - EXTRA_PADDING, 0);
        weightScroller.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                // The scroll offset maps linearly onto 0 to 50 across the scale's width minus 40
                // pixels. With a width of 1040, an offset of 500 gives 500/1000*50 = 25.0.
                weight = (double) left / (weightScale.getWidth() - EXTRA_PADDING * 2) * 50;
                weightText.setText(String.valueOf(decimalFormat.format(weight)));
            }
        });


        weightDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The value sent is the last computed weight, or 0 if the scale was never
                    // scrolled.
                    mListener.onWeightDone(weight);
                }
            }
        });
    }

    private void findViews(View view) {
        weightContainer = view.findViewById(R.id.weight_container);
        weightText = (TextView) view.findViewById(R.id.weight_text);
        weightScroller = (CustomHorizontalScrollView) view.findViewById(R.id.weight_scroller);
        weightScale = (ImageView) view.findViewById(R.id.weight_scale);
        weightDone = view.findViewById(R.id.weight_done);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other host fails here at attach time instead
        // of when the done button is tapped.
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
        // The listener is dropped on detach, and clicks after that are ignored.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onWeightDone(double weight);
    }
}
