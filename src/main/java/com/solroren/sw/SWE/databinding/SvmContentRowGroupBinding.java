/*
 * Binds a group row layout that has only a name label under a LinearLayout root. inflate builds
 * the row and hands it to bind, which returns a binding once the label is found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmContentRowGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView svmContentRowName;

  private SvmContentRowGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView svmContentRowName) {
    this.rootView = rootView;
    this.svmContentRowName = svmContentRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmContentRowGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmContentRowGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout parameters but is not attached by the inflater. It is attached
    // below only when attachToParent is true, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.svm_content_row_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmContentRowGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This layout uses the same svm_content_row_name id as the content row binding, so both row
      // kinds expose their label under one id.
      id = R.id.svm_content_row_name;
      TextView svmContentRowName = ViewBindings.findChildViewById(rootView, id);
      if (svmContentRowName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new SvmContentRowGroupBinding((LinearLayout) rootView, svmContentRowName);
    }
    // Only a missing label reaches this point, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
