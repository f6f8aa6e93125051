/*
 * Gives typed access to the radio group and OK button of the frg_outlet_request_territory layout,
 * held under a LinearLayout root. The inflate overloads create the tree and defer to bind, which
 * resolves both children before building the instance, so a returned binding never holds a null
 * view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletRequestTerritoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup customersRadioGroup;

  @NonNull
  public final AppCompatButton dialogTerritoryButtonOk;

  private FrgOutletRequestTerritoryBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup customersRadioGroup,
      @NonNull AppCompatButton dialogTerritoryButtonOk) {
    this.rootView = rootView;
    this.customersRadioGroup = customersRadioGroup;
    this.dialogTerritoryButtonOk = dialogTerritoryButtonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletRequestTerritoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere. The caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletRequestTerritoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_outlet_request_territory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletRequestTerritoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The radio group is checked first, so when both children are absent the exception names
    // customers_radio_group rather than the button.
    missingId: {
      id = R.id.customers_radio_group;
      RadioGroup customersRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (customersRadioGroup == null) {
        break missingId;
      }

      id = R.id.dialog_territory_button_ok;
      AppCompatButton dialogTerritoryButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogTerritoryButtonOk == null) {
        break missingId;
      }

      return new FrgOutletRequestTerritoryBinding((LinearLayout) rootView, customersRadioGroup,
          dialogTerritoryButtonOk);
    }
    // getResourceName turns the numeric id into its package-qualified name, which is what the
    // message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
