/*
 * Wraps the z_vertical_divider layout, whose root view is the whole binding. No child lookups are
 * needed, so bind only checks the root for null and stores it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

/**
 * A view binding class for the z_vertical_divider view.
 */
public final class ZVerticalDividerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ZVerticalDividerBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ZVerticalDividerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ZVerticalDividerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so bind receives the divider itself rather than the parent.
        View root = inflater.inflate(R.layout.z_vertical_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ZVerticalDividerBinding bind(@NonNull View rootView) {
        // No child lookup would touch rootView here. This check makes a null argument fail in bind
        // instead of being stored and returned later by getRoot.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ZVerticalDividerBinding(rootView);
    }
}
