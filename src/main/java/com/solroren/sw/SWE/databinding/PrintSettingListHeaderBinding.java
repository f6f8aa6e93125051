/*
 * Gives typed access to the print_setting_list_header layout: a print-on-roll switch, two spinners
 * and the printer container layout. inflate loads the layout and hands its root to bind, which
 * finds each child by id in declaration order. On success, the holder's getRoot returns the top
 * LinearLayout. The first missing child ends the search with a NullPointerException carrying that
 * child's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PrintSettingListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the platform Switch, not SwitchCompat. The layout must declare the same type, because
   * the lookup result is assigned through an unchecked generic cast and a mismatch fails with
   * ClassCastException.
   */
  @NonNull
  public final Switch frgPrintPrintOnRollSwitch;

  @NonNull
  public final Spinner printSettingsHeaderConModeSpinner;

  @NonNull
  public final Spinner printSettingsHeaderPrinters;

  @NonNull
  public final LinearLayout printSettingsPrinterContainerLayout;

  private PrintSettingListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull Switch frgPrintPrintOnRollSwitch, @NonNull Spinner printSettingsHeaderConModeSpinner,
      @NonNull Spinner printSettingsHeaderPrinters,
      @NonNull LinearLayout printSettingsPrinterContainerLayout) {
    this.rootView = rootView;
    this.frgPrintPrintOnRollSwitch = frgPrintPrintOnRollSwitch;
    this.printSettingsHeaderConModeSpinner = printSettingsHeaderConModeSpinner;
    this.printSettingsHeaderPrinters = printSettingsHeaderPrinters;
    this.printSettingsPrinterContainerLayout = printSettingsPrinterContainerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrintSettingListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrintSettingListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.print_setting_list_header, parent, false);
    // The root is added as the parent's last child. Inflation used attachToParent false, so the
    // inflated root, not the parent, is what gets bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrintSettingListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_print_print_on_roll_switch;
      // Searches the views below rootView for the id and yields null when none matches; a null
      // here skips the remaining three lookups.
      Switch frgPrintPrintOnRollSwitch = ViewBindings.findChildViewById(rootView, id);
      if (frgPrintPrintOnRollSwitch == null) {
        break missingId;
      }

      id = R.id.print_settings_header_con_mode_spinner;
      Spinner printSettingsHeaderConModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (printSettingsHeaderConModeSpinner == null) {
        break missingId;
      }

      id = R.id.print_settings_header_printers;
      Spinner printSettingsHeaderPrinters = ViewBindings.findChildViewById(rootView, id);
      if (printSettingsHeaderPrinters == null) {
        break missingId;
      }

      id = R.id.print_settings_printer_container_layout;
      LinearLayout printSettingsPrinterContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (printSettingsPrinterContainerLayout == null) {
        break missingId;
      }

      return new PrintSettingListHeaderBinding((LinearLayout) rootView, frgPrintPrintOnRollSwitch,
          printSettingsHeaderConModeSpinner, printSettingsHeaderPrinters,
          printSettingsPrinterContainerLayout);
    }
    // Reached only through a break, so id names the lookup that failed. For example, if the switch
    // is present but print_settings_header_con_mode_spinner is not, the message names that
    // spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
