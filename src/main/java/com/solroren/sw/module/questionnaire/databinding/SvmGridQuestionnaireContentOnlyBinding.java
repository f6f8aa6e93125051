/*
 * Binds a layout whose root is a TableContentOnlyWidget and exposes nothing but that root through
 * getRoot. inflate builds the tree detached, optionally adds it to a parent, and hands it to bind,
 * which only null-checks and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableContentOnlyWidget;

public final class SvmGridQuestionnaireContentOnlyBinding implements ViewBinding {
    @NonNull
    private final TableContentOnlyWidget rootView;

    private SvmGridQuestionnaireContentOnlyBinding(@NonNull TableContentOnlyWidget rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TableContentOnlyWidget getRoot() {
        return rootView;
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the widget itself is returned; attaching with a true flag needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.svm_grid_questionnaire_content_only, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SvmGridQuestionnaireContentOnlyBinding bind(@NonNull View rootView) {
        // The check is explicit because no lookups follow and a cast of null would succeed.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root view is not a TableContentOnlyWidget.
        return new SvmGridQuestionnaireContentOnlyBinding((TableContentOnlyWidget) rootView);
    }
}
