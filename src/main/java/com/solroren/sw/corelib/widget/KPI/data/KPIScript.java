/*
 * A KPI SQL script, plus whether it fills the temporary work table or is queried directly.
 */
package com.solroren.sw.corelib.widget.KPI.data;

public class KPIScript {

    public String script;
    public boolean useTemp;

    public KPIScript(String script, boolean useTemp) {
        this.script = script;
        this.useTemp = useTemp;
    }
}
