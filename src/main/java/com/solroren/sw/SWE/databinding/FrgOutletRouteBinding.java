/*
 * Gives typed access to the thirteen child views of the frg_outlet_route layout under a ScrollView
 * root: five StyledSpinner fields, five TextInputLayout fields, two LinearLayout containers and
 * one ImageView. Both inflate overloads build the tree and hand it to bind, which checks every
 * child before constructing the binding, so callers can use any field without null checks. Nothing
 * is cached between calls; each bind call performs a fresh set of lookups.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;

public final class FrgOutletRouteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The view under this id is cast to StyledSpinner when bind assigns it. A view of another type
   * fails with a ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final StyledSpinner actOutletRoutesExternalFormatSpinner;

  @NonNull
  public final StyledSpinner actOutletRoutesGeographySpinner;

  @NonNull
  public final StyledSpinner actOutletRoutesNetworkSpinner;

  @NonNull
  public final StyledSpinner actOutletRoutesNetworkTypeSpinner;

  /**
   * TextInputLayout is the Material wrapper around a text field. This binding exposes the wrapper,
   * so callers reach the text through it rather than through a direct EditText field.
   */
  @NonNull
  public final TextInputLayout actOutletRoutesNextDayVisitingFarmer;

  @NonNull
  public final TextInputLayout actOutletRoutesNextDayVisitingHunter;

  @NonNull
  public final StyledSpinner actOutletRoutesParentsCompaniesSpinner;

  /**
   * Looked up by id like the other children, and separate from the ScrollView root returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout actOutletRoutesRoot;

  @NonNull
  public final TextInputLayout actOutletRoutesVisitCycle;

  @NonNull
  public final TextInputLayout actOutletRoutesVisitFrequency;

  @NonNull
  public final TextInputLayout actOutletRoutesVisitingDay;

  @NonNull
  public final LinearLayout routesContainer;

  @NonNull
  public final ImageView routesPopupMenu;

  /**
   * Arguments arrive in the same order as the lookups in bind, which passes each already-checked
   * view straight through.
   */
  private FrgOutletRouteBinding(@NonNull ScrollView rootView,
      @NonNull StyledSpinner actOutletRoutesExternalFormatSpinner,
      @NonNull StyledSpinner actOutletRoutesGeographySpinner,
      @NonNull StyledSpinner actOutletRoutesNetworkSpinner,
      @NonNull StyledSpinner actOutletRoutesNetworkTypeSpinner,
      @NonNull TextInputLayout actOutletRoutesNextDayVisitingFarmer,
      @NonNull TextInputLayout actOutletRoutesNextDayVisitingHunter,
      @NonNull StyledSpinner actOutletRoutesParentsCompaniesSpinner,
      @NonNull LinearLayout actOutletRoutesRoot,
      @NonNull TextInputLayout actOutletRoutesVisitCycle,
      @NonNull TextInputLayout actOutletRoutesVisitFrequency,
      @NonNull TextInputLayout actOutletRoutesVisitingDay, @NonNull LinearLayout routesContainer,
      @NonNull ImageView routesPopupMenu) {
    this.rootView = rootView;
    this.actOutletRoutesExternalFormatSpinner = actOutletRoutesExternalFormatSpinner;
    this.actOutletRoutesGeographySpinner = actOutletRoutesGeographySpinner;
    this.actOutletRoutesNetworkSpinner = actOutletRoutesNetworkSpinner;
    this.actOutletRoutesNetworkTypeSpinner = actOutletRoutesNetworkTypeSpinner;
    this.actOutletRoutesNextDayVisitingFarmer = actOutletRoutesNextDayVisitingFarmer;
    this.actOutletRoutesNextDayVisitingHunter = actOutletRoutesNextDayVisitingHunter;
    this.actOutletRoutesParentsCompaniesSpinner = actOutletRoutesParentsCompaniesSpinner;
    this.actOutletRoutesRoot = actOutletRoutesRoot;
    this.actOutletRoutesVisitCycle = actOutletRoutesVisitCycle;
    this.actOutletRoutesVisitFrequency = actOutletRoutesVisitFrequency;
    this.actOutletRoutesVisitingDay = actOutletRoutesVisitingDay;
    this.routesContainer = routesContainer;
    this.routesPopupMenu = routesPopupMenu;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView type, so callers can use ScrollView
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent for layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent while passing false lets the root take layout params suited to
    // that parent without being attached yet. Attachment, if requested, follows and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.frg_outlet_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletRouteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Thirteen lookups run in declaration order, and the first null leaves the labeled block with
    // id still set to that view's id. For example, if routes_container is absent, the eleven
    // earlier views are found and the break fires at the twelfth check. routes_popup_menu is never
    // searched, and the message names routes_container.
    missingId: {
      id = R.id.act_outlet_routes_external_format_spinner;
      StyledSpinner actOutletRoutesExternalFormatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesExternalFormatSpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_geography_spinner;
      StyledSpinner actOutletRoutesGeographySpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesGeographySpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_network_spinner;
      StyledSpinner actOutletRoutesNetworkSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesNetworkSpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_network_type_spinner;
      StyledSpinner actOutletRoutesNetworkTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesNetworkTypeSpinner == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_next_day_visiting_farmer;
      TextInputLayout actOutletRoutesNextDayVisitingFarmer = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesNextDayVisitingFarmer == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_next_day_visiting_hunter;
      TextInputLayout actOutletRoutesNextDayVisitingHunter = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesNextDayVisitingHunter == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_parents_companies_spinner;
      StyledSpinner actOutletRoutesParentsCompaniesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesParentsCompaniesSpinner == null) {
        break missingId;
      }

      // The inner LinearLayout is required too. A layout without this id fails here even if every
      // spinner and text field is present.
      id = R.id.act_outlet_routes_root;
      LinearLayout actOutletRoutesRoot = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesRoot == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_visit_cycle;
      TextInputLayout actOutletRoutesVisitCycle = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesVisitCycle == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_visit_frequency;
      TextInputLayout actOutletRoutesVisitFrequency = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesVisitFrequency == null) {
        break missingId;
      }

      id = R.id.act_outlet_routes_visiting_day;
      TextInputLayout actOutletRoutesVisitingDay = ViewBindings.findChildViewById(rootView, id);
      if (actOutletRoutesVisitingDay == null) {
        break missingId;
      }

      id = R.id.routes_container;
      LinearLayout routesContainer = ViewBindings.findChildViewById(rootView, id);
      if (routesContainer == null) {
        break missingId;
      }

      id = R.id.routes_popup_menu;
      ImageView routesPopupMenu = ViewBindings.findChildViewById(rootView, id);
      if (routesPopupMenu == null) {
        break missingId;
      }

      // Only reached when all thirteen lookups succeeded. The root cast still fails with a
      // ClassCastException if the top view is not a ScrollView.
      return new FrgOutletRouteBinding((ScrollView) rootView, actOutletRoutesExternalFormatSpinner,
          actOutletRoutesGeographySpinner, actOutletRoutesNetworkSpinner,
          actOutletRoutesNetworkTypeSpinner, actOutletRoutesNextDayVisitingFarmer,
          actOutletRoutesNextDayVisitingHunter, actOutletRoutesParentsCompaniesSpinner,
          actOutletRoutesRoot, actOutletRoutesVisitCycle, actOutletRoutesVisitFrequency,
          actOutletRoutesVisitingDay, routesContainer, routesPopupMenu);
    }
    // Resolves the numeric id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
