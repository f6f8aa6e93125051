/*
 * Binds the google_analytics_settings_frg layout, exposing its LinearLayout root and one
 * SwitchCompat found by id. inflate creates the view tree and passes it to bind, which builds the
 * holder or throws with the missing switch's id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class GoogleAnalyticsSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat googleAnalyticsSettingsSwitchCheckBox;

  private GoogleAnalyticsSettingsFrgBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat googleAnalyticsSettingsSwitchCheckBox) {
    this.rootView = rootView;
    this.googleAnalyticsSettingsSwitchCheckBox = googleAnalyticsSettingsSwitchCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleAnalyticsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form: the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleAnalyticsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params during inflation. Attaching happens in addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.google_analytics_settings_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleAnalyticsSettingsFrgBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    missingId: {
      id = R.id.google_analytics_settings_switch_check_box;
      SwitchCompat googleAnalyticsSettingsSwitchCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (googleAnalyticsSettingsSwitchCheckBox == null) {
        break missingId;
      }

      // Reached only after the switch was found; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new GoogleAnalyticsSettingsFrgBinding((LinearLayout) rootView,
          googleAnalyticsSettingsSwitchCheckBox);
    }
    // Only the switch lookup can break out of the block, so id here is always the switch's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
