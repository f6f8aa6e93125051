/*
 * Wraps the frg_warehouse_pos_repairs layout, exposing its LinearLayout root and one ListViewEmpty
 * found by id. Both inflate overloads end in bind, which either returns the holder or throws a
 * NullPointerException naming the absent id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgWarehousePosRepairsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgPosEquipmentListview;

  private FrgWarehousePosRepairsBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgPosEquipmentListview) {
    this.rootView = rootView;
    this.frgPosEquipmentListview = frgPosEquipmentListview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgWarehousePosRepairsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgWarehousePosRepairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. The addView below attaches the root, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.frg_warehouse_pos_repairs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgWarehousePosRepairsBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    missingId: {
      id = R.id.frg_pos_equipment_listview;
      ListViewEmpty frgPosEquipmentListview = ViewBindings.findChildViewById(rootView, id);
      if (frgPosEquipmentListview == null) {
        break missingId;
      }

      // Reached only when the lookup succeeded; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FrgWarehousePosRepairsBinding((LinearLayout) rootView, frgPosEquipmentListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
