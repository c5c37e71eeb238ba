/*
 * Lets the user pick a decimal value on a ruler wheel running from a minimum to a maximum in 0.1
 * steps, as described by the HealthyDisplayInfo passed through newInstance. The wheel's string
 * values are shown in a text view and parsed into selectValue. Tapping done hands that value to
 * the host activity, which must implement OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.rulerview.RulerWheel;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RulerFragment extends Fragment {

    private static final int EXTRA_PADDING = 20;

    public static final String KEY_TYPE = "key_type";

    protected OnFragmentInteractionListener mListener;
    protected HealthyDisplayInfo healthyDisplayInfo;
    private TextView rulerTitle;
    private View rulerContainer;
    protected TextView rulerText;
    private TextView rulerunit;
    private View rulerDone;
    private RulerWheel rulerWheel;

    protected float selectValue = 0.0f;

    /**
     * US symbols force a '.' decimal separator, matching the "i.j" strings from initList and what
     * Float.valueOf parses. For example, 65.0 formats as "65" and 65.3 as "65.3".
     */
    DecimalFormat fnum = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

    public static RulerFragment newInstance(HealthyDisplayInfo healthyDisplayInfo) {
        RulerFragment fragment = new RulerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, healthyDisplayInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ruler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The value restored from saved state is replaced whenever the arguments carry one.
        if (savedInstanceState != null)
            healthyDisplayInfo = (HealthyDisplayInfo) savedInstanceState.getSerializable(KEY_TYPE);

        if (getArguments() != null && getArguments().getSerializable(KEY_TYPE) != null)
            healthyDisplayInfo = (HealthyDisplayInfo) getArguments().getSerializable(KEY_TYPE);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        rulerTitle = (TextView) view.findViewById(R.id.ruler_title);
        rulerContainer = view.findViewById(R.id.ruler_container);
        rulerText = (TextView) view.findViewById(R.id.ruler_text);
        rulerunit = (TextView) view.findViewById(R.id.ruler_unit);
        rulerDone = view.findViewById(R.id.ruler_done);
        rulerWheel = (RulerWheel) view.findViewById(R.id.ruler_view);
    }

    private void initViews() {
        List<String> list = initList();

        // Requires healthyDisplayInfo to be set by this point, from either the arguments or the
        // saved state.
        rulerTitle.setText(healthyDisplayInfo.title);
        rulerunit.setText(healthyDisplayInfo.unit);
        // Set the value and listen for changes
        rulerWheel.setData(list);

        rulerWheel.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            public void onScrollingStarted(RulerWheel rulerWheel) {
            }

            public void onScrollingFinished(RulerWheel rulerWheel) {
            }

            // Each wheel change updates both the displayed text and the parsed value that the done
            // button reports.
            public void onChanged(RulerWheel wheel, String oldValue, String newValue) {
                setSelectText(newValue);
                selectValue = Float.valueOf(newValue);
            }
        });

        // The current value is formatted the same way as the list entries so that setSelectedValue
        // can find a matching entry; 65.0 becomes "65", which matches the whole-number entry.
        String formart = fnum.format(healthyDisplayInfo.currentval);
        rulerWheel.setSelectedValue(formart);
        setSelectText(formart);
        selectValue = Float.valueOf(formart);

        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int extraWidth = deviceWidth / 2;

        rulerDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRulerDoneClicked();
            }
        });

    }

    public void setSelectText(String text){
        rulerText.setText(text);
    }
    /**
     * Does nothing if no listener was attached.
     */
    public void onRulerDoneClicked() {

        if (mListener != null) {

            mListener.onValueSelect(selectValue);

        }
    }

    /**
     * Builds ten entries for each whole number below the maximum, then appends the maximum itself.
     * For example, min 50 and max 52 give "50", "50.1" … "50.9", "51" … "51.9", "52", which is 21
     * entries. If min is not below max, the list holds only the maximum.
     */
    public List<String> initList() {
        List<String> list = new ArrayList<String>();
        for (int i = healthyDisplayInfo.minval; i < healthyDisplayInfo.maxval; i++) {
            list.add(String.valueOf(i));
            for (int j = 1; j < 10; j++) {
                list.add(i + "." + j);
            }
        }
        list.add(String.valueOf(healthyDisplayInfo.maxval));
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener. Otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Of the three callbacks, only onValueSelect is called by this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onValueSelect(float selectValue);

        public void onSleepSelect(float selectValue);

        public void onStepSelect(float selectValue);
    }
}
