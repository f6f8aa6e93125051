/*
 * Inflates frg_all_task_detail under a RelativeLayout root and binds its sixteen named views as
 * final, non-null fields: mostly LinearLayouts and ImageViews, plus two TextViews and one
 * FrameLayout. The single-argument inflate delegates to the three-argument one, which inflates
 * without attaching, optionally adds the root to the parent, and then calls bind. bind resolves
 * the ids in a fixed order, stops at the first one absent and throws with its resource name, so an
 * instance exists only when all sixteen were found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgAllTaskDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is set once by the private constructor after bind has null-checked it, so
   * none is null in an instance a caller can obtain.
   */
  @NonNull
  public final LinearLayout frgTaskActionLayout;

  @NonNull
  public final ImageView frgTaskActionView;

  @NonNull
  public final ImageView frgTaskCommentIndicator;

  @NonNull
  public final LinearLayout frgTaskCommentIndicatorContainer;

  @NonNull
  public final ImageView frgTaskDeleteButton;

  @NonNull
  public final LinearLayout frgTaskDetailConfirmatorsTypeContainer;

  @NonNull
  public final LinearLayout frgTaskDetailConfirmatorsTypeHeader;

  @NonNull
  public final FrameLayout frgTaskDetailEmptyView;

  @NonNull
  public final LinearLayout frgTaskDetailExecutorsTypeContainer;

  @NonNull
  public final LinearLayout frgTaskDetailExecutorsTypeHeader;

  @NonNull
  public final TextView frgTaskDetailName;

  /**
   * Bound as a LinearLayout, so the layout's view under frg_task_detail_subject_button must be a
   * LinearLayout or a subclass for bind's implicit cast to succeed.
   */
  @NonNull
  public final LinearLayout frgTaskDetailSubjectButton;

  @NonNull
  public final LinearLayout frgTaskDetailSubjectContainer;

  @NonNull
  public final ImageView frgTaskEditButton;

  @NonNull
  public final ImageView frgTaskExecutionObligation;

  @NonNull
  public final TextView frgTaskExecutionObligationText;

  /**
   * Private, so bind is the only caller. Thirteen of the sixteen parameters share the types
   * LinearLayout or ImageView, so the argument order in bind's return must match this list
   * exactly; a swap would compile and bind the wrong views.
   */
  private FrgAllTaskDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout frgTaskActionLayout, @NonNull ImageView frgTaskActionView,
      @NonNull ImageView frgTaskCommentIndicator,
      @NonNull LinearLayout frgTaskCommentIndicatorContainer,
      @NonNull ImageView frgTaskDeleteButton,
      @NonNull LinearLayout frgTaskDetailConfirmatorsTypeContainer,
      @NonNull LinearLayout frgTaskDetailConfirmatorsTypeHeader,
      @NonNull FrameLayout frgTaskDetailEmptyView,
      @NonNull LinearLayout frgTaskDetailExecutorsTypeContainer,
      @NonNull LinearLayout frgTaskDetailExecutorsTypeHeader, @NonNull TextView frgTaskDetailName,
      @NonNull LinearLayout frgTaskDetailSubjectButton,
      @NonNull LinearLayout frgTaskDetailSubjectContainer, @NonNull ImageView frgTaskEditButton,
      @NonNull ImageView frgTaskExecutionObligation,
      @NonNull TextView frgTaskExecutionObligationText) {
    this.rootView = rootView;
    this.frgTaskActionLayout = frgTaskActionLayout;
    this.frgTaskActionView = frgTaskActionView;
    this.frgTaskCommentIndicator = frgTaskCommentIndicator;
    this.frgTaskCommentIndicatorContainer = frgTaskCommentIndicatorContainer;
    this.frgTaskDeleteButton = frgTaskDeleteButton;
    this.frgTaskDetailConfirmatorsTypeContainer = frgTaskDetailConfirmatorsTypeContainer;
    this.frgTaskDetailConfirmatorsTypeHeader = frgTaskDetailConfirmatorsTypeHeader;
    this.frgTaskDetailEmptyView = frgTaskDetailEmptyView;
    this.frgTaskDetailExecutorsTypeContainer = frgTaskDetailExecutorsTypeContainer;
    this.frgTaskDetailExecutorsTypeHeader = frgTaskDetailExecutorsTypeHeader;
    this.frgTaskDetailName = frgTaskDetailName;
    this.frgTaskDetailSubjectButton = frgTaskDetailSubjectButton;
    this.frgTaskDetailSubjectContainer = frgTaskDetailSubjectContainer;
    this.frgTaskEditButton = frgTaskEditButton;
    this.frgTaskExecutionObligation = frgTaskExecutionObligation;
    this.frgTaskExecutionObligationText = frgTaskExecutionObligationText;
  }

  /**
   * Narrowed to RelativeLayout, so callers can use that class's methods on the root directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the root comes back detached and without layout
   * parameters derived from a parent.
   */
  @NonNull
  public static FrgAllTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because the root is added to it directly.
   */
  @NonNull
  public static FrgAllTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root. With true it would return
    // parent, which bind would then search and cast instead.
    View root = inflater.inflate(R.layout.frg_all_task_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a RelativeLayout holding these ids, whether it came from
   * the inflate overloads or was inflated elsewhere; it creates no views of its own.
   */
  @NonNull
  public static FrgAllTaskDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this labelled block, jumping past the return to the error path
    // while id still holds the id being looked up.
    missingId: {
      id = R.id.frg_task_action_layout;
      // findChildViewById searches below the root and returns null for an absent id. Its generic
      // result is cast on assignment, so a view of the wrong class throws ClassCastException here
      // rather than being treated as missing.
      LinearLayout frgTaskActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskActionLayout == null) {
        break missingId;
      }

      id = R.id.frg_task_action_view;
      ImageView frgTaskActionView = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskActionView == null) {
        break missingId;
      }

      id = R.id.frg_task_comment_indicator;
      ImageView frgTaskCommentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCommentIndicator == null) {
        break missingId;
      }

      id = R.id.frg_task_comment_indicator_container;
      LinearLayout frgTaskCommentIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCommentIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_delete_button;
      ImageView frgTaskDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDeleteButton == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_confirmators_type_container;
      LinearLayout frgTaskDetailConfirmatorsTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailConfirmatorsTypeContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_confirmators_type_header;
      LinearLayout frgTaskDetailConfirmatorsTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailConfirmatorsTypeHeader == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_empty_view;
      FrameLayout frgTaskDetailEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailEmptyView == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_executors_type_container;
      LinearLayout frgTaskDetailExecutorsTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailExecutorsTypeContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_executors_type_header;
      LinearLayout frgTaskDetailExecutorsTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailExecutorsTypeHeader == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_name;
      TextView frgTaskDetailName = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailName == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_subject_button;
      LinearLayout frgTaskDetailSubjectButton = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailSubjectButton == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_subject_container;
      LinearLayout frgTaskDetailSubjectContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailSubjectContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_edit_button;
      ImageView frgTaskEditButton = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskEditButton == null) {
        break missingId;
      }

      id = R.id.frg_task_execution_obligation;
      ImageView frgTaskExecutionObligation = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutionObligation == null) {
        break missingId;
      }

      id = R.id.frg_task_execution_obligation_text;
      TextView frgTaskExecutionObligationText = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutionObligationText == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups found a view; the root cast throws
      // ClassCastException if rootView is not a RelativeLayout.
      return new FrgAllTaskDetailBinding((RelativeLayout) rootView, frgTaskActionLayout,
          frgTaskActionView, frgTaskCommentIndicator, frgTaskCommentIndicatorContainer,
          frgTaskDeleteButton, frgTaskDetailConfirmatorsTypeContainer,
          frgTaskDetailConfirmatorsTypeHeader, frgTaskDetailEmptyView,
          frgTaskDetailExecutorsTypeContainer, frgTaskDetailExecutorsTypeHeader, frgTaskDetailName,
          frgTaskDetailSubjectButton, frgTaskDetailSubjectContainer, frgTaskEditButton,
          frgTaskExecutionObligation, frgTaskExecutionObligationText);
    }
    // For example, if frg_task_detail_empty_view were absent, the first seven lookups would
    // succeed and the eighth would break with id equal to R.id.frg_task_detail_empty_view. The
    // exception text is then the prefix joined to that id's package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
