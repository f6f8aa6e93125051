/*
 * Offers the stages that can still be scheduled for a building and writes a chosen stage, with its
 * start and finish, into the edit table tblConcreteBuildingStages_E. getObjectStageList feeds the
 * spinner model ObjectStagesModel. createNewStage expands the insert template from a
 * ConcreteObjectStagesModel. The written row stays in the edit table until DbBuildingStagesList
 * saves or cancels it.
 */
package com.solroren.sw.builders.db.stages;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbNewStage
{
    private static final String OBJECT_STAGES_SQL =
            "SELECT BuildingStageId, Name FROM tblBuildingStages  [STAGES_FILTER] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Hides stages that already have both Start and Finish set, with a Status other than 9, for
     * this building.
     */
    private static final String STAGES_FILTER_SQL = " WHERE BuildingStageID NOT IN (SELECT "
            + "BuildingStageID FROM vwConcreteBuildingStages WHERE BuildingID = '[BuildingID]' "
            + "AND (Start<>'' AND Finish<>'') AND Status!=9) ";

    private static final String INSERT_OBJECT_STAGE =
            "REPLACE INTO tblConcreteBuildingStages_E(BuildingStageID, BuildingID, ActiveFrom, Start, Finish, Status, DLM, Photo, IsActive, SyncStatus) "
                    + " SELECT vcbs.BuildingStageID, vcbs.BuildingID, CASE WHEN EXISTS(SELECT 1 "
                    + "FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))"
                    + "THEN julianday(vcbs.ActiveFrom) ELSE julianday('now', 'localtime') END, "
                    + "[start], [finish], 2, julianday('now', 'localtime'), cbs.Photo, "
                    + "vcbs.IsActive, " + SyncStatusFlag.qrySetNotSynced("vcbs.SyncStatus")
                    + " FROM vwConcreteBuildingStages vcbs INNER JOIN tblConcreteBuildingStages_E "
                    + "cbs ON cbs.BuildingID='[BuildingID]' AND cbs.BuildingStageID = '[StageID]' "
                    + "WHERE vcbs.BuildingID='[BuildingID]' AND vcbs.BuildingStageID = '[StageID]' UNION ALL "
                    + "SELECT '[StageID]', '[BuildingID]', julianday('now', 'localtime'), [start], "
                    + "[finish], 2, julianday('now', 'localtime'), (SELECT Photo FROM "
                    + "tblConcreteBuildingStagesPhotos WHERE BuildingID='[BuildingID]' AND "
                    + "BuildingStageID = '[StageID]'), 1, 1 LIMIT 1";

    /**
     * The first SELECT of the template yields a row only when the view already holds this stage
     * and an edit row for it exists. That row keeps IsActive from the view and Photo from the edit
     * row, marks SyncStatus not synced, and takes ActiveFrom from the view only when tblVisits
     * holds the visit named in tblVisits_E. The second SELECT always yields one row: a fresh stage
     * active from now, with its photo from tblConcreteBuildingStagesPhotos. So LIMIT 1 still
     * writes a row for a new stage.
     */
    private static class DbConcreteStagesDML extends SqlCommand
    {
        public DbConcreteStagesDML(ConcreteObjectStagesModel model)
        {
            mNotificationTags = new String[] {"tblConcreteBuildingStages", "tblConcreteBuildingStages_E"};
            // Dates go in as bare numbers, for example an mStartDate of 2459000.5 becomes the
            // literal 2459000.5 wherever [start] appears.
            String sqlCmd = INSERT_OBJECT_STAGE.replace("[StageID]", model.mStageId)
                    .replace("[BuildingID]", model.mBuildingId)
                    .replace("[start]", String.valueOf(model.mStartDate))
                    .replace("[finish]", String.valueOf(model.mFinishDate));
            mSqlCmd = sqlCmd;
        }
    }

    public static class ObjectStagesModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "Name")
        public String mName;
        @Column(name = "BuildingStageId")
        public String mStageId;

        @Override
        public String getValue()
        {
            return mName;
        }
    }

    public static class ConcreteObjectStagesModel
    {
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "BuildingStageId")
        public String mStageId;
        @Column(name = "Start")
        public double mStartDate;
        @Column(name = "Finish")
        public double mFinishDate;
        @Column(name = "BuildingId")
        public String mBuildingId;
    }

    /**
     * Executes the single REPLACE INTO; both SELECT branches set Status 2 and DLM to the current
     * local Julian day.
     */
    public static void createNewStage(ConcreteObjectStagesModel model)
    {
        DbBase.execute(new DbConcreteStagesDML(model));
    }

    /**
     * With stagesFilter false the placeholder is removed and every stage is listed.
     */
    public static CursorOrder getObjectStageList(String buildingId, boolean stagesFilter)
    {
        String sqlCmd = OBJECT_STAGES_SQL.replace("[STAGES_FILTER]",
                stagesFilter ? STAGES_FILTER_SQL.replace("[BuildingID]", buildingId) : "");
        return new CursorOrder(new SqlCommand(sqlCmd));
    }
}
