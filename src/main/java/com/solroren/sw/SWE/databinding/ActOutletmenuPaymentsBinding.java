/*
 * Wraps the act_outletmenu_payments layout so callers can reach its list, name label and toolbar
 * through typed final fields. Both inflate overloads build the view tree and pass it to bind. bind
 * looks up each child once and throws on the first one it cannot find, so any binding it returns
 * holds all three views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class ActOutletmenuPaymentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty actOutletmenuPaymetsList;

  @NonNull
  public final TextView actOutletmenuPaymetsOlName;

  @NonNull
  public final Toolbar activityToolbar;

  private ActOutletmenuPaymentsBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty actOutletmenuPaymetsList,
      @NonNull TextView actOutletmenuPaymetsOlName, @NonNull Toolbar activityToolbar) {
    this.rootView = rootView;
    this.actOutletmenuPaymetsList = actOutletmenuPaymetsList;
    this.actOutletmenuPaymetsOlName = actOutletmenuPaymetsOlName;
    this.activityToolbar = activityToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActOutletmenuPaymentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater even when the view is not attached, so the root gets layout
   * parameters that suit that parent. If attachToParent is true, parent must not be null, because
   * addView is then called on it.
   */
  @NonNull
  public static ActOutletmenuPaymentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_outletmenu_payments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActOutletmenuPaymentsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first missing
    // view. For example, if the list is found but the name label is not, the message names
    // act_outletmenu_paymets_ol_name and the toolbar is never searched.
    missingId: {
      id = R.id.act_outletmenu_paymets_list;
      ListViewEmpty actOutletmenuPaymetsList = ViewBindings.findChildViewById(rootView, id);
      if (actOutletmenuPaymetsList == null) {
        break missingId;
      }

      id = R.id.act_outletmenu_paymets_ol_name;
      TextView actOutletmenuPaymetsOlName = ViewBindings.findChildViewById(rootView, id);
      if (actOutletmenuPaymetsOlName == null) {
        break missingId;
      }

      id = R.id.activity_toolbar;
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActOutletmenuPaymentsBinding((LinearLayout) rootView, actOutletmenuPaymetsList,
          actOutletmenuPaymetsOlName, activityToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
