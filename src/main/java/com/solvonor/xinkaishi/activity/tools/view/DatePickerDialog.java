package com.solvonor.xinkaishi.activity.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

import java.util.Calendar;

/**
 * Bottom-anchored date picker, the date counterpart of RemindDatePickerDialog. It opens on the
 * time given to Builder.create and reports the picked day (same time of day) in milliseconds when
 * OK is tapped.
 */
public class DatePickerDialog extends Dialog {

    /**
     * Holds the picked date. Its time of day comes from the time given to create, or from when the
     * dialog was built if that time was 0 or less.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DatePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so that the window now shown takes the full width and is pinned
        // to the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clears the decor view's padding so the content can reach the screen edges.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    /**
     * Must run after the content view is added, because it looks up the picker in the dialog.
     */
    private void setTime(long time) {
        if (time > 0) {
            calendar.setTimeInMillis(time);
        }
        DatePicker datePicker = (DatePicker) findViewById(R.id.dialog_date_picker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month is 0-based on both sides. set() keeps the hour and minute
                        // already in the calendar.
                        calendar.set(year, monthOfYear, dayOfMonth);
                    }
                });
    }

    /**
     * Call only after create, when the OK button exists.
     */
    public void setOkClickListener(final DatePickerOkClickListener okClickListener) {
        if (null != okClickListener) {
            TextView itemOk = (TextView) findViewById(R.id.dialog_ok);
            if (null != itemOk) {
                itemOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePicker datePicker = (DatePicker) findViewById(R.id.dialog_date_picker);
                        // Reads the picker again in case its listener did not fire for typed input.
                        datePicker.clearFocus();
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        okClickListener.onDateChanged(calendar.getTimeInMillis());
                        // cancel() also runs any cancel listener before dismissing.
                        DatePickerDialog.this.cancel();
                    }
                });
            }
        }
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A time of 0 or less opens the picker on today.
         */
        public DatePickerDialog create(long time) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same style serves as the theme and, below, as the window animation.
            final DatePickerDialog dialog = new DatePickerDialog(context, R.style.LayoutButtomDialog);
            View layout = inflater.inflate(R.layout.dialog_date_picker_screens1, null);

            Window win = dialog.getWindow();
            win.setWindowAnimations(R.style.LayoutButtomDialog);
            // The content must be added before setTime, which finds the picker in this layout.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setTime(time);

            TextView cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            return dialog;
        }
    }
}
