/*
 * Gives typed access to the eleven child views of the string input widget layout, whose root is a
 * LinearLayout. The inflate overloads build the view tree and hand it to bind. bind looks up each
 * child by id under the root in a fixed order, then either builds the binding with all of them or
 * throws naming the first id it could not find. Once built, every public field is final and
 * non-null, so callers can use them without checks.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

public final class SvmQuestionnaireStringInputWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView barcodeScanning;

  @NonNull
  public final FrameLayout barcodeScanningContainer;

  @NonNull
  public final ContentIndicatorWidget contentIndicator;

  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final ImageView inputPreresponceIcon;

  @NonNull
  public final LinearLayout questionnaireHintContainer;

  @NonNull
  public final TextView questionnaireHintStringInputValue;

  /**
   * The one editable child here; the other text children are plain TextViews.
   */
  @NonNull
  public final EditText questionnaireStringInputValue;

  @NonNull
  public final TextView questionnaireStringInputValueLabel;

  private SvmQuestionnaireStringInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView barcodeScanning, @NonNull FrameLayout barcodeScanningContainer,
      @NonNull ContentIndicatorWidget contentIndicator, @NonNull LinearLayout imageContainer,
      @NonNull TextView inputHint, @NonNull TextView inputLabel,
      @NonNull ImageView inputPreresponceIcon, @NonNull LinearLayout questionnaireHintContainer,
      @NonNull TextView questionnaireHintStringInputValue,
      @NonNull EditText questionnaireStringInputValue,
      @NonNull TextView questionnaireStringInputValueLabel) {
    this.rootView = rootView;
    this.barcodeScanning = barcodeScanning;
    this.barcodeScanningContainer = barcodeScanningContainer;
    this.contentIndicator = contentIndicator;
    this.imageContainer = imageContainer;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.questionnaireHintContainer = questionnaireHintContainer;
    this.questionnaireHintStringInputValue = questionnaireHintStringInputValue;
    this.questionnaireStringInputValue = questionnaireStringInputValue;
    this.questionnaireStringInputValueLabel = questionnaireStringInputValueLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireStringInputWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no layout params for the root from the XML, so
    // the caller must set them if the view is later added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireStringInputWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the returned view is the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_string_input_widget, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireStringInputWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so id names the view that failed. Example: if
    // barcode_scanning and barcode_scanning_container are found but content_indicator is not, id
    // equals R.id.content_indicator when control leaves the block.
    missingId: {
      id = R.id.barcode_scanning;
      // findChildViewById searches the root's descendants for the id. Because the generic result
      // is assigned to ImageView, a view with this id but another class would throw
      // ClassCastException here rather than later.
      ImageView barcodeScanning = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanning == null) {
        break missingId;
      }

      id = R.id.barcode_scanning_container;
      FrameLayout barcodeScanningContainer = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanningContainer == null) {
        break missingId;
      }

      id = R.id.content_indicator;
      ContentIndicatorWidget contentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (contentIndicator == null) {
        break missingId;
      }

      id = R.id.image_container;
      LinearLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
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

      id = R.id.input_preresponce_icon;
      ImageView inputPreresponceIcon = ViewBindings.findChildViewById(rootView, id);
      if (inputPreresponceIcon == null) {
        break missingId;
      }

      id = R.id.questionnaire_hint_container;
      LinearLayout questionnaireHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireHintContainer == null) {
        break missingId;
      }

      id = R.id.questionnaire_hint_string_input_value;
      TextView questionnaireHintStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireHintStringInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_string_input_value;
      EditText questionnaireStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireStringInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_string_input_value_label;
      TextView questionnaireStringInputValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireStringInputValueLabel == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast assumes the layout's root is a
      // LinearLayout.
      return new SvmQuestionnaireStringInputWidgetBinding((LinearLayout) rootView, barcodeScanning,
          barcodeScanningContainer, contentIndicator, imageContainer, inputHint, inputLabel,
          inputPreresponceIcon, questionnaireHintContainer, questionnaireHintStringInputValue,
          questionnaireStringInputValue, questionnaireStringInputValueLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with an exception instead of returning null, so a layout that lacks any of these ids
    // fails at bind time, before any field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
