/*
 * Binds a layout whose root is a TableDateTimeInputWidget and gives typed access to it through
 * getRoot and nothing else. Both inflate overloads end in bind, which only checks the root for
 * null and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateTimeInputWidget;

public final class SvmGridQuestionnaireDateTimeInputBinding implements ViewBinding {
    @NonNull
    private final TableDateTimeInputWidget rootView;

    private SvmGridQuestionnaireDateTimeInputBinding(@NonNull TableDateTimeInputWidget rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TableDateTimeInputWidget getRoot() {
        return rootView;
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the widget is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the widget rather than the parent; a true
        // attachToParent then needs a non-null parent.
        View root = inflater.inflate(R.layout.svm_grid_questionnaire_date_time_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SvmGridQuestionnaireDateTimeInputBinding bind(@NonNull View rootView) {
        // Null is rejected here because casting null would succeed.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is a different view type.
        return new SvmGridQuestionnaireDateTimeInputBinding((TableDateTimeInputWidget) rootView);
    }
}
