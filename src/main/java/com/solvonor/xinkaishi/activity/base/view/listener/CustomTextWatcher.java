package com.solvonor.xinkaishi.activity.base.view.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty callbacks; callers override afterTextChanged.
 */
public abstract class CustomTextWatcher implements TextWatcher {

    /**
     * All three are empty. Only the callbacks a subclass overrides react to text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
