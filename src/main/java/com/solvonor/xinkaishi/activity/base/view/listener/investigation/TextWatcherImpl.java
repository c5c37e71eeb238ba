package com.solvonor.xinkaishi.activity.base.view.listener.investigation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * TextWatcher bound to an input, a label (such as a character counter) and the row index. Each
 * change is passed to onChanged with them; a watcher without an input only gets onTextChanged.
 * setView rebinds a watcher when its row is recycled.
 */
public abstract class TextWatcherImpl implements TextWatcher {

    private EditText mEditText;
    private TextView mTextView;
    private int mIndex;

    public TextWatcherImpl() {
    }

    public TextWatcherImpl(EditText editText, TextView textView) {
        this(editText, textView, 0);
    }

    public TextWatcherImpl(EditText editText, TextView textView, int index) {
        setView(editText, textView, index);
    }

    /**
     * Call again when a recycled row is bound to a new position, so changes reach the right input,
     * label and index.
     */
    public void setView(EditText editText, TextView textView, int index) {
        this.mEditText = editText;
        this.mTextView = textView;
        this.mIndex = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The no-argument constructor leaves the input null, and such a watcher forwards nothing
        // until setView gives it one.
        if (mEditText != null) {
            onChanged(s, mEditText, mTextView, mIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Empty by default; override it to react to each change.
     */
    public void onChanged(CharSequence charSequence, EditText editText, TextView textView, int index) {
    }
}
