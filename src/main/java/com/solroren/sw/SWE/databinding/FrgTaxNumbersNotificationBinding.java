/*
 * Binds the frg_tax_numbers_notification layout, a RelativeLayout root holding one ListView, and
 * exposes that list as idListValues. Both inflate overloads funnel into bind, which looks the list
 * up by id and throws an exception naming the id if it is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgTaxNumbersNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView idListValues;

  private FrgTaxNumbersNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView idListValues) {
    this.rootView = rootView;
    this.idListValues = idListValues;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTaxNumbersNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTaxNumbersNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater, so parent only sets the root's layout
    // parameters. The addView below attaches the view and fails on a null parent.
    View root = inflater.inflate(R.layout.frg_tax_numbers_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTaxNumbersNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.id_list_values;
      ListView idListValues = ViewBindings.findChildViewById(rootView, id);
      if (idListValues == null) {
        break missingId;
      }

      // Reaching this line means the lookup succeeded. The root must be a RelativeLayout, or the
      // cast throws ClassCastException.
      return new FrgTaxNumbersNotificationBinding((RelativeLayout) rootView, idListValues);
    }
    // id still holds the lookup that failed. Its resource name, in package:type/entry form,
    // identifies the missing view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
