/*
 * Binds the outlet_task_user_type_item layout, a LinearLayout row with a name label, execution and
 * confirmation check boxes, and a confirmation column LinearLayout. bind looks up these four
 * children in a fixed order and stops at the first one missing, throwing a NullPointerException
 * that names it. Otherwise all four go to the private constructor and become non-null final
 * fields. The inflate overloads produce the row unattached and add it to a parent only when asked.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OutletTaskUserTypeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox userTypeItemConfirmationCheck;

  @NonNull
  public final LinearLayout userTypeItemConfirmationCol;

  @NonNull
  public final CheckBox userTypeItemExecutionCheck;

  @NonNull
  public final TextView userTypeItemName;

  private OutletTaskUserTypeItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox userTypeItemConfirmationCheck,
      @NonNull LinearLayout userTypeItemConfirmationCol,
      @NonNull CheckBox userTypeItemExecutionCheck, @NonNull TextView userTypeItemName) {
    this.rootView = rootView;
    this.userTypeItemConfirmationCheck = userTypeItemConfirmationCheck;
    this.userTypeItemConfirmationCol = userTypeItemConfirmationCol;
    this.userTypeItemExecutionCheck = userTypeItemExecutionCheck;
    this.userTypeItemName = userTypeItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletTaskUserTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletTaskUserTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the row root. With attachToParent true, a
    // null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.outlet_task_user_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletTaskUserTypeItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Order matters only for reporting. If both the confirmation check and the name are missing,
      // the error names user_type_item_confirmation_check, because it is checked first.
      id = R.id.user_type_item_confirmation_check;
      CheckBox userTypeItemConfirmationCheck = ViewBindings.findChildViewById(rootView, id);
      if (userTypeItemConfirmationCheck == null) {
        break missingId;
      }

      id = R.id.user_type_item_confirmation_col;
      // The generic result of findChildViewById is cast to LinearLayout on assignment, so a view
      // with this id of another class fails with a ClassCastException.
      LinearLayout userTypeItemConfirmationCol = ViewBindings.findChildViewById(rootView, id);
      if (userTypeItemConfirmationCol == null) {
        break missingId;
      }

      id = R.id.user_type_item_execution_check;
      CheckBox userTypeItemExecutionCheck = ViewBindings.findChildViewById(rootView, id);
      if (userTypeItemExecutionCheck == null) {
        break missingId;
      }

      id = R.id.user_type_item_name;
      TextView userTypeItemName = ViewBindings.findChildViewById(rootView, id);
      if (userTypeItemName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed.
      return new OutletTaskUserTypeItemBinding((LinearLayout) rootView,
          userTypeItemConfirmationCheck, userTypeItemConfirmationCol, userTypeItemExecutionCheck,
          userTypeItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
