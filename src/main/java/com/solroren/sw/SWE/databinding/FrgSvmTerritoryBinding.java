/*
 * Binds the frg_svm_territory layout, a LinearLayout root with one ListViewEmpty child, to typed
 * fields. Inflation always goes through bind, which throws naming frg_territory_list_view when
 * that child is absent, so a returned binding always holds it.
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

public final class FrgSvmTerritoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgTerritoryListView;

  private FrgSvmTerritoryBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgTerritoryListView) {
    this.rootView = rootView;
    this.frgTerritoryListView = frgTerritoryListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSvmTerritoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSvmTerritoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout params here; attaching happens below when asked, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.frg_svm_territory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSvmTerritoryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set for the error message.
    missingId: {
      id = R.id.frg_territory_list_view;
      ListViewEmpty frgTerritoryListView = ViewBindings.findChildViewById(rootView, id);
      if (frgTerritoryListView == null) {
        break missingId;
      }

      // The top element of the layout must be a LinearLayout for this cast.
      return new FrgSvmTerritoryBinding((LinearLayout) rootView, frgTerritoryListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
