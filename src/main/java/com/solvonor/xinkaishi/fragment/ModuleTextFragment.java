/*
 * Shows a text screen for one dashboard category. newInstance packs the text and the category into
 * the fragment arguments. onViewCreated unpacks them, styles the header icon, background, title
 * and title color from the category, and fills the body text. The back button hides the keyboard
 * and returns to the previous screen.
 */
package com.solvonor.xinkaishi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.util.Util;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ModuleTextFragment extends RoboFragment {
    private static final String KEY_TEXT = "key_text";
    private static final String KEY_MODULE_TYPE = "key_module_type";
    private String text;
    @InjectView(R.id.text_view)
    TextView textView;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.title_icon)
    ImageView titleIcon;
    @InjectView(R.id.title_view)
    TextView titleView;
    private DashboardItemV2.Category type;

    /**
     * The category is stored as a Serializable enum. A null text or a null category is allowed and
     * is handled when the view is created.
     */
    public static ModuleTextFragment newInstance(String text, DashboardItemV2.Category type) {
        ModuleTextFragment fragment = new ModuleTextFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        args.putSerializable(KEY_MODULE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The category is read only when the text key is present. With no arguments, or with a
        // null category, the Other category is used below.
        if (getArguments() != null && getArguments().containsKey(KEY_TEXT)) {
            text = getArguments().getString(KEY_TEXT);
            type = (DashboardItemV2.Category) getArguments().getSerializable(KEY_MODULE_TYPE);
        }
        if (type == null) {
            type = DashboardItemV2.Category.Other;
        }

        // Every header resource comes from the category, so the chosen category (Other by default)
        // decides the icon background, the icon, the title and its color.
        titleIcon.setBackgroundResource(type.getBgDrawable());
        titleIcon.setImageResource(type.getIconDrawable());
        titleView.setText(type.getTitle());
        titleView.setTextColor(getResources().getColor(type.getTitleColor()));

        // A null or empty text leaves whatever the layout already shows in the body view.
        if (!Strings.isEmpty(text)) {
            textView.setText(text);
        }

        txtTitle.setText(R.string.dashboard);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        // The host is cast to MainActivity here, so resuming under any other activity throws a
        // ClassCastException.
        super.onResume();
        ((MainActivity) getActivity()).setNavActive(1);
    }
}
