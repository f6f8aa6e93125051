/*
 * Binds the three TextViews of the layout frg_request_relocation_warehouse_info under its
 * ScrollView root. It works the same way as the other binding: inflate creates the view tree and
 * bind looks up each view in a fixed order, failing on the first one that is missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Instances come only from bind or inflate; the three fields are final and stay fixed to the views
 * found at bind time.
 */
public final class FrgRequestRelocationWarehouseInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView frgRequestRelocationWarehouseInfoAddress;

  @NonNull
  public final TextView frgRequestRelocationWarehouseInfoExternalCode;

  @NonNull
  public final TextView frgRequestRelocationWarehouseInfoName;

  /**
   * Only bind calls this. All three view parameters are TextViews, so their order must match
   * bind's call or the fields would point at the wrong views without a compile error.
   */
  private FrgRequestRelocationWarehouseInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextView frgRequestRelocationWarehouseInfoAddress,
      @NonNull TextView frgRequestRelocationWarehouseInfoExternalCode,
      @NonNull TextView frgRequestRelocationWarehouseInfoName) {
    this.rootView = rootView;
    this.frgRequestRelocationWarehouseInfoAddress = frgRequestRelocationWarehouseInfoAddress;
    this.frgRequestRelocationWarehouseInfoExternalCode = frgRequestRelocationWarehouseInfoExternalCode;
    this.frgRequestRelocationWarehouseInfoName = frgRequestRelocationWarehouseInfoName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgRequestRelocationWarehouseInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgRequestRelocationWarehouseInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the return value is the ScrollView itself; a requested
    // attach is done by addView, which throws if parent is null.
    View root = inflater.inflate(R.layout.frg_request_relocation_warehouse_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgRequestRelocationWarehouseInfoBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its ID kept for the error message.
    int id;
    missingId: {
      // id is reassigned before each of the three lookups, so on a null result it names the view
      // that is missing.
      id = R.id.frg_request_relocation_warehouse_info_address;
      TextView frgRequestRelocationWarehouseInfoAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationWarehouseInfoAddress == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_warehouse_info_external_code;
      TextView frgRequestRelocationWarehouseInfoExternalCode = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationWarehouseInfoExternalCode == null) {
        break missingId;
      }

      id = R.id.frg_request_relocation_warehouse_info_name;
      TextView frgRequestRelocationWarehouseInfoName = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestRelocationWarehouseInfoName == null) {
        break missingId;
      }

      // Reached only when all three views exist; the cast fails with a ClassCastException if the
      // root is not a ScrollView.
      return new FrgRequestRelocationWarehouseInfoBinding((ScrollView) rootView,
          frgRequestRelocationWarehouseInfoAddress, frgRequestRelocationWarehouseInfoExternalCode,
          frgRequestRelocationWarehouseInfoName);
    }
    // Turns the failing ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
