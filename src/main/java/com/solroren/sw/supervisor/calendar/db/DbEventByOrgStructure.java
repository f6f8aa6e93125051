/*
 * Keeps the links between events and organizational-structure nodes in tblEventByOrgStructure and
 * builds the node lists the calendar shows. saveOrgStructure walks the event's state map and, per
 * entry, upserts through SQL_SAVE or removes through deleteAssigning, then flags the event row for
 * sync; removal either deletes rows or sets Status 9 depending on whether the event is new, and
 * the assignment read skips Status 9. The list queries build display names that can fall back to a
 * vacancy label in B_MARS_MODE, and the hierarchy query walks up from the user's own node.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemDao;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbEventByOrgStructure {

    /**
     * Placeholder for the column giving a node's level; getOrganizationStructure fills it with
     * os.ListLevel, and it appears twice in SQL_GET_ITEM_BY_LVL, in the select list and in the
     * filter.
     */
    public static final String ORGSTRUCTURE_CONDITION_BY_LVL ="[ORGSTRUCTURE_CONDITION_BY_LVL]";
    public static final String ORGSTRUCTURE_WHERE_CONDITION_BY_LEVEL_ONE ="[ORGSTRUCTURE_WHERE_CONDITION]";

    private static final String SQL_GET_ASSIGNED_ORG_STRUCTURE =
                    "SELECT eo.OrgStructureID FROM tblEventByOrgStructure eo " +
                    "WHERE eo.Status <> 9 AND eo.EventId = '[eventId]' ";

    private static final String SQL_DELETE_SYNCED = "UPDATE tblEventByOrgStructure SET Status = 9 " +
            "WHERE EventId = '[EventId]' AND OrgStructureID = '[OrgStructureID]' ";


    private static final String SQL_DELETE_NOT_SYNCED = "DELETE FROM tblEventByOrgStructure " +
            "WHERE EventId = '[EventId]' AND OrgStructureID = '[OrgStructureID]' ";

    /**
     * Sets Status 2 on the link while keeping an existing row's State: the existing row is listed
     * first in the UNION ALL and LIMIT 1 keeps a single row, so only a missing link gets the
     * literal row with State 0.
     */
    private static final String SQL_SAVE =
                    "REPLACE INTO tblEventByOrgStructure SELECT eo.EventId, eo.OrgStructureID, eo.State, 2 FROM tblEventByOrgStructure eo " +
                    "WHERE eo.EventId = '[eventId]' AND eo.OrgStructureID = '[orgStructureId]' UNION ALL " +
                    "SELECT '[eventId]', '[orgStructureId]', 0, 2 " +
                    "LIMIT 1";

    /**
     * A name like 'North (Smith John)' is built from the linked staff's LName, FName and SName; a
     * null LName makes that whole concatenation null so coalesce falls to staff.Name, then to the
     * [staffName] text, which is empty outside B_MARS_MODE. GROUP BY Id keeps one row per node
     * when several staff are linked.
     */
    private static final String SQL_GET_ITEM_BY_LVL =
                    "SELECT os.OrgStructureID Id, " +
                                "os.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')', ' ('||staff.Name||')','[staffName]') as Name, " +
                                "os.ParentID ParentId, " +
                                 "[ORGSTRUCTURE_CONDITION_BY_LVL] Level, " +
                                "ifnull(gl.LValue, '') LevelName, " +
                                "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount, " +
                                "os.Delegated IsDelegated " +
                    "FROM tblOrganizationalStructure os " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks link ON os.OrgStructureID = link.OrgStructureID " +
                    "LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id " +
                    "LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                    "WHERE os.Status <> 9 AND [ORGSTRUCTURE_CONDITION_BY_LVL] = [lvl] " +
                    "GROUP BY Id " +
                    "ORDER BY os.Name COLLATE LOCALIZED ";

    /**
     * Lists the user's top nodes from tblMobileModuleUserByOrgStructure with Level fixed at 1 and
     * no parent, joining only the main staff link and ordering by that table's SortOrder rather
     * than by name.
     */
    private static final String SQL_GET_ITEM_BY_LVL_ONE =
                    "SELECT os.OrgStructureID Id, " +
                           "os.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')',' ('||staff.Name||')', '[staffName]') as Name, " +
                           "null ParentId, " +
                           "1 Level, " +
                           "ifnull(gl.LValue, '') LevelName, " +
                           "(SELECT count(*) FROM tblOrganizationalStructure inOS WHERE inOS.ParentID =  os.OrgStructureID ) ChildCount, " +
                           "os.Delegated IsDelegated " +
                    "FROM tblMobileModuleUserByOrgStructure mo, " +
                         "tblOrganizationalStructure os " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks link ON os.OrgStructureID = link.OrgStructureID AND link.IsMain " +
                    "LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id " +
                    "LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
                    "WHERE [ORGSTRUCTURE_WHERE_CONDITION] " +
                    "GROUP BY Id " +
                    "ORDER BY mo.SortOrder ";

    /**
     * Reads StaffTypeName of the staff linked to the node with IsMain = 1.
     */
    private static final String SQL_GET_STAFF_TYPE_NAME =
            "SELECT s.StaffTypeName FROM tblStaff s WHERE s.Staff_id IN(SELECT Staff_id FROM tblStaffOrganizationalStructureLinks  WHERE OrgStructureId = '[ItemId]' AND IsMain = 1)";

    /**
     * The recursive part starts at the node of the first tblMobileModuleUser row and follows
     * ParentID upward until no parent matches; non-main assigned nodes are added at level 1, UNION
     * drops duplicate id and level pairs, and rows come out by ascending level.
     */
    private static final String SQL_GET_MY_ORG_STRUCTURE_HIERARCHY =
                    "WITH RECURSIVE r (id, parentId, level) AS " +
                    "( SELECT OrgStructureID, ParentID, Level FROM tblOrganizationalStructure WHERE OrgStructureID = (SELECT OrgStructureID FROM  tblMobileModuleUser LIMIT 1) " +
                        "UNION ALL " +
                        "SELECT s.OrgStructureID, s.ParentID, s.Level FROM tblOrganizationalStructure s,r WHERE s.OrgStructureID = r.parentId " +
                    ")" +
                    "SELECT id, level FROM r UNION " +
                    "SELECT OrgStructureID, 1 from tblMobileModuleUserByOrgStructure WHERE isMain = 0 " +
                    "ORDER BY level asc";

    /**
     * Returns IDs of links not marked Status 9, whatever their State.
     */
    public static List<String> getAssignedOrgStructure(String eventId){
        return MainDbProvider.queryForList(cursor -> cursor.getString(0),
                SQL_GET_ASSIGNED_ORG_STRUCTURE.replace("[eventId]", escapeSql(eventId)));
    }

    private static String escapeSql(String value) {
        return value.replace("'", "''");
    }

    /**
     * isNew true deletes the row; otherwise the row stays with Status 9, which the assignment read
     * skips.
     */
    public static void deleteAssigning(String orgStructureId, String eventId, boolean isNew) {
        if (isNew) {
            MainDbProvider.execSQL(SQL_DELETE_NOT_SYNCED.replace("[OrgStructureID]", escapeSql(orgStructureId))
                    .replace("[EventId]", escapeSql(eventId)));
        } else {
            MainDbProvider.execSQL(SQL_DELETE_SYNCED.replace("[OrgStructureID]", escapeSql(orgStructureId))
                    .replace("[EventId]", escapeSql(eventId)));
        }
    }

    public static void saveOrgStructure(EventModel eventModel) {
        boolean isChange = false;
        Iterator<String> iterator = eventModel.getOrgStructureMap().keySet().iterator();
        while (iterator.hasNext()) {
            String orgStructureId = iterator.next();
            // 0 - unchanged, 1 - assigned, 2 - unassigned
            int state = eventModel.getOrgStructureMap().get(orgStructureId);
            // Unchanged entries are skipped unless the event is a copy, in which case they are
            // written like state 1; a key mapped to null throws NullPointerException when unboxed
            // into state.
            if (state == 0 && !eventModel.mIsCopy) {
                continue;
            }

            if (state == 1 || (eventModel.mIsCopy && state == 0)) {
                MainDbProvider.execSQL(SQL_SAVE.replace("[orgStructureId]", escapeSql(orgStructureId)).replace( "[eventId]", escapeSql(eventModel.mEventId)));
                // Because the same value is assigned each time, isChange ends true only when some
                // entry is written or removed and mSyncStatus is 0; then the event's SyncStatus is
                // set to 1.
                isChange = (eventModel.mSyncStatus == 0);
            } else if (state == 2) {
                deleteAssigning(orgStructureId, eventModel.mEventId, SyncStatusFlag.isNew(eventModel.mSyncStatus));
                isChange = (eventModel.mSyncStatus == 0);
            }
        }

        if (isChange) {
            String sql = "UPDATE tblEvents SET 'SyncStatus'=1 WHERE EventId='[EventId]'".replace("[EventId]", escapeSql(eventModel.mEventId));
            MainDbProvider.execSQL(sql);
        }
    }

    /**
     * [lvl] is inserted as a number; the vacancy label has its quotes doubled because [staffName]
     * sits inside a SQL string literal, e.g. a label Vacancy gives ' (Vacancy)'.
     */
    public static List<MLItemModel> getOrganizationStructure(int lvl) {
            return MLItemDao.get().getMLItemModelList(SQL_GET_ITEM_BY_LVL
                    .replace("[lvl]", Integer.toString(lvl))
                    .replace("[ORGSTRUCTURE_CONDITION_BY_LVL]", "os.ListLevel")
                    .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                            ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
    }

    public static List<MLItemModel> getOrganizationStructureByLevelOne() {
        // Matching OrgStructureID turns the comma join into one row per assigned node.
        return MLItemDao.get().getMLItemModelList(SQL_GET_ITEM_BY_LVL_ONE
                .replace("[ORGSTRUCTURE_WHERE_CONDITION]", "mo.OrgStructureID=os.OrgStructureID")
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
    }



    public static void delete(String eventId, boolean isSynced) {
        // isSynced true marks every link of the event Status 9 and false deletes them, the reverse
        // flag sense of deleteAssigning's isNew.
        if (isSynced) {
            String sql = SQL_FULL_DELETE_SYNCED.replace("[eventId]", escapeSql(eventId));
            MainDbProvider.execSQL(sql);
        } else {
            String sql = SQL_FULL_DELETE_NOT_SYNCED.replace("[eventId]", escapeSql(eventId));
            MainDbProvider.execSQL(sql);
        }
    }

    private static final String SQL_FULL_DELETE_NOT_SYNCED = "DELETE FROM tblEventByOrgStructure " +
            "WHERE EventId = '[eventId]' ";

    private static final String SQL_FULL_DELETE_SYNCED = "UPDATE tblEventByOrgStructure SET Status = 9 " +
            "WHERE EventId = '[eventId]' ";

    public static List<String> getMyOrgStructureHierarchy(){
        return MainDbProvider.queryForList(
                cursor -> cursor.getString(0), SQL_GET_MY_ORG_STRUCTURE_HIERARCHY);
    }

    public static String getStaffTypeName(String itemId){
        return MainDbProvider.queryForString(SQL_GET_STAFF_TYPE_NAME
                .replace("[ItemId]", escapeSql(itemId)));
    }

    public static List<OrgStructureName> getOrgStructureName(HashMap<String, Integer> orgStructureMap) {
        List<String> orgStructureId = new ArrayList<>();
        for (Map.Entry<String, Integer> pair : orgStructureMap.entrySet()) {
            // Entries in state 2 are left out, so names are fetched for unchanged and newly
            // assigned nodes; a null value throws on unboxing.
            if (pair.getValue() != 2){
                orgStructureId.add(pair.getKey());
            }
        }

        return EventDao.get().getOrgStructureName(orgStructureId, Preferences.getObj().B_MARS_MODE.get()
                ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                : "");
    }
}
