/*
 * Wraps an inflated result-summary layout whose root is a ScrollView and keeps direct references
 * to a LinearLayout container and four TextViews, so callers avoid repeated id lookups. Both
 * inflate overloads end in bind, which looks up each required child by id in a fixed order and
 * builds the instance only when all five are found. A missing child aborts with a
 * NullPointerException naming the first absent id, and the references never change after
 * construction.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireRqFinalLayoutBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout questionnaireRqFinalLayoutContainer;

    @NonNull
    public final TextView questionnaireRqFinalLayoutCorrectCount;

    @NonNull
    public final TextView questionnaireRqFinalLayoutCount;

    @NonNull
    public final TextView questionnaireRqFinalLayoutScoreActual;

    @NonNull
    public final TextView questionnaireRqFinalLayoutScorePass;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null.
     */
    private QuestionnaireRqFinalLayoutBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout questionnaireRqFinalLayoutContainer,
            @NonNull TextView questionnaireRqFinalLayoutCorrectCount,
            @NonNull TextView questionnaireRqFinalLayoutCount,
            @NonNull TextView questionnaireRqFinalLayoutScoreActual,
            @NonNull TextView questionnaireRqFinalLayoutScorePass) {
        this.rootView = rootView;
        this.questionnaireRqFinalLayoutContainer = questionnaireRqFinalLayoutContainer;
        this.questionnaireRqFinalLayoutCorrectCount = questionnaireRqFinalLayoutCorrectCount;
        this.questionnaireRqFinalLayoutCount = questionnaireRqFinalLayoutCount;
        this.questionnaireRqFinalLayoutScoreActual = questionnaireRqFinalLayoutScoreActual;
        this.questionnaireRqFinalLayoutScorePass = questionnaireRqFinalLayoutScorePass;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static QuestionnaireRqFinalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is returned detached and its layout attributes get no
        // parent-derived LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionnaireRqFinalLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false so the call returns the layout's own root
        // rather than the parent; the parent is still passed so the root gets matching
        // LayoutParams.
        View root = inflater.inflate(R.layout.questionnaire_rq_final_layout, parent, false);
        // Attaching is done by hand afterwards, so a true flag needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionnaireRqFinalLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each lookup sets id before testing it, so after a break id holds exactly the one that
        // failed; a layout lacking only the two score views reports the score_actual id, since it
        // is checked before score_pass.
        missingId: {
            id = R.id.questionnaire_rq_final_layout_container;
            LinearLayout questionnaireRqFinalLayoutContainer = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireRqFinalLayoutContainer == null) {
                break missingId;
            }

            id = R.id.questionnaire_rq_final_layout_correct_count;
            TextView questionnaireRqFinalLayoutCorrectCount = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireRqFinalLayoutCorrectCount == null) {
                break missingId;
            }

            id = R.id.questionnaire_rq_final_layout_count;
            TextView questionnaireRqFinalLayoutCount = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireRqFinalLayoutCount == null) {
                break missingId;
            }

            id = R.id.questionnaire_rq_final_layout_score_actual;
            TextView questionnaireRqFinalLayoutScoreActual = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireRqFinalLayoutScoreActual == null) {
                break missingId;
            }

            id = R.id.questionnaire_rq_final_layout_score_pass;
            TextView questionnaireRqFinalLayoutScorePass = ViewBindings.findChildViewById(rootView, id);
            if (questionnaireRqFinalLayoutScorePass == null) {
                break missingId;
            }

            // Reached only when all five children were found; the cast throws ClassCastException
            // if the passed root is not a ScrollView.
            return new QuestionnaireRqFinalLayoutBinding((ScrollView) rootView,
                    questionnaireRqFinalLayoutContainer, questionnaireRqFinalLayoutCorrectCount,
                    questionnaireRqFinalLayoutCount, questionnaireRqFinalLayoutScoreActual,
                    questionnaireRqFinalLayoutScorePass);
        }
        // getResourceName turns the numeric id back into its package:type/entry name so the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
