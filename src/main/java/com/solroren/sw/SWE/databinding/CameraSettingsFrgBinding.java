/*
 * Holds the two TextViews of the camera_settings_frg layout along with its LinearLayout root,
 * built either by inflating the layout or by binding an existing root. Both inflate methods end in
 * bind, which looks the views up in order and returns an instance only when both exist; otherwise
 * it throws NullPointerException naming the first missing id.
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

public final class CameraSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraSettingsCompressionRateButton;

  @NonNull
  public final TextView cameraSettingsResolution;

  /**
   * Private, so only bind creates instances and the non-null fields are guaranteed.
   */
  private CameraSettingsFrgBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cameraSettingsCompressionRateButton,
      @NonNull TextView cameraSettingsResolution) {
    this.rootView = rootView;
    this.cameraSettingsCompressionRateButton = cameraSettingsCompressionRateButton;
    this.cameraSettingsResolution = cameraSettingsResolution;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back; attachment, when asked for,
    // is done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_settings_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraSettingsFrgBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // On a break, id holds the failed lookup: if only camera_settings_resolution is absent, the
    // compression-rate view is found first and the message names camera_settings_resolution.
    missingId: {
      id = R.id.camera_settings_compression_rate_button;
      TextView cameraSettingsCompressionRateButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsCompressionRateButton == null) {
        break missingId;
      }

      id = R.id.camera_settings_resolution;
      TextView cameraSettingsResolution = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsResolution == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout throws
      // ClassCastException here after both children were found.
      return new CameraSettingsFrgBinding((LinearLayout) rootView,
          cameraSettingsCompressionRateButton, cameraSettingsResolution);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
