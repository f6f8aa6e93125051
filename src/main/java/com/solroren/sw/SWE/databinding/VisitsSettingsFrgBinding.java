/*
 * Binds the visits settings layout, a LinearLayout root with three SwitchCompat toggles, and
 * exposes them as final fields. Inflating runs through bind, which looks each switch up by id in a
 * fixed order and either builds the binding or throws naming the first absent one. No switch state
 * is read or set here.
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

public final class VisitsSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field and the two below hold SwitchCompat views, whatever their names suggest, as the
   * lookups in bind show.
   */
  @NonNull
  public final SwitchCompat visitsSettingsAutoInitStocksCheckBox;

  @NonNull
  public final SwitchCompat visitsSettingsNfcReaderCheckBox;

  @NonNull
  public final SwitchCompat visitsSettingsOpenProductFiltersCheckBox;

  /**
   * Called only from bind, after all three switches were found.
   */
  private VisitsSettingsFrgBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat visitsSettingsAutoInitStocksCheckBox,
      @NonNull SwitchCompat visitsSettingsNfcReaderCheckBox,
      @NonNull SwitchCompat visitsSettingsOpenProductFiltersCheckBox) {
    this.rootView = rootView;
    this.visitsSettingsAutoInitStocksCheckBox = visitsSettingsAutoInitStocksCheckBox;
    this.visitsSettingsNfcReaderCheckBox = visitsSettingsNfcReaderCheckBox;
    this.visitsSettingsOpenProductFiltersCheckBox = visitsSettingsOpenProductFiltersCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the layout root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.visits_settings_frg, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitsSettingsFrgBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The lookup order is auto-init stocks, then nfc reader, then open product filters. If the
    // last two are both missing, the error names visits_settings_nfc_reader_check_box.
    missingId: {
      id = R.id.visits_settings_auto_init_stocks_check_box;
      SwitchCompat visitsSettingsAutoInitStocksCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (visitsSettingsAutoInitStocksCheckBox == null) {
        break missingId;
      }

      id = R.id.visits_settings_nfc_reader_check_box;
      SwitchCompat visitsSettingsNfcReaderCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (visitsSettingsNfcReaderCheckBox == null) {
        break missingId;
      }

      id = R.id.visits_settings_open_product_filters_check_box;
      SwitchCompat visitsSettingsOpenProductFiltersCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (visitsSettingsOpenProductFiltersCheckBox == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new VisitsSettingsFrgBinding((LinearLayout) rootView,
          visitsSettingsAutoInitStocksCheckBox, visitsSettingsNfcReaderCheckBox,
          visitsSettingsOpenProductFiltersCheckBox);
    }
    // Reached only through a break, so id is the switch that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
