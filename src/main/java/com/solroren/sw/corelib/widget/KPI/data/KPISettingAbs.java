/*
 * Common root of dashboard entries: it holds the widget type and requires a recalculation hook.
 */
package com.solroren.sw.corelib.widget.KPI.data;

public abstract class KPISettingAbs {

    public KPISettingBase.EKPISettingWidgetType widgetType;

    public KPISettingAbs(KPISettingBase.EKPISettingWidgetType widgetType) {
        this.widgetType = widgetType;
    }

    protected abstract void calculate();
}
