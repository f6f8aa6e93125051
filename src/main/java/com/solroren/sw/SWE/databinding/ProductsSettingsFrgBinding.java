/*
 * Binds the products_settings_frg layout, a ScrollView holding eight SwitchCompat toggles and two
 * spinners, to typed fields that callers read and write directly. Both inflate overloads load the
 * layout and pass its root to bind, which resolves the ten children one by one in a fixed order.
 * The holder is built only when all ten are found. Otherwise bind throws a NullPointerException
 * naming the first missing id, and the later ids are never looked up.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ProductsSettingsFrgBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot returns that type; bind casts the passed view to it, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Despite the CheckBox suffix, the view is a SwitchCompat. The layout must declare it as one,
   * since the lookup result is assigned without a type check.
   */
  @NonNull
  public final SwitchCompat productsSettingsAutoPackageCheckBox;

  @NonNull
  public final SwitchCompat productsSettingsHideZeroStockCheckBox;

  /**
   * One of two Spinner fields among the switches; for the same reason, both must be Spinner views
   * in the layout.
   */
  @NonNull
  public final Spinner productsSettingsProductNameFormatSpinner;

  @NonNull
  public final SwitchCompat productsSettingsShowBarcodeCheckBox;

  @NonNull
  public final SwitchCompat productsSettingsShowFullNameCheckBox;

  @NonNull
  public final Spinner productsSettingsShowOnDistributionScreenSpinner;

  @NonNull
  public final SwitchCompat productsSettingsShowProductCodeCheckBox;

  @NonNull
  public final SwitchCompat productsSettingsShowProductPluCodeCheckBox;

  @NonNull
  public final SwitchCompat productsSettingsSortByPriorityCheckBox;

  @NonNull
  public final SwitchCompat productsSettingsSortByStockCheckBox;

  /**
   * Private, so instances exist only through bind, which supplies every argument non-null. The
   * argument order must match the call in bind: eight arguments share the SwitchCompat type, so a
   * swap would still compile.
   */
  private ProductsSettingsFrgBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat productsSettingsAutoPackageCheckBox,
      @NonNull SwitchCompat productsSettingsHideZeroStockCheckBox,
      @NonNull Spinner productsSettingsProductNameFormatSpinner,
      @NonNull SwitchCompat productsSettingsShowBarcodeCheckBox,
      @NonNull SwitchCompat productsSettingsShowFullNameCheckBox,
      @NonNull Spinner productsSettingsShowOnDistributionScreenSpinner,
      @NonNull SwitchCompat productsSettingsShowProductCodeCheckBox,
      @NonNull SwitchCompat productsSettingsShowProductPluCodeCheckBox,
      @NonNull SwitchCompat productsSettingsSortByPriorityCheckBox,
      @NonNull SwitchCompat productsSettingsSortByStockCheckBox) {
    this.rootView = rootView;
    this.productsSettingsAutoPackageCheckBox = productsSettingsAutoPackageCheckBox;
    this.productsSettingsHideZeroStockCheckBox = productsSettingsHideZeroStockCheckBox;
    this.productsSettingsProductNameFormatSpinner = productsSettingsProductNameFormatSpinner;
    this.productsSettingsShowBarcodeCheckBox = productsSettingsShowBarcodeCheckBox;
    this.productsSettingsShowFullNameCheckBox = productsSettingsShowFullNameCheckBox;
    this.productsSettingsShowOnDistributionScreenSpinner = productsSettingsShowOnDistributionScreenSpinner;
    this.productsSettingsShowProductCodeCheckBox = productsSettingsShowProductCodeCheckBox;
    this.productsSettingsShowProductPluCodeCheckBox = productsSettingsShowProductPluCodeCheckBox;
    this.productsSettingsSortByPriorityCheckBox = productsSettingsSortByPriorityCheckBox;
    this.productsSettingsSortByStockCheckBox = productsSettingsSortByStockCheckBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given here, so attaching is impossible and the root has no layout params until
    // it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductsSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. With
    // attachToParent false, the return value stays the ScrollView itself rather than the parent.
    View root = inflater.inflate(R.layout.products_settings_frg, parent, false);
    // When true, parent must be non-null; the root becomes the parent's last child before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductsSettingsFrgBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it identifies the missing view.
    int id;
    missingId: {
      // Lookups run in field order and only the first missing view is reported, so a layout
      // missing several ids reveals them one at a time.
      id = R.id.products_settings_auto_package_check_box;
      SwitchCompat productsSettingsAutoPackageCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsAutoPackageCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_hide_zero_stock_check_box;
      SwitchCompat productsSettingsHideZeroStockCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsHideZeroStockCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_product_name_format_spinner;
      Spinner productsSettingsProductNameFormatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsProductNameFormatSpinner == null) {
        break missingId;
      }

      id = R.id.products_settings_show_barcode_check_box;
      SwitchCompat productsSettingsShowBarcodeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsShowBarcodeCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_show_full_name_check_box;
      SwitchCompat productsSettingsShowFullNameCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsShowFullNameCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_show_on_distribution_screen_spinner;
      Spinner productsSettingsShowOnDistributionScreenSpinner = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsShowOnDistributionScreenSpinner == null) {
        break missingId;
      }

      id = R.id.products_settings_show_product_code_check_box;
      SwitchCompat productsSettingsShowProductCodeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsShowProductCodeCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_show_product_plu_code_check_box;
      SwitchCompat productsSettingsShowProductPluCodeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsShowProductPluCodeCheckBox == null) {
        break missingId;
      }

      id = R.id.products_settings_sort_by_priority_check_box;
      SwitchCompat productsSettingsSortByPriorityCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsSortByPriorityCheckBox == null) {
        break missingId;
      }

      // This is the last of the ten checks; reaching the constructor means every lookup returned
      // non-null.
      id = R.id.products_settings_sort_by_stock_check_box;
      SwitchCompat productsSettingsSortByStockCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (productsSettingsSortByStockCheckBox == null) {
        break missingId;
      }

      return new ProductsSettingsFrgBinding((ScrollView) rootView,
          productsSettingsAutoPackageCheckBox, productsSettingsHideZeroStockCheckBox,
          productsSettingsProductNameFormatSpinner, productsSettingsShowBarcodeCheckBox,
          productsSettingsShowFullNameCheckBox, productsSettingsShowOnDistributionScreenSpinner,
          productsSettingsShowProductCodeCheckBox, productsSettingsShowProductPluCodeCheckBox,
          productsSettingsSortByPriorityCheckBox, productsSettingsSortByStockCheckBox);
    }
    // Example: if the layout has every view except products_settings_sort_by_stock_check_box, the
    // nine earlier lookups succeed. id still holds that last id, and the message ends with its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
