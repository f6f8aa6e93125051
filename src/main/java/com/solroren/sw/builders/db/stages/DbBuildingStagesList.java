/*
 * Reads and commits the stage schedule of one building. The list query reads concrete stages from
 * the view, skipping Status 9, and an optional ChangeListener is registered on the cursor. Edits
 * are held in tblConcreteBuildingStages_E. save copies them into tblConcreteBuildingStages and
 * then clears the edit tables, while cancel only clears them. hasUnsavedData reports whether any
 * edit row exists.
 */
package com.solroren.sw.builders.db.stages;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;

import java.text.SimpleDateFormat;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.ChangeListener;

public class DbBuildingStagesList
{
    private static final String BUILDING_STAGES_SQL = "SELECT (Name) Name, cbs.BuildingStageId, cbs.BuildingId, (Start) Start, (Finish) Finish " +
            "FROM vwConcreteBuildingStages AS cbs LEFT OUTER JOIN tblBuildingStages bs ON cbs.BuildingStageID = bs.BuildingStageID " +
            "WHERE BuildingID = '[building_id]' AND cbs.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Runs in order: main-table rows that have an edit row for the same stage and building are
     * first set IsActive=0, then the edit rows are written over the main table with REPLACE INTO.
     */
    private static final String[] SAVE_SQL =
            {
                    "UPDATE tblConcreteBuildingStages SET IsActive=0 WHERE EXISTS (SELECT 1 FROM tblConcreteBuildingStages_E WHERE tblConcreteBuildingStages.BuildingStageId=tblConcreteBuildingStages_E.BuildingStageId AND tblConcreteBuildingStages.BuildingID=tblConcreteBuildingStages_E.BuildingID ) ",
                    "REPLACE INTO tblConcreteBuildingStages (BuildingStageID, BuildingID, ActiveFrom, Start, Finish, Status, DLM, isActive, SyncStatus) " +
                            "SELECT BuildingStageID, BuildingID, ActiveFrom, Start, Finish, Status, DLM, isActive, SyncStatus FROM tblConcreteBuildingStages_E"
            };

    /**
     * Clears both edit tables, tblBuildings_E included, so cancelling here also discards pending
     * building edits.
     */
    private static final String[] CANCEL_SQL = {"DELETE FROM tblBuildings_E", "DELETE FROM tblConcreteBuildingStages_E"};

    private static class DbConcreteStagesListCmd extends SqlCommand
    {
        public DbConcreteStagesListCmd(String buildingId)
        {
            // Tags the command with the main and edit stage tables, the same tables that save and
            // cancel write to.
            mNotificationTags = new String[] {"tblConcreteBuildingStages", "tblConcreteBuildingStages_E"};
            mSqlCmd = BUILDING_STAGES_SQL.replace("[building_id]", buildingId);
        }
    }

    /**
     * Stage row shown in a spinner; getValue supplies the stage name as the displayed text.
     */
    public static class BuildingStageModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        private final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "Name")
        public String mName;
        @Column(name = "BuildingStageId")
        public String mStageId;
        /**
         * Start and Finish are Julian day numbers held as doubles; the get...Str methods turn them
         * into dd.MM.yyyy text through JulianDay.julianDayToDate.
         */
        @Column(name = "Start")
        public double mStartDate;
        @Column(name = "Finish")
        public double mFinishDate;

        @Override
        public String getValue()
        {
            return mName;
        }

        public String getStartStr()
        {
            return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(this.mStartDate));
        }

        public String getFinishStr()
        {
            return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(this.mFinishDate));
        }
    }

    /**
     * Same columns as BuildingStageModel plus BuildingId, without the spinner interface.
     */
    public static class ConcreteBuildingStageModel
    {
        private final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "Name")
        public String mName;
        @Column(name = "BuildingStageId")
        public String mStageId;
        @Column(name = "Start")
        public double mStartDate;
        @Column(name = "Finish")
        public double mFinishDate;
        @Column(name = "BuildingId")
        public String mBuildingId;

        public String getStartStr()
        {
            return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(this.mStartDate));
        }

        public String getFinishStr()
        {
            return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(this.mFinishDate));
        }
    }

    public static CursorOrder getConcreteStagesList(String buildingId, ChangeListener changeListener)
    {
        CursorOrder cursorOrder = new CursorOrder(new DbConcreteStagesListCmd(buildingId));
        // A null listener is allowed and just skips registration.
        if (changeListener != null)
            DbEngineProvider.getDbEngine().registerCursorDataChangeListener(cursorOrder, changeListener);
        return cursorOrder;
    }

    public static void save()
    {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL));
        // cancel must run after the copy, since it deletes the edit rows that SAVE_SQL reads from.
        cancel();
    }

    public static void cancel()
    {
        DbBase.executeBlock(new SqlCommand(CANCEL_SQL));
    }

    /**
     * True as soon as one row exists in the edit table; LIMIT 1 stops at the first row found.
     */
    public static boolean hasUnsavedData()
    {
        return DbBase.hasRows("SELECT 1 FROM tblConcreteBuildingStages_E LIMIT 1");
    }
}
