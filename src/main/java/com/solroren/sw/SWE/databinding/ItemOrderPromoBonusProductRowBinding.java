/*
 * Holds typed references to the views of a promo bonus product row: a check box, a name label, a
 * quantity EditText and its TextInputLayout holder, plus the ConstraintLayout root, which is
 * exposed under two fields. The inflate overloads build the row from its layout and pass it to
 * bind. bind looks up each child in field order and stops at the first one that is absent,
 * throwing with that ID's resource name. Once a holder is built, its fields are final and
 * non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

public final class ItemOrderPromoBonusProductRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox itemOrderPromoRowCheck;

  @NonNull
  public final ConstraintLayout itemOrderPromoRowLayout;

  @NonNull
  public final TextView itemOrderPromoRowName;

  @NonNull
  public final EditText itemWarehouseRowQty;

  @NonNull
  public final TextInputLayout itemWarehouseRowQtyHolder;

  private ItemOrderPromoBonusProductRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox itemOrderPromoRowCheck,
      @NonNull ConstraintLayout itemOrderPromoRowLayout,
      @NonNull TextView itemOrderPromoRowName, @NonNull EditText itemWarehouseRowQty,
      @NonNull TextInputLayout itemWarehouseRowQtyHolder) {
    this.rootView = rootView;
    this.itemOrderPromoRowCheck = itemOrderPromoRowCheck;
    this.itemOrderPromoRowLayout = itemOrderPromoRowLayout;
    this.itemOrderPromoRowName = itemOrderPromoRowName;
    this.itemWarehouseRowQty = itemWarehouseRowQty;
    this.itemWarehouseRowQtyHolder = itemWarehouseRowQtyHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderPromoBonusProductRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderPromoBonusProductRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent may be null; with it true the view is added right after
    // inflation, and the returned binding still wraps the row itself.
    View root = inflater.inflate(R.layout.item_order_promo_bonus_product_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderPromoBonusProductRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_order_promo_row_check;
      // The result's type comes from this declaration, so a view that has this ID but is of
      // another class fails with a ClassCastException, not a null.
      CheckBox itemOrderPromoRowCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowCheck == null) {
        break missingId;
      }

      // The row layout field is the root view itself, so it gets the cast root instead of a
      // lookup. The lookup only searches the views below the root.
      ConstraintLayout itemOrderPromoRowLayout = (ConstraintLayout) rootView;

      id = R.id.item_order_promo_row_name;
      TextView itemOrderPromoRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowName == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_qty;
      EditText itemWarehouseRowQty = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowQty == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_qty_holder;
      TextInputLayout itemWarehouseRowQtyHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowQtyHolder == null) {
        break missingId;
      }

      return new ItemOrderPromoBonusProductRowBinding((ConstraintLayout) rootView,
          itemOrderPromoRowCheck, itemOrderPromoRowLayout, itemOrderPromoRowName,
          itemWarehouseRowQty, itemWarehouseRowQtyHolder);
    }
    // Here id holds the first ID found missing. For example, if the check box and name exist but
    // the quantity field does not, id is item_warehouse_row_qty, and the message ends with that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
