/*
 * Holds typed references to the EditText of the svm_execute_comment_frg layout, whose root is a
 * LinearLayout. Either inflate overload builds the view tree and passes it to bind. bind can also
 * take a tree inflated elsewhere: it looks the EditText up by id and wraps the root and that child
 * in a new instance. If the child is missing, construction stops with a NullPointerException that
 * names the id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmExecuteCommentFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText svmExecuteComment;

  private SvmExecuteCommentFrgBinding(@NonNull LinearLayout rootView,
      @NonNull EditText svmExecuteComment) {
    this.rootView = rootView;
    this.svmExecuteComment = svmExecuteComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmExecuteCommentFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmExecuteCommentFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the parent only supplies layout
    // parameters. Attachment happens in the next step, and a true flag with a null parent fails
    // there with a NullPointerException.
    View root = inflater.inflate(R.layout.svm_execute_comment_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmExecuteCommentFrgBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.svm_execute_comment;
      EditText svmExecuteComment = ViewBindings.findChildViewById(rootView, id);
      if (svmExecuteComment == null) {
        break missingId;
      }

      return new SvmExecuteCommentFrgBinding((LinearLayout) rootView, svmExecuteComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
