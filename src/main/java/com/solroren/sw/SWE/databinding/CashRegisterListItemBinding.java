/*
 * Binds the cash register list item layout, a RelativeLayout root with one ImageView and one
 * TextView, to typed fields so callers avoid repeated lookups. Both inflate overloads build the
 * view tree and pass its root to bind. bind resolves the two children once and returns an
 * immutable holder, and it can also wrap a row that was inflated elsewhere.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class CashRegisterListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cashRegisterListItemIcon;

  @NonNull
  public final TextView cashRegisterListItemName;

  private CashRegisterListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView cashRegisterListItemIcon, @NonNull TextView cashRegisterListItemName) {
    this.rootView = rootView;
    this.cashRegisterListItemIcon = cashRegisterListItemIcon;
    this.cashRegisterListItemName = cashRegisterListItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashRegisterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashRegisterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the layout's own root, which is what bind
    // needs. A non-null parent still supplies layout params, and attaching happens below, which
    // then requires parent to be non-null.
    View root = inflater.inflate(R.layout.cash_register_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashRegisterListItemBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup the break skips the constructor while id still holds the absent child's
    // id, so the exception below names that view.
    missingId: {
      id = R.id.cash_register_list_item_icon;
      ImageView cashRegisterListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (cashRegisterListItemIcon == null) {
        break missingId;
      }

      id = R.id.cash_register_list_item_name;
      TextView cashRegisterListItemName = ViewBindings.findChildViewById(rootView, id);
      if (cashRegisterListItemName == null) {
        break missingId;
      }

      return new CashRegisterListItemBinding((RelativeLayout) rootView, cashRegisterListItemIcon,
          cashRegisterListItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
