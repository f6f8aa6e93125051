/*
 * Gives typed access to the single TextView of the beacon scan result group row layout, whose root
 * must be a LinearLayout. Both inflate methods end in bind, which looks up the text view and
 * throws a NullPointerException naming its ID if it is absent, so a returned binding always holds
 * a non-null view.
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

public final class BeaconScanResultListGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView beaconScanResultGroupName;

  private BeaconScanResultListGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView beaconScanResultGroupName) {
    this.rootView = rootView;
    this.beaconScanResultGroupName = beaconScanResultGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeaconScanResultListGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeaconScanResultListGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the addView below, never by the inflater, so bind always receives the
    // row's own root; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.beacon_scan_result_list_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeaconScanResultListGroupRowBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    missingId: {
      id = R.id.beacon_scan_result_group_name;
      TextView beaconScanResultGroupName = ViewBindings.findChildViewById(rootView, id);
      if (beaconScanResultGroupName == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast with ClassCastException.
      return new BeaconScanResultListGroupRowBinding((LinearLayout) rootView,
          beaconScanResultGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
