/*
 * Binds the act_saleplanlist_header layout, whose root LinearLayout holds four TextViews and one
 * FrameLayout. bind looks up the five children in a fixed order. It either returns a binding with
 * every field set or throws naming the first id it could not find. The inflate overloads only
 * create the tree and leave the lookups to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActSaleplanlistHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actSalesplanlistHeaderMoney;

  @NonNull
  public final TextView actSalesplanlistHeaderPackage;

  /**
   * Unlike the other four fields, this one is a FrameLayout. If a layout edit changes the
   * summary's view type, this field and its lookup must change with it, or the lookup fails with a
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout actSalesplanlistHeaderSummary;

  @NonNull
  public final TextView actSalesplanlistHeaderVolume;

  @NonNull
  public final TextView actSalesplanlistHeaderWeight;

  /**
   * Private; bind supplies the arguments in field order: money, package, summary, volume, weight.
   */
  private ActSaleplanlistHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actSalesplanlistHeaderMoney,
      @NonNull TextView actSalesplanlistHeaderPackage,
      @NonNull FrameLayout actSalesplanlistHeaderSummary,
      @NonNull TextView actSalesplanlistHeaderVolume,
      @NonNull TextView actSalesplanlistHeaderWeight) {
    this.rootView = rootView;
    this.actSalesplanlistHeaderMoney = actSalesplanlistHeaderMoney;
    this.actSalesplanlistHeaderPackage = actSalesplanlistHeaderPackage;
    this.actSalesplanlistHeaderSummary = actSalesplanlistHeaderSummary;
    this.actSalesplanlistHeaderVolume = actSalesplanlistHeaderVolume;
    this.actSalesplanlistHeaderWeight = actSalesplanlistHeaderWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSaleplanlistHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater does not attach the view, so bind always receives the layout root itself. addView
   * runs only when attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static ActSaleplanlistHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_saleplanlist_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSaleplanlistHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run money, package, summary, volume, weight, and the first null breaks out with id
    // still set to that view. For example, if only the weight label is missing, the four earlier
    // lookups succeed and the message names act_salesplanlist_header_weight.
    missingId: {
      id = R.id.act_salesplanlist_header_money;
      TextView actSalesplanlistHeaderMoney = ViewBindings.findChildViewById(rootView, id);
      if (actSalesplanlistHeaderMoney == null) {
        break missingId;
      }

      id = R.id.act_salesplanlist_header_package;
      TextView actSalesplanlistHeaderPackage = ViewBindings.findChildViewById(rootView, id);
      if (actSalesplanlistHeaderPackage == null) {
        break missingId;
      }

      id = R.id.act_salesplanlist_header_summary;
      FrameLayout actSalesplanlistHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (actSalesplanlistHeaderSummary == null) {
        break missingId;
      }

      id = R.id.act_salesplanlist_header_volume;
      TextView actSalesplanlistHeaderVolume = ViewBindings.findChildViewById(rootView, id);
      if (actSalesplanlistHeaderVolume == null) {
        break missingId;
      }

      id = R.id.act_salesplanlist_header_weight;
      TextView actSalesplanlistHeaderWeight = ViewBindings.findChildViewById(rootView, id);
      if (actSalesplanlistHeaderWeight == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views. The root cast needs the layout root to
      // be a LinearLayout.
      return new ActSaleplanlistHeaderBinding((LinearLayout) rootView, actSalesplanlistHeaderMoney,
          actSalesplanlistHeaderPackage, actSalesplanlistHeaderSummary, actSalesplanlistHeaderVolume,
          actSalesplanlistHeaderWeight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
