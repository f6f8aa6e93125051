/*
 * Gives typed access to a debts screen whose LinearLayout root holds one ListViewEmpty. It follows
 * the usual path. The layout is inflated detached, added to the parent only if requested, and then
 * passed to bind. bind throws a NullPointerException naming the list's id when that child is
 * absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgDebtsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgDebtsListview;

  private FrgDebtsListBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgDebtsListview) {
    this.rootView = rootView;
    this.frgDebtsListview = frgDebtsListview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDebtsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDebtsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root for bind while still
    // using the parent for layout params.
    View root = inflater.inflate(R.layout.frg_debts_list, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; a null one throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDebtsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_debts_listview;
      // This is the only required child, so any failure here is reported with frg_debts_listview's
      // resource name.
      ListViewEmpty frgDebtsListview = ViewBindings.findChildViewById(rootView, id);
      if (frgDebtsListview == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new FrgDebtsListBinding((LinearLayout) rootView, frgDebtsListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
