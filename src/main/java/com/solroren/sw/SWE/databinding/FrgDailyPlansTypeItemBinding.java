/*
 * Gives typed access to a plan-type row: a RelativeLayout root holding an icon ImageView and a
 * name TextView. Each path goes through the same steps. The row is inflated detached from any
 * parent and attached only when asked. bind then finds both children or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDailyPlansTypeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView frgDailyPlansTypeIcon;

  @NonNull
  public final TextView frgDailyPlansTypeName;

  private FrgDailyPlansTypeItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView frgDailyPlansTypeIcon, @NonNull TextView frgDailyPlansTypeName) {
    this.rootView = rootView;
    this.frgDailyPlansTypeIcon = frgDailyPlansTypeIcon;
    this.frgDailyPlansTypeName = frgDailyPlansTypeName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDailyPlansTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDailyPlansTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the row's own root, which bind needs. The parent
    // still supplies layout params, and attaching happens on the next step.
    View root = inflater.inflate(R.layout.frg_daily_plans_type_item, parent, false);
    if (attachToParent) {
      // This branch assumes parent is non-null whenever attachToParent is true; a null parent
      // throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDailyPlansTypeItemBinding bind(@NonNull View rootView) {
    int id;
    // The icon is checked before the name. If both are absent, the error names only the icon id,
    // since the first failed lookup leaves the block.
    missingId: {
      id = R.id.frg_daily_plans_type_icon;
      ImageView frgDailyPlansTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansTypeIcon == null) {
        break missingId;
      }

      id = R.id.frg_daily_plans_type_name;
      TextView frgDailyPlansTypeName = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansTypeName == null) {
        break missingId;
      }

      // Casting assumes the row layout's root is a RelativeLayout; a different root throws
      // ClassCastException.
      return new FrgDailyPlansTypeItemBinding((RelativeLayout) rootView, frgDailyPlansTypeIcon,
          frgDailyPlansTypeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
