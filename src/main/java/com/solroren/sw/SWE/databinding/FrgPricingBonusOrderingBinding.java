/*
 * Binds the frg_pricing_bonus_ordering layout, which has no child views to bind. The binding's one
 * view is the root LinearLayout, held both as rootView and as the root-container field. inflate
 * delegates to bind, which does no id lookups and so has no missing-view error path.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class FrgPricingBonusOrderingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgPricingBonusOrderingRootContainer;

  private FrgPricingBonusOrderingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgPricingBonusOrderingRootContainer) {
    this.rootView = rootView;
    this.frgPricingBonusOrderingRootContainer = frgPricingBonusOrderingRootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPricingBonusOrderingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPricingBonusOrderingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_pricing_bonus_ordering, parent, false);
    // The addView call needs parent non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPricingBonusOrderingBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime. This check makes a null root fail with a
    // NullPointerException whose message is rootView, before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields point at the same object. A root of any other class throws ClassCastException
    // here.
    LinearLayout frgPricingBonusOrderingRootContainer = (LinearLayout) rootView;

    return new FrgPricingBonusOrderingBinding((LinearLayout) rootView,
        frgPricingBonusOrderingRootContainer);
  }
}
