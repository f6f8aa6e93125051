/*
 * Binds the svm_login_spinner layout, a LinearLayout root with one TextView. inflate builds the
 * tree, adds it to the parent only when attachToParent is true, and passes it to bind. bind finds
 * the TextView by id and wraps it with the root; if the TextView is absent, bind throws a
 * NullPointerException naming the id.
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

public final class SvmLoginSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView svmLoginSpinnerItemName;

  private SvmLoginSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView svmLoginSpinnerItemName) {
    this.rootView = rootView;
    this.svmLoginSpinnerItemName = svmLoginSpinnerItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmLoginSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmLoginSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_login_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmLoginSpinnerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.svm_login_spinner_item_name;
      // findChildViewById only searches below rootView, so the TextView must be a descendant, not
      // the root itself.
      TextView svmLoginSpinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (svmLoginSpinnerItemName == null) {
        break missingId;
      }

      return new SvmLoginSpinnerBinding((LinearLayout) rootView, svmLoginSpinnerItemName);
    }
    // The name comes back in package:id/svm_login_spinner_item_name form and is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
