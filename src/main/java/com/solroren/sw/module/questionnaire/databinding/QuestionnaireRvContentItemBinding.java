/*
 * Binds an inflated card item whose root is a CardView and whose single required child is an
 * ImageView. inflate creates the view tree and hands it to bind, which looks the image up by id
 * and throws a NullPointerException naming that id if it is absent.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireRvContentItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView questionnairePosContent;

    private QuestionnaireRvContentItemBinding(@NonNull CardView rootView,
            @NonNull ImageView questionnairePosContent) {
        this.rootView = rootView;
        this.questionnairePosContent = questionnairePosContent;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static QuestionnaireRvContentItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionnaireRvContentItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the returned view is the card itself; with attachToParent true the
        // card is added to parent afterwards, which must then be non-null.
        View root = inflater.inflate(R.layout.questionnaire_rv_content_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionnaireRvContentItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.questionnaire_pos_content;
            // The lookup searches beneath rootView, so the image must be a descendant of the card,
            // not the card itself.
            ImageView questionnairePosContent = ViewBindings.findChildViewById(rootView, id);
            if (questionnairePosContent == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a CardView.
            return new QuestionnaireRvContentItemBinding((CardView) rootView,
                    questionnairePosContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
