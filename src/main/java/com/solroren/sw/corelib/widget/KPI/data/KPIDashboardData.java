/*
 * Turns KPI configuration read through the DAOs into one flat, ordered list of dashboard entries.
 * For each KPI type, init appends a group header and then that type's settings. Adjacent
 * circle-type settings are paired into rows of at most two, and every other setting becomes a
 * single entry built by createKPISetting, which also runs its first calculation. getKpiList builds
 * the list on first use and recalculates every entry on later calls.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPISettingsForEmployeesDao;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPISettingsForEmployeesModel;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPISettingsForEmployeesScriptsDao;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPISettingsForEmployeesScriptsModel;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPITypesForEmployeesDao;
import com.solroren.dbProviders.mainDb.SWE.KPI.KPITypesForEmployeesModel;

import java.util.ArrayList;
import java.util.List;

public class KPIDashboardData {

    private static final String COLUMN_NAME_SQL = "SELECT BarTrendName, Column1, Column2, Column3 FROM tblKPISettingsForEmployees WHERE KPISettingsId = [KPISettingsId]";

    /**
     * Stays null until init runs; getKpiList uses that to tell a first build from a refresh.
     */
    private List<KPISettingAbs> kpiList;

    public KPIDashboardData init() {
        // Each call starts a fresh list, so running init again rebuilds the entries instead of
        // appending to them.
        kpiList = new ArrayList<>();

        // Kept across iterations, but it is read only when the current item is not the last, and
        // in that case it has just been assigned.
        KPISettingsForEmployeesModel nextSettingModel = null;
        for (KPITypesForEmployeesModel model : KPITypesForEmployeesDao.get().getKPITypesForEmployeesList()) {
            // The header goes in ahead of its type's settings whether or not the type is in use;
            // the useKPIType flag travels with the group.
            kpiList.add(new KPIGroup(model.KPITypeName, model.useKPIType));
            final List<KPISettingsForEmployeesModel> kpiSettingsForEmployeesList = KPISettingsForEmployeesDao.get().getKPISettingsForEmployeesList(model.KPITypeId);
            final int listCount = kpiSettingsForEmployeesList.size();
            for (int i = 0; i < listCount; i++) {
                KPISettingsForEmployeesModel kpiSettingModel = kpiSettingsForEmployeesList.get(i);
                if (kpiSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CircleText.typeId ||
                        kpiSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CirclePercent.typeId ||
                        kpiSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CircleGeneric.typeId) {
                    // two adjacent circle widgets are shown together in one row
                    final boolean isLastItem = i + 1 == listCount;
                    if (!isLastItem) {
                        nextSettingModel = kpiSettingsForEmployeesList.get(i + 1);
                    }

                    List<KPISettingBase> kpiCircleModelList = new ArrayList<>();
                    kpiCircleModelList.add(createKPISetting(kpiSettingModel));
                    // Pairing trace for the types Circle, Circle, Circle, SingleValue: items 0 and
                    // 1 form a pair and the extra i++ skips item 1. Item 2 stays alone because the
                    // next item is not a circle, and item 3 becomes a single entry.
                    if (!isLastItem && (nextSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CircleText.typeId ||
                            nextSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CirclePercent.typeId ||
                            nextSettingModel.widgetTypeId == KPISettingBase.EKPISettingWidgetType.CircleGeneric.typeId)) {
                        kpiCircleModelList.add(createKPISetting(nextSettingModel));
                        i++;
                    }
                    // The group's widget type comes only from the first setting of the pair.
                    kpiList.add(new KPICircleList(KPISettingBase.EKPISettingWidgetType.fromValue(kpiSettingModel.widgetTypeId), kpiCircleModelList));
                    continue;
                }
                KPISettingBase kpiSetting = createKPISetting(kpiSettingModel);
                // Null means the stored id did not map to a supported type; such settings are
                // dropped from the list.
                if (kpiSetting != null) {
                    kpiList.add(kpiSetting);
                }
            }
        }
        return this;
    }

    /**
     * On the first call, calculation already happens inside createKPISetting, so nothing runs
     * twice. Later calls re-run calculate on every entry, including group headers, whose calculate
     * does nothing.
     */
    public List<KPISettingAbs> getKpiList() {
        if (kpiList == null) {
            init();
        } else {
            for (KPISettingAbs model : kpiList) {
                model.calculate();
            }
        }
        return kpiList;
    }

    private KPISettingBase createKPISetting(KPISettingsForEmployeesModel model) {
        KPISettingBase kpiSetting;
        // Unknown type ids map to Group, which reaches the default case and yields null; the
        // caller leaves it out of the list.
        KPISettingBase.EKPISettingWidgetType widgetType = KPISettingBase.EKPISettingWidgetType.fromValue(model.widgetTypeId);
        ArrayList<KPIScript> scriptList = getKPIScriptList(model.KPISettingsId);
        switch (widgetType) {
            case SingleValue:
                // A null pictogram gives a null bitmap; otherwise the whole byte array is decoded.
                kpiSetting = new KPISettingSingleValue(
                        model.KPISettingsName,
                        widgetType,
                        model.HReportID,
                        model.activityName,
                        scriptList,
                        model.pictogram == null ? null : BitmapFactory.decodeByteArray(model.pictogram, 0, model.pictogram.length));
                break;
            // Line and all three circle types share the progress model and differ only in the
            // widget type they store.
            case Line:
            case CircleText:
            case CirclePercent:
            case CircleGeneric:
                kpiSetting = new KPISettingProgress(
                        model.KPISettingsName,
                        widgetType,
                        model.HReportID,
                        model.activityName,
                        scriptList);
                break;
            case Text:
                kpiSetting = new KPISettingText(
                        model.KPISettingsName,
                        widgetType,
                        model.HReportID,
                        model.activityName,
                        scriptList);
                break;
            case BarTrend:
                // Only bar trends get column captions, and their number sets how many value
                // columns are read per row.
                kpiSetting = new KPISettingBarTrend(
                        model.KPISettingsName,
                        widgetType,
                        model.HReportID,
                        model.activityName,
                        scriptList,
                        getColumnNameList(model));
                break;
            case BarStatuses:
                kpiSetting = new KPISettingBarStatuses(
                        model.KPISettingsName,
                        widgetType,
                        model.HReportID,
                        model.activityName,
                        scriptList);
                break;
            default:
                kpiSetting = null;
                break;
        }

        // Each new setting is calculated at once, so the entries init returns are already filled.
        if (kpiSetting != null) {
            kpiSetting.calculate();
        }
        return kpiSetting;
    }

    /**
     * Wraps each stored script row in a KPIScript, keeping the DAO's order; a setting with no
     * scripts gets an empty list.
     */
    private ArrayList<KPIScript> getKPIScriptList(int KPISettingsId) {
        ArrayList<KPIScript> result = new ArrayList<>();
        List<KPISettingsForEmployeesScriptsModel> list = KPISettingsForEmployeesScriptsDao.get().getKPISettingsForEmployeesScriptsList(KPISettingsId);
        for (KPISettingsForEmployeesScriptsModel model : list) {
            result.add(new KPIScript(model.scriptMdb, model.useTemp));
        }
        return result;
    }

    /**
     * Returns the bar-trend name followed by up to three column captions, stopping at the first
     * null column. For example, Column1 "A", Column2 null and Column3 "C" give [name, "A"]. Only
     * the first row is read, and no row or a null cursor gives an empty list.
     */
    private List<String> getColumnNameList(KPISettingsForEmployeesModel model) {

        String sql = COLUMN_NAME_SQL.replace("[KPISettingsId]", String.valueOf(model.KPISettingsId));
        List<String> nameList = new ArrayList<>();

        // try-with-resources closes the cursor even if reading throws, and a null resource is
        // skipped on close.
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nameList.add(cursor.getString(0));
                    String column1 = cursor.getString(1);
                    if (column1 != null) {
                        nameList.add(column1);
                        String column2 = cursor.getString(2);
                        if (column2 != null) {
                            nameList.add(column2);
                            String column3 = cursor.getString(3);
                            if (column3 != null) {
                                nameList.add(column3);
                            }
                        }
                    }
                }
            }
        }

        return nameList;
    }
}
