/*
 * Binds the frg_questionnaire_copy layout: a LinearLayout root with a header text, a RecyclerView
 * list, an OK button and a selected-page text. Callers either inflate through one of the overloads
 * or pass an existing root to bind. Both paths end in bind, which resolves the four children by id
 * in a fixed order. It either returns a binding holding all of them or throws, naming the first id
 * it could not find. The fields are final and are set once in the private constructor.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class FrgQuestionnaireCopyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgQuestionnaireCopyHeader;

  @NonNull
  public final RecyclerView frgQuestionnaireCopyList;

  @NonNull
  public final AppCompatButton frgQuestionnaireCopyOkButton;

  @NonNull
  public final TextView frgQuestionnaireCopySelectedPage;

  private FrgQuestionnaireCopyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgQuestionnaireCopyHeader,
      @NonNull RecyclerView frgQuestionnaireCopyList,
      @NonNull AppCompatButton frgQuestionnaireCopyOkButton,
      @NonNull TextView frgQuestionnaireCopySelectedPage) {
    this.rootView = rootView;
    this.frgQuestionnaireCopyHeader = frgQuestionnaireCopyHeader;
    this.frgQuestionnaireCopyList = frgQuestionnaireCopyList;
    this.frgQuestionnaireCopyOkButton = frgQuestionnaireCopyOkButton;
    this.frgQuestionnaireCopySelectedPage = frgQuestionnaireCopySelectedPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgQuestionnaireCopyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgQuestionnaireCopyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true. With true, the inflater would return
    // parent instead of the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.frg_questionnaire_copy, parent, false);
    if (attachToParent) {
      // A null parent combined with a true attachToParent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgQuestionnaireCopyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Each id is written to the outer variable before its lookup, so that after a break, id
      // still holds the one that failed.
      id = R.id.frg_questionnaire_copy_header;
      TextView frgQuestionnaireCopyHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgQuestionnaireCopyHeader == null) {
        break missingId;
      }

      id = R.id.frg_questionnaire_copy_list;
      RecyclerView frgQuestionnaireCopyList = ViewBindings.findChildViewById(rootView, id);
      if (frgQuestionnaireCopyList == null) {
        break missingId;
      }

      id = R.id.frg_questionnaire_copy_ok_button;
      AppCompatButton frgQuestionnaireCopyOkButton = ViewBindings.findChildViewById(rootView, id);
      if (frgQuestionnaireCopyOkButton == null) {
        break missingId;
      }

      id = R.id.frg_questionnaire_copy_selected_page;
      TextView frgQuestionnaireCopySelectedPage = ViewBindings.findChildViewById(rootView, id);
      if (frgQuestionnaireCopySelectedPage == null) {
        break missingId;
      }

      return new FrgQuestionnaireCopyBinding((LinearLayout) rootView, frgQuestionnaireCopyHeader,
          frgQuestionnaireCopyList, frgQuestionnaireCopyOkButton, frgQuestionnaireCopySelectedPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
