/*
 * Wraps the widget_three_state_checkbox layout so callers get its RelativeLayout root, label
 * TextView and ThreeStateButton as typed fields instead of looking them up by ID. Either inflate
 * overload builds the layout and hands it to bind, which finds both children once and fails at
 * once if either is absent. After that the binding only holds the three final references.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateButton;

/**
 * A view binding class for the widget_three_state_checkbox view.
 */
public final class WidgetThreeStateCheckboxBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView widgetThreeStateCheckboxLabel;

    @NonNull
    public final ThreeStateButton widgetThreeStateCheckboxValue;

    private WidgetThreeStateCheckboxBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView widgetThreeStateCheckboxLabel,
            @NonNull ThreeStateButton widgetThreeStateCheckboxValue) {
        this.rootView = rootView;
        this.widgetThreeStateCheckboxLabel = widgetThreeStateCheckboxLabel;
        this.widgetThreeStateCheckboxValue = widgetThreeStateCheckboxValue;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetThreeStateCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetThreeStateCheckboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the layout gets its params. Attaching is done by hand below
        // because inflate with true would return the parent instead of the layout root that bind
        // needs.
        View root = inflater.inflate(R.layout.widget_three_state_checkbox, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetThreeStateCheckboxBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each lookup stores its ID in id before checking the result. A break
        // therefore leaves id naming the first view that was not found, and the error below
        // reports it.
        missingId: {
            id = R.id.widget_three_state_checkbox_label;
            TextView widgetThreeStateCheckboxLabel = ViewBindings.findChildViewById(rootView, id);
            if (widgetThreeStateCheckboxLabel == null) {
                break missingId;
            }

            id = R.id.widget_three_state_checkbox_value;
            ThreeStateButton widgetThreeStateCheckboxValue = ViewBindings.findChildViewById(rootView, id);
            if (widgetThreeStateCheckboxValue == null) {
                break missingId;
            }

            // Reached only when both children exist. The cast throws ClassCastException if the
            // layout's root is not a RelativeLayout.
            return new WidgetThreeStateCheckboxBinding((RelativeLayout) rootView,
                    widgetThreeStateCheckboxLabel, widgetThreeStateCheckboxValue);
        }
        // getResourceName turns the numeric ID into a readable name such as
        // package:id/widget_three_state_checkbox_value for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
