/*
 * Gives typed references to the children of a layout whose root is a RelativeLayout holding a
 * ContentIndicatorWidget, a hint TextView and a label TextView. inflate creates the tree from the
 * layout resource and passes its root to bind. bind finds the three children by id and either
 * returns a binding holding them or throws, naming the first id not found.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

public final class SvmQuestionnaireContentOnlyWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ContentIndicatorWidget contentIndicator;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView inputLabel;

  /**
   * Private, so only bind creates instances, and every field is a view that was found.
   */
  private SvmQuestionnaireContentOnlyWidgetBinding(@NonNull RelativeLayout rootView,
      @NonNull ContentIndicatorWidget contentIndicator, @NonNull TextView inputHint,
      @NonNull TextView inputLabel) {
    this.rootView = rootView;
    this.contentIndicator = contentIndicator;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the addView below does, so bind always gets the layout root. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_content_only_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyWidgetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this block before the constructor, so the code after it runs
    // only when a view is absent.
    missingId: {
      id = R.id.content_indicator;
      ContentIndicatorWidget contentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (contentIndicator == null) {
        break missingId;
      }

      id = R.id.input_hint;
      TextView inputHint = ViewBindings.findChildViewById(rootView, id);
      if (inputHint == null) {
        break missingId;
      }

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new SvmQuestionnaireContentOnlyWidgetBinding((RelativeLayout) rootView,
          contentIndicator, inputHint, inputLabel);
    }
    // id still holds the failed lookup: if the content indicator is found but input_hint is not,
    // the message names input_hint, and input_label is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
