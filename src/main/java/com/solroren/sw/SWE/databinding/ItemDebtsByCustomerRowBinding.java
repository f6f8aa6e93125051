/*
 * Gives typed access to the seventeen child views of a per-customer debt row rooted in a
 * RelativeLayout: fifteen TextViews, one ImageView and one LinearLayout. The inflate overloads
 * create the row and delegate to bind, and bind can also wrap an existing row view. bind fetches
 * each child by id in alphabetical order of the id names and stops at the first lookup that
 * returns null. It then raises an exception naming that id, so an instance exists only once every
 * child is found.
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

public final class ItemDebtsByCustomerRowBinding implements ViewBinding {
  /**
   * The row's root, returned by getRoot; it is the view bind received, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Fields are named after their layout ids; the binding holds references only and sets no
   * content.
   */
  @NonNull
  public final TextView itemDebtsByCustomerAddressLabel;

  @NonNull
  public final TextView itemDebtsByCustomerAddressValue;

  @NonNull
  public final TextView itemDebtsByCustomerAverageAmountValue;

  @NonNull
  public final TextView itemDebtsByCustomerDelayValue;

  /**
   * The sole ImageView child, and together with the LinearLayout below, the only child that is not
   * a TextView.
   */
  @NonNull
  public final ImageView itemDebtsByCustomerExpandableButton;

  @NonNull
  public final LinearLayout itemDebtsByCustomerExtraListInfoArea;

  @NonNull
  public final TextView itemDebtsByCustomerLabel;

  @NonNull
  public final TextView itemDebtsByCustomerLastPayDate;

  @NonNull
  public final TextView itemDebtsByCustomerLimitDelayValue;

  @NonNull
  public final TextView itemDebtsByCustomerLimitLabel;

  @NonNull
  public final TextView itemDebtsByCustomerLimitValue;

  @NonNull
  public final TextView itemDebtsByCustomerNameLabel;

  @NonNull
  public final TextView itemDebtsByCustomerNameValue;

  @NonNull
  public final TextView itemDebtsByCustomerOverdueDelayValue;

  @NonNull
  public final TextView itemDebtsByCustomerOverdueLabel;

  @NonNull
  public final TextView itemDebtsByCustomerOverdueValue;

  @NonNull
  public final TextView itemDebtsByCustomerValue;

  /**
   * Takes the seventeen children in the same alphabetical order that bind fetches them. Because
   * many parameters are same-typed TextViews, a swapped argument would still compile, so keep this
   * order in step with bind's call.
   */
  private ItemDebtsByCustomerRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemDebtsByCustomerAddressLabel,
      @NonNull TextView itemDebtsByCustomerAddressValue,
      @NonNull TextView itemDebtsByCustomerAverageAmountValue,
      @NonNull TextView itemDebtsByCustomerDelayValue,
      @NonNull ImageView itemDebtsByCustomerExpandableButton,
      @NonNull LinearLayout itemDebtsByCustomerExtraListInfoArea,
      @NonNull TextView itemDebtsByCustomerLabel, @NonNull TextView itemDebtsByCustomerLastPayDate,
      @NonNull TextView itemDebtsByCustomerLimitDelayValue,
      @NonNull TextView itemDebtsByCustomerLimitLabel,
      @NonNull TextView itemDebtsByCustomerLimitValue,
      @NonNull TextView itemDebtsByCustomerNameLabel,
      @NonNull TextView itemDebtsByCustomerNameValue,
      @NonNull TextView itemDebtsByCustomerOverdueDelayValue,
      @NonNull TextView itemDebtsByCustomerOverdueLabel,
      @NonNull TextView itemDebtsByCustomerOverdueValue, @NonNull TextView itemDebtsByCustomerValue) {
    this.rootView = rootView;
    this.itemDebtsByCustomerAddressLabel = itemDebtsByCustomerAddressLabel;
    this.itemDebtsByCustomerAddressValue = itemDebtsByCustomerAddressValue;
    this.itemDebtsByCustomerAverageAmountValue = itemDebtsByCustomerAverageAmountValue;
    this.itemDebtsByCustomerDelayValue = itemDebtsByCustomerDelayValue;
    this.itemDebtsByCustomerExpandableButton = itemDebtsByCustomerExpandableButton;
    this.itemDebtsByCustomerExtraListInfoArea = itemDebtsByCustomerExtraListInfoArea;
    this.itemDebtsByCustomerLabel = itemDebtsByCustomerLabel;
    this.itemDebtsByCustomerLastPayDate = itemDebtsByCustomerLastPayDate;
    this.itemDebtsByCustomerLimitDelayValue = itemDebtsByCustomerLimitDelayValue;
    this.itemDebtsByCustomerLimitLabel = itemDebtsByCustomerLimitLabel;
    this.itemDebtsByCustomerLimitValue = itemDebtsByCustomerLimitValue;
    this.itemDebtsByCustomerNameLabel = itemDebtsByCustomerNameLabel;
    this.itemDebtsByCustomerNameValue = itemDebtsByCustomerNameValue;
    this.itemDebtsByCustomerOverdueDelayValue = itemDebtsByCustomerOverdueDelayValue;
    this.itemDebtsByCustomerOverdueLabel = itemDebtsByCustomerOverdueLabel;
    this.itemDebtsByCustomerOverdueValue = itemDebtsByCustomerOverdueValue;
    this.itemDebtsByCustomerValue = itemDebtsByCustomerValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebtsByCustomerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row has no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebtsByCustomerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The row is attached afterwards by addView if
    // asked, which requires a non-null parent, and the returned root is what bind casts to
    // RelativeLayout.
    View root = inflater.inflate(R.layout.item_debts_by_customer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebtsByCustomerRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Each step sets id before its lookup, so that a break leaves id naming the view just
      // searched for.
      id = R.id.item_debts_by_customer_address_label;
      TextView itemDebtsByCustomerAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerAddressLabel == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_address_value;
      TextView itemDebtsByCustomerAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerAddressValue == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_average_amount_value;
      TextView itemDebtsByCustomerAverageAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerAverageAmountValue == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_delay_value;
      TextView itemDebtsByCustomerDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerDelayValue == null) {
        break missingId;
      }

      // Example: if the first four TextViews are found but this button is absent, id is
      // R.id.item_debts_by_customer_expandable_button at the break, and none of the twelve later
      // ids is searched for.
      id = R.id.item_debts_by_customer_expandable_button;
      ImageView itemDebtsByCustomerExpandableButton = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerExpandableButton == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_extra_list_info_area;
      // The generic lookup infers LinearLayout from the assignment. If the id points to a view of
      // another type, the implicit cast throws ClassCastException instead of reaching the null
      // check.
      LinearLayout itemDebtsByCustomerExtraListInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerExtraListInfoArea == null) {
        break missingId;
      }

      // The id item_debts_by_customer_label sorts between extra_list_info_area and last_pay_date,
      // which is why this plain label sits mid-sequence rather than beside the other labels.
      id = R.id.item_debts_by_customer_label;
      TextView itemDebtsByCustomerLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerLabel == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_last_pay_date;
      TextView itemDebtsByCustomerLastPayDate = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerLastPayDate == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_limit_delay_value;
      TextView itemDebtsByCustomerLimitDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerLimitDelayValue == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_limit_label;
      TextView itemDebtsByCustomerLimitLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerLimitLabel == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_limit_value;
      TextView itemDebtsByCustomerLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerLimitValue == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_name_label;
      TextView itemDebtsByCustomerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerNameLabel == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_name_value;
      TextView itemDebtsByCustomerNameValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerNameValue == null) {
        break missingId;
      }

      // Overdue ids come after the name ids, and overdue_delay_value precedes overdue_label, again
      // following id name order.
      id = R.id.item_debts_by_customer_overdue_delay_value;
      TextView itemDebtsByCustomerOverdueDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerOverdueDelayValue == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_overdue_label;
      TextView itemDebtsByCustomerOverdueLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerOverdueLabel == null) {
        break missingId;
      }

      id = R.id.item_debts_by_customer_overdue_value;
      TextView itemDebtsByCustomerOverdueValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerOverdueValue == null) {
        break missingId;
      }

      // Last check; getting past it means all seventeen children were found.
      id = R.id.item_debts_by_customer_value;
      TextView itemDebtsByCustomerValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtsByCustomerValue == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The root cast throws
      // ClassCastException if bind was given a view that is not a RelativeLayout, even after every
      // child was found.
      return new ItemDebtsByCustomerRowBinding((RelativeLayout) rootView,
          itemDebtsByCustomerAddressLabel, itemDebtsByCustomerAddressValue,
          itemDebtsByCustomerAverageAmountValue, itemDebtsByCustomerDelayValue,
          itemDebtsByCustomerExpandableButton, itemDebtsByCustomerExtraListInfoArea,
          itemDebtsByCustomerLabel, itemDebtsByCustomerLastPayDate,
          itemDebtsByCustomerLimitDelayValue, itemDebtsByCustomerLimitLabel,
          itemDebtsByCustomerLimitValue, itemDebtsByCustomerNameLabel,
          itemDebtsByCustomerNameValue, itemDebtsByCustomerOverdueDelayValue,
          itemDebtsByCustomerOverdueLabel, itemDebtsByCustomerOverdueValue,
          itemDebtsByCustomerValue);
    }
    // getResourceName renders the failing id in package:type/entry form, so the message identifies
    // the exact layout child rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
