/*
 * Wraps the frg_van_documents layout so callers get its root LinearLayout and its ListViewEmpty
 * child as typed fields instead of looking them up by id. Both inflate overloads funnel into bind,
 * which resolves the child once and builds an immutable holder, or throws if the child is absent.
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

public final class FrgVanDocumentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgVanDocuments;

  private FrgVanDocumentsBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgVanDocuments) {
    this.rootView = rootView;
    this.frgVanDocuments = frgVanDocuments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgVanDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgVanDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that match it. Attaching happens
    // separately below, so attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.frg_van_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgVanDocumentsBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    missingId: {
      id = R.id.frg_van_documents;
      ListViewEmpty frgVanDocuments = ViewBindings.findChildViewById(rootView, id);
      if (frgVanDocuments == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FrgVanDocumentsBinding((LinearLayout) rootView, frgVanDocuments);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
