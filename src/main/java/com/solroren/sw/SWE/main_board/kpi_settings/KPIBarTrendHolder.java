/*
 * Renders one KPI row as a chart of one or more bar series over shared captions, with a legend
 * naming each series. The constructor configures the chart once. bindKPIBarTrendHolder, called for
 * each bound item, builds one data set per value list and colors it from a fixed palette. When
 * there are several series, it groups their bars side by side around each caption. Caption and
 * value formatting come from KPIBarStatusesHolder, and clicks go to the shared KPIDetailsLauncher
 * when the item is clickable.
 */
package com.solroren.sw.SWE.main_board.kpi_settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBarTrend;

import java.util.ArrayList;
import java.util.List;

public class KPIBarTrendHolder extends RecyclerView.ViewHolder {
    private final View mKPICard;
    private final TextView mKPIName;
    private final View mKPIPointer;
    private final BarChart mBarChart;
    private final KPIDetailsLauncher mDetailsLauncher;
    /**
     * Also reused in bind as the series-count threshold that picks the group spacing.
     */
    public static final int COUNT_PERIODS_TO_DRAW_VALUES = 3; //if count period <= 3 we draw value
    /**
     * Upper bound on the x positions shown and labelled at once; longer series are cut to a
     * 10-unit window.
     */
    public static final int COUNT_ON_AXIS = 10;
    /**
     * Half-slot padding added after the last caption, mirroring the 0.5 axis start set in the
     * constructor.
     */
    public static final float AXIS_MINIMUM = 0.50f;

    /**
     * Color resource ids resolved at bind time and indexed by series position, so at most four
     * series get a color.
     */
    public final int[] colors = {R.color._color_blue, R.color._color_bar_chart_2, R.color._color_bar_chart_3, R.color._color_bar_chart_4};

    public KPIBarTrendHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, KPIDetailsLauncher detailsLauncher, Context context) {
        super(layoutInflater.inflate(R.layout.kpi_layout_bar_trend, viewGroup, false));
        mKPICard = itemView.findViewById(R.id.kpi_bar_statuses_card);
        mKPIName = itemView.findViewById(R.id.kpi_bar_statuses_name);
        mKPIPointer = itemView.findViewById(R.id.kpi_bar_statuses_pointer);
        mDetailsLauncher = detailsLauncher;

        mBarChart = itemView.findViewById(R.id.kpi_bar_statuses_chart);
        mBarChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mBarChart.setMaxVisibleValueCount(60);
        mBarChart.setPinchZoom(false);
        mBarChart.setScaleYEnabled(false);
        mBarChart.setScaleXEnabled(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawGridBackground(false);
        // Adds an extra offset of 15 at the bottom of the chart, where bind places the legend.
        mBarChart.setExtraOffsets(0, 0, 0, 15);
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0.50f);
        xAxis.setTextColor(context.getResources().getColor(R.color._color_white_transparent, context.getTheme()));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color._color_chart_grid_color, context.getTheme()));
        xAxis.setGranularity(1f);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(context.getResources().getColor(R.color._color_chart_grid_color, context.getTheme()));
        leftAxis.setTextColor(context.getResources().getColor(R.color._color_white_transparent, context.getTheme()));
        leftAxis.setAxisMinimum(0.0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setSpaceTop(15f);
        final YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        mBarChart.setNoDataText(context.getResources().getString(R.string.label_data_missing));
    }

    void bindKPIBarTrendHolder(KPISettingBarTrend kpiSettingBarTrend, Context context) {
        mKPIName.setText(kpiSettingBarTrend.name);
        mKPIPointer.setVisibility(kpiSettingBarTrend.isClickable() ? View.VISIBLE : View.INVISIBLE);
        if (kpiSettingBarTrend.isClickable())
            mKPICard.setOnClickListener(v -> mDetailsLauncher.start(kpiSettingBarTrend, context));
        else
            mKPICard.setOnClickListener(null);
        mBarChart.animateY(1500);
        XAxis xAxis = mBarChart.getXAxis();

        // Caption i labels x = i + 1, matching the one-based entries built below.
        xAxis.setValueFormatter(new KPIBarStatusesHolder.StatusAxisValueFormatter(kpiSettingBarTrend.getCaptionList()));
        xAxis.setYOffset(5.0f);
        xAxis.setAxisMaximum(kpiSettingBarTrend.getCaptionList().size() + AXIS_MINIMUM);

        List<String> columns = kpiSettingBarTrend.getColumnNameList();
        List<ArrayList<Integer>> valueLists = kpiSettingBarTrend.getListOfValueList();

        // countLegend is the number of series. countDataForBarGroup ends as the length of the last
        // series, is treated as the length of all of them, and stays 1 when there are none.
        int countLegend = valueLists.size();
        int countDataForBarGroup = 1;

        List<List<BarEntry>> entries = new ArrayList<>();
        List<IBarDataSet> dataSets = new ArrayList<>();

        for (int ii = 0; ii < countLegend; ii++) {
            entries.add(new ArrayList<>());
            List<Integer> listValue = valueLists.get(ii);
            countDataForBarGroup = listValue.size();
            for (int j = 0; j < listValue.size(); ) {
                // ++j inside the call makes x one-based while j - 1 reads the value.
                entries.get(ii).add(new BarEntry(++j, listValue.get(j - 1)));//X-Axis start from 1
            }
            // Series ii takes its legend label from columns.get(ii), so the name list needs an
            // entry for every value list.
            BarDataSet set = new BarDataSet(entries.get(ii), columns.get(ii));
            set.setColor(context.getResources().getColor(colors[ii], context.getTheme()));
            // With 3 points per series the values are drawn; with 4 they are not.
            set.setDrawValues(countDataForBarGroup <= COUNT_PERIODS_TO_DRAW_VALUES);
            dataSets.add(set);
        }

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueFormatter(new KPIBarStatusesHolder.IntegerValueFormatter());
        mBarChart.setData(data);
        mBarChart.setFitBars(true); // make the x-axis fit exactly all bars

        // With 12 periods only a 10-unit window of x is shown at a time; with 10 or fewer the
        // whole range fits.
        if (countDataForBarGroup > COUNT_ON_AXIS)
            mBarChart.setVisibleXRange(COUNT_ON_AXIS, COUNT_ON_AXIS);

        // One label per position, capped at 10: 6 periods give 6 labels, 15 give 10.
        xAxis.setLabelCount(Math.min(countDataForBarGroup, COUNT_ON_AXIS));


        // Bar width indexed by series count, with row 0 unused. Each width pairs with the spacing
        // below so that a group fills exactly one x unit.
        float[][] barWidth = {
                {},
                {0.6f},
                {0.38f, 0.38f},
                {0.23f, 0.23f, 0.23f},
                {0.16f, 0.16f, 0.16f, 0.16f}
        };
        // A single series needs no grouping and keeps the x positions built above.
        if (countLegend == 1) {
            data.setBarWidth(barWidth[countLegend][0]); // set custom bar width
        } else if (countLegend > 1) {
            data.setBarWidth(barWidth[countLegend][0]); // set custom bar width
            if (countLegend <= COUNT_PERIODS_TO_DRAW_VALUES) {
                // groupBars(fromX, groupSpace, barSpace) repositions the bars. A group's width is
                // (barWidth + barSpace) * n + groupSpace, e.g. (0.38 + 0.07) * 2 + 0.10 = 1.0 and
                // (0.23 + 0.07) * 3 + 0.10 = 1.0, so starting at 0.5 each group fills one slot
                // centred on its caption at 1, 2, and so on.
                mBarChart.groupBars(0.50f, 0.10f, 0.07f);
            } else {
                // Four series: (0.16 + 0.06) * 4 + 0.12 = 1.0, again one unit per group.
                mBarChart.groupBars(0.50f, 0.12f, 0.06f);
            }
        }

        //creating a legend
        final Legend legend = mBarChart.getLegend();
        // The legend sits below the chart and wraps when the series names do not fit on one line.
        legend.setWordWrapEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(12);
        legend.setTextSize(14);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setXEntrySpace(16f);
    }
}
