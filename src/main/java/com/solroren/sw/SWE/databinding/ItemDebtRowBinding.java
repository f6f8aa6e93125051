/*
 * Gives typed access to the name, address, address icon and debt views of a debt row rooted in a
 * LinearLayout. inflate builds the view, detached or attached to a parent, and hands it to bind.
 * bind checks the four children in order and throws, naming the first absent one.
 */
package com.solroren.sw.SWE.databinding;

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

import com.solroren.sw.SWE.R;

public final class ItemDebtRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemDebtRowAddress;

  @NonNull
  public final ImageView itemDebtRowAddressIcon;

  @NonNull
  public final TextView itemDebtRowDebt;

  @NonNull
  public final TextView itemDebtRowName;

  /**
   * Private, so rows are only created through bind once all four children are found.
   */
  private ItemDebtRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemDebtRowAddress, @NonNull ImageView itemDebtRowAddressIcon,
      @NonNull TextView itemDebtRowDebt, @NonNull TextView itemDebtRowName) {
    this.rootView = rootView;
    this.itemDebtRowAddress = itemDebtRowAddress;
    this.itemDebtRowAddressIcon = itemDebtRowAddressIcon;
    this.itemDebtRowDebt = itemDebtRowDebt;
    this.itemDebtRowName = itemDebtRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebtRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached, parentless inflate; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebtRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the result is the row's own root for bind's cast.
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_debt_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebtRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.item_debt_row_address;
      TextView itemDebtRowAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtRowAddress == null) {
        break missingId;
      }

      id = R.id.item_debt_row_address_icon;
      ImageView itemDebtRowAddressIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtRowAddressIcon == null) {
        break missingId;
      }

      // Lookup order sets which id is reported. With both address views present but debt and name
      // both missing, the error names item_debt_row_debt.
      id = R.id.item_debt_row_debt;
      TextView itemDebtRowDebt = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtRowDebt == null) {
        break missingId;
      }

      id = R.id.item_debt_row_name;
      TextView itemDebtRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemDebtRowName == null) {
        break missingId;
      }

      return new ItemDebtRowBinding((LinearLayout) rootView, itemDebtRowAddress,
          itemDebtRowAddressIcon, itemDebtRowDebt, itemDebtRowName);
    }
    // getResourceName gives the full package:type/entry form of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
