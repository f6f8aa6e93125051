/*
 * Holds typed references to the views of the documents_settings_frg layout: a ScrollView root
 * containing six switches, one spinner, one LinearLayout and five text views. Both inflate
 * overloads lead into bind, which looks up each required view by id under the root and passes all
 * of them to the private constructor at once. bind either returns a fully populated instance or
 * throws, so every public field of a binding a caller receives is non-null. Callers keep the
 * binding and reach the whole view tree through getRoot.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DocumentsSettingsFrgBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ScrollView because bind casts the view
   * passed to it to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat documentsSettingsAutoshowCommentCheckBox;

  @NonNull
  public final SwitchCompat documentsSettingsCounterDisplayCheckBox;

  @NonNull
  public final SwitchCompat documentsSettingsCounterRefreshCheckBox;

  @NonNull
  public final SwitchCompat documentsSettingsDistributionCopyCheckBox;

  @NonNull
  public final SwitchCompat documentsSettingsDocumentCopyCheckBox;

  /**
   * The only Spinner in this layout. Nothing here sets its adapter or selection, so whoever holds
   * the binding must supply them.
   */
  @NonNull
  public final Spinner documentsSettingsOrderShowModeSpinner;

  @NonNull
  public final SwitchCompat documentsSettingsRecommendedOrderCheckBox;

  @NonNull
  public final TextView documentsSettingsRecommendedOrderHeaderTextView;

  @NonNull
  public final LinearLayout documentsSettingsRecommendedRecommendedArea;

  @NonNull
  public final TextView documentsSettingsRecommendedRecommendedOrderFormula;

  @NonNull
  public final TextView documentsSettingsRecommendedRecommendedOrderFormulaLabel;

  @NonNull
  public final TextView documentsSettingsRecommendedSeasonalityFactor;

  @NonNull
  public final TextView documentsSettingsRecommendedSeasonalityFactorLabel;

  /**
   * Private, so bind is the only way to obtain an instance. It receives views that are already
   * resolved and does no lookups or checks of its own.
   */
  private DocumentsSettingsFrgBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat documentsSettingsAutoshowCommentCheckBox,
      @NonNull SwitchCompat documentsSettingsCounterDisplayCheckBox,
      @NonNull SwitchCompat documentsSettingsCounterRefreshCheckBox,
      @NonNull SwitchCompat documentsSettingsDistributionCopyCheckBox,
      @NonNull SwitchCompat documentsSettingsDocumentCopyCheckBox,
      @NonNull Spinner documentsSettingsOrderShowModeSpinner,
      @NonNull SwitchCompat documentsSettingsRecommendedOrderCheckBox,
      @NonNull TextView documentsSettingsRecommendedOrderHeaderTextView,
      @NonNull LinearLayout documentsSettingsRecommendedRecommendedArea,
      @NonNull TextView documentsSettingsRecommendedRecommendedOrderFormula,
      @NonNull TextView documentsSettingsRecommendedRecommendedOrderFormulaLabel,
      @NonNull TextView documentsSettingsRecommendedSeasonalityFactor,
      @NonNull TextView documentsSettingsRecommendedSeasonalityFactorLabel) {
    this.rootView = rootView;
    this.documentsSettingsAutoshowCommentCheckBox = documentsSettingsAutoshowCommentCheckBox;
    this.documentsSettingsCounterDisplayCheckBox = documentsSettingsCounterDisplayCheckBox;
    this.documentsSettingsCounterRefreshCheckBox = documentsSettingsCounterRefreshCheckBox;
    this.documentsSettingsDistributionCopyCheckBox = documentsSettingsDistributionCopyCheckBox;
    this.documentsSettingsDocumentCopyCheckBox = documentsSettingsDocumentCopyCheckBox;
    this.documentsSettingsOrderShowModeSpinner = documentsSettingsOrderShowModeSpinner;
    this.documentsSettingsRecommendedOrderCheckBox = documentsSettingsRecommendedOrderCheckBox;
    this.documentsSettingsRecommendedOrderHeaderTextView = documentsSettingsRecommendedOrderHeaderTextView;
    this.documentsSettingsRecommendedRecommendedArea = documentsSettingsRecommendedRecommendedArea;
    this.documentsSettingsRecommendedRecommendedOrderFormula = documentsSettingsRecommendedRecommendedOrderFormula;
    this.documentsSettingsRecommendedRecommendedOrderFormulaLabel = documentsSettingsRecommendedRecommendedOrderFormulaLabel;
    this.documentsSettingsRecommendedSeasonalityFactor = documentsSettingsRecommendedSeasonalityFactor;
    this.documentsSettingsRecommendedSeasonalityFactorLabel = documentsSettingsRecommendedSeasonalityFactorLabel;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, matching the cast made in bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static DocumentsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. This keeps the returned
    // view the layout's own root rather than the parent, which bind needs for its cast. The
    // parent, if given, only supplies layout params, and attaching is left to the explicit addView
    // below.
    View root = inflater.inflate(R.layout.documents_settings_frg, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown after the root
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DocumentsSettingsFrgBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The labeled block is the success path. Each failed lookup breaks out of it with id still
    // holding the view it was looking for, and a binding is returned only if the end of the block
    // is reached.
    missingId: {
      id = R.id.documents_settings_autoshow_comment_check_box;
      // findChildViewById is generic, so the found view is checked against SwitchCompat at this
      // assignment. A view of another type under this id throws ClassCastException here rather
      // than producing a missing-view error.
      SwitchCompat documentsSettingsAutoshowCommentCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsAutoshowCommentCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_counter_display_check_box;
      SwitchCompat documentsSettingsCounterDisplayCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsCounterDisplayCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_counter_refresh_check_box;
      SwitchCompat documentsSettingsCounterRefreshCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsCounterRefreshCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_distribution_copy_check_box;
      SwitchCompat documentsSettingsDistributionCopyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsDistributionCopyCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_document_copy_check_box;
      SwitchCompat documentsSettingsDocumentCopyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsDocumentCopyCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_order_show_mode_spinner;
      Spinner documentsSettingsOrderShowModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsOrderShowModeSpinner == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_order_check_box;
      SwitchCompat documentsSettingsRecommendedOrderCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedOrderCheckBox == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_order_header_text_view;
      TextView documentsSettingsRecommendedOrderHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedOrderHeaderTextView == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_recommended_area;
      // Typed as LinearLayout, so the view under this id must be a LinearLayout or this assignment
      // throws ClassCastException.
      LinearLayout documentsSettingsRecommendedRecommendedArea = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedRecommendedArea == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_recommended_order_formula;
      TextView documentsSettingsRecommendedRecommendedOrderFormula = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedRecommendedOrderFormula == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_recommended_order_formula_label;
      TextView documentsSettingsRecommendedRecommendedOrderFormulaLabel = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedRecommendedOrderFormulaLabel == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_seasonality_factor;
      TextView documentsSettingsRecommendedSeasonalityFactor = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedSeasonalityFactor == null) {
        break missingId;
      }

      id = R.id.documents_settings_recommended_seasonality_factor_label;
      TextView documentsSettingsRecommendedSeasonalityFactorLabel = ViewBindings.findChildViewById(rootView, id);
      if (documentsSettingsRecommendedSeasonalityFactorLabel == null) {
        break missingId;
      }

      // The root itself is cast, not looked up. Passing a view that is not a ScrollView throws
      // ClassCastException here, even after every lookup has succeeded.
      return new DocumentsSettingsFrgBinding((ScrollView) rootView,
          documentsSettingsAutoshowCommentCheckBox, documentsSettingsCounterDisplayCheckBox,
          documentsSettingsCounterRefreshCheckBox, documentsSettingsDistributionCopyCheckBox,
          documentsSettingsDocumentCopyCheckBox, documentsSettingsOrderShowModeSpinner,
          documentsSettingsRecommendedOrderCheckBox, documentsSettingsRecommendedOrderHeaderTextView,
          documentsSettingsRecommendedRecommendedArea, documentsSettingsRecommendedRecommendedOrderFormula,
          documentsSettingsRecommendedRecommendedOrderFormulaLabel, documentsSettingsRecommendedSeasonalityFactor,
          documentsSettingsRecommendedSeasonalityFactorLabel);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form so the message names the absent view. Example: if the first five
    // lookups succeed and the spinner lookup returns null, id still holds
    // documents_settings_order_show_mode_spinner and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a binding with absent views. When
    // several views are missing, only the first one in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
