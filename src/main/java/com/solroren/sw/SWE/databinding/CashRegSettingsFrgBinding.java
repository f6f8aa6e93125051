/*
 * Binds the cash_reg_settings_frg layout: a LinearLayout root holding an ImageView, a ListView and
 * a Spinner, exposed as typed non-null fields. The inflate overloads create the view tree and hand
 * its root to bind. bind resolves the three children in field order and either builds the binding
 * through the private constructor or throws NullPointerException with the resource name of the
 * first one not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class CashRegSettingsFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cashRegSettingsBluetooth;

  @NonNull
  public final ListView cashRegSettingsDeviceList;

  @NonNull
  public final Spinner cashRegSettingsModelSpinner;

  private CashRegSettingsFrgBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cashRegSettingsBluetooth, @NonNull ListView cashRegSettingsDeviceList,
      @NonNull Spinner cashRegSettingsModelSpinner) {
    this.rootView = rootView;
    this.cashRegSettingsBluetooth = cashRegSettingsBluetooth;
    this.cashRegSettingsDeviceList = cashRegSettingsDeviceList;
    this.cashRegSettingsModelSpinner = cashRegSettingsModelSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashRegSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since it is dereferenced only then; with
   * false it only supplies layout params to the inflated root.
   */
  @NonNull
  public static CashRegSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cash_reg_settings_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashRegSettingsFrgBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup assigns id first, so a break carries the id searched last; the checks stop at
    // the first miss, so later children are not searched.
    missingId: {
      id = R.id.cash_reg_settings_bluetooth;
      ImageView cashRegSettingsBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (cashRegSettingsBluetooth == null) {
        break missingId;
      }

      id = R.id.cash_reg_settings_device_list;
      // A view with this id that is not a ListView makes the assignment throw ClassCastException
      // instead of reporting a missing id.
      ListView cashRegSettingsDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (cashRegSettingsDeviceList == null) {
        break missingId;
      }

      id = R.id.cash_reg_settings_model_spinner;
      Spinner cashRegSettingsModelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cashRegSettingsModelSpinner == null) {
        break missingId;
      }

      return new CashRegSettingsFrgBinding((LinearLayout) rootView, cashRegSettingsBluetooth,
          cashRegSettingsDeviceList, cashRegSettingsModelSpinner);
    }
    // Resolves the numeric id to its full resource name so the exception message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
