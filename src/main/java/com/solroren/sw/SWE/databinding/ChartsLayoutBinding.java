/*
 * Binds the charts layout, a ConstraintLayout root, to 22 typed child views: a BarChart, two
 * DecoView widgets, two RecyclerViews, a ConstraintLayout, a LinearLayout, three CardViews, an
 * AppCompatButton, a ProgressBar and ten TextViews. The inflate overloads create the tree and
 * defer to bind. bind looks up every child in a fixed order and stops at the first one that is
 * absent. A binding is returned only when all 22 are found, so every public field can be read
 * without null checks.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.hookedonplay.decoviewlib.DecoView;
import com.solroren.sw.SWE.R;

public final class ChartsLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every field is final and assigned once from bind's lookups, so each one keeps referring to the
   * view of the tree the binding was created from, even if that tree is later replaced.
   */
  @NonNull
  public final BarChart chart1;

  @NonNull
  public final DecoView chartForRouts;

  @NonNull
  public final DecoView chartForTasks;

  @NonNull
  public final RecyclerView chartsLayoutListReport;

  @NonNull
  public final ConstraintLayout frgSyncInfo;

  @NonNull
  public final RecyclerView kpiWidgetsLayout;

  @NonNull
  public final TextView labelWarningMissData;

  @NonNull
  public final LinearLayout mainBoardLayout;

  @NonNull
  public final CardView reportsButtonCard;

  @NonNull
  public final CardView routsButtonCard;

  @NonNull
  public final AppCompatButton syncInfoButton;

  @NonNull
  public final TextView syncInfoPercent;

  @NonNull
  public final TextView syncInfoText;

  @NonNull
  public final ProgressBar syncProgress;

  @NonNull
  public final TextView taskCircleView;

  @NonNull
  public final CardView tasksButtonCard;

  @NonNull
  public final TextView textPercentageForRoute;

  @NonNull
  public final TextView textPercentageForTask;

  @NonNull
  public final TextView textRemainingForRoute;

  @NonNull
  public final TextView textRemainingForTask;

  @NonNull
  public final TextView textRoutes;

  @NonNull
  public final TextView textViewIntervalInfo;

  /**
   * Private, so bind is the only way to get an instance. The parameters follow the same order as
   * the lookups in bind, so adding a view means keeping the fields, the constructor and the
   * lookups in step.
   */
  private ChartsLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull BarChart chart1,
      @NonNull DecoView chartForRouts, @NonNull DecoView chartForTasks,
      @NonNull RecyclerView chartsLayoutListReport, @NonNull ConstraintLayout frgSyncInfo,
      @NonNull RecyclerView kpiWidgetsLayout, @NonNull TextView labelWarningMissData,
      @NonNull LinearLayout mainBoardLayout, @NonNull CardView reportsButtonCard,
      @NonNull CardView routsButtonCard, @NonNull AppCompatButton syncInfoButton,
      @NonNull TextView syncInfoPercent, @NonNull TextView syncInfoText,
      @NonNull ProgressBar syncProgress, @NonNull TextView taskCircleView,
      @NonNull CardView tasksButtonCard, @NonNull TextView textPercentageForRoute,
      @NonNull TextView textPercentageForTask, @NonNull TextView textRemainingForRoute,
      @NonNull TextView textRemainingForTask, @NonNull TextView textRoutes,
      @NonNull TextView textViewIntervalInfo) {
    this.rootView = rootView;
    this.chart1 = chart1;
    this.chartForRouts = chartForRouts;
    this.chartForTasks = chartForTasks;
    this.chartsLayoutListReport = chartsLayoutListReport;
    this.frgSyncInfo = frgSyncInfo;
    this.kpiWidgetsLayout = kpiWidgetsLayout;
    this.labelWarningMissData = labelWarningMissData;
    this.mainBoardLayout = mainBoardLayout;
    this.reportsButtonCard = reportsButtonCard;
    this.routsButtonCard = routsButtonCard;
    this.syncInfoButton = syncInfoButton;
    this.syncInfoPercent = syncInfoPercent;
    this.syncInfoText = syncInfoText;
    this.syncProgress = syncProgress;
    this.taskCircleView = taskCircleView;
    this.tasksButtonCard = tasksButtonCard;
    this.textPercentageForRoute = textPercentageForRoute;
    this.textPercentageForTask = textPercentageForTask;
    this.textRemainingForRoute = textRemainingForRoute;
    this.textRemainingForTask = textRemainingForTask;
    this.textRoutes = textRoutes;
    this.textViewIntervalInfo = textViewIntervalInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has nothing to resolve the root's layout_ attributes
    // against and drops them, so this overload suits a tree that is not placed inside an existing
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the charts layout root itself rather than parent,
    // which is what bind must receive. When a parent is given, it only lends layout params.
    View root = inflater.inflate(R.layout.charts_layout, parent, false);
    // Attaching by hand keeps the return value as the layout root. With attachToParent true, a
    // null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartsLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that its last value survives the break and
    // identifies which lookup failed.
    int id;
    missingId: {
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when nothing matches. Each null check turns that into a jump to
      // the error path.
      id = R.id.chart1;
      BarChart chart1 = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in sequence: if chart1 is absent, none of the 21 later views are looked up,
      // and the message names only chart1.
      if (chart1 == null) {
        break missingId;
      }

      id = R.id.chartForRouts;
      DecoView chartForRouts = ViewBindings.findChildViewById(rootView, id);
      if (chartForRouts == null) {
        break missingId;
      }

      id = R.id.chartForTasks;
      DecoView chartForTasks = ViewBindings.findChildViewById(rootView, id);
      if (chartForTasks == null) {
        break missingId;
      }

      // Both RecyclerViews are bound here as plain views; this binding sets no adapter or layout
      // manager on them.
      id = R.id.charts_layout_list_report;
      RecyclerView chartsLayoutListReport = ViewBindings.findChildViewById(rootView, id);
      if (chartsLayoutListReport == null) {
        break missingId;
      }

      id = R.id.frg_sync_info;
      ConstraintLayout frgSyncInfo = ViewBindings.findChildViewById(rootView, id);
      if (frgSyncInfo == null) {
        break missingId;
      }

      id = R.id.kpi_widgets_layout;
      RecyclerView kpiWidgetsLayout = ViewBindings.findChildViewById(rootView, id);
      if (kpiWidgetsLayout == null) {
        break missingId;
      }

      id = R.id.label_warning_miss_data;
      TextView labelWarningMissData = ViewBindings.findChildViewById(rootView, id);
      if (labelWarningMissData == null) {
        break missingId;
      }

      id = R.id.main_board_layout;
      LinearLayout mainBoardLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainBoardLayout == null) {
        break missingId;
      }

      id = R.id.reports_button_card;
      CardView reportsButtonCard = ViewBindings.findChildViewById(rootView, id);
      if (reportsButtonCard == null) {
        break missingId;
      }

      id = R.id.routs_button_card;
      CardView routsButtonCard = ViewBindings.findChildViewById(rootView, id);
      if (routsButtonCard == null) {
        break missingId;
      }

      // The generic return type of findChildViewById is inferred from the declared local type. A
      // view whose id matches but whose class is not an AppCompatButton therefore fails here with
      // a ClassCastException, not with the missing-view message.
      id = R.id.sync_info_button;
      AppCompatButton syncInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoButton == null) {
        break missingId;
      }

      id = R.id.sync_info_percent;
      TextView syncInfoPercent = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoPercent == null) {
        break missingId;
      }

      id = R.id.sync_info_text;
      TextView syncInfoText = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoText == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.task_circle_view;
      TextView taskCircleView = ViewBindings.findChildViewById(rootView, id);
      if (taskCircleView == null) {
        break missingId;
      }

      id = R.id.tasks_button_card;
      CardView tasksButtonCard = ViewBindings.findChildViewById(rootView, id);
      if (tasksButtonCard == null) {
        break missingId;
      }

      id = R.id.textPercentageForRoute;
      TextView textPercentageForRoute = ViewBindings.findChildViewById(rootView, id);
      if (textPercentageForRoute == null) {
        break missingId;
      }

      id = R.id.textPercentageForTask;
      TextView textPercentageForTask = ViewBindings.findChildViewById(rootView, id);
      if (textPercentageForTask == null) {
        break missingId;
      }

      id = R.id.textRemainingForRoute;
      TextView textRemainingForRoute = ViewBindings.findChildViewById(rootView, id);
      if (textRemainingForRoute == null) {
        break missingId;
      }

      id = R.id.textRemainingForTask;
      TextView textRemainingForTask = ViewBindings.findChildViewById(rootView, id);
      if (textRemainingForTask == null) {
        break missingId;
      }

      id = R.id.textRoutes;
      TextView textRoutes = ViewBindings.findChildViewById(rootView, id);
      if (textRoutes == null) {
        break missingId;
      }

      id = R.id.textViewIntervalInfo;
      TextView textViewIntervalInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntervalInfo == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeed. The cast requires the root to be a
      // ConstraintLayout, so a root of another class throws a ClassCastException even when every
      // child exists.
      return new ChartsLayoutBinding((ConstraintLayout) rootView, chart1, chartForRouts,
          chartForTasks, chartsLayoutListReport, frgSyncInfo, kpiWidgetsLayout,
          labelWarningMissData, mainBoardLayout, reportsButtonCard, routsButtonCard, syncInfoButton,
          syncInfoPercent, syncInfoText, syncProgress, taskCircleView, tasksButtonCard,
          textPercentageForRoute, textPercentageForTask, textRemainingForRoute,
          textRemainingForTask, textRoutes, textViewIntervalInfo);
    }
    // getResourceName gives a name of the form package:id/entry, so a missing textRoutes gives a
    // message ending in id/textRoutes. The call throws Resources.NotFoundException if these
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException reports the absent view at bind time, because every field is declared
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
