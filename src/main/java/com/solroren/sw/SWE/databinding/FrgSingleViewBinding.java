/*
 * Gives typed access to the views of the frg_single_view layout: its LinearLayout root plus four
 * required children, two LinearLayouts and two FrameLayouts. Both inflate overloads build the view
 * tree and then call bind. bind looks each child up by id in a fixed order and throws on the first
 * id it cannot find, so every field of a returned binding is non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSingleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgSingleView;

  @NonNull
  public final FrameLayout frgSingleViewData;

  @NonNull
  public final LinearLayout frgSingleViewDetailView;

  @NonNull
  public final FrameLayout frgSingleViewDetailViewData;

  private FrgSingleViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout frgSingleView,
      @NonNull FrameLayout frgSingleViewData, @NonNull LinearLayout frgSingleViewDetailView,
      @NonNull FrameLayout frgSingleViewDetailViewData) {
    this.rootView = rootView;
    this.frgSingleView = frgSingleView;
    this.frgSingleViewData = frgSingleViewData;
    this.frgSingleViewDetailView = frgSingleViewDetailView;
    this.frgSingleViewDetailViewData = frgSingleViewDetailViewData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSingleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSingleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent in with attachToRoot false lets the inflater derive layout params from it
    // without adding the view yet; adding happens only in the branch below.
    View root = inflater.inflate(R.layout.frg_single_view, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSingleViewBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding that lookup's value, which
    // the code after the block turns into the error message.
    missingId: {
      id = R.id.frg_single_view;
      LinearLayout frgSingleView = ViewBindings.findChildViewById(rootView, id);
      if (frgSingleView == null) {
        break missingId;
      }

      id = R.id.frg_single_view_data;
      FrameLayout frgSingleViewData = ViewBindings.findChildViewById(rootView, id);
      if (frgSingleViewData == null) {
        break missingId;
      }

      id = R.id.frg_single_view_detail_view;
      LinearLayout frgSingleViewDetailView = ViewBindings.findChildViewById(rootView, id);
      if (frgSingleViewDetailView == null) {
        break missingId;
      }

      id = R.id.frg_single_view_detail_view_data;
      FrameLayout frgSingleViewDetailViewData = ViewBindings.findChildViewById(rootView, id);
      if (frgSingleViewDetailViewData == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a LinearLayout; a different root type
      // throws ClassCastException here.
      return new FrgSingleViewBinding((LinearLayout) rootView, frgSingleView, frgSingleViewData,
          frgSingleViewDetailView, frgSingleViewDetailViewData);
    }
    // Example: if frg_single_view is found but frg_single_view_data is not, id equals
    // R.id.frg_single_view_data and the message ends with its full name, in
    // package:id/frg_single_view_data form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
