/*
 * Renders one KPI row in a RecyclerView list as a single-series bar chart of counts per status.
 * The constructor inflates the row and sets the chart's look once: no zoom, legend or right axis,
 * and a left axis starting at zero. bindKPIBarStatusesHolder runs for each bound item and replaces
 * the title, the click behaviour and the data. Bars sit at x = 1..n. The nested formatters, which
 * KPIBarTrendHolder also uses, turn those positions back into status captions and turn bar values
 * into whole-number labels.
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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBarStatuses;

import java.util.ArrayList;
import java.util.List;

class KPIBarStatusesHolder extends RecyclerView.ViewHolder {
    private final View mKPICard;
    private final TextView mKPIName;
    private final View mKPIPointer;
    private final BarChart mBarChart;
    private final KPIDetailsLauncher mDetailsLauncher;

    public KPIBarStatusesHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, KPIDetailsLauncher detailsLauncher, Context context) {
        super(layoutInflater.inflate(R.layout.kpi_layout_bar_statuses, viewGroup, false));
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

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Bars are placed at x = 1, 2, ..., so starting the axis at 0.5 leaves half a slot before
        // the first bar; bind sets the matching maximum.
        xAxis.setAxisMinimum(0.50f);
        xAxis.setTextColor(context.getResources().getColor(R.color._color_white_transparent, context.getTheme()));
        xAxis.setAxisLineColor(context.getResources().getColor(R.color._color_chart_grid_color, context.getTheme()));
        xAxis.setGranularity(1f);

        Legend legend = mBarChart.getLegend();
        legend.setEnabled(false);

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

    void bindKPIBarStatusesHolder(KPISettingBarStatuses kpiSettingBarStatuses, Context context) {
        mKPIName.setText(kpiSettingBarStatuses.name);
        mKPIPointer.setVisibility(kpiSettingBarStatuses.isClickable() ? View.VISIBLE : View.INVISIBLE);
        if (kpiSettingBarStatuses.isClickable())
            mKPICard.setOnClickListener(v -> mDetailsLauncher.start(kpiSettingBarStatuses, context));
        else mKPICard.setOnClickListener(null);
        // Runs on every bind, so the bars grow in again each time a recycled row is filled.
        mBarChart.animateY(1500);
        XAxis xAxis = mBarChart.getXAxis();

        xAxis.setValueFormatter(new StatusAxisValueFormatter(kpiSettingBarStatuses.getStatusList()));
        xAxis.setYOffset(5.0f);
        // Leaves half a slot after the last bar: with 3 statuses the axis spans 0.5 to 3.5, and
        // bars of width 0.5 sit centred in each unit slot.
        xAxis.setAxisMaximum(kpiSettingBarStatuses.getStatusList().size() + 0.50f);
        List<Integer> valueList = kpiSettingBarStatuses.getValueList();
        List<BarEntry> entries = new ArrayList<>();
        // The counter advances inside the body: ++i makes x one-based while i - 1 reads the value,
        // so values [4, 7] become entries (1, 4) and (2, 7). Values are paired with statuses by
        // position alone.
        for (int i = 0; i < valueList.size(); ) {
            entries.add(new BarEntry(++i, valueList.get(i - 1)));
        }

        BarDataSet set = new BarDataSet(entries, "Data Set");
        // One color per bar in list order; the chart library reuses colors by index modulo the
        // list size when there are fewer colors than bars.
        set.setColors(kpiSettingBarStatuses.getColorList());
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.5f); // set custom bar width
        data.setValueTextSize(10f);
        data.setValueFormatter(new IntegerValueFormatter());
        mBarChart.setData(data);
        mBarChart.setFitBars(true); // make the x-axis fit exactly all bars
    }

    /**
     * Labels each bar with its whole-number value and leaves zero or negative bars unlabelled,
     * e.g. 3.0 shows "3" and 0.0 shows nothing; fractions are truncated.
     */
    static class IntegerValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return value > 0 ? "" + (int) value : "";
        }
    }

    static class StatusAxisValueFormatter extends ValueFormatter {

        List<String> mStatusList;

        public StatusAxisValueFormatter(List<String> statusList) {
            mStatusList = statusList;
        }

        @Override
        public String getFormattedValue(float value) {
            // Maps a one-based x position to its caption: value 1 gives index 0, and the modulo
            // wraps positions past the end, so with 3 captions x = 4 shows the first again. The
            // list must be non-empty because its size is the divisor.
            int ind = ((int) value - 1) % mStatusList.size();
            return mStatusList.get(ind);
        }
    }
}
