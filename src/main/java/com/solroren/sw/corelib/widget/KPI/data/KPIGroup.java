/*
 * A section header in the dashboard list that carries a title and a visibility flag and has
 * nothing to calculate.
 */
package com.solroren.sw.corelib.widget.KPI.data;

public class KPIGroup extends KPISettingAbs {

    public String name;
    public boolean isVisible;

    public KPIGroup(String name, boolean isVisible) {
        super(KPISettingBase.EKPISettingWidgetType.Group);
        this.name = name;
        this.isVisible = isVisible;
    }

    @Override
    protected void calculate() {

    }
}
