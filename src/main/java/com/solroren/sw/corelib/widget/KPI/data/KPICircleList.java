/*
 * Groups one or two circle-type KPI settings into one dashboard entry, and recalculates each of
 * them in list order when asked.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import java.util.List;

public class KPICircleList extends KPISettingAbs {

    public List<KPISettingBase> kPICicleModelList;

    public KPICircleList(KPISettingBase.EKPISettingWidgetType widgetType, List<KPISettingBase> kPICicleModelList) {
        // Any widget type other than CircleGeneric, including CirclePercent, is stored as
        // CircleText for the whole group.
        super(widgetType.equals(KPISettingBase.EKPISettingWidgetType.CircleGeneric) ? KPISettingBase.EKPISettingWidgetType.CircleGeneric : KPISettingBase.EKPISettingWidgetType.CircleText);
        this.kPICicleModelList = kPICicleModelList;
    }

    @Override
    protected void calculate() {
        for (KPISettingBase item : kPICicleModelList) {
            item.calculate();
        }
    }
}
