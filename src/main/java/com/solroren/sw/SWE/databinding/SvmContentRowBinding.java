/*
 * Binds a content row layout made of an icon image and a name label under a LinearLayout root. The
 * inflate overloads create the row and pass it to bind. bind finds both children and returns them
 * as fields, or throws and names the first one that is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmContentRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView svmContentRowIcon;

  @NonNull
  public final TextView svmContentRowName;

  /**
   * Private; bind is the only caller, and it runs only after both views have been found.
   */
  private SvmContentRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView svmContentRowIcon, @NonNull TextView svmContentRowName) {
    this.rootView = rootView;
    this.svmContentRowIcon = svmContentRowIcon;
    this.svmContentRowName = svmContentRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmContentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmContentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the inflater uses parent only to build
    // layout parameters. The row is added to parent afterwards only when asked, and that path
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.svm_content_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmContentRowBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is set before each lookup so that the code after this block can report the
    // view that was missing. For example, if the icon is absent, the name is never searched for.
    missingId: {
      id = R.id.svm_content_row_icon;
      ImageView svmContentRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (svmContentRowIcon == null) {
        break missingId;
      }

      id = R.id.svm_content_row_name;
      TextView svmContentRowName = ViewBindings.findChildViewById(rootView, id);
      if (svmContentRowName == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SvmContentRowBinding((LinearLayout) rootView, svmContentRowIcon, svmContentRowName);
    }
    // The resource name of the missing id becomes part of the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
