/*
 * Binds the input_error_layout, a LinearLayout root with one label TextView, so callers reach the
 * label without doing their own lookup. Both inflate overloads end in bind. bind finds the label
 * by id and either wraps it together with the root or throws naming the id.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class InputErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inputErrorLabel;

  private InputErrorLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inputErrorLabel) {
    this.rootView = rootView;
    this.inputErrorLabel = inputErrorLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. When attachToParent is true, the
    // root is added to parent in the next step instead.
    View root = inflater.inflate(R.layout.input_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputErrorLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.input_error_label;
      TextView inputErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputErrorLabel == null) {
        break missingId;
      }

      return new InputErrorLayoutBinding((LinearLayout) rootView, inputErrorLabel);
    }
    // Reached only after the break, when id holds input_error_label. getResourceName turns the
    // numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
