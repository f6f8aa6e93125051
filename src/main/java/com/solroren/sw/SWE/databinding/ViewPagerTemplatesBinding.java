/*
 * Wraps an R.layout.view_pager_templates view tree and exposes its LinearLayout root a second time
 * as containerTemplateDocument. bind does no child lookups, so it never fails because a view is
 * missing: only a null root or a root that is not a LinearLayout makes it throw.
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

public final class ViewPagerTemplatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerTemplateDocument;

  private ViewPagerTemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerTemplateDocument) {
    this.rootView = rootView;
    this.containerTemplateDocument = containerTemplateDocument;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_pager_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerTemplatesBinding bind(@NonNull View rootView) {
    // A null root fails here, before either cast, with the parameter name as the exception
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The field is the root itself, so containerTemplateDocument and getRoot() are the same
    // object; the cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout containerTemplateDocument = (LinearLayout) rootView;

    return new ViewPagerTemplatesBinding((LinearLayout) rootView, containerTemplateDocument);
  }
}
