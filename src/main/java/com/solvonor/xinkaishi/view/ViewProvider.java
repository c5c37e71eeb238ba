/*
 * Guice provider that builds a view by inflating one fixed layout resource through an injected
 * LayoutInflaterWithInjection; subclasses such as ThreadInfoHeader.Provider supply only the layout
 * id.
 */
package com.solvonor.xinkaishi.view;

import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Provider;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;

public abstract class ViewProvider<T extends View> implements Provider<T> {
    private final int layoutId;
    private final LayoutInflaterWithInjection<T> inflater;

    public ViewProvider(int layoutId, LayoutInflaterWithInjection<T> inflater) {
        this.layoutId = layoutId;
        this.inflater = inflater;
    }

    @Override
    public T get() {
        return inflater.inflate(layoutId);
    }

    /**
     * For callers holding a parent, forwarding it with a false attach flag.
     */
    public T get(ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
