/*
 * Binds the frg_config_params layout, a RelativeLayout root holding one ListView, and exposes the
 * list as a final field. The inflate overloads create the view tree and hand the root to bind,
 * which also serves callers that already hold an inflated root.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgConfigParamsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView frgConfigParamsParams;

  private FrgConfigParamsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView frgConfigParamsParams) {
    this.rootView = rootView;
    this.frgConfigParamsParams = frgConfigParamsParams;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgConfigParamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgConfigParamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.frg_config_params, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgConfigParamsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches below the root, so the ListView must be a descendant rather
      // than the root itself. If it is absent, the block is exited and the exception names this
      // id.
      id = R.id.frg_config_params_params;
      ListView frgConfigParamsParams = ViewBindings.findChildViewById(rootView, id);
      if (frgConfigParamsParams == null) {
        break missingId;
      }

      return new FrgConfigParamsBinding((RelativeLayout) rootView, frgConfigParamsParams);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
