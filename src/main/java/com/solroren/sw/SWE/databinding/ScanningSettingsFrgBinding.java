/*
 * Wraps the scanning_settings_frg layout, whose root is a ScrollView, and exposes its one required
 * child, a RadioGroup. inflate creates the view tree and hands it to bind, and bind can also be
 * called on a view inflated elsewhere. Either way the instance exists only if the RadioGroup is
 * found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ScanningSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioGroup scanningSettingsRadiobutton;

  private ScanningSettingsFrgBinding(@NonNull ScrollView rootView,
      @NonNull RadioGroup scanningSettingsRadiobutton) {
    this.rootView = rootView;
    this.scanningSettingsRadiobutton = scanningSettingsRadiobutton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanningSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanningSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, the parent only shapes layout parameters here. Attaching happens through
    // addView, and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.scanning_settings_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanningSettingsFrgBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.scanning_settings_radiobutton;
      RadioGroup scanningSettingsRadiobutton = ViewBindings.findChildViewById(rootView, id);
      if (scanningSettingsRadiobutton == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ScrollView throws
      // ClassCastException.
      return new ScanningSettingsFrgBinding((ScrollView) rootView, scanningSettingsRadiobutton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
