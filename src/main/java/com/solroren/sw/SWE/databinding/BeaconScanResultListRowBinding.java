/*
 * Gives typed access to the single TextView of the beacon scan result row layout. bind finds it by
 * ID below the root, throws if it is absent, and otherwise wraps it with the root cast to
 * LinearLayout, so a returned binding never holds null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class BeaconScanResultListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView beaconScanResultName;

  private BeaconScanResultListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView beaconScanResultName) {
    this.rootView = rootView;
    this.beaconScanResultName = beaconScanResultName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeaconScanResultListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeaconScanResultListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so bind gets the row root itself; the addView below
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.beacon_scan_result_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeaconScanResultListRowBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    missingId: {
      id = R.id.beacon_scan_result_name;
      TextView beaconScanResultName = ViewBindings.findChildViewById(rootView, id);
      if (beaconScanResultName == null) {
        break missingId;
      }

      // Only reached when the lookup succeeds; a root that is not a LinearLayout throws
      // ClassCastException.
      return new BeaconScanResultListRowBinding((LinearLayout) rootView, beaconScanResultName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
