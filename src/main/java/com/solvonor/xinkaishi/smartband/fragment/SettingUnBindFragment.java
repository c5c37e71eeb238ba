package com.solvonor.xinkaishi.smartband.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.util.Global;

/**
 * Band settings sub-page to unbind the band. Confirming asks the host (BandActivity.unBindDevice)
 * to unbind on the server and disconnect the band; on success the host calls onUnBindSuccess and
 * this page goes back to the band home, which the host refreshes to its unbound state.
 */
public class SettingUnBindFragment extends BandBaseFragment {

    private TextView mDeviceName;
    private TextView mDeviceMac;

    public static SettingUnBindFragment newInstance() {
        return new SettingUnBindFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_band_setting_unbind, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        titleBar.setCenterText(R.string.band_unbind_title);
        titleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mDeviceName = (TextView) view.findViewById(R.id.unbind_device_name);
        mDeviceMac = (TextView) view.findViewById(R.id.unbind_device_mac);
        view.findViewById(R.id.unbind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnBind();
            }
        });
        showDevice();
    }

    private void showDevice() {
        // With no bound device or an empty name, the unknown-device text is shown; a missing MAC
        // shows as blank.
        BindingDevice device = Global.getWristStrapInfo().bindingDevice;
        String name = device == null ? null : device.name;
        String mac = device == null ? null : device.mac;
        mDeviceName.setText(TextUtils.isEmpty(name) ? getString(R.string.band_unbind_unknown_device) : name);
        mDeviceMac.setText(mac == null ? "" : mac);
    }

    private void confirmUnBind() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.band_unbind_confirm_message)
                .setPositiveButton(R.string.band_unbind_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Without a host listener, confirming only closes the dialog.
                        if (mListener != null) {
                            mListener.unBindDevice();
                        }
                    }
                })
                .setNegativeButton(R.string.band_unbind_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Called by the host once the server accepted the unbinding and the band was disconnected:
     * leaves this page and the settings page, back to the band home.
     */
    @Override
    public void onUnBindSuccess() {
        // The host may report success after this page has left its activity. Then there is no
        // activity for the toast or the fragment manager.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), R.string.band_unbind_success, Toast.LENGTH_SHORT).show();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Popping after the state is saved throws IllegalStateException. So navigation is skipped
        // and the page stays, though the toast has already shown.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // entry 0 is the band home; everything above it belongs to the settings pages
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // An inclusive pop from entry 1 removes the settings page and every sub-page above it
            // in one step. For example, with home, settings and unbind (count 3), entries 1 and 2
            // go.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With one entry a plain pop leaves to the band home; with none it does nothing.
            fragmentManager.popBackStack();
        }
    }
}
