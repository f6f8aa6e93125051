/*
 * Binds a layout whose root is a TableDateInputWidget and exposes only that root. The inflate
 * overloads inflate detached, attach to a parent on request, and pass the root to bind, which
 * null-checks and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateInputWidget;

public final class SvmGridQuestionnaireDateInputBinding implements ViewBinding {
    @NonNull
    private final TableDateInputWidget rootView;

    private SvmGridQuestionnaireDateInputBinding(@NonNull TableDateInputWidget rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TableDateInputWidget getRoot() {
        return rootView;
    }

    @NonNull
    public static SvmGridQuestionnaireDateInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SvmGridQuestionnaireDateInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced off so inflate returns the widget root, which bind then casts.
        View root = inflater.inflate(R.layout.svm_grid_questionnaire_date_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SvmGridQuestionnaireDateInputBinding bind(@NonNull View rootView) {
        // No child lookups follow and casting null succeeds, so a null root is rejected here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException.
        return new SvmGridQuestionnaireDateInputBinding((TableDateInputWidget) rootView);
    }
}
