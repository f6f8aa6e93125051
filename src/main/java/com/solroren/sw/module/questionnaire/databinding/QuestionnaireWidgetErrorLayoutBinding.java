/*
 * Binds an error layout whose LinearLayout root is itself the only exposed view, so bind does no
 * child lookup and both fields end up holding the same object.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireWidgetErrorLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout inputError;

    private QuestionnaireWidgetErrorLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout inputError) {
        this.rootView = rootView;
        this.inputError = inputError;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuestionnaireWidgetErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionnaireWidgetErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.questionnaire_widget_error_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionnaireWidgetErrorLayoutBinding bind(@NonNull View rootView) {
        // The one argument is checked explicitly, since casting null succeeds and would otherwise
        // yield a binding with null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // inputError is the root itself rather than a descendant; a root that is not a
        // LinearLayout throws ClassCastException.
        LinearLayout inputError = (LinearLayout) rootView;
        return new QuestionnaireWidgetErrorLayoutBinding((LinearLayout) rootView, inputError);
    }
}
