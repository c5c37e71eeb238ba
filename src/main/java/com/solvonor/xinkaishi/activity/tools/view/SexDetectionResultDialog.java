/*
 * A dialog that shows a sex prediction result as an image and a message. Builder.create inflates
 * the content, keeps references to its image and text views, and makes the OK text dismiss the
 * dialog. setStatus then fills those views from a Status, which pairs a drawable with a string.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class SexDetectionResultDialog extends Dialog {

    public SexDetectionResultDialog(Context context) {
        super(context);
    }

    public SexDetectionResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SexDetectionResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The builder holds only the views of the most recently created dialog, so setStatus updates
     * that dialog.
     */
    public static class Builder {

        private Context context;
        private View mContentView;
        private ImageView imageView;
        private TextView textView;
        private TextView cancelText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a new layout and replaces the stored view references.
         */
        public SexDetectionResultDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SexDetectionResultDialog dialog = new SexDetectionResultDialog(context, R.style.RoleDialog);
            View layout = inflater.inflate(R.layout.dialog_sex_detection_layout, null);
            mContentView = layout;

            imageView = (ImageView) mContentView.findViewById(R.id.sex_detection_dialog_image);
            textView = (TextView) mContentView.findViewById(R.id.sex_detection_dialog_text);
            cancelText = (TextView) mContentView.findViewById(R.id.sex_detection_dialog_ok);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }

        /**
         * Must be called after create, because the image and text fields are null until then. It
         * can be called again to change the result shown.
         */
        public void setStatus(Status status) {
            imageView.setImageResource(status.imageRes);
            textView.setText(status.textRes);
        }
    }

    /**
     * Seven results. The three boy values share one image and the three girl values share another,
     * and they differ only in their message. UNKNOW has its own image and text.
     */
    public enum Status {
        BOY95(R.drawable.sex_detection_result_boy, R.string.sex_detection_result_boy95),
        GIRL95(R.drawable.sex_detection_result_girl, R.string.sex_detection_result_girl95),
        BOY(R.drawable.sex_detection_result_boy, R.string.sex_detection_result_boy),
        GIRL(R.drawable.sex_detection_result_girl, R.string.sex_detection_result_girl),
        CLOSETOBOY(R.drawable.sex_detection_result_boy, R.string.sex_detection_result_close_to_boy),
        CLOSETOGIRL(R.drawable.sex_detection_result_girl, R.string.sex_detection_result_close_to_girl),
        UNKNOW(R.drawable.sex_detection_result_unknow, R.string.sex_detection_result_unknow);

        public final int imageRes;
        public final int textRes;

        Status(int imageRes, int textRes) {
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }

}
