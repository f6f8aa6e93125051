/*
 * Holds one value entry of the sale-plan chart: planned and actual amounts plus a trend percentage
 * that is computed once in the constructor.
 */
package com.solroren.sw.module.reports;

public class MainchartSalePlanModel extends BaseMainchartSalePlanModel{

    private double mPlannedValue;

    private double mFactValue;

    private double mTrend;

    private String mNameReport;

    private int mTitleId;

    private int mUnitId;

    public MainchartSalePlanModel(int titleId,
                                  int id,
                                  String name,
                                  String dayTo,
                                  float plannedValue,
                                  float factValue,
                                  int workDays,
                                  int planDays) {
        mTitleId = titleId;
        mUnitId = id;
        mFactValue = factValue;
        mNameReport = name;
        mPlannedValue = plannedValue;
        // The trend takes the share of the plan done so far, spreads it over the days worked and
        // scales it to the plan's days; fact 50, plan 200, workDays 10 and planDays 20 give
        // 50/200/10*20*100 = 50. A zero plan or zero work days would divide by zero, so the trend
        // is 0 in those cases.
        if (plannedValue != 0 && workDays != 0) {
            mTrend = ((factValue / plannedValue) / workDays * planDays) * 100;
        } else {
            mTrend = 0;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getNameReport() {
        return mNameReport;
    }

    public double getPlannedValue() {
        return mPlannedValue;
    }

    /**
     * Neither setter recomputes mTrend, which keeps the constructor's values.
     */
    public void setPlannedValue(double plannedValue) {
        mPlannedValue = plannedValue;
    }

    public double getFactValue() {
        return mFactValue;
    }

    public void setFactValue(double factValue) {
        mFactValue = factValue;
    }

    /**
     * Formats with two decimals in the default locale and appends a percent sign, so 50 becomes
     * "50.00%", with a comma as separator in some locales.
     */
    public String getTrend() {
        return String.format("%.2f", mTrend) + "%";
    }
}
