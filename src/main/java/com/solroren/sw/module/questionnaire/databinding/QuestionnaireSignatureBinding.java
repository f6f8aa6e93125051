/*
 * Binds a layout whose LinearLayout root holds a SignatureWidget from the shared corelib widgets.
 * The inflate overloads inflate detached, optionally add the root to a parent, and pass it to
 * bind, which requires the signature widget by id and otherwise throws a NullPointerException
 * carrying the id's resource name.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.corelib.compat.widgets.SignatureWidget;
import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireSignatureBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SignatureWidget signatureWidget;

    private QuestionnaireSignatureBinding(@NonNull LinearLayout rootView,
            @NonNull SignatureWidget signatureWidget) {
        this.rootView = rootView;
        this.signatureWidget = signatureWidget;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuestionnaireSignatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionnaireSignatureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the layout root itself, which bind needs; the parent only supplies
        // LayoutParams here.
        View root = inflater.inflate(R.layout.questionnaire_signature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionnaireSignatureBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.signature_widget;
            SignatureWidget signatureWidget = ViewBindings.findChildViewById(rootView, id);
            // A missing widget breaks out of the labelled block to the shared error path below.
            if (signatureWidget == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a LinearLayout.
            return new QuestionnaireSignatureBinding((LinearLayout) rootView, signatureWidget);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
