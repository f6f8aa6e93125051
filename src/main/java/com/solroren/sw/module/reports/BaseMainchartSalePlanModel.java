/*
 * Base for report models that supply a report name and a numeric type.
 */
package com.solroren.sw.module.reports;

public abstract class BaseMainchartSalePlanModel{

    public abstract String getNameReport();
    public abstract int getType();

}
