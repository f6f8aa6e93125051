/*
 * Binds a LinearLayout-rooted layout holding an ImageView used for barcode scanning, a TextView
 * label and a CustomErrorEditText for the typed string, all exposed as public fields. inflate
 * creates the layout and passes it to bind, which looks up the three children in a fixed order.
 * The first one missing ends binding with a NullPointerException naming its ID, so all three IDs
 * must stay in the layout for the binding to be built.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.CustomErrorEditText;

public final class SvmGridQuestionnaireStringInputWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView barcodeScanning;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final CustomErrorEditText questionnaireStringInputValue;

  private SvmGridQuestionnaireStringInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView barcodeScanning, @NonNull TextView inputLabel,
      @NonNull CustomErrorEditText questionnaireStringInputValue) {
    this.rootView = rootView;
    this.barcodeScanning = barcodeScanning;
    this.inputLabel = inputLabel;
    this.questionnaireStringInputValue = questionnaireStringInputValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; when attachToParent is true it must be non-null
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_string_input_widget, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputWidgetBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id, reported if that view is missing.
    int id;
    // Every failed lookup breaks out of this block, skipping the return, so control falls past it
    // only when a child is missing.
    missingId: {
      // Checked first: if both this view and the label were missing, only barcode_scanning would
      // be named.
      id = R.id.barcode_scanning;
      ImageView barcodeScanning = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanning == null) {
        break missingId;
      }

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      // Reached only after the first two were found; if this one is absent the message names
      // questionnaire_string_input_value.
      id = R.id.questionnaire_string_input_value;
      CustomErrorEditText questionnaireStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireStringInputValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise ClassCastException is thrown here.
      return new SvmGridQuestionnaireStringInputWidgetBinding((LinearLayout) rootView,
          barcodeScanning, inputLabel, questionnaireStringInputValue);
    }
    // Resolves the ID of the first missing child to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
