/*
 * Wraps the gps_settings_frg layout, giving typed access to a container LinearLayout, a Spinner,
 * two AppCompatButtons and a SwitchCompat beneath the root LinearLayout. inflate builds the tree
 * from the resource and calls bind, which looks up the five children by id in constructor order.
 * bind either returns a holder whose final fields stay fixed to that tree or throws a
 * NullPointerException naming the first absent child.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class GpsSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A container inside the layout, distinct from the root; bind finds it by id like the other
   * children.
   */
  @NonNull
  public final LinearLayout gpsSettingsItems;

  @NonNull
  public final Spinner gpsSettingsRepeatRemovingCoordinatesVisit;

  @NonNull
  public final AppCompatButton gpsSettingsVisitGpsDurationButton;

  @NonNull
  public final AppCompatButton gpsSettingsVisitMerchTrackingFreqButton;

  @NonNull
  public final SwitchCompat gpsSettingsVisitTackingCheckBox;

  private GpsSettingsFrgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout gpsSettingsItems,
      @NonNull Spinner gpsSettingsRepeatRemovingCoordinatesVisit,
      @NonNull AppCompatButton gpsSettingsVisitGpsDurationButton,
      @NonNull AppCompatButton gpsSettingsVisitMerchTrackingFreqButton,
      @NonNull SwitchCompat gpsSettingsVisitTackingCheckBox) {
    this.rootView = rootView;
    this.gpsSettingsItems = gpsSettingsItems;
    this.gpsSettingsRepeatRemovingCoordinatesVisit = gpsSettingsRepeatRemovingCoordinatesVisit;
    this.gpsSettingsVisitGpsDurationButton = gpsSettingsVisitGpsDurationButton;
    this.gpsSettingsVisitMerchTrackingFreqButton = gpsSettingsVisitMerchTrackingFreqButton;
    this.gpsSettingsVisitTackingCheckBox = gpsSettingsVisitTackingCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind requires. The
    // addView step then attaches it, and throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.gps_settings_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsSettingsFrgBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    // A break leaves id at the lookup that failed. For example, if the container and spinner are
    // found but the duration button is not, the error names gps_settings_visit_gps_duration_button
    // and the remaining two views are not searched.
    missingId: {
      id = R.id.gps_settings_items;
      LinearLayout gpsSettingsItems = ViewBindings.findChildViewById(rootView, id);
      if (gpsSettingsItems == null) {
        break missingId;
      }

      id = R.id.gps_settings_repeat_removing_coordinates_visit;
      Spinner gpsSettingsRepeatRemovingCoordinatesVisit = ViewBindings.findChildViewById(rootView, id);
      if (gpsSettingsRepeatRemovingCoordinatesVisit == null) {
        break missingId;
      }

      id = R.id.gps_settings_visit_gps_duration_button;
      AppCompatButton gpsSettingsVisitGpsDurationButton = ViewBindings.findChildViewById(rootView, id);
      if (gpsSettingsVisitGpsDurationButton == null) {
        break missingId;
      }

      id = R.id.gps_settings_visit_merch_tracking_freq_button;
      AppCompatButton gpsSettingsVisitMerchTrackingFreqButton = ViewBindings.findChildViewById(rootView, id);
      if (gpsSettingsVisitMerchTrackingFreqButton == null) {
        break missingId;
      }

      id = R.id.gps_settings_visit_tacking_check_box;
      SwitchCompat gpsSettingsVisitTackingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (gpsSettingsVisitTackingCheckBox == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type throws
      // ClassCastException here instead of returning a binding.
      return new GpsSettingsFrgBinding((LinearLayout) rootView, gpsSettingsItems,
          gpsSettingsRepeatRemovingCoordinatesVisit, gpsSettingsVisitGpsDurationButton,
          gpsSettingsVisitMerchTrackingFreqButton, gpsSettingsVisitTackingCheckBox);
    }
    // Resolves the failed id to its full resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
