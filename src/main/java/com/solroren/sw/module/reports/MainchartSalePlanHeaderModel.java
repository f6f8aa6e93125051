/*
 * Holds one header entry of the sale-plan chart list: a title id, report name and end day, plus a
 * flag that marks the first header.
 */
package com.solroren.sw.module.reports;

public class MainchartSalePlanHeaderModel extends BaseMainchartSalePlanModel{

    private int mTitleId;

    private String mNameReport;

    private String mDayTo;

    private boolean mIsTitleFirst;

    public MainchartSalePlanHeaderModel(int titleId,
                                        int rId,
                                        String name,
                                        String dayTo,
                                        float plannedValue,
                                        float factValue) {
        mTitleId = titleId;
        mNameReport = name;
        mDayTo = dayTo;
    }

    /**
     * Type 0 marks header entries; MainchartSalePlanModel returns 1, so a list holding both kinds
     * can tell them apart.
     */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getNameReport() {
        return mNameReport;
    }

    public String getDayTo() {
        return mDayTo;
    }

    /**
     * Set after construction and false until then.
     */
    public void setItemFirst(boolean isTitleFirst) {
        mIsTitleFirst = isTitleFirst;
    }

    public boolean isTitleFirst() {
        return mIsTitleFirst;
    }
}
