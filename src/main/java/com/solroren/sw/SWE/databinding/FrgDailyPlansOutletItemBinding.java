/*
 * Gives typed access to an outlet row: a RelativeLayout root with name, trading-name and volume
 * TextViews. Both inflate overloads end in bind. bind looks up the three children by id in a fixed
 * order and builds the holder only when all three are found. If a child is absent, the lookup
 * stops at that id and bind throws a NullPointerException naming its resource.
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

public final class FrgDailyPlansOutletItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView frgDailyPlansOutletName;

  @NonNull
  public final TextView frgDailyPlansOutletTradingName;

  @NonNull
  public final TextView frgDailyPlansOutletVolume;

  private FrgDailyPlansOutletItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView frgDailyPlansOutletName, @NonNull TextView frgDailyPlansOutletTradingName,
      @NonNull TextView frgDailyPlansOutletVolume) {
    this.rootView = rootView;
    this.frgDailyPlansOutletName = frgDailyPlansOutletName;
    this.frgDailyPlansOutletTradingName = frgDailyPlansOutletTradingName;
    this.frgDailyPlansOutletVolume = frgDailyPlansOutletVolume;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDailyPlansOutletItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the row gets no layout params from a
    // container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDailyPlansOutletItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself rather than the parent, so bind
    // gets the row's root; the parent is used only for layout params. Attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.frg_daily_plans_outlet_item, parent, false);
    if (attachToParent) {
      // A caller passing attachToParent true must also pass a non-null parent, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDailyPlansOutletItemBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break it names the absent view. For example, if name
    // and trading name resolve but volume does not, the message names
    // frg_daily_plans_outlet_volume.
    int id;
    missingId: {
      id = R.id.frg_daily_plans_outlet_name;
      TextView frgDailyPlansOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansOutletName == null) {
        break missingId;
      }

      id = R.id.frg_daily_plans_outlet_trading_name;
      TextView frgDailyPlansOutletTradingName = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansOutletTradingName == null) {
        break missingId;
      }

      id = R.id.frg_daily_plans_outlet_volume;
      TextView frgDailyPlansOutletVolume = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansOutletVolume == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new FrgDailyPlansOutletItemBinding((RelativeLayout) rootView, frgDailyPlansOutletName,
          frgDailyPlansOutletTradingName, frgDailyPlansOutletVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
