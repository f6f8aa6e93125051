/*
 * Wraps a layout whose root is a single RadioButton, with no children to resolve. inflate creates
 * the view, and bind only checks it for null and casts it. getRoot therefore returns the same
 * RadioButton that was inflated or passed in.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class DialogDocumentPrefCustomerChoiceRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  private DialogDocumentPrefCustomerChoiceRadioButtonBinding(@NonNull RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentPrefCustomerChoiceRadioButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentPrefCustomerChoiceRadioButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_document_pref_customer_choice_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentPrefCustomerChoiceRadioButtonBinding bind(@NonNull View rootView) {
    // A null root would pass the cast below unnoticed, so it is rejected here with a
    // NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view other than a RadioButton throws ClassCastException here.
    return new DialogDocumentPrefCustomerChoiceRadioButtonBinding((RadioButton) rootView);
  }
}
