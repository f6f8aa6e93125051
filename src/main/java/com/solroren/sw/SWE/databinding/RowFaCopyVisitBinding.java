/*
 * Binds the views of the row_fa_copy_visit layout to typed fields: seventeen child views,
 * including TextViews, several LinearLayout containers and one ImageButton. inflate builds the
 * view tree from the layout and hands its root to bind; bind can also be called directly on a row
 * view that already exists. bind resolves each child by id in a fixed order and builds the binding
 * only after all of them are found; otherwise it throws naming the first missing id. The root view
 * must be a LinearLayout, which getRoot returns.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class RowFaCopyVisitBinding implements ViewBinding {
  /**
   * Root of the row; bind casts the passed view to LinearLayout before storing it here, and
   * getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every child field is final and set once by the constructor; because only bind calls the
   * constructor, after all seventeen lookups returned non-null, each field is non-null for the
   * binding's lifetime.
   */
  @NonNull
  public final TextView rowFaCopyVisitDate;

  @NonNull
  public final LinearLayout rowFaCopyVisitDateArea;

  @NonNull
  public final TextView rowFaCopyVisitExecutionDate;

  @NonNull
  public final LinearLayout rowFaCopyVisitExecutionDateArea;

  @NonNull
  public final LinearLayout rowFaCopyVisitExpandArea;

  /**
   * Lookups are typed by assignment, so the view under this id has to be an ImageButton (or
   * subclass); any other view type fails in bind with ClassCastException rather than with the
   * missing-view exception.
   */
  @NonNull
  public final ImageButton rowFaCopyVisitExpandButton;

  @NonNull
  public final TextView rowFaCopyVisitOperation;

  @NonNull
  public final TextView rowFaCopyVisitOrderNo;

  @NonNull
  public final TextView rowFaCopyVisitOrderType;

  @NonNull
  public final TextView rowFaCopyVisitOrderedPerson;

  @NonNull
  public final TextView rowFaCopyVisitPayForm;

  @NonNull
  public final TextView rowFaCopyVisitPayment;

  @NonNull
  public final LinearLayout rowFaCopyVisitPaymentArea;

  @NonNull
  public final TextView rowFaCopyVisitStatus;

  @NonNull
  public final LinearLayout rowFaCopyVisitStatusArea;

  @NonNull
  public final TextView rowFaCopyVisitSum;

  @NonNull
  public final LinearLayout rowFaCopyVisitSumArea;

  /**
   * Private so no caller can pass null views; it copies the arguments into fields without
   * validation because bind has already checked each one.
   */
  private RowFaCopyVisitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView rowFaCopyVisitDate, @NonNull LinearLayout rowFaCopyVisitDateArea,
      @NonNull TextView rowFaCopyVisitExecutionDate,
      @NonNull LinearLayout rowFaCopyVisitExecutionDateArea,
      @NonNull LinearLayout rowFaCopyVisitExpandArea,
      @NonNull ImageButton rowFaCopyVisitExpandButton, @NonNull TextView rowFaCopyVisitOperation,
      @NonNull TextView rowFaCopyVisitOrderNo, @NonNull TextView rowFaCopyVisitOrderType,
      @NonNull TextView rowFaCopyVisitOrderedPerson, @NonNull TextView rowFaCopyVisitPayForm,
      @NonNull TextView rowFaCopyVisitPayment, @NonNull LinearLayout rowFaCopyVisitPaymentArea,
      @NonNull TextView rowFaCopyVisitStatus, @NonNull LinearLayout rowFaCopyVisitStatusArea,
      @NonNull TextView rowFaCopyVisitSum, @NonNull LinearLayout rowFaCopyVisitSumArea) {
    this.rootView = rootView;
    this.rowFaCopyVisitDate = rowFaCopyVisitDate;
    this.rowFaCopyVisitDateArea = rowFaCopyVisitDateArea;
    this.rowFaCopyVisitExecutionDate = rowFaCopyVisitExecutionDate;
    this.rowFaCopyVisitExecutionDateArea = rowFaCopyVisitExecutionDateArea;
    this.rowFaCopyVisitExpandArea = rowFaCopyVisitExpandArea;
    this.rowFaCopyVisitExpandButton = rowFaCopyVisitExpandButton;
    this.rowFaCopyVisitOperation = rowFaCopyVisitOperation;
    this.rowFaCopyVisitOrderNo = rowFaCopyVisitOrderNo;
    this.rowFaCopyVisitOrderType = rowFaCopyVisitOrderType;
    this.rowFaCopyVisitOrderedPerson = rowFaCopyVisitOrderedPerson;
    this.rowFaCopyVisitPayForm = rowFaCopyVisitPayForm;
    this.rowFaCopyVisitPayment = rowFaCopyVisitPayment;
    this.rowFaCopyVisitPaymentArea = rowFaCopyVisitPaymentArea;
    this.rowFaCopyVisitStatus = rowFaCopyVisitStatus;
    this.rowFaCopyVisitStatusArea = rowFaCopyVisitStatusArea;
    this.rowFaCopyVisitSum = rowFaCopyVisitSum;
    this.rowFaCopyVisitSumArea = rowFaCopyVisitSumArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach; the root's layout_ attributes are not turned into
   * layout parameters, so the caller adds getRoot() to a container later.
   */
  @NonNull
  public static RowFaCopyVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFaCopyVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater: with true it would return the parent rather
    // than this row's root, and bind must receive the root. Passing parent still gives the root
    // layout parameters of the parent's type.
    View root = inflater.inflate(R.layout.row_fa_copy_visit, parent, false);
    // Attaching happens manually here, so parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFaCopyVisitBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that, after a break, it holds the id whose lookup returned
    // null.
    int id;
    // Each lookup first records its id, then searches rootView's descendants (rootView itself is
    // not checked) and breaks on null. Order decides what is reported: if date, date_area and
    // execution_date are found but execution_date_area is missing, the loop stops with id set to
    // R.id.row_fa_copy_visit_execution_date_area and the later lookups never run.
    missingId: {
      id = R.id.row_fa_copy_visit_date;
      TextView rowFaCopyVisitDate = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitDate == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_date_area;
      LinearLayout rowFaCopyVisitDateArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitDateArea == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_execution_date;
      TextView rowFaCopyVisitExecutionDate = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitExecutionDate == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_execution_date_area;
      LinearLayout rowFaCopyVisitExecutionDateArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitExecutionDateArea == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_expand_area;
      LinearLayout rowFaCopyVisitExpandArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitExpandArea == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_expand_button;
      ImageButton rowFaCopyVisitExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitExpandButton == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_operation;
      TextView rowFaCopyVisitOperation = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitOperation == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_order_no;
      TextView rowFaCopyVisitOrderNo = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitOrderNo == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_order_type;
      TextView rowFaCopyVisitOrderType = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitOrderType == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_ordered_person;
      TextView rowFaCopyVisitOrderedPerson = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitOrderedPerson == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_pay_form;
      TextView rowFaCopyVisitPayForm = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitPayForm == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_payment;
      TextView rowFaCopyVisitPayment = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitPayment == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_payment_area;
      LinearLayout rowFaCopyVisitPaymentArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitPaymentArea == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_status;
      TextView rowFaCopyVisitStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitStatus == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_status_area;
      LinearLayout rowFaCopyVisitStatusArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitStatusArea == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_sum;
      TextView rowFaCopyVisitSum = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitSum == null) {
        break missingId;
      }

      id = R.id.row_fa_copy_visit_sum_area;
      LinearLayout rowFaCopyVisitSumArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFaCopyVisitSumArea == null) {
        break missingId;
      }

      // Reached only once all seventeen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout, so the binding cannot wrap a root of another type.
      return new RowFaCopyVisitBinding((LinearLayout) rootView, rowFaCopyVisitDate,
          rowFaCopyVisitDateArea, rowFaCopyVisitExecutionDate, rowFaCopyVisitExecutionDateArea,
          rowFaCopyVisitExpandArea, rowFaCopyVisitExpandButton, rowFaCopyVisitOperation,
          rowFaCopyVisitOrderNo, rowFaCopyVisitOrderType, rowFaCopyVisitOrderedPerson,
          rowFaCopyVisitPayForm, rowFaCopyVisitPayment, rowFaCopyVisitPaymentArea,
          rowFaCopyVisitStatus, rowFaCopyVisitStatusArea, rowFaCopyVisitSum, rowFaCopyVisitSumArea);
    }
    // Reached only through a break. getResourceName maps the failing id to its full
    // package:type/entry name, and throwing an unchecked NullPointerException lets callers skip
    // any handler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
