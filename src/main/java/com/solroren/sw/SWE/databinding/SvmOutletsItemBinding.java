/*
 * Wraps one inflated svm_outlets_item layout and exposes its twenty-two child views as final
 * fields, so callers reach them without repeated findViewById calls. Both inflate overloads end in
 * bind. bind looks up every child by its R.id in a fixed order and only then calls the private
 * constructor. A missing child stops binding with a NullPointerException that names that ID. The
 * root must be a LinearLayout because bind casts it. An instance holds nothing but these
 * references, which are set once and never reassigned.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmOutletsItemBinding implements ViewBinding {
  /**
   * The view that bind received, kept private and handed out only through getRoot; it is the
   * layout's top-level LinearLayout, not one of the child fields below.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is filled from a lookup in bind that succeeded, so none of them is null
   * once an instance exists; the fields are declared in the same order bind looks them up.
   */
  @NonNull
  public final TextView svmOutletsItemAddress;

  @NonNull
  public final LinearLayout svmOutletsItemAddressRow;

  @NonNull
  public final CheckBox svmOutletsItemCheckbox;

  @NonNull
  public final TextView svmOutletsItemCustomer;

  @NonNull
  public final LinearLayout svmOutletsItemCustomerRow;

  @NonNull
  public final LinearLayout svmOutletsItemIconLayout;

  @NonNull
  public final ImageView svmOutletsItemInfoButton;

  @NonNull
  public final ImageView svmOutletsItemLastSoldIndicator;

  @NonNull
  public final LinearLayout svmOutletsItemLastVisitArea;

  @NonNull
  public final ImageView svmOutletsItemLastVisitCollapseButton;

  @NonNull
  public final RelativeLayout svmOutletsItemLastVisitCollapseRow;

  @NonNull
  public final LinearLayout svmOutletsItemMarkers;

  @NonNull
  public final TextView svmOutletsItemName;

  @NonNull
  public final TextView svmOutletsItemNetwork;

  @NonNull
  public final LinearLayout svmOutletsItemNetworkRow;

  @NonNull
  public final TextView svmOutletsItemOwner;

  @NonNull
  public final LinearLayout svmOutletsItemOwnerRow;

  @NonNull
  public final RadioButton svmOutletsItemRadio;

  @NonNull
  public final RelativeLayout svmOutletsItemSelectorArea;

  @NonNull
  public final TextView svmOutletsItemSubType;

  @NonNull
  public final TextView svmOutletsItemSubTypeLabel;

  @NonNull
  public final LinearLayout svmOutletsItemSubTypeRow;

  /**
   * Only bind calls this constructor, after every argument has passed its null check; it only
   * stores the references and does no lookup or validation of its own.
   */
  private SvmOutletsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView svmOutletsItemAddress, @NonNull LinearLayout svmOutletsItemAddressRow,
      @NonNull CheckBox svmOutletsItemCheckbox, @NonNull TextView svmOutletsItemCustomer,
      @NonNull LinearLayout svmOutletsItemCustomerRow,
      @NonNull LinearLayout svmOutletsItemIconLayout, @NonNull ImageView svmOutletsItemInfoButton,
      @NonNull ImageView svmOutletsItemLastSoldIndicator,
      @NonNull LinearLayout svmOutletsItemLastVisitArea,
      @NonNull ImageView svmOutletsItemLastVisitCollapseButton,
      @NonNull RelativeLayout svmOutletsItemLastVisitCollapseRow,
      @NonNull LinearLayout svmOutletsItemMarkers, @NonNull TextView svmOutletsItemName,
      @NonNull TextView svmOutletsItemNetwork, @NonNull LinearLayout svmOutletsItemNetworkRow,
      @NonNull TextView svmOutletsItemOwner, @NonNull LinearLayout svmOutletsItemOwnerRow,
      @NonNull RadioButton svmOutletsItemRadio,
      @NonNull RelativeLayout svmOutletsItemSelectorArea, @NonNull TextView svmOutletsItemSubType,
      @NonNull TextView svmOutletsItemSubTypeLabel,
      @NonNull LinearLayout svmOutletsItemSubTypeRow) {
    this.rootView = rootView;
    this.svmOutletsItemAddress = svmOutletsItemAddress;
    this.svmOutletsItemAddressRow = svmOutletsItemAddressRow;
    this.svmOutletsItemCheckbox = svmOutletsItemCheckbox;
    this.svmOutletsItemCustomer = svmOutletsItemCustomer;
    this.svmOutletsItemCustomerRow = svmOutletsItemCustomerRow;
    this.svmOutletsItemIconLayout = svmOutletsItemIconLayout;
    this.svmOutletsItemInfoButton = svmOutletsItemInfoButton;
    this.svmOutletsItemLastSoldIndicator = svmOutletsItemLastSoldIndicator;
    this.svmOutletsItemLastVisitArea = svmOutletsItemLastVisitArea;
    this.svmOutletsItemLastVisitCollapseButton = svmOutletsItemLastVisitCollapseButton;
    this.svmOutletsItemLastVisitCollapseRow = svmOutletsItemLastVisitCollapseRow;
    this.svmOutletsItemMarkers = svmOutletsItemMarkers;
    this.svmOutletsItemName = svmOutletsItemName;
    this.svmOutletsItemNetwork = svmOutletsItemNetwork;
    this.svmOutletsItemNetworkRow = svmOutletsItemNetworkRow;
    this.svmOutletsItemOwner = svmOutletsItemOwner;
    this.svmOutletsItemOwnerRow = svmOutletsItemOwnerRow;
    this.svmOutletsItemRadio = svmOutletsItemRadio;
    this.svmOutletsItemSelectorArea = svmOutletsItemSelectorArea;
    this.svmOutletsItemSubType = svmOutletsItemSubType;
    this.svmOutletsItemSubTypeLabel = svmOutletsItemSubTypeLabel;
    this.svmOutletsItemSubTypeRow = svmOutletsItemSubTypeRow;
  }

  /**
   * Returns the stored root, which is the same object on every call because the field is final,
   * typed as LinearLayout rather than the interface's plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the inflater gets no container from which to
   * build the root's layout parameters; the caller must add getRoot() to a parent itself before
   * the row can be shown.
   */
  @NonNull
  public static SvmOutletsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, the inflater uses it to build the root's layout parameters, but
   * attaching is done here with addView rather than by the inflater, so the inflated root is what
   * gets bound. parent must be non-null whenever attachToParent is true, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static SvmOutletsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which bind
    // needs in order to search its children and cast it.
    View root = inflater.inflate(R.layout.svm_outlets_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is missing the exception is thrown only after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required child below rootView by ID, in the order the fields are declared, and
   * builds the binding only when all twenty-two are found. ViewBindings.findChildViewById searches
   * the descendants of rootView but not rootView itself, and returns null when nothing matches,
   * which is what each check below tests.
   */
  @NonNull
  public static SvmOutletsItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // id is assigned just before each lookup, so when a check breaks out of this labelled block id
    // still holds the ID that failed. With two children absent, say address and name, only the
    // address ID is reported because it is looked up first.
    missingId: {
      id = R.id.svm_outlets_item_address;
      // The lookup's generic return type is inferred from the declared TextView, so if the view
      // found under this ID is of another class the assignment throws ClassCastException instead
      // of breaking out; the same holds for every lookup below.
      TextView svmOutletsItemAddress = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemAddress == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_address_row;
      LinearLayout svmOutletsItemAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemAddressRow == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_checkbox;
      CheckBox svmOutletsItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemCheckbox == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_customer;
      TextView svmOutletsItemCustomer = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemCustomer == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_customer_row;
      LinearLayout svmOutletsItemCustomerRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemCustomerRow == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_icon_layout;
      LinearLayout svmOutletsItemIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemIconLayout == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_info_button;
      ImageView svmOutletsItemInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemInfoButton == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_last_sold_indicator;
      ImageView svmOutletsItemLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_last_visit_area;
      LinearLayout svmOutletsItemLastVisitArea = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemLastVisitArea == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_last_visit_collapse_button;
      ImageView svmOutletsItemLastVisitCollapseButton = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemLastVisitCollapseButton == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_last_visit_collapse_row;
      RelativeLayout svmOutletsItemLastVisitCollapseRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemLastVisitCollapseRow == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_markers;
      LinearLayout svmOutletsItemMarkers = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemMarkers == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_name;
      TextView svmOutletsItemName = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemName == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_network;
      TextView svmOutletsItemNetwork = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemNetwork == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_network_row;
      LinearLayout svmOutletsItemNetworkRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemNetworkRow == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_owner;
      TextView svmOutletsItemOwner = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemOwner == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_owner_row;
      LinearLayout svmOutletsItemOwnerRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemOwnerRow == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_radio;
      RadioButton svmOutletsItemRadio = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemRadio == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_selector_area;
      RelativeLayout svmOutletsItemSelectorArea = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemSelectorArea == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_sub_type;
      TextView svmOutletsItemSubType = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemSubType == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_sub_type_label;
      TextView svmOutletsItemSubTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemSubTypeLabel == null) {
        break missingId;
      }

      id = R.id.svm_outlets_item_sub_type_row;
      LinearLayout svmOutletsItemSubTypeRow = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletsItemSubTypeRow == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast needs the layout's top element to be a
      // LinearLayout; any other root type makes this line throw ClassCastException rather than the
      // NullPointerException below.
      return new SvmOutletsItemBinding((LinearLayout) rootView, svmOutletsItemAddress,
          svmOutletsItemAddressRow, svmOutletsItemCheckbox, svmOutletsItemCustomer,
          svmOutletsItemCustomerRow, svmOutletsItemIconLayout, svmOutletsItemInfoButton,
          svmOutletsItemLastSoldIndicator, svmOutletsItemLastVisitArea,
          svmOutletsItemLastVisitCollapseButton, svmOutletsItemLastVisitCollapseRow,
          svmOutletsItemMarkers, svmOutletsItemName, svmOutletsItemNetwork,
          svmOutletsItemNetworkRow, svmOutletsItemOwner, svmOutletsItemOwnerRow,
          svmOutletsItemRadio, svmOutletsItemSelectorArea, svmOutletsItemSubType,
          svmOutletsItemSubTypeLabel, svmOutletsItemSubTypeRow);
    }
    // Turns the numeric ID into its full resource name, made up of package, type and entry, so the
    // message names the view instead of printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException whose message is the prefix joined to
    // that name; no partly filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
