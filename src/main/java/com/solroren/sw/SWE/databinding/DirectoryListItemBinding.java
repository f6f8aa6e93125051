/*
 * Binds the directory_list_item layout, whose root is itself a single TextView, so bind needs no
 * ID lookups. It casts the root and stores it in both rootView and directoryListItemName. inflate
 * inflates the layout, optionally adds it to parent, and passes the root to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class DirectoryListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView directoryListItemName;

  private DirectoryListItemBinding(@NonNull TextView rootView,
      @NonNull TextView directoryListItemName) {
    this.rootView = rootView;
    this.directoryListItemName = directoryListItemName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.directory_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectoryListItemBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, this explicit check is the only null handling; a root that is
    // not a TextView fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up referencing the same TextView.
    TextView directoryListItemName = (TextView) rootView;

    return new DirectoryListItemBinding((TextView) rootView, directoryListItemName);
  }
}
