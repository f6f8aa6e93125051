/*
 * Gives typed, null-checked access to the twelve child views of the row_frg_journal_tamplates
 * layout, whose root must be a RelativeLayout. Either inflate overload builds the view tree from
 * that layout and passes its root to bind. bind finds each child by ID below the root, then either
 * returns a binding that holds all twelve or throws naming the first ID it could not find. An
 * instance keeps no state beyond these final references, set once in the private constructor, so
 * inflate and bind are the only ways to obtain one.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class RowFrgJournalTamplatesBinding implements ViewBinding {
  /**
   * Root of the row, handed out by getRoot; bind casts whatever view it is given to
   * RelativeLayout, so a root of another type fails with ClassCastException before any binding
   * exists.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rowFrgJournalTemplateCreateDate;

  @NonNull
  public final LinearLayout rowFrgJournalTemplateData;

  @NonNull
  public final LinearLayout rowFrgJournalTemplateDetail;

  @NonNull
  public final ImageView rowFrgJournalTemplateDetailButton;

  @NonNull
  public final TextView rowFrgJournalTemplateExecutionDate;

  @NonNull
  public final ImageView rowFrgJournalTemplateMenu;

  @NonNull
  public final TextView rowFrgJournalTemplateName;

  @NonNull
  public final TextView rowFrgJournalTemplateOperation;

  @NonNull
  public final TextView rowFrgJournalTemplateOrderedPerson;

  @NonNull
  public final TextView rowFrgJournalTemplatePayForm;

  @NonNull
  public final TextView rowFrgJournalTemplateType;

  @NonNull
  public final TextView rowFrgJournalTemplateVatSum;

  /**
   * Private so that every instance comes from bind, which has checked each argument for null
   * before calling it.
   */
  private RowFrgJournalTamplatesBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rowFrgJournalTemplateCreateDate,
      @NonNull LinearLayout rowFrgJournalTemplateData,
      @NonNull LinearLayout rowFrgJournalTemplateDetail,
      @NonNull ImageView rowFrgJournalTemplateDetailButton,
      @NonNull TextView rowFrgJournalTemplateExecutionDate,
      @NonNull ImageView rowFrgJournalTemplateMenu, @NonNull TextView rowFrgJournalTemplateName,
      @NonNull TextView rowFrgJournalTemplateOperation,
      @NonNull TextView rowFrgJournalTemplateOrderedPerson,
      @NonNull TextView rowFrgJournalTemplatePayForm, @NonNull TextView rowFrgJournalTemplateType,
      @NonNull TextView rowFrgJournalTemplateVatSum) {
    this.rootView = rootView;
    this.rowFrgJournalTemplateCreateDate = rowFrgJournalTemplateCreateDate;
    this.rowFrgJournalTemplateData = rowFrgJournalTemplateData;
    this.rowFrgJournalTemplateDetail = rowFrgJournalTemplateDetail;
    this.rowFrgJournalTemplateDetailButton = rowFrgJournalTemplateDetailButton;
    this.rowFrgJournalTemplateExecutionDate = rowFrgJournalTemplateExecutionDate;
    this.rowFrgJournalTemplateMenu = rowFrgJournalTemplateMenu;
    this.rowFrgJournalTemplateName = rowFrgJournalTemplateName;
    this.rowFrgJournalTemplateOperation = rowFrgJournalTemplateOperation;
    this.rowFrgJournalTemplateOrderedPerson = rowFrgJournalTemplateOrderedPerson;
    this.rowFrgJournalTemplatePayForm = rowFrgJournalTemplatePayForm;
    this.rowFrgJournalTemplateType = rowFrgJournalTemplateType;
    this.rowFrgJournalTemplateVatSum = rowFrgJournalTemplateVatSum;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use layout methods on
   * the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFrgJournalTamplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached and the inflater has no container to build layout
    // params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFrgJournalTamplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when a parent is given: the parent still supplies layout
    // params, but LayoutInflater would return the parent instead of the new row if it attached, so
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.row_frg_journal_tamplates, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, as long as its tree holds all twelve IDs; the order
   * of the checks only decides which ID is reported when several are missing.
   */
  @NonNull
  public static RowFrgJournalTamplatesBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.row_frg_journal_template_create_date;
      // findChildViewById searches the views under rootView and returns null when none has the ID;
      // its result is cast on assignment, so a view of the wrong class here throws
      // ClassCastException instead of reaching the null check.
      TextView rowFrgJournalTemplateCreateDate = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateCreateDate == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_data;
      LinearLayout rowFrgJournalTemplateData = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateData == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_detail;
      LinearLayout rowFrgJournalTemplateDetail = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateDetail == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_detail_button;
      ImageView rowFrgJournalTemplateDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateDetailButton == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_execution_date;
      TextView rowFrgJournalTemplateExecutionDate = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateExecutionDate == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_menu;
      ImageView rowFrgJournalTemplateMenu = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateMenu == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_name;
      TextView rowFrgJournalTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateName == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_operation;
      TextView rowFrgJournalTemplateOperation = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateOperation == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_ordered_person;
      TextView rowFrgJournalTemplateOrderedPerson = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateOrderedPerson == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_pay_form;
      TextView rowFrgJournalTemplatePayForm = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplatePayForm == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_type;
      TextView rowFrgJournalTemplateType = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateType == null) {
        break missingId;
      }

      id = R.id.row_frg_journal_template_vat_sum;
      TextView rowFrgJournalTemplateVatSum = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgJournalTemplateVatSum == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast assumes the row's root is a
      // RelativeLayout.
      return new RowFrgJournalTamplatesBinding((RelativeLayout) rootView,
          rowFrgJournalTemplateCreateDate, rowFrgJournalTemplateData, rowFrgJournalTemplateDetail,
          rowFrgJournalTemplateDetailButton, rowFrgJournalTemplateExecutionDate,
          rowFrgJournalTemplateMenu, rowFrgJournalTemplateName, rowFrgJournalTemplateOperation,
          rowFrgJournalTemplateOrderedPerson, rowFrgJournalTemplatePayForm,
          rowFrgJournalTemplateType, rowFrgJournalTemplateVatSum);
    }
    // id still holds the ID whose lookup failed, since each step sets id before searching; for
    // example, if the name view is absent, getResourceName turns row_frg_journal_template_name
    // into its full package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull promise of every field, because no binding is ever built
    // with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
