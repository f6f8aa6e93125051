/*
 * Binds the merchandising screen layout, whose LinearLayout root holds one RecyclerView; inflate
 * and bind produce an instance only when that list is present.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class VisitMerchandisingFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id under the root; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView merchandisingList;

  private VisitMerchandisingFrgBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView merchandisingList) {
    this.rootView = rootView;
    this.merchandisingList = merchandisingList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitMerchandisingFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to resolve the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitMerchandisingFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the layout root comes back for bind; the parent, if given, only
    // supplies layout params until addView below.
    View root = inflater.inflate(R.layout.visit_merchandising_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitMerchandisingFrgBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // With a single lookup, merchandising_list is the only id this block can report.
    missingId: {
      id = R.id.merchandising_list;
      RecyclerView merchandisingList = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new VisitMerchandisingFrgBinding((LinearLayout) rootView, merchandisingList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
