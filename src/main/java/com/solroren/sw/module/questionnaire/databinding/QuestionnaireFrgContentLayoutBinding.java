/*
 * Gives typed access to a LinearLayout that holds one RecyclerView. inflate builds the layout from
 * R.layout.questionnaire_frg_content_layout, can add it to a parent, and passes the root to bind.
 * bind either finds the RecyclerView by id or throws.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireFrgContentLayoutBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final RecyclerView questionnaireContentRecyclerView;

  private QuestionnaireFrgContentLayoutBinding(
      @NonNull LinearLayout rootView,
      @NonNull RecyclerView questionnaireContentRecyclerView) {
    this.rootView = rootView;
    this.questionnaireContentRecyclerView = questionnaireContentRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionnaireFrgContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionnaireFrgContentLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns this layout's root rather than the parent, which
    // is what bind needs, while the parent still shapes the layout params.
    View root = inflater.inflate(R.layout.questionnaire_frg_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionnaireFrgContentLayoutBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // With only one required child, the block exits only when questionnaire_content_recycler_view
    // is absent, and the thrown message then names that id.
    missingId:
    {
      id = R.id.questionnaire_content_recycler_view;
      RecyclerView questionnaireContentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireContentRecyclerView == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the lookup, so a wrong root type with the RecyclerView
      // present throws ClassCastException.
      return new QuestionnaireFrgContentLayoutBinding(
          (LinearLayout) rootView, questionnaireContentRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
