/*
 * Binds the dialog_period layout: an accept button, two DateTimeButtonWidget views for the start
 * and end of a period, and a message text. inflate builds the view tree and hands it to bind. bind
 * finds each child by ID before the constructor runs, so every field of a returned binding is
 * non-null. A missing ID aborts bind with an exception that names it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.DateTimeButtonWidget;

public final class DialogPeriodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton periodDialogAcceptBtn;

  /**
   * periodDialogDateFrom and periodDialogDateTo share the same type, so they can be told apart
   * only by field name, which maps to the period_dialog_date_from and period_dialog_date_to IDs.
   */
  @NonNull
  public final DateTimeButtonWidget periodDialogDateFrom;

  @NonNull
  public final DateTimeButtonWidget periodDialogDateTo;

  @NonNull
  public final TextView periodDialogMessage;

  private DialogPeriodBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton periodDialogAcceptBtn,
      @NonNull DateTimeButtonWidget periodDialogDateFrom,
      @NonNull DateTimeButtonWidget periodDialogDateTo, @NonNull TextView periodDialogMessage) {
    this.rootView = rootView;
    this.periodDialogAcceptBtn = periodDialogAcceptBtn;
    this.periodDialogDateFrom = periodDialogDateFrom;
    this.periodDialogDateTo = periodDialogDateTo;
    this.periodDialogMessage = periodDialogMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPeriodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPeriodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached, using parent only for layout params. It is added to the parent
    // by the branch below only when attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPeriodBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in the order the fields are declared. A break leaves id on the first
    // one that returned null, so only that ID is reported even if later ones are also missing.
    missingId: {
      id = R.id.period_dialog_accept_btn;
      AppCompatButton periodDialogAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (periodDialogAcceptBtn == null) {
        break missingId;
      }

      id = R.id.period_dialog_date_from;
      // The generic findChildViewById returns whatever type the declaration asks for. If the view
      // under this ID is not a DateTimeButtonWidget, the assignment throws ClassCastException
      // rather than returning null.
      DateTimeButtonWidget periodDialogDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (periodDialogDateFrom == null) {
        break missingId;
      }

      id = R.id.period_dialog_date_to;
      DateTimeButtonWidget periodDialogDateTo = ViewBindings.findChildViewById(rootView, id);
      if (periodDialogDateTo == null) {
        break missingId;
      }

      id = R.id.period_dialog_message;
      TextView periodDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (periodDialogMessage == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new DialogPeriodBinding((LinearLayout) rootView, periodDialogAcceptBtn,
          periodDialogDateFrom, periodDialogDateTo, periodDialogMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
