/*
 * Shows a full-screen number picker whose values are labelled with the gestational_age string, and
 * returns the chosen number to the caller. startMe passes the range and the starting value as
 * extras and starts the screen for a result. onCreate reads them back, using 6 to 39 and 21 when
 * an extra is missing. The change listener keeps selected current, and onSubmit returns it under
 * SELECTED_EXTRA, while onCancel returns RESULT_CANCELED.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.util.Util;

public class NumberPickerActivity extends KaishiActivity {

	public static final String MIN_EXTRA = "MIN_EXTRA";
	public static final String MAX_EXTRA = "MAX_EXTRA";
	public static final String SELECTED_EXTRA = "SELECTED_EXTRA";

	private int min;
	private int max;
	private int selected;

	private NumberPicker numberPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_picker);

		Intent intent = getIntent();
		min = intent.getIntExtra(MIN_EXTRA, 6);
		max = intent.getIntExtra(MAX_EXTRA, 39);
		selected = intent.getIntExtra(SELECTED_EXTRA, 21);

		numberPicker = (NumberPicker) findViewById(R.id.number_picker);

		Util.setNumberPickerDividerColor(numberPicker, R.color.default_divider_color);
		Util.setNumberPickerDividerHeight(numberPicker, R.dimen.due_date_picker_divider_height);
		Util.setupNumberPicker(numberPicker);

		// Blocking descendant focus keeps the picker's text field from taking focus, so the soft
		// keyboard does not open and values change only by scrolling.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setMinValue(min);
		numberPicker.setMaxValue(max);
		numberPicker.setValue(selected);
		// Stops the wheel from scrolling past max back round to min.
		numberPicker.setWrapSelectorWheel(false);

		numberPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return getString(R.string.gestational_age, value);
			}
		});

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// onSubmit returns this field, so without the update it would send back the
				// starting value.
				selected = newVal;
			}
		});
	}

	public static void startMe(Activity activity, int min, int max, int selected) {
		Intent intent = new Intent(activity, NumberPickerActivity.class);
		intent.putExtra(MIN_EXTRA, min);
		intent.putExtra(MAX_EXTRA, max);
		intent.putExtra(SELECTED_EXTRA, selected);
		// Request code 119 lets the caller pick out this result in onActivityResult.
		activity.startActivityForResult(intent, 119);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void onCancel(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void onSubmit(View v) {
		Intent intent = new Intent();
		intent.putExtra(SELECTED_EXTRA, selected);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
