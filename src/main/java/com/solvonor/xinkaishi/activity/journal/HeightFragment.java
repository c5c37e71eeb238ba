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
 * {@link HeightFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HeightFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HeightFragment extends Fragment {
    /**
     * Width in pixels trimmed from each side of the scale. It is used both for the scroller
     * padding and for the length of the scale in the height formula.
     */
    private static final int EXTRA_PADDING = 20;

    /**
     * Height in centimetres at the far end of the scale.
     */
    private static final int MAX_HEIGHT = 120;

    private OnFragmentInteractionListener mListener;

    private View heightContainer;
    private TextView heightText;
    private CustomHorizontalScrollView heightScroller;
    private ImageView heightScale;
    private View heightDone;

    private DecimalFormat decimalFormat;

    /**
     * Last height in centimetres worked out from the scroll offset. It stays 0 until the first
     * scroll and is not kept when the fragment is recreated.
     */
    private double height = 0;

    public HeightFragment() {
        // "#.#" together with the minimum of one fraction digit set in onViewCreated always shows
        // exactly one decimal, for example 3.0 or 12.5.
        decimalFormat = new DecimalFormat("#.#");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HeightFragment.
     */
    public static HeightFragment newInstance() {
        // Takes no arguments, so every instance starts with a height of 0.
        return new HeightFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_height_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        decimalFormat.setMinimumFractionDigits(1);

        // The label starts at "0", but once scrolling starts it reads like "0.0".
        heightText.setText(String.valueOf(0));
        // Integer division, so an odd width loses a pixel: a width of 1081 gives 540.
        int halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
        // The padding puts the scale's start and end under the screen centre. This lets scroll
        // offset 0 mean the low end of the scale.
        heightScroller.setPadding(halfScreenWidth - EXTRA_PADDING, 0, halfScreenWidth - EXTRA_PADDING, 0);
        heightScroller.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            // Only left is used; vertical offsets are ignored. The scale must already be laid out
            // and wider than 40 pixels for the division below to give a finite value.
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                // The scroll offset maps linearly onto 0 to MAX_HEIGHT centimetres across the
                // scale's width minus 40 pixels. With a width of 1040, an offset of 500 gives
                // 500/1000*120 = 60.0.
                height = (double) left / (heightScale.getWidth() - EXTRA_PADDING * 2) * MAX_HEIGHT;
                // The label rounds to one decimal, but height keeps the unrounded value, and that
                // value is what done sends.
                heightText.setText(String.valueOf(decimalFormat.format(height)));
            }
        });


        // Tapping done only reports the height; closing or replacing this fragment is up to the
        // host.
        heightDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The value sent is the last computed height, or 0 if the scale was never
                    // scrolled.
                    mListener.onHeightDone(height);
                }
            }
        });
    }

    /**
     * The casts assume these ids in fragment_height_screens1 are a TextView, a
     * CustomHorizontalScrollView and an ImageView.
     */
    private void findViews(View view) {
        heightContainer = view.findViewById(R.id.height_container);
        heightText = (TextView) view.findViewById(R.id.height_text);
        heightScroller = (CustomHorizontalScrollView) view.findViewById(R.id.height_scroller);
        heightScale = (ImageView) view.findViewById(R.id.height_scale);
        heightDone = view.findViewById(R.id.height_done);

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
        /**
         * height is in centimetres and unrounded. While the scroll stays within the scale it lies
         * between 0 and MAX_HEIGHT.
         */
        void onHeightDone(double height);
    }
}
