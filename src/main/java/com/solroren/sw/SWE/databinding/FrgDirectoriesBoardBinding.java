/*
 * Wraps the directories board layout, whose root is itself a ListView, so the binding needs no
 * child lookups. inflate builds R.layout.frg_directories_board and passes it to bind, which casts
 * the root and stores the same object in both fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class FrgDirectoriesBoardBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView frgDirectoriesDictionaryList;

  private FrgDirectoriesBoardBinding(@NonNull ListView rootView,
      @NonNull ListView frgDirectoriesDictionaryList) {
    this.rootView = rootView;
    this.frgDirectoriesDictionaryList = frgDirectoriesDictionaryList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDirectoriesBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDirectoriesBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_directories_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDirectoriesBoardBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the cast and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The list is the root view itself, so this field and getRoot return the same ListView.
    ListView frgDirectoriesDictionaryList = (ListView) rootView;

    return new FrgDirectoriesBoardBinding((ListView) rootView, frgDirectoriesDictionaryList);
  }
}
