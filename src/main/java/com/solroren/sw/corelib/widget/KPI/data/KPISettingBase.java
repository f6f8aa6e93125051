/*
 * Runs a KPI setting's SQL scripts in one database transaction. calculate clears the temporary
 * table, inserts the results of every script flagged useTemp, and then lets the subclass read
 * values through calculateValues. The transaction is committed only if no SQLException escapes
 * before setTransactionSuccessful. The nested enum maps stored widget type ids to widget kinds.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.SQLException;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public abstract class KPISettingBase extends KPISettingAbs{

    private static final String TAG = "KPISettingBase";

    /**
     * Scripts run in list order; a null list skips both the insert phase here and the query phase
     * in subclasses.
     */
    public ArrayList<KPIScript> KPIScriptList;
    public String name;
    public int HReportId;
    public String activityClassName;
    /**
     * Set by subclasses from the first result row and null until then.
     */
    public String reportParam;

    public KPISettingBase(String name, EKPISettingWidgetType widgetType, int HReportId, String activityClassName, ArrayList<KPIScript> KPIScriptList) {
        super(widgetType);
        this.name = name;
        this.HReportId = HReportId;
        this.activityClassName = activityClassName;
        this.KPIScriptList = KPIScriptList;
    }

    @Override
    public void calculate() {
        Log.d("KPI", "prepare: KPISettingBase " + name);
        try {

            MainDbProvider.beginTransaction();
            // The table is emptied first so that rows inserted for an earlier setting do not stay
            // in it.
            MainDbProvider.execSQL("DELETE FROM tmpKPIWorkData");
            if (KPIScriptList != null) {
                for (KPIScript item : KPIScriptList) {
                    if (item.useTemp) {
                        MainDbProvider.execSQL("INSERT INTO tmpKPIWorkData " + item.script);
                    }
                }
            }
            // Runs inside the same transaction, so the subclass's queries see the rows just
            // inserted.
            calculateValues();
            MainDbProvider.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, e);
        } finally {
            // endTransaction runs in every case; if setTransactionSuccessful was not reached, the
            // work is rolled back.
            MainDbProvider.endTransaction();
        }

    }

    public boolean isClickable(){
       // A setting is clickable when it has a report id above zero or a non-empty activity class
       // name.
       return HReportId > 0 || !TextUtils.isEmpty(activityClassName);
    }

    protected abstract void calculateValues();

    public enum EKPISettingWidgetType {
        Group(0),
        SingleValue(1),
        CircleText(2),
        CirclePercent(3),
        Line(4),
        Text(5),
        BarTrend(6),
        BarStatuses(7),
        CircleGeneric(8);

        public final int typeId;


        EKPISettingWidgetType(int widgetTypeId) {
            typeId = widgetTypeId;
        }

        /**
         * Id 0 and any unknown id both map to Group.
         */
        public static EKPISettingWidgetType fromValue(int type) {
            switch (type) {
                case 1:
                    return EKPISettingWidgetType.SingleValue;
                case 2:
                    return EKPISettingWidgetType.CircleText;
                case 3:
                    return EKPISettingWidgetType.CirclePercent;
                case 4:
                    return EKPISettingWidgetType.Line;
                case 5:
                    return EKPISettingWidgetType.Text;
                case 6:
                    return EKPISettingWidgetType.BarTrend;
                case 7:
                    return EKPISettingWidgetType.BarStatuses;
                case 8:
                    return EKPISettingWidgetType.CircleGeneric;
                default:
                    return EKPISettingWidgetType.Group;
            }

        }
    }
}
