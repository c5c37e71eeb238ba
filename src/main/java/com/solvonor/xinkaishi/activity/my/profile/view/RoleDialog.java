/*
 * Builds a two-choice dialog for picking a mom or dad role. Builder.create inflates
 * dialog_role_layout into a RoleDialog with the RoleDialog style, and it wires each role row to
 * roleSelect followed by dismiss. roleSelect highlights the chosen role's image border and text in
 * ColorUtil's default color, greys the other in dialog_default_color, and reports the choice to an
 * optional RoleSelectListener.
 */
package com.solvonor.xinkaishi.activity.my.profile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.ColorUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class RoleDialog extends Dialog {
    public RoleDialog(Context context) {
        super(context);
    }

    public RoleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RoleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the content view inflated by the last create call, which roleSelect searches, so one
     * Builder serves the dialog it most recently created.
     */
    public static class Builder {

        private View mContentView;
        private Context context;

        private LinearLayout mRoleMom, mRoleDad;

        private RoleSelectListener mRoleSelectListener;

        public Builder(Context context) {
            this.context = context;
        }

        public RoleDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RoleDialog dialog = new RoleDialog(context, R.style.RoleDialog);
            // Inflated with no parent; the width and height come from the layout params given to
            // addContentView, which are full width and wrap-content height.
            mContentView = inflater.inflate(R.layout.dialog_role_layout, null);

            dialog.addContentView(mContentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mRoleMom = (LinearLayout) mContentView.findViewById(R.id.role_mom);
            mRoleDad = (LinearLayout) mContentView.findViewById(R.id.role_dad);

            mRoleMom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true means mom. The listener is called from roleSelect before dismiss, so it
                    // runs while the dialog is still showing.
                    roleSelect(true);
                    dialog.dismiss();
                }
            });

            mRoleDad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roleSelect(false);
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        /**
         * The listener is read at selection time, so it can be set before or after create; if it
         * is null, the colors still change but nothing is notified.
         */
        public void setRoleSelectListener(RoleSelectListener roleSelectListener) {
            this.mRoleSelectListener = roleSelectListener;
        }


        /**
         * Needs create to have run first, because mContentView is only set there. Example:
         * roleSelect(false) gives the dad image border and text the default color, greys the mom
         * pair, then calls momSelect(false).
         */
        public void roleSelect(boolean mon) {
            CircleImageView roleMomImage = (CircleImageView) mContentView.findViewById(R.id.role_mom_image);
            CircleImageView roleDadImage = (CircleImageView) mContentView.findViewById(R.id.role_dad_image);
            TextView roleMomText = (TextView) mContentView.findViewById(R.id.role_mon_text);
            TextView roleDadText = (TextView) mContentView.findViewById(R.id.role_dad_text);
            if (mon) {
                roleMomImage.setBorderColor(ColorUtil.getDefault(context));
                roleMomText.setTextColor(ColorUtil.getDefault(context));
                roleDadImage.setBorderColor(context.getResources().getColor(R.color.dialog_default_color));
                roleDadText.setTextColor(context.getResources().getColor(R.color.dialog_default_color));
            } else {
                roleMomImage.setBorderColor(context.getResources().getColor(R.color.dialog_default_color));
                roleMomText.setTextColor(context.getResources().getColor(R.color.dialog_default_color));
                roleDadImage.setBorderColor(ColorUtil.getDefault(context));
                roleDadText.setTextColor(ColorUtil.getDefault(context));
            }
            if (null != mRoleSelectListener) mRoleSelectListener.momSelect(mon);
        }

    }

    /**
     * The argument is true when mom is chosen and false when dad is chosen.
     */
    public interface RoleSelectListener {
        void momSelect(boolean mom);
    }
}
