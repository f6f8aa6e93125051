/*
 * Binds the frg_inventorization layout, rooted in a RelativeLayout, to three children: an add
 * floating action button, a ListViewEmpty list and a FrameLayout. Both inflate overloads end in
 * bind, which looks the three ids up in that order and throws at the first one missing, so a
 * returned binding has every field set.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class FrgInventorizationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AddFloatingActionButton frgInventorizationAddFab;

  @NonNull
  public final ListViewEmpty frgInventorizationListview;

  @NonNull
  public final FrameLayout frgInventorizationTotalHeaderSummary;

  /**
   * Only bind calls this, passing the three views in the same order it found them.
   */
  private FrgInventorizationBinding(@NonNull RelativeLayout rootView,
      @NonNull AddFloatingActionButton frgInventorizationAddFab,
      @NonNull ListViewEmpty frgInventorizationListview,
      @NonNull FrameLayout frgInventorizationTotalHeaderSummary) {
    this.rootView = rootView;
    this.frgInventorizationAddFab = frgInventorizationAddFab;
    this.frgInventorizationListview = frgInventorizationListview;
    this.frgInventorizationTotalHeaderSummary = frgInventorizationTotalHeaderSummary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgInventorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is built without parent layout params and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgInventorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_inventorization, parent, false);
    // With attachToParent true, parent must be non-null, since it is only used at this point.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgInventorizationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_inventorization_add_fab;
      AddFloatingActionButton frgInventorizationAddFab = ViewBindings.findChildViewById(rootView, id);
      if (frgInventorizationAddFab == null) {
        break missingId;
      }

      // Example: if the button is found but the list id is absent, id stays at
      // frg_inventorization_listview, the FrameLayout is never looked up and the message names the
      // list.
      id = R.id.frg_inventorization_listview;
      ListViewEmpty frgInventorizationListview = ViewBindings.findChildViewById(rootView, id);
      if (frgInventorizationListview == null) {
        break missingId;
      }

      id = R.id.frg_inventorization_total_header_summary;
      FrameLayout frgInventorizationTotalHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (frgInventorizationTotalHeaderSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new FrgInventorizationBinding((RelativeLayout) rootView, frgInventorizationAddFab,
          frgInventorizationListview, frgInventorizationTotalHeaderSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
