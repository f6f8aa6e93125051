/*
 * Gives typed access to a row with a name TextView and a volume TextView inside a RelativeLayout
 * root. Callers either inflate the row, optionally adding it to a parent, or pass an existing view
 * to bind. Either way, bind resolves the name and then the volume by id. It returns the holder
 * only if both exist and otherwise throws a NullPointerException naming the first id not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDailyPlansUplItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView frgDailyPlansUplName;

  @NonNull
  public final TextView frgDailyPlansUplVolume;

  private FrgDailyPlansUplItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView frgDailyPlansUplName, @NonNull TextView frgDailyPlansUplVolume) {
    this.rootView = rootView;
    this.frgDailyPlansUplName = frgDailyPlansUplName;
    this.frgDailyPlansUplVolume = frgDailyPlansUplVolume;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDailyPlansUplItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDailyPlansUplItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the row root instead of the parent, so bind searches the right
    // view; attaching to the parent is a separate explicit step.
    View root = inflater.inflate(R.layout.frg_daily_plans_upl_item, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDailyPlansUplItemBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the id of the lookup in progress. If the volume view is missing, the message
    // reports frg_daily_plans_upl_volume even though the name view resolved.
    missingId: {
      id = R.id.frg_daily_plans_upl_name;
      TextView frgDailyPlansUplName = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansUplName == null) {
        break missingId;
      }

      id = R.id.frg_daily_plans_upl_volume;
      TextView frgDailyPlansUplVolume = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansUplVolume == null) {
        break missingId;
      }

      // The cast means bind accepts only a RelativeLayout root; another root type throws
      // ClassCastException.
      return new FrgDailyPlansUplItemBinding((RelativeLayout) rootView, frgDailyPlansUplName,
          frgDailyPlansUplVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
