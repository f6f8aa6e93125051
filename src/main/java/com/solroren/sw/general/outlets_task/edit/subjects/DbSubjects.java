/*
 * Keeps an outlet task template's subject selections in working tables
 * (tblOutletTaskTemplateBySubject_EE and tblOutletTaskTemplateSubjectTypes_EE) and derives from
 * them the outlets the task reaches. startEdit copies one template's subjects from views into the
 * _EE tables and rebuilds tblOutletTaskMap_EE. updateSubject, addOrgstucture and clearOrgstucture
 * change the selected ids, and refreshTaskOutletsMap intersects the per-type outlet conditions
 * into the map and returns per-type and total counts. save copies the _EE rows into either the _E
 * tables or the main tables, cancel discards them, and both leave the _EE subject tables empty.
 * Every statement finds the template through the TaskTemplateId that LIMIT 1 picks from
 * tblOutletTaskTemplates_EE, so that table must hold the edited template before any of these
 * calls.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.os.ConfigurationCompat;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemDao;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbSubjects
{
	/**
	 * Subject type ids, written as SubjectTypeId in the SQL below and used as indexes into the
	 * condition arrays; ids 8, 11 to 14 and 16 have no constant here.
	 */
	public static final int KEY_GROUPS = 0;
    public static final int KEY_TYPES = 1;
	public static final int KEY_SUBTYPES = 2;
    public static final int KEY_PROXIMITY = 3;
    public static final int KEY_ALT_CLASSIFICATION = 4;
    public static final int KEY_CUSTOM_FIELDS = 5;
	public static final int KEY_OUTLETS = 6;
    public static final int KEY_COVERING_POINTS = 7;
    public static final int KEY_NETWORKS = 9;
    public static final int KEY_FORMATS = 10;
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;
    public static final int KEY_SEGMENTS = 18;
    public static final int KEY_EXTERNAL_NETWORK_FORMATS = 19;
    public static final int KEY_NETWORK_TIERS = 20;
    public static final int KEY_NETWORK_PRICE_SEGMENTS = 21;
    public static final int KEY_CHARACTERS_OF_SALES = 22;
    /**
     * Marks an unused subject type in the count query's output, and is the key under which
     * refreshTaskOutletsMap returns the total outlet count.
     */
    public static final int KEY_TOTAL = -1;

  /**
   * A recursive CTE yields 0 to 22, which is filtered to the listed ids; each kept id gets one row
   * whose Usage is 1 when at least one subject of that type is selected, with TableName and
   * FieldName carried over from its existing row through the LEFT JOIN, or null when there is
   * none.
   */
  private static final String REFRESH_SUBJECT_USAGE_SQL = "WITH subjTypes AS (SELECT 0 SubjectTypeId"
	  +" UNION ALL SELECT SubjectTypeId + 1 FROM subjTypes WHERE SubjectTypeId<22)"
	  +" REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT"
	  +" (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1),"
      +"t.SubjectTypeId,EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE s WHERE s.SubjectTypeId=t.SubjectTypeId),u.TableName,u.FieldName"
      +" FROM subjTypes t LEFT JOIN tblOutletTaskTemplateSubjectTypes_EE u ON u.SubjectTypeId=t.SubjectTypeId"
      +" WHERE t.SubjectTypeId IN(0,1,2,3,4,5,6,7,8,9,10,15,17,18,19,20,21,22) ORDER BY t.SubjectTypeId";
    
    /**
     * Empties all three working tables; the two save arrays reuse entries 0 and 1 by index, so
     * their order matters.
     */
    private static final String[] DISCARD_ENTERED_SUBJECTS_SQL = new String[]{"DELETE FROM tblOutletTaskTemplateBySubject_EE",
    		"DELETE FROM tblOutletTaskTemplateSubjectTypes_EE","DELETE FROM tblOutletTaskMap_EE"
	};
    
    /**
     * Runs in this order: recompute Usage from the current selections, delete the current
     * template's rows from the _E tables, copy the working rows across, then empty the working
     * tables. Reversing the delete and copy steps would wipe out the rows just copied.
     */
    private static final String[] SAVE_SUBJECTS_TO_TEMP_TABLE_SQL = new String[] {
    		REFRESH_SUBJECT_USAGE_SQL,
    		"DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "REPLACE INTO tblOutletTaskMap_E (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_EE",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_E (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
            "REPLACE INTO tblOutletTaskTemplateBySubject_E (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE", 
            "DELETE FROM tblOutletTaskMap_EE",
            DISCARD_ENTERED_SUBJECTS_SQL[0],
            DISCARD_ENTERED_SUBJECTS_SQL[1]
    	};

    /**
     * Same sequence as the _E variant, but it targets the main tables tblOutletTaskMap,
     * tblOutletTaskTemplateSubjectTypes and tblOutletTaskTemplateBySubject.
     */
    private static String[] SAVE_SUBJECTS_TO_MAIN_TABLE_SQL = new String[] {
           REFRESH_SUBJECT_USAGE_SQL,
    	   "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
           "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
           "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
           "REPLACE INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_EE",
           "REPLACE INTO tblOutletTaskTemplateSubjectTypes (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
           "REPLACE INTO tblOutletTaskTemplateBySubject (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE", 
           "DELETE FROM tblOutletTaskMap_EE",
           DISCARD_ENTERED_SUBJECTS_SQL[0],
           DISCARD_ENTERED_SUBJECTS_SQL[1]
    	};
    
    /**
     * Loads one template's subject types and subject ids from the views into the working tables;
     * startEdit substitutes [templateId] inside the quotes after doubling any single quote.
     */
    private static final String[] START_EDIT_FROM = new String[] {
           "REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM vwOutletTaskTemplateSubjectTypes WHERE TaskTemplateId = '[templateId]'",
           "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM vwOutletTaskTemplateBySubject WHERE TaskTemplateId = '[templateId]'"};
    
    /**
     * Removes every selected id of one type, whatever its TaskTemplateId; updateSubject runs this
     * before reinserting.
     */
    private static final String DELETE_SUBJECT_SQL = "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=[SUBJECT_TYPE_ID]";

    /**
     * Bound with the locale language tag and the subject type id, and returns the localized
     * subject type name, if any.
     */
    private static final String GET_LOCALIZED_SUBJECT_NAME_SQL = "SELECT FieldValue FROM tblAlternativeUI WHERE TableName='tblOutletTaskTemplates' AND KeyName='SubjectType' AND Localization=? AND KeyValue=?";
    
    /**
     * Builds the list of available subject types. Types 0, 1, 2, 15 and 17 always appear, and the
     * others appear only when their source table has a qualifying row. A tblAlternativeUI row for
     * [mobileLocale] and the type id replaces the built-in label through ifnull, and the result is
     * sorted by the final name.
     */
    private static final String GET_SUBJECTS_SQL = "SELECT TypeId,ifnull(au.FieldValue, s.TypeName_) TypeName FROM ( "+
		" SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName_ UNION ALL SELECT 1 TypeId, '[LABEL_TYPES]' TypeName  UNION ALL SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName"+
		" UNION ALL SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName WHERE EXISTS (SELECT 1 FROM tblProximityFactors)"+
		" UNION ALL SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletAltTypes)"+
        " UNION ALL SELECT 5 TypeId, '[LABEL_CUSTOM_FIELDS]' TypeName WHERE 0 AND EXISTS (SELECT 1 FROM tblCustomFieldMetaData WHERE TableName='tblOutlets')"+
        " UNION ALL SELECT 6 TypeId, '[LABEL_OUTLETS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutlets WHERE Status=2)"+
        " UNION ALL SELECT 7 TypeId, '[LABEL_COVERING_POINTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblCoveringPoints)"+
        " UNION ALL SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworks)"+
            " UNION ALL SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblFormats)" +

        " UNION ALL SELECT 15 TypeId, '[LABEL_GEOGRAPHY]' TypeName" +
        " UNION ALL SELECT 17 TypeId, '[LABEL_ORG_STRUCTURE]' TypeName" +
        " UNION ALL SELECT 18 TypeId, '[LABEL_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletSegments)" +
        " UNION ALL SELECT 19 TypeId, '[LABEL_EXTERNAL_NETWORK_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkExternalFormats)" +
        " UNION ALL SELECT 20 TypeId, '[LABEL_NETWORK_TIERS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkTiers)" +
        " UNION ALL SELECT 21 TypeId, '[LABEL_NETWORK_PRICE_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblPriceSegments)" +
        " UNION ALL SELECT 22 TypeId, '[LABEL_CHARACTER_OF_SALES]' TypeName WHERE EXISTS (SELECT 1 FROM tblCharacterOfSales)"+
        ") s LEFT JOIN tblAlternativeUI au ON au.TableName='tblOutletTaskTemplates' AND au.KeyName='SubjectType' AND au.Localization='[mobileLocale]' AND au.KeyValue=s.TypeId"+
		" ORDER BY TypeName COLLATE LOCALIZED";
    /**
     * Each list query below returns Id, Name and IsChecked, where IsChecked is 1 when the LEFT
     * JOIN finds the id among the working selections of that type. [SEARCH] is replaced with an
     * extra condition appended after the WHERE, which is why the other lists use WHERE 1.
     */
    private static final String GET_GROUPS_SQL = "SELECT OLGroup_Id Id, OLGroup_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletGroups m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_GROUPS+" AND m.OLGroup_Id=v.SubjectId WHERE OLGroup_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_TYPES_SQL = "SELECT OLType_Id Id, OLType_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_TYPES+" AND m.OLType_Id=v.SubjectId WHERE OLType_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    /**
     * Unlike groups and types, this list keeps every id, since no row is excluded here.
     */
    private static final String GET_SUBTYPES_SQL = "SELECT OLSubType_Id Id, OLSubTypeName Name, v.SubjectId NOTNULL IsChecked FROM tblOutletSubTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_SUBTYPES+" AND m.OLSubType_Id=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PROXIMITY_SQL = "SELECT Proximity_Id Id, ProximityName Name, v.SubjectId NOTNULL IsChecked FROM tblProximityFactors m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_PROXIMITY+" AND m.Proximity_Id=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_ACT_CLASSIFICATION_SQL = "SELECT OAType_Id Id, OAType_Name Name, v.SubjectId NOTNULL IsChecked FROM tblOutletAltTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_ALT_CLASSIFICATION+" AND m.OAType_Id=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_CHARACTERS_OF_SALES_SQL = "SELECT CharacterOfSalesId Id, CharacterOfSalesName Name, v.SubjectId NOTNULL IsChecked " +
            "FROM tblCharacterOfSales m " +
            "LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+KEY_CHARACTERS_OF_SALES+" AND m.CharacterOfSalesId=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    /**
     * Covering points are matched by CPCode as text, so SubjectId compares with it directly.
     */
    private static final String GET_COVERING_POINTS_SQL = "SELECT CPCode Id, CPName Name, v.SubjectId NOTNULL IsChecked FROM tblCoveringPoints m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_COVERING_POINTS+" AND m.CPCode=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_NETWORKS_SQL = "SELECT Network_Id Id, Network_Name Name, v.SubjectId NOTNULL IsChecked FROM tblNetworks m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_NETWORKS+" AND m.Network_Id=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_NETWORK_PRICE_SEGMENTS_SQL = "SELECT SegmentId Id, Name Name, v.SubjectId NOTNULL IsChecked FROM tblPriceSegments m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_NETWORK_PRICE_SEGMENTS+" AND m.SegmentId=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_NETWORK_TIERS_SQL = "SELECT NetworkTier_ID Id, NetworkTierName Name, v.SubjectId NOTNULL IsChecked FROM tblNetworkTiers m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_NETWORK_TIERS+" AND m.NetworkTier_ID=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_EXTERNAL_NETWORK_FORMATS_SQL = "SELECT ExternalFormat_ID Id, ExternalFormatName Name, v.SubjectId NOTNULL IsChecked FROM tblNetworkExternalFormats m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+" AND m.ExternalFormat_ID=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_FORMATS_SQL = "SELECT Format_id Id, FormatName Name, v.SubjectId NOTNULL IsChecked FROM tblFormats m LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_FORMATS+" AND m.Format_id=v.SubjectId WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns the selected geography ids in the form tblGeography stores, rebuilt by upper-casing
     * the stored id wrapped in braces, and only those that still exist there.
     */
    private static final String GET_SELECTED_GEOGRAPHY_SQL = "SELECT g.GeographyId FROM tblOutletTaskTemplateBySubject_EE " +
            "INNER JOIN tblGeography g ON g.GeographyId=upper('{'||SubjectId||'}') " +
            "WHERE SubjectTypeId=" + DbSubjects.KEY_GEOGRAPHY;

    /**
     * Returns one tree level for a multilevel picker. ChildCount tells the picker whether a node
     * can be expanded, LevelName comes from the global lookup, and IsDelegated is always 0 for
     * geography.
     */
    private static final String GET_GEOGRAPHY_BY_LEVEL_SQL = "SELECT m.GeographyId Id," +
            " m.ParentId," +
            " m.GeographyName Name," +
            " m.Level," +
            " gl.LValue LevelName," +
            " (SELECT count(*) FROM tblGeography WHERE ParentId = m.GeographyId) ChildCount," +
            " 0 IsDelegated" +
            " FROM tblGeography m" +
            " LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level'" +
            " WHERE m.Status=2 AND Level=[LEVEL] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Same brace-and-upper reconstruction as the geography query, applied to selected org
     * structure nodes.
     */
    private static final String GET_SELECTED_ORG_STRUCTURE_SQL = "SELECT os.OrgStructureID FROM tblOutletTaskTemplateBySubject_EE " +
            "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID=upper('{'||SubjectId||'}') " +
            "WHERE SubjectTypeId=" + DbSubjects.KEY_ORG_STRUCTURE;

    /**
     * Appends the main-linked staff member to each node name: "(LName FName SName)" when LName is
     * set, otherwise "(Name)", otherwise the [staffName] text. For example, a node "North" with no
     * linked staff becomes "North (vacancy label)" in mars mode, and stays "North" otherwise.
     * GROUP BY Id keeps one row per node when several main links exist.
     */
    private static final String GET_ORG_STRUCTURE_BY_LEVEL_SQL = "SELECT m.OrgStructureID Id," +
            " m.ParentID," +
            " m.Name || coalesce(' ('||staff.LName||' '||ifnull(staff.FName, '')||ifnull(' '||staff.SName, '')||')', ' ('||staff.Name||')', '[staffName]') as Name," +
            "m.ListLevel Level," +
            " gl.LValue LevelName," +
            " (SELECT count(*) FROM tblOrganizationalStructure WHERE ParentId=m.OrgStructureID) ChildCount," +
            " m.Delegated IsDelegated" +
            " FROM tblOrganizationalStructure m" +
            " LEFT JOIN tblStaffOrganizationalStructureLinks link ON m.OrgStructureID = link.OrgStructureID AND link.IsMain" +
            " LEFT JOIN tblStaff staff ON link.Staff_id = staff.Staff_id" +
            " LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'" +
            " WHERE m.Status=2 AND m.ListLevel=[level] GROUP BY Id ORDER BY Name COLLATE LOCALIZED";

    /**
     * Same Id, Name and IsChecked shape as the other lists, over tblOutletSegments for
     * KEY_SEGMENTS.
     */
    private static final String GET_SEGMENTS_SQL = "SELECT SegmentId Id," +
            " SegmentName Name," +
            " v.SubjectId NOTNULL IsChecked" +
            " FROM tblOutletSegments m" +
            " LEFT JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId=" + DbSubjects.KEY_SEGMENTS + " AND m.SegmentId=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * refreshTaskOutletsMap always runs this before refilling the map, so a template with no used
     * subject type ends up with an empty map and a total of 0.
     */
    private static final String EMPTY_TASK_OUTLET_MAP_SQL = "DELETE FROM tblOutletTaskMap_EE";
    
    /**
     * The prefs CTE computes useOrgByTerritory from preference rows 480 and 512. The outlets CTE
     * flattens every outlet whose Status is not 9, filling in its group and type through its
     * subtype, with -1 when there is no match, and the custom field value whose name comes from
     * the used custom field subject type. The geo CTE expands the selected geography ids to all of
     * their descendants, and org does the same for org nodes, but it expands only when
     * useOrgByTerritory is 0. The insert crosses the intersected [subjectConditions] with outlets
     * paired with the user's org node and its non-main staff links. Ownership is required unless
     * preference 480 exists with a value other than '1'; when that row is missing the subquery is
     * null, so ownership is required as well.
     */
    private static final String FILL_TASK_OUTLET_MAP_SQL = "WITH "+
    	"prefs AS (SELECT taskLimitationMode=1 OR (taskLimitationMode=0 AND useTerritories=1) useOrgByTerritory FROM"+
    	" (SELECT ifnull((SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue=1),0) useTerritories,"+
    	"ifnull((SELECT cast(prefValue AS int) FROM tblPreferences WHERE Pref_id=512),0) taskLimitationMode)), "+
		"outlets AS (SELECT o.OL_Id, o.OLSubType_Id, ifnull(oc.OLType_Id,-1) OLType_Id, ifnull(oc.OLGroup_Id,-1) OLGroup_Id, o.CPCode,"+
		"o.Network_Id, o.ExternalFormat_ID, o.Proximity, o.GeographyId, o.OrgStructureId, o.Cust_id, cf.FValue FROM tblOutlets o LEFT JOIN "+
		"(SELECT s.OLSubType_Id, t.OLType_Id, t.OLGroup_Id FROM tblOutletSubTypes s, tblOutletTypes t "+
		"WHERE s.OLType_Id=t.OLType_Id) oc ON o.OLSubType_Id=oc.OLSubType_Id "+
		"LEFT JOIN tblOutletsCustomField cf ON cf.CustomKey=o.Ol_id "+
		"AND FName=(SELECT FieldName FROM tblOutletTaskTemplateSubjectTypes_EE "+
		"WHERE SubjectTypeId="+DbSubjects.KEY_CUSTOM_FIELDS+" AND Usage!=0) WHERE o.Status!=9),"+
		"geo AS (SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GEOGRAPHY+
		" UNION SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId),"+
		"org AS (SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE "
		+ "WHERE SubjectTypeId="+DbSubjects.KEY_ORG_STRUCTURE+
		" UNION SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r, prefs p WHERE p.useOrgByTerritory=0 AND o.ParentId=r.OrgStructureId)"+
    	" INSERT INTO tblOutletTaskMap_EE (TaskTemplateId, Ol_Id, OrgStructureId, Status) SELECT" +
    	" (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1),"+
    	" uo.Ol_id, uo.OrgStructureId, 2"+
    	" FROM ([subjectConditions]) so,"+
    	" (SELECT u.OrgStructureId, o.Ol_id FROM tblOutlets o,"+
    	" (SELECT OrgStructureId FROM tblMobileModuleUser UNION ALL"+
    	" SELECT sl.OrgStructureId FROM tblMobileModuleUser m,"+
    					" tblStaffOrganizationalStructureLinks ml, tblStaffOrganizationalStructureLinks sl"+
    					" WHERE ml.OrgStructureId=m.OrgStructureId AND ml.IsMain"+
    					" AND sl.Staff_id=ml.Staff_id "+
    					" AND sl.IsMain=0"+
    					" AND sl.OrgStructureId!=m.OrgStructureId) u"+
    					" LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=u.OrgStructureId AND oo.Ol_id=o.Ol_id"+
    					" WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) uo"+
    					" WHERE so.Ol_id=uo.Ol_id";
 
    /**
     * Indexed by subject type id. Each entry selects Ol_id from the outlets CTE for one type's
     * selected ids with Status 2, and an empty string sits at each id with no condition here. The
     * geography and org entries use the recursive geo and org CTEs, so they only work inside
     * FILL_TASK_OUTLET_MAP_SQL.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL = {
    	"SELECT Ol_id FROM outlets WHERE OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GROUPS+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets WHERE OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_TYPES+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets WHERE OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SUBTYPES+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets WHERE Proximity IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_PROXIMITY+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks a WHERE a.Ol_id=o.Ol_id AND a.OAType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_ALT_CLASSIFICATION+" AND Status=2)) ",
    	"SELECT Ol_id FROM outlets WHERE FValue IN(SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_CUSTOM_FIELDS+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets WHERE Ol_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_OUTLETS+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets WHERE CPCode IN(SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_COVERING_POINTS+" AND Status=2) ",
    	"",
    	"SELECT Ol_id FROM outlets WHERE Network_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORKS+" AND Status=2) ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletFormats f WHERE o.Ol_id=f.Ol_id AND f.Format_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_FORMATS+" AND Status=2)) ",
    	"",
    	"",
    	"",
    	"",
    	"SELECT Ol_id FROM outlets o, geo g WHERE g.GeographyId=o.GeographyId ",
    	"",
    	"SELECT Ol_id FROM outlets o, org g WHERE g.OrgStructureId=o.OrgStructureId ",
    	"",
    	"SELECT Ol_id FROM outlets WHERE ExternalFormat_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+" AND Status=2) ",
    	"",
    	"",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletsCharacterOfSales oc WHERE o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_CHARACTERS_OF_SALES+" AND Status=2)) "
	};
    
    /**
     * Variant used in mars mode, with the same indexes. Groups, types and subtypes go through the
     * tblOutletSubTypeLinks many-to-many links, geography goes through tblGeographyTerritories,
     * org goes through tblOutletOwners, and segments, tiers and price segments have their own
     * conditions. The other entries reuse the base array by index, so that array must be declared
     * first.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL = {
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t"+
    	" WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id AND t.OLGroup_Id IN("+
    	"SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GROUPS+" AND Status=2)) ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s"+
    	" WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN("+
    	"SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_TYPES+" AND Status=2)) ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl"+
    	" WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id IN("+
    	"SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SUBTYPES+" AND Status=2)) ",
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[3],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[4],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[5],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[6],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[7],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[8],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[9],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[10],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[11],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[12],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[13],
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[14],
    	"SELECT DISTINCT o.Ol_id FROM outlets o, tblGeographyTerritories t, geo g WHERE o.Ol_id=t.Ol_id AND t.GeographyId=g.GeographyId ",
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[16],
    	"SELECT DISTINCT o.Ol_id FROM outlets o, tblOutletOwners oo, org g WHERE o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSegmentLinks sl"+
        " WHERE o.Ol_id=sl.Ol_id AND sl.SegmentId IN("+
        "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SEGMENTS+" AND Status=2)) ",
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[19],
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblNetworkByNetworkTiers nl "+
        "WHERE o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(SELECT CAST(SubjectId AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORK_TIERS+" AND Status=2)) ",
    	"SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblNetworkByPriceSegment np "+
        "WHERE o.Network_id=np.Network_id AND np.SegmentId IN(SELECT CAST(SubjectId AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORK_PRICE_SEGMENTS+" AND Status=2)) ",
    	TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[22]
	};
    
    /**
     * Outlet picker query with placeholders [lastSoldExpression], [lastSoldQuery], [SEARCH] and
     * [FILTER]; getSubjectsListSQL fills the last-sold pair and update fills [SEARCH], while
     * [FILTER] is not replaced in this class. Columns such as IsInRoute and LastSession are
     * constant, and LastVisit is the latest card date and time per outlet, or '-'.
     */
    private static final String GET_OUTLETS_SQL = "SELECT DISTINCT o.OL_Id OL_Id," +
    	" o.OLName OLName," +
    	" o.OLDeliveryAddress OLDeliveryAddress," +
    	" ifnull(n.Network_Name,'-') Network_Name," +
    	" s.OLSubTypeName OLSubTypeName," +
    	" c.Cust_Name Cust_Name," +
    	" coalesce(org.Name, r.Name, '-') Name," +
    	" own.outletOwners OutletOwner," +
    	" '' OrgstructureId," +
    	" '' OLLegalName," +
    	" '' OLLegalAddress," +
    	" 0 IsInRoute," +
    	" 0 WasVisited," +
    	" 0 WasChecked," +
    	" ifnull(visits.LastVisit, '-') LastVisit," +
        " '' LastSession," +
    	" [lastSoldExpression] LastSold" +
    	" FROM tblOutlets o" +
    	" LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id" +
    	" LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id" +
    	" LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id" +
    	" LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID" +
    	" LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.OrgStructureID OrgStructureID, ios.Name Name, ir.Route_Id Route_Id" +
    	" FROM tblRoutesSvm ir" +
    	" INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id" +
    	" INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID ) r ON r.ol_Id = o.OL_Id "+
    			"LEFT JOIN (SELECT max(date(ch.OlCardDate)|| ' ' || time(ch.BeginTime)) LastVisit, OL_Id FROM tblOutletCardH ch GROUP BY ch.OL_Id ORDER BY ch.OlCardDate DESC, ch.BeginTime DESC )visits ON visits.OL_Id = o.OL_Id" +
  " LEFT JOIN(SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners FROM tblOutletOwners oo" +
  " INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID" +
  " LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID" +
  " LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id" +
  " GROUP BY oo.OL_Id ) own ON own.OL_Id=o.OL_Id" +
  " [lastSoldQuery] WHERE o.Status!=9 [SEARCH] [FILTER] ORDER BY OLName COLLATE LOCALIZED ";

    /**
     * Counts the rows FILL_TASK_OUTLET_MAP_SQL inserted, which gives the reported total after the
     * intersection.
     */
    private static final String GET_TOTAL_OUTLET_COUNT_SQL = "SELECT count(*) FROM tblOutletTaskMap_EE";
  
    /**
     * Returns one row per known type id: the count of outlets matching that type's selections
     * alone, not intersected with other types, or -1 (KEY_TOTAL) when the type has no selections.
     * Groups, types and subtypes have two branches, one of which is active depending on preference
     * 415: direct subtype matching, or DISTINCT counting through the subtype links. Geography
     * switches on preference 538 and org on prefs.useOrgByTerritory in the same way. Segments,
     * tiers and price segments produce a count only when preference 415 has value 1.
     */
    private static final String GET_OUTLET_COUNT_BY_SUBJECT_SQL = "WITH subjTypes AS (SELECT "+
  		DbSubjects.KEY_GROUPS+" SubjectTypeId UNION ALL SELECT SubjectTypeId+1 FROM subjTypes WHERE SubjectTypeId<22),"+
		"prefs AS (SELECT taskLimitationMode=1 OR (taskLimitationMode=0 AND useTerritories=1) useOrgByTerritory FROM"+
	    " (SELECT ifnull((SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue=1),0) useTerritories,"+
	    "ifnull((SELECT cast(prefValue AS int) FROM tblPreferences WHERE Pref_id=512),0) taskLimitationMode)),"+
    	"org AS (SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+
    		DbSubjects.KEY_ORG_STRUCTURE+
			" UNION SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r, prefs p WHERE p.useOrgByTerritory=0 AND o.ParentId=r.OrgStructureId),"+
    	"geo AS (SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+
    		DbSubjects.KEY_GEOGRAPHY+
			" UNION SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId) "+
		"SELECT t.SubjectTypeId,ifnull(c.Cnt, "+
		KEY_TOTAL+") FROM subjTypes t LEFT JOIN (SELECT "+KEY_GROUPS+" SubjectTypeId, (SELECT count(*) FROM tblOutlets o," +
		" tblOutletSubTypes s, tblOutletTypes t WHERE o.Status!=9"+
          " AND o.OLSubType_Id=s.OLSubType_Id"+
		  " AND s.OLType_Id=t.OLType_Id"+
		  " AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int)"+
		  " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GROUPS+"))"+
    	" Cnt WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415"+
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GROUPS+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_TYPES+",(SELECT count(*)"+
		" FROM tblOutlets o, tblOutletSubTypes s WHERE o.Status!=9"+
          " AND o.OLSubType_Id=s.OLSubType_Id"+
		  " AND s.OLType_Id IN("+
		  "SELECT CAST(SubjectId AS int)"+
		  " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_TYPES+"))"+
    	" WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415"+
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_TYPES+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_SUBTYPES+",(SELECT count(*)"+
		" FROM tblOutlets WHERE Status!=9"+
          " AND OLSubType_Id IN("+
		  "SELECT CAST(SubjectId AS int)"+
		  " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SUBTYPES+"))"+
    	" WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415"+
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SUBTYPES+")"+
        " UNION ALL SELECT " + DbSubjects.KEY_GROUPS + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t" +
        " WHERE o.Status!=9" +
        " AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id" +
        " AND s.OLType_Id=t.OLType_Id" +
        " AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_GROUPS + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_GROUPS + ")" +
        " UNION ALL SELECT " + DbSubjects.KEY_TYPES + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s" +
        " WHERE o.Status!=9" +
        " AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id" +
        " AND s.OLType_Id IN(SELECT CAST(SubjectId AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_TYPES + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_TYPES + ")" +
        " UNION ALL SELECT " + DbSubjects.KEY_SUBTYPES + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblOutletSubTypeLinks sl" +
        " WHERE o.Status!=9" +
        " AND o.ol_id=sl.ol_id AND sl.OLSubType_Id IN(SELECT CAST(SubjectId AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_SUBTYPES + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_SUBTYPES + ")" +
    	" UNION ALL SELECT "+DbSubjects.KEY_PROXIMITY+",(SELECT count(*)"+
		" FROM tblOutlets WHERE Proximity IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_PROXIMITY+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_PROXIMITY+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_ALT_CLASSIFICATION+",(SELECT count(distinct Ol_id)"+
		" FROM tblOutletAltClassificationLinks WHERE OAType_Id IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_ALT_CLASSIFICATION+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_ALT_CLASSIFICATION+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_CUSTOM_FIELDS+", (SELECT count(distinct CustomKey) FROM tblOutletsCustomField cf, tblOutletTaskTemplateSubjectTypes_EE st"+
		" WHERE cf.FName=st.FieldName AND st.Usage!=0 AND FValue IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_CUSTOM_FIELDS+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_CUSTOM_FIELDS+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_OUTLETS+",(SELECT count(*)"+
		" FROM tblOutlets WHERE Status!=9"+
		  " AND OL_Id IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_OUTLETS+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_OUTLETS+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_COVERING_POINTS+",(SELECT count(*) FROM tblOutlets"+
            " WHERE Status!=9"+
		  " AND CPCode IN(SELECT SubjectId"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_COVERING_POINTS+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_COVERING_POINTS+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_NETWORKS+",(SELECT count(*)"+
		" FROM tblOutlets WHERE Status!=9"+
		  " AND Network_Id IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORKS+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORKS+")"+
    	" UNION ALL SELECT "+DbSubjects.KEY_FORMATS+",(SELECT count(distinct Ol_id)"+
		" FROM tblOutletFormats WHERE Format_id IN("+
		"SELECT CAST(SubjectId AS int)"+
		" FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_FORMATS+"))"+
    	" WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_FORMATS+")"+
        " UNION ALL SELECT "+DbSubjects.KEY_GEOGRAPHY+",(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, geo g"+
        " WHERE o.Status!=9"+
        " AND o.GeographyId=g.GeographyId)"+
        " WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=538 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GEOGRAPHY+")"+

        " UNION ALL SELECT "+DbSubjects.KEY_GEOGRAPHY+",(SELECT count(DISTINCT o.ol_id)"+
        " FROM tblOutlets o, tblGeographyTerritories t, geo g"+
        " WHERE o.Status!=9"+
        " AND o.Ol_id=t.Ol_id AND t.GeographyId=g.GeographyId)"+
        " WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=538 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_GEOGRAPHY+")"+

        " UNION ALL SELECT "+DbSubjects.KEY_ORG_STRUCTURE+",(SELECT count(DISTINCT o.ol_id)"+
        " FROM tblOutlets o, org g"+
        " WHERE o.Status!=9"+
        " AND o.OrgStructureId=g.OrgStructureId)"+
        " WHERE NOT EXISTS(SELECT 1 FROM prefs WHERE useOrgByTerritory=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_ORG_STRUCTURE+")"+

        " UNION ALL SELECT "+DbSubjects.KEY_ORG_STRUCTURE+",(SELECT count(DISTINCT o.ol_id)"+
        " FROM tblOutlets o, tblOutletOwners oo, org g"+
        " WHERE o.Status!=9"+
        " AND o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId)"+
        " WHERE EXISTS(SELECT 1 FROM prefs WHERE useOrgByTerritory=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_ORG_STRUCTURE+")"+

        " UNION ALL SELECT " + DbSubjects.KEY_SEGMENTS + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblOutletSegmentLinks sl" +
        " WHERE o.Status!=9" +
        " AND o.ol_id=sl.ol_id AND sl.SegmentId IN(SELECT CAST(SubjectId" +
        " AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_SEGMENTS + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_SEGMENTS+")"+
        " UNION ALL SELECT "+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+",(SELECT count(*)"+
            " FROM tblOutlets WHERE ExternalFormat_ID IN("+
            "SELECT CAST(SubjectId AS int)"+
            " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+"))"+
            " WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+")" +
            " UNION ALL SELECT " + DbSubjects.KEY_NETWORK_TIERS + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblNetworkByNetworkTiers nl" +
        " WHERE o.Status!=9" +
        " AND o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(SELECT CAST(SubjectId" +
        " AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_NETWORK_TIERS + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORK_TIERS+")"+
        " UNION ALL SELECT " + DbSubjects.KEY_NETWORK_PRICE_SEGMENTS + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblNetworkByPriceSegment np" +
        " WHERE o.Status!=9" +
        " AND o.Network_id=np.Network_id AND np.SegmentId IN(SELECT CAST(SubjectId" +
        " AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_NETWORK_PRICE_SEGMENTS + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415" +
        " AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId="+DbSubjects.KEY_NETWORK_PRICE_SEGMENTS+")"+
        " UNION ALL SELECT " + DbSubjects.KEY_CHARACTERS_OF_SALES + " SubjectTypeId, (SELECT count(DISTINCT o.ol_id)" +
        " FROM tblOutlets o, tblOutletsCharacterOfSales oc" +
        " WHERE o.Status!=9" +
        " AND o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(SELECT CAST(SubjectId" +
        " AS int)" +
        " FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_CHARACTERS_OF_SALES + "))" +
        " Cnt WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + DbSubjects.KEY_CHARACTERS_OF_SALES + ")" +
        " ) c ON c.SubjectTypeId=t.SubjectTypeId"+
    	" WHERE t.SubjectTypeId"+
    	" IN("+DbSubjects.KEY_GROUPS+","+DbSubjects.KEY_TYPES+","+DbSubjects.KEY_SUBTYPES+","+DbSubjects.KEY_PROXIMITY+","+DbSubjects.KEY_ALT_CLASSIFICATION+","
    	  +DbSubjects.KEY_CUSTOM_FIELDS+","+DbSubjects.KEY_OUTLETS+","+DbSubjects.KEY_COVERING_POINTS+","
    	  +DbSubjects.KEY_NETWORKS+","+DbSubjects.KEY_FORMATS+","+DbSubjects.KEY_GEOGRAPHY+","+DbSubjects.KEY_ORG_STRUCTURE+","+DbSubjects.KEY_SEGMENTS+","+DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS+","
            +DbSubjects.KEY_NETWORK_TIERS+","+DbSubjects.KEY_NETWORK_PRICE_SEGMENTS+","+DbSubjects.KEY_CHARACTERS_OF_SALES+")"+
    	" ORDER BY t.SubjectTypeId";
    
    /**
     * The INNER JOIN limits the result to outlets selected as KEY_OUTLETS subjects whose Status is
     * not 9, so IsChecked is always 1 here.
     */
    private static final String GET_SELECTED_OUTLETS_SQL = "SELECT OL_Id Id, OLName Name, v.SubjectId NOTNULL IsChecked FROM tblOutlets m INNER JOIN tblOutletTaskTemplateBySubject_EE v ON v.SubjectTypeId="+DbSubjects.KEY_OUTLETS+" AND m.OL_Id=v.SubjectId WHERE m.Status!=9 ORDER BY Name COLLATE LOCALIZED";
    
    /**
     * True when the current template has at least one selection of any type other than 8.
     */
    private static final String SQL_CAN_SAVE = "SELECT TaskTemplateId FROM tblOutletTaskTemplateBySubject_EE"+
    				" WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1) AND "+
    				"SubjectTypeId!=8";

    /**
     * [selectSubquery] is a UNION ALL of "SELECT null, 'id' SubjectId" rows, and column
     * i.SubjectId is taken from it; braces are stripped so ids are stored bare, and every inserted
     * row gets Status 2.
     */
    private static final String SET_SUBJECTS = "INSERT INTO tblOutletTaskTemplateBySubject_EE"+
    					" (TaskTemplateId, SubjectTypeId, SubjectId, Status"+
    					") SELECT g.TaskTemplateId"+
    					", [SUBJECT_TYPE_ID], replace(replace(i.SubjectId,'{',''),'}',''), 2"+
    					" FROM (SELECT TaskTemplateId FROM "+
    					"tblOutletTaskTemplates_EE LIMIT 1) g, ([selectSubquery]) i";

    /**
     * Selects the user's own org node, plus the non-main nodes of the same staff member when the
     * preference value cast to int is 1, all with braces removed. It refers to the CTEs me and
     * pref, so it is only valid when embedded in one of the three statements below that define
     * them.
     */
    private static final String SQL_AUTO_ORGSTRUCTURE_SUBJECT = "SELECT replace(replace(OrgStructureID,'{',''),'}','') OrgStructureID FROM me UNION ALL"+
            " SELECT replace(replace(ss.OrgStructureID,'{',''),'}','') FROM me, pref"+
            " INNER JOIN tblStaffOrganizationalStructureLinks s ON me.OrgStructureID = s.OrgStructureID AND s.IsMain"+
            " INNER JOIN tblStaffOrganizationalStructureLinks ss ON ss.Staff_id = s.Staff_Id"+
            " WHERE ifnull(cast(pref.PrefValue as int), 0) = 1 AND ss.IsMain = 0";
    /**
     * Adds those nodes as org structure subjects (17) with Status 2 for the current template;
     * REPLACE lets a repeated call go through.
     */
    private static String SQL_INSERT_AUTO_ORGSTRUCTURE_SUBJECT = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser),"
            + " pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512)"
            + " REPLACE INTO tblOutletTaskTemplateBySubject_EE(TaskTemplateId, SubjectTypeId, SubjectId, Status)"
            + " SELECT tt.TaskTemplateId, 17, org.OrgStructureID, 2"
            + " FROM (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)tt,("
            + SQL_AUTO_ORGSTRUCTURE_SUBJECT
            + ")org";
    /**
     * Deletes exactly the type 17 rows whose ids the auto-selection above would produce, leaving
     * org nodes added by other means in place.
     */
    private static String SQL_DELETE_AUTO_ORGSTRUCTURE_SUBJECT = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser),"
            + " pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512)"
            + " DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = 17 AND SubjectId IN("
            + SQL_AUTO_ORGSTRUCTURE_SUBJECT
            + ")";
    /**
     * Returns the auto-selected nodes in braced upper-case form for comparison with tree ids, and
     * returns none when any KEY_OUTLETS subject is selected.
     */
    private static String SQL_GET_AUTO_ADDED_ORGSTRUCTURE = "WITH me(OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser), "
            + "pref(PrefValue) AS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 512) "
            + "SELECT upper('{'||OrgStructureID||'}') FROM ("
            + SQL_AUTO_ORGSTRUCTURE_SUBJECT
            +")"
            + "WHERE NOT EXISTS (SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId = 6)";

    /**
     * Expects one of the KEY_ ids registered below; a localized database name takes precedence
     * over the string resource.
     */
    public static String getSubjectLabel(int subjectId)
    {
        SparseArray<Integer> labelIds = new SparseArray<>();
        // In mars mode the types, subtypes and org structure entries use alternate resources; all
        // other entries are the same in both modes.
        final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();

        labelIds.put(DbSubjects.KEY_GROUPS, R.string.label_outlet_task_outlet_groups);
        if (marsMode) {
          labelIds.put(DbSubjects.KEY_TYPES, R.string.label_outlet_task_outlet_types_mars);
          labelIds.put(DbSubjects.KEY_SUBTYPES, R.string.label_outlet_task_outlet_subtypes_mars);
          labelIds.put(DbSubjects.KEY_ORG_STRUCTURE, R.string.label_outlet_task_organizational_structure_mars);
        } else {
          labelIds.put(DbSubjects.KEY_TYPES, R.string.label_outlet_task_outlet_types);
          labelIds.put(DbSubjects.KEY_SUBTYPES, R.string.label_outlet_task_outlet_subtypes);
          labelIds.put(DbSubjects.KEY_ORG_STRUCTURE, R.string.label_outlet_task_organizational_structure);
        }
        labelIds.put(DbSubjects.KEY_PROXIMITY, R.string.label_outlet_task_proximity_factors);
        labelIds.put(DbSubjects.KEY_ALT_CLASSIFICATION, R.string.label_outlet_task_alternative_classification);
        labelIds.put(DbSubjects.KEY_CUSTOM_FIELDS, R.string.label_outlet_task_custom_field);
        labelIds.put(DbSubjects.KEY_OUTLETS, R.string.label_outlet_task_outlets);
        labelIds.put(DbSubjects.KEY_COVERING_POINTS, R.string.label_outlet_task_covering_points);
        labelIds.put(DbSubjects.KEY_NETWORKS, R.string.label_outlet_task_networks);
        labelIds.put(DbSubjects.KEY_FORMATS, R.string.label_outlet_task_formats);
        labelIds.put(DbSubjects.KEY_GEOGRAPHY, R.string.label_outlet_task_geography);

        labelIds.put(DbSubjects.KEY_SEGMENTS, R.string.label_outlet_task_segments);

        labelIds.put(DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS, R.string.label_outlet_task_external_network_formats);

        labelIds.put(DbSubjects.KEY_NETWORK_TIERS, R.string.label_outlet_task_network_tiers);

        labelIds.put(KEY_CHARACTERS_OF_SALES, R.string.label_outlet_task_characters_of_sales);

        labelIds.put(KEY_NETWORK_PRICE_SEGMENTS, R.string.label_outlet_task_network_price_segments);

        Context c = SalesWorksApplication.getContext();
        // Uses the first configured locale as a language tag, which must match the Localization
        // values in tblAlternativeUI.
        String locale = ConfigurationCompat.getLocales(c.getResources().getConfiguration()).get(0).toLanguageTag();
        String labelText =  MainDbProvider.queryForString(GET_LOCALIZED_SUBJECT_NAME_SQL, new Object[]{locale, subjectId});
        // An empty or null database value falls back to the resource registered for the id.
        return !TextUtils.isEmpty(labelText) ? labelText : c.getString(labelIds.get(subjectId));
    }
    
    /**
     * Resolves each label placeholder of GET_SUBJECTS_SQL from resources, passed through
     * Utils.fixField before being placed inside quotes, using the same mars mode choices as
     * getSubjectLabel.
     */
    static List<TypeModel> createSubjectsTypesList(String taskTemplateId){
		final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
        Context c = SalesWorksApplication.getContext();
        String locale = ConfigurationCompat.getLocales(c.getResources().getConfiguration()).get(0).toLanguageTag();
        String sql = GET_SUBJECTS_SQL.replace("[TaskTemplateId]", taskTemplateId)
	        .replace("[LABEL_GROUPS]", Utils.fixField(c.getString(R.string.label_outlet_task_outlet_groups)))
	        .replace("[LABEL_TYPES]", Utils.fixField(marsMode ? c.getString(R.string.label_outlet_task_outlet_types_mars)
                : c.getString(R.string.label_outlet_task_outlet_types)))
	        .replace("[LABEL_SUBTYPES]", Utils.fixField(marsMode ? c.getString(R.string.label_outlet_task_outlet_subtypes_mars)
                : c.getString(R.string.label_outlet_task_outlet_subtypes)))
	        .replace("[LABEL_PROXIMITY]", Utils.fixField(c.getString(R.string.label_outlet_task_proximity_factors)))
	        .replace("[LABEL_ALT_CLASSIFICATION]", Utils.fixField(c.getString(R.string.label_outlet_task_alternative_classification)))
	        .replace("[LABEL_CUSTOM_FIELDS]", Utils.fixField(c.getString(R.string.label_outlet_task_custom_field)))
	        .replace("[LABEL_OUTLETS]", Utils.fixField(c.getString(R.string.label_outlet_task_outlets)))
	        .replace("[LABEL_COVERING_POINTS]", Utils.fixField(c.getString(R.string.label_outlet_task_covering_points)))
	        .replace("[LABEL_NETWORKS]", Utils.fixField(c.getString(R.string.label_outlet_task_networks)))
	        .replace("[LABEL_FORMATS]", Utils.fixField(c.getString(R.string.label_outlet_task_formats)))
            .replace("[LABEL_GEOGRAPHY]", Utils.fixField(c.getString(R.string.label_outlet_task_geography)))
            .replace("[LABEL_ORG_STRUCTURE]", Utils.fixField(marsMode ? c.getString(R.string.label_outlet_task_organizational_structure_mars)
                : c.getString(R.string.label_outlet_task_organizational_structure)))
            .replace("[LABEL_SEGMENTS]", Utils.fixField(c.getString(R.string.label_outlet_task_segments)))
                .replace("[LABEL_EXTERNAL_NETWORK_FORMATS]", Utils.fixField(c.getString(R.string.label_outlet_task_external_network_formats)))
                .replace("[LABEL_NETWORK_TIERS]", Utils.fixField(c.getString(R.string.label_outlet_task_network_tiers)))
                .replace("[LABEL_CHARACTER_OF_SALES]", Utils.fixField(c.getString(R.string.label_outlet_task_characters_of_sales)))
                .replace("[LABEL_NETWORK_PRICE_SEGMENTS]", Utils.fixField(c.getString(R.string.label_outlet_task_network_price_segments)))
                .replace("[mobileLocale]", locale);
        // [mobileLocale] is filled in last, so any tblAlternativeUI override matches the device's
        // first locale tag.
        return TypeDao.get().getTypeModelList(sql);
    };

    /**
     * The level is substituted as an integer, so no quoting is involved.
     */
    static List<MLItemModel> getGeographyByLevelSQL(int level) {
        String sql = GET_GEOGRAPHY_BY_LEVEL_SQL.replace("[LEVEL]", Integer.toString(level));
        return MLItemDao.get().getMLItemModelList(sql);
    };

    /**
     * Returns the braced upper-case ids, the same form that the geography tree query returns as
     * Id.
     */
    static List<String> getSelectedGeographyIdsSQL() {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), GET_SELECTED_GEOGRAPHY_SQL);
    };

    static List<MLItemModel> getOrgStructureByLevelSQL(int level) {
        // The vacancy label is wrapped as " (label)" with quotes doubled, because it replaces the
        // text inside the '[staffName]' literal; outside mars mode it becomes an empty literal.
        String staffName = Preferences.getObj().B_MARS_MODE.get() ?
                " ("+ SalesWorksApplication.getContext().getString(
                        R.string.label_merch_audit_vacancy).replace("'", "''")+")"
                : "";
        String sql = GET_ORG_STRUCTURE_BY_LEVEL_SQL.replace("[level]", Integer.toString(level)).
                replace("[staffName]", staffName);
        return MLItemDao.get().getMLItemModelList(sql);
    };

    /**
     * Same braced form as the org structure tree ids, so selections can be matched against tree
     * nodes.
     */
    static List<String> getSelectedOrgStructureIdsSQL() {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), GET_SELECTED_ORG_STRUCTURE_SQL);
    };

    /**
     * The returned command already holds a searched-for-nothing SQL, because its constructor calls
     * update(null).
     */
    static DbSubjectsListCmd createSubjectsList(int subjectId){
    	return new DbSubjectsListCmd(subjectId);
    };

    /**
     * Replaces all selections of one type inside a single transaction, so a failed insert does not
     * leave the type half cleared. An empty list only deletes, because splitInsert returns null
     * for it.
     */
    public static void updateSubject(final int subjectTypeId, final ArrayList<String>subjectIds){
    	String subjectTypeIdStr = Integer.toString(subjectTypeId);
		MainDbProvider.runInTransaction(() -> {
				MainDbProvider.execSQL(DELETE_SUBJECT_SQL.replace("[SUBJECT_TYPE_ID]", subjectTypeIdStr));
				String[] sqlCommands = splitInsert(subjectTypeId, subjectIds);
				if (sqlCommands != null)
        MainDbProvider.execBlock(sqlCommands);
		});
    };

    // Builds the insert statements in batches of at most 300 subject rows each
    private static String[] splitInsert(final int subjectTypeId, ArrayList<String> subjectIds){
		// Remains null for an empty list, which tells updateSubject to skip the insert.
		String[] result = null;
		if (subjectIds.size() > 0){
			// Ceiling division; for example, 650 ids gives 650 / 300 = 2, the remainder 50 raises
			// it to 3, and the statements hold 300, 300 and 50 rows.
			int statementCount = subjectIds.size() / 300;
			if (subjectIds.size() % 300 > 0){
				statementCount++;
			}
	    	result = new String[statementCount];
            int subjectCount = subjectIds.size();
	    	int subjectIndex = 0;
	    	int chunk = 0;
	    	StringBuilder s = new StringBuilder();
	    	// The header is built once; each chunk replaces [selectSubquery] in this same string,
	    	// so chunks do not affect each other.
	    	String sqlInsertHeader = SET_SUBJECTS.replace("[SUBJECT_TYPE_ID]", String.valueOf(subjectTypeId));
	    	do{
	    		for (int i = 0; i < 300 && subjectIndex < subjectCount; i++){
	    		  // Single quotes are doubled because the id is embedded in an SQL string literal.
	    		  s.append("SELECT null, '").append(String.valueOf(subjectIds.get(subjectIndex)).replace("'", "''")).append("' SubjectId ");
	  	    	  // UNION ALL goes only between rows of the same chunk: not after the 300th row
	  	    	  // and not after the last id.
	  	    	  if (i + 1 < 300 && subjectIndex + 1 < subjectCount){
	  	    		s.append("UNION ALL ");
	  	    	  };
	  	    	  subjectIndex++;
	  	    	};
	  	    	result[chunk] = sqlInsertHeader.replace("[selectSubquery]", s.toString());
	    		// The builder is reset so that the next chunk starts with an empty subquery.
	    		s.delete(0, s.length());
	  	    	chunk++;
	    	}
	    	while (chunk < statementCount);
		}
    	return result;
    }
    
    /**
     * Discards the working selections and the working outlet map without touching the _E or main
     * tables.
     */
    public static void cancel(){
    	MainDbProvider.execBlock(DISCARD_ENTERED_SUBJECTS_SQL);
    }
    
    /**
     * Each array first recomputes Usage, so the saved subject type rows reflect the selections at
     * the time of saving.
     */
    public static void save(boolean toRealTable){
        MainDbProvider.execBlock(toRealTable ? SAVE_SUBJECTS_TO_MAIN_TABLE_SQL
				: SAVE_SUBJECTS_TO_TEMP_TABLE_SQL);
    }

    /**
     * Rebuilds tblOutletTaskMap_EE and returns counts keyed by subject type id for each used type,
     * plus KEY_TOTAL for the number of mapped outlets. Only types with a count other than -1
     * appear in the result.
     */
    public static SparseArray<Integer> refreshTaskOutletsMap(){
		final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
    	SparseArray<Integer>result = new SparseArray<Integer>(17);
    	StringBuilder s = new StringBuilder();
    	// In mars mode, the per-type conditions come from the link-based array; geography and org
    	// are chosen separately below.
    	String[] conditions = (marsMode ?
    	  TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL : TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL);
		boolean bFirst = true;
        final int taskLimMode = Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get();
        // Same expression as the prefs CTE in SQL, here built from preference accessors; it picks
        // the org condition that goes through tblOutletOwners.
        final boolean useOrgByTerritory = (taskLimMode == 1 || (taskLimMode == 0 && Preferences.getObj().B_USE_TERRITORY.get()));
        final boolean useGeographyTerritory = Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get();

    	// Rows come ordered by type id, which fixes the order of the INTERSECT terms.
    	Cursor subjectsCursor = MainDbProvider.query(GET_OUTLET_COUNT_BY_SUBJECT_SQL);
		if (subjectsCursor.moveToFirst()) {
			do {
				int subject_type_id = subjectsCursor.getInt(0);
				int c = subjectsCursor.getInt(1);
				// A count of -1 means the type has no selections; 0 is a real count and is still
				// intersected, so it can empty the map.
				if (c != -1){
					// Outlets must satisfy the conditions of every used subject type
					if (bFirst){
						bFirst = false;
					}
					else{
						s.append(" INTERSECT ");
					}
					// Geography uses the territory-link condition when geography territories are
					// on, and org uses the ownership condition when useOrgByTerritory holds; both
					// choices are independent of mars mode. For example, with groups and networks
					// used outside mars mode, s is "conditions[0] INTERSECT conditions[9]".
					s.append(subject_type_id != DbSubjects.KEY_GEOGRAPHY ? (subject_type_id != DbSubjects.KEY_ORG_STRUCTURE
                            ? conditions[subject_type_id]
                            : (useOrgByTerritory ? TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL[DbSubjects.KEY_ORG_STRUCTURE]
                            : TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[DbSubjects.KEY_ORG_STRUCTURE])
                    ): (useGeographyTerritory
                        ? TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL[DbSubjects.KEY_GEOGRAPHY]
                        : TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[DbSubjects.KEY_GEOGRAPHY]));

					result.put(subject_type_id, c);
				}
			} while (subjectsCursor.moveToNext());
		}
		subjectsCursor.close();
		MainDbProvider.execSQL(EMPTY_TASK_OUTLET_MAP_SQL);
		// bFirst stays true when no type was used, and then the map is left empty.
		if (!bFirst){
			MainDbProvider.execSQL(FILL_TASK_OUTLET_MAP_SQL.replace("[subjectConditions]", s.toString()));
		}
		subjectsCursor = MainDbProvider.query(GET_TOTAL_OUTLET_COUNT_SQL);
		if (subjectsCursor.moveToFirst()) {
			// The total is read after the refill, so it counts outlets matching every used type
			// that are also reachable by the user.
			result.put(DbSubjects.KEY_TOTAL, subjectsCursor.getInt(0));
		}
		subjectsCursor.close();
		return result;
    }
    
    /**
     * Copies the template's stored selections into the working tables and then rebuilds the outlet
     * map from them.
     */
    public static void startEdit(String templateId){
    	final int statementCount = START_EDIT_FROM.length;
    	String[] list = new String[statementCount];
        for(int i = 0; i <statementCount; i++)
    	{
    		// Single quotes in the id are doubled because it is placed inside an SQL string
    		// literal.
    		list[i] = START_EDIT_FROM[i].replace("[templateId]", templateId.replace("'", "''"));
    	}
        MainDbProvider.execBlock(list);
    	// The returned counts are not used here; callers that need them call refreshTaskOutletsMap
    	// again.
    	refreshTaskOutletsMap();
    }
    
    public static boolean canSave(){
    	return MainDbProvider.hasRows(SQL_CAN_SAVE);
    }
    
    /**
     * Maps each selected outlet's id to its name; rows with the same id overwrite one another, and
     * the cursor is closed even when reading fails.
     */
    public static HashMap<Long, String> getSelectedOutlets(){
		HashMap<Long, String> result = new HashMap<>();
		Cursor pc = null;
		try{
			pc = MainDbProvider.query(GET_SELECTED_OUTLETS_SQL);
			if (pc.moveToFirst()) {
				do{
					result.put(pc.getLong(0), pc.getString(1));
				}
				while (pc.moveToNext());
			}
		}
		finally{
            if (pc != null) pc.close();
		}
		return result;
    }

    /**
     * Lists the braced ids that addOrgstucture would add, only when the territory limitation mode
     * is above 0; otherwise, or when any outlet subject is selected, the list is empty.
     */
    static ArrayList<String> getAutoOrgstructureSubject() {
        ArrayList<String> result = new ArrayList<>();
        if(Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            Cursor pc = MainDbProvider.query(SQL_GET_AUTO_ADDED_ORGSTRUCTURE);
            if (pc != null) {
                try {
                    if (pc.moveToFirst()) {
                        do {
                            result.add(pc.getString(0));
                        }
                        while (pc.moveToNext());
                    }
                } finally {
                    pc.close();
                }
            }
        }
        return result;
    }
    /**
     * Inserts the auto-selected org nodes as type 17 subjects, only when the limitation mode is
     * above 0.
     */
    public static void addOrgstucture() {
        if (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            MainDbProvider.execSQL(SQL_INSERT_AUTO_ORGSTRUCTURE_SUBJECT);
        }
    }
    /**
     * Removes those auto-selected org subjects under the same mode condition that addOrgstucture
     * checks.
     */
    static void clearOrgstucture() {
        if (Preferences.getObj().I_TASK_TERRITORY_LIMITATION_MODE.get() > 0) {
            MainDbProvider.execSQL(SQL_DELETE_AUTO_ORGSTRUCTURE_SUBJECT);
        }
    }
    /**
     * Holds the list query for one subject type in mSqlCmd, inherited from FilterSqlCommand;
     * update rebuilds it for each search text.
     */
    public static class DbSubjectsListCmd  extends FilterSqlCommand{
		private final int mSubjectType;
    	
    	public DbSubjectsListCmd(int subjectType){
            super();
    		mSubjectType = subjectType;
			// Builds the initial query with a null filter so that getItems works before any
			// search.
			update(null);
    	};
    	
    	public List<SubjectsModel> getItems()
        {
    		// Runs whatever mSqlCmd holds at the time of the call, so update must run first for
    		// the new search text to apply.
    		return SubjectsDao.get().getSubjectsModelList(mSqlCmd);
    	};
    	
        void update(String filter)
        {
            // The outlet query aliases tblOutlets as o, so its search targets o.OLName; the other
            // lists search on their Name alias.
            String fColName = (mSubjectType == DbSubjects.KEY_OUTLETS ? "o.OLName"
                            : "Name");
            String sql = getSubjectsListSQL();
            // The template is taken again each time, so [SEARCH] is always present for
            // replacement; for types with no list SQL, mSqlCmd is left unchanged.
            if (sql != null) mSqlCmd = sql.replace("[SEARCH]",
                    Utils.genSearchStr(new String[]{fColName}, filter));
        };
        
        /**
         * Returns null for types without a flat list, such as geography and org structure, which
         * use the level-based queries instead.
         */
        private String getSubjectsListSQL(){
        	String result = null;
        	switch (mSubjectType){
        	case DbSubjects.KEY_GROUPS:
        		result = GET_GROUPS_SQL;
        		break;
        	case DbSubjects.KEY_TYPES:
        		result = GET_TYPES_SQL;
        		break;
        	case DbSubjects.KEY_SUBTYPES:
        		result = GET_SUBTYPES_SQL;
        		break;
        	case DbSubjects.KEY_PROXIMITY:
        		result = GET_PROXIMITY_SQL;
        		break;
        	case DbSubjects.KEY_ALT_CLASSIFICATION:
        		result = GET_ACT_CLASSIFICATION_SQL;
        		break;
        	case KEY_CHARACTERS_OF_SALES:
                result = GET_CHARACTERS_OF_SALES_SQL;
                break;
            case DbSubjects.KEY_OUTLETS:
        		if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
        		{
        		 // The last-sold value packs two bits per color: (ColorID - 1) * 2 is the shift,
        		 // and the bits are 1 when the focus list has UseColorOfCountry = 0 and 2
        		 // otherwise, including when no focus list exists. For example, color 1 with 2 and
        		 // color 3 with 1 give 2 + (1 << 4) = 18. Focus lists restricted by user type
        		 // count only when one of the user's types is assigned to them.
        		 result = GET_OUTLETS_SQL.replace("[lastSoldExpression]", "ifnull(ls.ColorIDBits,0)").replace("[lastSoldQuery]", 
        				(" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2"+
        				" end)<<((lsot.ColorID-1)*2))) ColorIDBits "+
        				"FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot"+
        				" LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id"+
        				" LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, "+
        					"tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft "+
        					"WHERE u.OrgStructureID=ut.OrgStructureID"+
        					" AND ut.UserType_id=ft.UserType_id"+
        					") fut ON fut.Focus_Id=fl.Focus_Id"+
        				" WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id"+
        				" AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL)"+
        				" GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ").replace("[tblOutletsAlias]", "o"));
        		}
        		else
        		  result = GET_OUTLETS_SQL.replace("[lastSoldExpression]", "0").replace("[lastSoldQuery]", "");
        		break;
            case DbSubjects.KEY_COVERING_POINTS:
                result = GET_COVERING_POINTS_SQL;
                break;
            case DbSubjects.KEY_NETWORKS:
                result = GET_NETWORKS_SQL;
                break;
                case DbSubjects.KEY_EXTERNAL_NETWORK_FORMATS:
                    result = GET_EXTERNAL_NETWORK_FORMATS_SQL;
        		break;
        	case DbSubjects.KEY_FORMATS:
        		result = GET_FORMATS_SQL;
        		break;
        	case DbSubjects.KEY_SEGMENTS:
        		result = GET_SEGMENTS_SQL;
        		break;
                case KEY_NETWORK_TIERS:
                    result = GET_NETWORK_TIERS_SQL;
                    break;
                case KEY_NETWORK_PRICE_SEGMENTS:
                    result = GET_NETWORK_PRICE_SEGMENTS_SQL;
                    break;
        	}
        	// Null here leaves mSqlCmd untouched in update.
        	return result;
        };
    }
  }
