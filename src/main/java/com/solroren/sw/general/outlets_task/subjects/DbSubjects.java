/*
 * Builds and runs the SQL behind choosing which outlets an outlet task template targets.
 * Selections are staged per subject type in tblOutletTaskTemplateBySubject_EE. The list queries
 * mark items that are already chosen, and updateSubject rewrites the rows of one type.
 * refreshTaskOutletsMap counts the matching outlets for each selected type and fills
 * tblOutletTaskMap_EE with the outlets that satisfy every selected type at once. startEdit loads a
 * stored template into staging and rebuilds the map; save copies staging into the _E tables or the
 * main tables and then empties it, while cancel only empties it. The mars mode preference switches
 * both the labels and the outlet matching rules between two variants.
 */
package com.solroren.sw.general.outlets_task.subjects;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.HashMap;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Holds only static members. Statements that need the current template id read it from the first
 * row of tblOutletTaskTemplates_EE through LIMIT 1 instead of taking a parameter, so that table
 * must hold the template being edited before those statements run.
 */
public class DbSubjects {

    /**
     * Used only as a key in the map returned by refreshTaskOutletsMap, where it holds the total
     * number of mapped outlets; -1 cannot clash with any subject type id.
     */
    public static final int KEY_TOTAL = -1;
    /**
     * Subject type ids are stored in SubjectTypeId and also serve as indexes into the condition
     * arrays below. The values 8, 11 to 14 and 16 have no key here, and the arrays keep empty
     * strings at those positions so that each index still equals its key.
     */
    public static final int KEY_GROUPS = 0;
    public static final int KEY_TYPES = 1;
    public static final int KEY_SUBTYPES = 2;
    public static final int KEY_PROXIMITY = 3;
    public static final int KEY_ALT_CLASSIFICATION = 4;
    public static final int KEY_CUSTOM_FIELDS = 5;
    /**
     * Type for individual outlets; its list query and its search column differ from those of the
     * other types.
     */
    public static final int KEY_OUTLETS = 6;
    public static final int KEY_COVERING_POINTS = 7;
    /**
     * Ids jump from 7 to 9 with no key for 8, but 8 is still listed in the usage refresh, and
     * canSave ignores it.
     */
    public static final int KEY_NETWORKS = 9;
    public static final int KEY_FORMATS = 10;
    /**
     * Geography and organizational structure (17) selections are tree nodes; matching covers each
     * selected node and all of its descendants through ParentId.
     */
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;
    public static final int KEY_SEGMENTS = 18;
    public static final int KEY_EXTERNAL_NETWORK_FORMATS = 19;
    public static final int KEY_NETWORK_TIERS = 20;
    public static final int KEY_NETWORK_PRICE_SEGMENTS = 21;
    /**
     * Highest type id. The recursive subjTypes CTEs count from 0 up to this value, so a key above
     * 22 would need this bound raised or those CTEs would produce no row for it.
     */
    public static final int KEY_CHARACTERS_OF_SALES = 22;

    /**
     * Last mars mode value seen by getSubjectLabelId, compared with the current preference to tell
     * when LABELS must be rebuilt.
     */
    static boolean marsMode = false;

    /**
     * Lists the subject types offered for selection as TypeId/TypeName rows. Groups, types,
     * subtypes, geography and organizational structure always appear. The other rows appear only
     * when their source table has a row, enforced by the WHERE EXISTS on each branch; outlets
     * additionally need an outlet with Status 2. The bracketed placeholders are replaced with
     * localized text before the query runs, so the LOCALIZED sort follows the translated names.
     */
    private static final String GET_SUBJECTS_SQL = "" +
            "SELECT TypeId, TypeName FROM " +
            "(" +
            " SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName" +
            " UNION ALL SELECT 1 TypeId, '[LABEL_TYPES]' TypeName " +
            " UNION ALL SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName" +
            " UNION ALL SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName WHERE EXISTS (SELECT 1 FROM tblProximityFactors)" +
            " UNION ALL SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletAltTypes)" +
            " UNION ALL SELECT 5 TypeId, '[LABEL_CUSTOM_FIELDS]' TypeName WHERE 0 AND EXISTS (SELECT 1 FROM tblCustomFieldMetaData WHERE TableName='tblOutlets')" +
            " UNION ALL SELECT 6 TypeId, '[LABEL_OUTLETS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutlets WHERE Status=2)" +
            " UNION ALL SELECT 7 TypeId, '[LABEL_COVERING_POINTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblCoveringPoints)" +
            " UNION ALL SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworks)" +
            " UNION ALL SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblFormats)" +
            "UNION ALL SELECT 15 TypeId, '[LABEL_GEOGRAPHY]' TypeName" +
            " UNION ALL SELECT 17 TypeId, '[LABEL_ORG_STRUCTURE]' TypeName" +
            " UNION ALL SELECT 18 TypeId, '[LABEL_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblOutletSegments)" +
            "UNION ALL SELECT 19 TypeId, '[LABEL_EXTERNAL_NETWORK_FORMATS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkExternalFormats)" +
            "UNION ALL SELECT 20 TypeId, '[LABEL_NETWORK_TIERS]' TypeName WHERE EXISTS (SELECT 1 FROM tblNetworkTiers)" +
            "UNION ALL SELECT 21 TypeId, '[LABEL_NETWORK_PRICE_SEGMENTS]' TypeName WHERE EXISTS (SELECT 1 FROM tblPriceSegments)" +
            "UNION ALL SELECT 22 TypeId, '[LABEL_CHARACTER_OF_SALES]' TypeName WHERE EXISTS (SELECT 1 FROM tblCharacterOfSales)" +
            ") ORDER BY TypeName COLLATE LOCALIZED";


    /**
     * Counts the rows in the staged map; read right after the map is rebuilt to fill the KEY_TOTAL
     * entry.
     */
    private static final String GET_TOTAL_OUTLET_COUNT_SQL = "SELECT count(*) FROM tblOutletTaskMap_EE";

    /**
     * Each list query returns Id, Name and IsChecked for one subject type. The LEFT JOIN keeps
     * every source row and attaches a staged selection of the same type when one exists, so
     * IsChecked is 1 for selected items and 0 otherwise. [SEARCH] is replaced with a name filter
     * by DbSubjectsListCmd. Groups leave out the row with id -1.
     */
    private static final String GET_GROUPS_SQL = "SELECT OLGroup_Id Id, OLGroup_Name Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblOutletGroups m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_GROUPS + " AND m.OLGroup_Id=v.SubjectId" +
            " WHERE OLGroup_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Types follow the group pattern, matched on OLType_Id and also skipping id -1. The ON clause
     * must test SubjectTypeId as well, or a staged group with the same numeric id would show a
     * type as checked.
     */
    private static final String GET_TYPES_SQL = "SELECT OLType_Id Id, OLType_Name Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblOutletTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_TYPES + " AND m.OLType_Id=v.SubjectId" +
            " WHERE OLType_Id<>-1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * WHERE 1 is an always-true clause that keeps the same WHERE ... [SEARCH] shape the other list
     * queries have.
     */
    private static final String GET_SUBTYPES_SQL = "SELECT OLSubType_Id Id, OLSubTypeName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblOutletSubTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_SUBTYPES + " AND m.OLSubType_Id=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Proximity factors, matched on Proximity_Id.
     */
    private static final String GET_PROXIMITY_SQL = "SELECT Proximity_Id Id, ProximityName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblProximityFactors m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_PROXIMITY + " AND m.Proximity_Id=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Alternative classification types from tblOutletAltTypes, matched on OAType_Id.
     */
    private static final String GET_ACT_CLASSIFICATION_SQL = "SELECT OAType_Id Id, OAType_Name Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblOutletAltTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_ALT_CLASSIFICATION + " AND m.OAType_Id=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Covering points are keyed by CPCode, which is joined straight to SubjectId; the map
     * conditions also compare CPCode with SubjectId without an integer cast.
     */
    private static final String GET_COVERING_POINTS_SQL = "SELECT CPCode Id, CPName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblCoveringPoints m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_COVERING_POINTS + " AND m.CPCode=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Characters of sales, matched on CharacterOfSalesId.
     */
    private static final String GET_CHARACTERS_OF_SALES_SQL = "SELECT CharacterOfSalesId Id, CharacterOfSalesName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblCharacterOfSales m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + " AND m.CharacterOfSalesId=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Networks, matched on Network_Id.
     */
    private static final String GET_NETWORKS_SQL = "SELECT Network_Id Id, Network_Name Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblNetworks m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_NETWORKS + " AND m.Network_Id=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Formats, matched on Format_id.
     */
    private static final String GET_FORMATS_SQL = "SELECT Format_id Id, FormatName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblFormats m LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_FORMATS + " AND m.Format_id=v.SubjectId" +
            " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns the geography nodes with Status 2 at one level, where getGeographyByLevelSQL fills
     * [LEVEL]. Each row carries its parent id, the level's display name from tblGlobalLookup (null
     * when no lookup row exists) and ChildCount, the number of rows naming it as parent, so 0
     * marks a leaf.
     */
    private static final String GET_GEOGRAPHY_BY_LEVEL_SQL =
            "SELECT m.GeographyId Id, m.ParentId, m.GeographyName Name, m.Level," +
                    " gl.LValue LevelName," +
                    " (SELECT count(*) FROM tblGeography" +
                    " WHERE ParentId = m.GeographyId) ChildCount" +
                    " FROM tblGeography m" +
                    " LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level'" +
                    " WHERE m.Status=2 AND Level=[LEVEL] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns the GeographyId of each staged geography selection whose node still exists.
     * SET_SUBJECTS stores ids without braces, so the join adds the braces back and upper-cases the
     * value to match the stored id; for example, a staged abc matches {ABC}.
     */
    private static final String GET_SELECTED_GEOGRAPHY_SQL =
            "SELECT g.GeographyId FROM tblOutletTaskTemplateBySubject_EE" +
                    " INNER JOIN tblGeography g ON g.GeographyId=upper('{'||SubjectId||'}')" +
                    " WHERE SubjectTypeId=" + KEY_GEOGRAPHY;

    /**
     * Organizational structure counterpart of the geography level query, with the same ChildCount
     * and level-name columns.
     */
    private static final String GET_ORG_STRUCTURE_BY_LEVEL_SQL =
            "SELECT m.OrgStructureID Id, m.ParentID, m.Name, m.Level," +
                    " gl.LValue LevelName," +
                    " (SELECT count(*) FROM tblOrganizationalStructure WHERE ParentId=m.OrgStructureID) ChildCount" +
                    " FROM tblOrganizationalStructure m" +
                    " LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'" +
                    " WHERE m.Status=2 AND Level=[LEVEL] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns the staged organizational structure ids, with the braces added back and the value
     * upper-cased exactly as for geography.
     */
    private static final String GET_SELECTED_ORG_STRUCTURE_SQL =
            "SELECT os.OrgStructureID FROM tblOutletTaskTemplateBySubject_EE" +
                    " INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID=upper('{'||SubjectId||'}')" +
                    " WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE;

    /**
     * Outlet segments, matched on SegmentId.
     */
    private static final String GET_SEGMENTS_SQL =
            "SELECT SegmentId Id, SegmentName Name," +
                    " v.SubjectId NOTNULL IsChecked FROM tblOutletSegments m" +
                    " LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
                    " ON v.SubjectTypeId=" + KEY_SEGMENTS + " AND m.SegmentId=v.SubjectId" +
                    " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * External network formats, matched on ExternalFormat_ID.
     */
    private static final String GET_EXTERNAL_NETWORK_FORMATS_SQL =
            "SELECT ExternalFormat_ID Id, ExternalFormatName Name," +
                    " v.SubjectId NOTNULL IsChecked FROM tblNetworkExternalFormats m" +
                    " LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
                    " ON v.SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + " AND m.ExternalFormat_ID=v.SubjectId" +
                    " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Network tiers, matched on NetworkTier_ID.
     */
    private static final String GET_NETWORK_TIERS_SQL =
            "SELECT NetworkTier_ID Id, NetworkTierName Name," +
                    " v.SubjectId NOTNULL IsChecked FROM tblNetworkTiers m" +
                    " LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
                    " ON v.SubjectTypeId=" + KEY_NETWORK_TIERS + " AND m.NetworkTier_ID=v.SubjectId" +
                    " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Price segments, whose name column is already called Name.
     */
    private static final String GET_NETWORK_PRICE_SEGMENTS_SQL =
            "SELECT SegmentId Id, Name Name," +
                    " v.SubjectId NOTNULL IsChecked FROM tblPriceSegments m" +
                    " LEFT JOIN tblOutletTaskTemplateBySubject_EE v" +
                    " ON v.SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + " AND m.SegmentId=v.SubjectId" +
                    " WHERE 1 [SEARCH] ORDER BY Name COLLATE LOCALIZED";

    /**
     * Outlet list for KEY_OUTLETS. It gives one row per outlet whose status is not 9, with
     * network, subtype, customer and a structure name. That name comes from the outlet's own
     * structure or, failing that, from a route containing it. Each row also holds the date and
     * start time of the latest outlet card, or '-'. DISTINCT collapses repeats, but an outlet with
     * no structure of its own that sits on routes of several structures can still give one row per
     * structure name. Because Name holds that structure name, DbSubjectsListCmd searches o.OLName
     * instead.
     */
    private static final String GET_OUTLETS_SQL = "SELECT DISTINCT o.OL_Id OL_Id, o.OLName OLName, o.OLDeliveryAddress OLDeliveryAddress, ifnull(n.Network_Name,'-') Network_Name, s.OLSubTypeName OLSubTypeName, c.Cust_Name Cust_Name, coalesce(org.Name, r.Name, '-') Name, '' OutletOwner, '' OrgstructureId, 0 IsInRoute, 0 WasVisited, 0 WasChecked, ifnull((SELECT date(ch.OlCardDate)||' '||time(ch.BeginTime) FROM tblOutletCardH ch WHERE ch.Ol_Id = o.Ol_Id ORDER BY ch.OlCardDate DESC LIMIT 1), '-') LastVisit FROM tblOutlets o LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.OrgStructureID OrgStructureID, ios.Name Name, ir.Route_Id Route_Id FROM tblRoutesSvm ir INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID ) r ON r.ol_Id = o.OL_Id WHERE o.Status!=9 [SEARCH] ORDER BY OLName COLLATE LOCALIZED ";
    /**
     * Only selected outlets: the INNER JOIN drops unselected ones, so IsChecked is always 1 here.
     * getSelectedOutlets reads this query.
     */
    private static final String GET_SELECTED_OUTLETS_SQL = "SELECT OL_Id Id, OLName Name," +
            " v.SubjectId NOTNULL IsChecked FROM" +
            " tblOutlets m INNER JOIN tblOutletTaskTemplateBySubject_EE v" +
            " ON v.SubjectTypeId=" + KEY_OUTLETS + " AND m.OL_Id=v.SubjectId" +
            " WHERE m.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Returns one row per known subject type, ordered by id: the type id and the number of outlets
     * its staged selections match, or -1 when nothing of that type is staged. subjTypes yields 0
     * to 22 and the IN list keeps 17 keys. Each inner branch gives a row only when its type has
     * staged rows, and the LEFT JOIN turns a missing row into -1. For groups, types, subtypes and
     * org structure, preference 415 equal to 1 selects the link-table branch (subtype links,
     * outlet owners) instead of the direct column. Segments, tiers and price segments are counted
     * only with that preference set.
     */
    private static final String GET_OUTLET_COUNT_BY_SUBJECT_SQL = "" +
            "WITH subjTypes AS (SELECT 0 SubjectTypeId UNION ALL SELECT SubjectTypeId+1 FROM subjTypes WHERE SubjectTypeId<" + KEY_CHARACTERS_OF_SALES + ")," +
            "org AS (SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + " UNION SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r WHERE o.ParentId=r.OrgStructureId)," +
            "geo AS (SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GEOGRAPHY + " UNION SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId) " +
            "SELECT t.SubjectTypeId,ifnull(c.Cnt, -1) FROM subjTypes t " +
            "LEFT JOIN (" +
            "SELECT " + KEY_GROUPS + " SubjectTypeId, " +
            "(SELECT count(*) FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t WHERE o.Status!=9 AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id " +
            "AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")) Cnt WHERE " +
            "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=0) " +
            "UNION ALL SELECT " + KEY_TYPES + ",(SELECT count(*) FROM tblOutlets o, tblOutletSubTypes s WHERE o.Status!=9 AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_TYPES + ")) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ") " +
            "UNION ALL SELECT " + KEY_SUBTYPES + ",(SELECT count(*) FROM tblOutlets WHERE Status!=9 AND OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" +
            KEY_SUBTYPES + ")) WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ") " +
            "UNION ALL " +
            "SELECT " + KEY_GROUPS + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id " +
            "AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=0) " +
            "UNION ALL SELECT " + KEY_TYPES + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl, tblOutletSubTypes s WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_TYPES + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + ") " +
            "UNION ALL SELECT " + KEY_SUBTYPES + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSubTypeLinks sl WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_SUBTYPES + ")) Cnt WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + ") " +
            "UNION ALL " +
            "SELECT " + KEY_PROXIMITY + ",(SELECT count(*) " +
            "FROM tblOutlets WHERE Proximity IN(" + "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_PROXIMITY + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_PROXIMITY + ") " +
            "UNION ALL " +
            "SELECT " + KEY_ALT_CLASSIFICATION + "," +
            "(SELECT count(distinct Ol_id) FROM tblOutletAltClassificationLinks " +
            "WHERE OAType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + ") " +
            "UNION ALL " +
            "SELECT " + KEY_CUSTOM_FIELDS + ", " +
            "(SELECT count(distinct CustomKey) " +
            "FROM tblOutletsCustomField cf, tblOutletTaskTemplateSubjectTypes_EE st WHERE cf.FName=st.FieldName AND st.Usage!=0 AND FValue IN(" +
            "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_OUTLETS + "," +
            "(SELECT count(*) " +
            "FROM tblOutlets " +
            "WHERE Status!=9 AND OL_Id IN(" +
            "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_OUTLETS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_OUTLETS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_COVERING_POINTS + "," +
            "(SELECT count(*) " +
            "FROM tblOutlets " +
            "WHERE Status!=9 AND CPCode IN(" +
            "SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_COVERING_POINTS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_COVERING_POINTS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_NETWORKS + "," +
            "(SELECT count(*) " +
            "FROM tblOutlets " +
            "WHERE Status!=9 AND Network_Id IN(" +
            "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_NETWORKS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORKS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_FORMATS + "," +
            "(SELECT count(distinct Ol_id) " +
            "FROM tblOutletFormats " +
            "WHERE Format_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_FORMATS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_FORMATS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_GEOGRAPHY + "," +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, geo g " +
            "WHERE o.Status!=9 AND o.GeographyId=g.GeographyId) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GEOGRAPHY + ") " +
            "UNION ALL " +
            "SELECT " + KEY_ORG_STRUCTURE + "," +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, org g " +
            "WHERE o.Status!=9 AND o.OrgStructureId=g.OrgStructureId) " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + ") " +
            "UNION ALL " +
            "SELECT " + KEY_ORG_STRUCTURE + "," +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletOwners oo, org g " +
            "WHERE o.Status!=9 AND o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId) " +
            "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + ") " +
            "UNION ALL " +
            "SELECT " + KEY_SEGMENTS + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletSegmentLinks sl WHERE o.Status!=9 AND o.ol_id=sl.ol_id AND sl.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_SEGMENTS + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SEGMENTS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_EXTERNAL_NETWORK_FORMATS + "," +
            "(SELECT count(*) " +
            "FROM tblOutlets " +
            "WHERE ExternalFormat_ID IN(" +
            "SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + ")) " +
            "WHERE EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_NETWORK_TIERS + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblNetworkByNetworkTiers nl WHERE o.Status!=9 AND o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_NETWORK_PRICE_SEGMENTS + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblNetworkByPriceSegment np WHERE o.Status!=9 AND o.Network_id=np.Network_id AND np.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) AND " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + ") " +
            "UNION ALL " +
            "SELECT " + KEY_CHARACTERS_OF_SALES + " SubjectTypeId, " +
            "(SELECT count(DISTINCT o.ol_id) FROM tblOutlets o, tblOutletsCharacterOfSales oc WHERE o.Status!=9 AND o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE " +
            "WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + ")) Cnt WHERE " +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + ") " +
            ") c ON c.SubjectTypeId=t.SubjectTypeId " +
            "WHERE t.SubjectTypeId IN(" +
            KEY_GROUPS + "," +
            KEY_TYPES + "," +
            KEY_SUBTYPES + "," +
            KEY_PROXIMITY + "," +
            KEY_ALT_CLASSIFICATION + "," +
            KEY_CUSTOM_FIELDS + "," +
            KEY_OUTLETS + "," +
            KEY_COVERING_POINTS + "," +
            KEY_NETWORKS + "," +
            KEY_FORMATS + "," +
            KEY_GEOGRAPHY + "," +
            KEY_ORG_STRUCTURE + "," +
            KEY_SEGMENTS + "," +
            KEY_EXTERNAL_NETWORK_FORMATS + "," +
            KEY_NETWORK_TIERS + "," +
            KEY_NETWORK_PRICE_SEGMENTS + "," +
            KEY_CHARACTERS_OF_SALES + ") ORDER BY t.SubjectTypeId";


    /**
     * Clears the staged outlet map; it runs before every rebuild and near the end of both save
     * sequences.
     */
    private static final String EMPTY_TASK_OUTLET_MAP_SQL = "DELETE FROM tblOutletTaskMap_EE";
    /**
     * Inserts into the staged map every outlet returned by [subjectConditions], with the current
     * template id and Status 2. The outlets CTE holds each outlet not in status 9, with its type
     * and group resolved through its subtype (-1 when the subtype has no type row). It also holds
     * the outlet's value for the custom field whose subject-type row has a nonzero Usage. geo and
     * org expand each staged node to all of its descendants, so selecting a region also matches
     * outlets in its child areas. UNION drops repeated ids, which ends the recursion.
     */
    private static final String FILL_TASK_OUTLET_MAP_SQL =
            "WITH outlets AS (" +
                    "SELECT o.OL_Id, o.OLSubType_Id, ifnull(oc.OLType_Id,-1) OLType_Id, ifnull(oc.OLGroup_Id,-1) OLGroup_Id, o.CPCode," +
                    "o.Network_Id, o.ExternalFormat_ID, o.Proximity, o.GeographyId, o.OrgStructureId, o.Cust_id, cf.FValue FROM tblOutlets o" +
                    " LEFT JOIN (SELECT s.OLSubType_Id, t.OLType_Id, t.OLGroup_Id FROM tblOutletSubTypes s, tblOutletTypes t WHERE s.OLType_Id=t.OLType_Id)" +
                    " oc ON o.OLSubType_Id=oc.OLSubType_Id" +
                    " LEFT JOIN tblOutletsCustomField cf ON cf.CustomKey=o.Ol_id" +
                    " AND FName=(SELECT FieldName FROM tblOutletTaskTemplateSubjectTypes_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + " AND Usage!=0)" +
                    " WHERE o.Status!=9)," +
                    "geo AS (SELECT upper('{'||SubjectId||'}') GeographyId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GEOGRAPHY + " UNION SELECT g.GeographyId FROM tblGeography g, geo r WHERE g.ParentId=r.GeographyId)," +
                    "org AS (SELECT upper('{'||SubjectId||'}') OrgStructureId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ORG_STRUCTURE + " UNION SELECT o.OrgStructureId FROM tblOrganizationalStructure o, org r WHERE o.ParentId=r.OrgStructureId)" +
                    " INSERT INTO tblOutletTaskMap_EE (TaskTemplateId, Ol_Id, Status) SELECT (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1), Ol_id, " +
                    "2 FROM ([subjectConditions])";
    /**
     * Holds one SELECT of outlet ids per subject type, indexed by type id. refreshTaskOutletsMap
     * joins the SELECTs of the selected types with INTERSECT, so an outlet is mapped only when it
     * matches every selected type. Within a type, any staged item is enough: groups 3 and 5 plus
     * network 7 map the outlets in group 3 or 5 that are also in network 7. Only staged rows with
     * Status 2 count.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL = new String[]{
            "SELECT Ol_id FROM outlets WHERE OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + " AND Status=2) ", //0
            "SELECT Ol_id FROM outlets WHERE OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + " AND Status=2) ", //1
            "SELECT Ol_id FROM outlets WHERE OLSubType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + " AND Status=2) ", //2
            "SELECT Ol_id FROM outlets WHERE Proximity IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_PROXIMITY + " AND Status=2) ", //3
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks a WHERE a.Ol_id=o.Ol_id AND a.OAType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_ALT_CLASSIFICATION + " AND Status=2)) ", //4
            "SELECT Ol_id FROM outlets WHERE FValue IN(SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CUSTOM_FIELDS + " AND Status=2) ", //5
            "SELECT Ol_id FROM outlets WHERE Ol_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_OUTLETS + " AND Status=2) ", //6
            "SELECT Ol_id FROM outlets WHERE CPCode IN(SELECT SubjectId FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_COVERING_POINTS + " AND Status=2) ", //7
            "", //8
            "SELECT Ol_id FROM outlets WHERE Network_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORKS + " AND Status=2) ", //9
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletFormats f WHERE o.Ol_id=f.Ol_id AND f.Format_id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_FORMATS + " AND Status=2)) ", //10
            "", //11
            "", //12
            "", //13
            "", //14
            "SELECT Ol_id FROM outlets o, geo g WHERE g.GeographyId=o.GeographyId ", //15
            "", //16
            "SELECT Ol_id FROM outlets o, org g WHERE g.OrgStructureId=o.OrgStructureId ", //17
            "", //18
            "SELECT Ol_id FROM outlets WHERE ExternalFormat_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_EXTERNAL_NETWORK_FORMATS + " AND Status=2) ",//19
            "", //20
            "", //21
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletsCharacterOfSales oc WHERE o.Ol_id=oc.Ol_id AND oc.CharacterOfSalesId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_CHARACTERS_OF_SALES + " AND Status=2)) " //22
    };
    /**
     * Variant used in mars mode. Groups, types and subtypes are matched through
     * tblOutletSubTypeLinks, so an outlet linked to several subtypes matches when any of them
     * fits. Org structure is matched through tblOutletOwners rather than the outlet's own column.
     * Segments, network tiers and price segments get conditions of their own. The other positions
     * reuse the strings of the base array by index, so both arrays must keep the same layout.
     */
    private static final String[] TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL = new String[]{
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s, tblOutletTypes t WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id " + //0
                    "AND t.OLGroup_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_GROUPS + " AND Status=2)) ",
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl, tblOutletSubTypes s WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id=s.OLSubType_Id " + //1
                    "AND s.OLType_Id IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_TYPES + " AND Status=2)) ",
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSubTypeLinks sl WHERE o.Ol_id=sl.Ol_id AND sl.OLSubType_Id " +//2
                    "IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SUBTYPES + " AND Status=2)) ",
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
            TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[15],
            TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[16],
            "SELECT DISTINCT o.Ol_id FROM outlets o, tblOutletOwners oo, org g WHERE o.Ol_id=oo.Ol_id AND oo.OrgStructureId=g.OrgStructureId ",//17
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblOutletSegmentLinks sl WHERE o.Ol_id=sl.Ol_id AND sl.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_SEGMENTS + " AND Status=2)) ",//18
            TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[19],
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblNetworkByNetworkTiers nl WHERE o.Network_id=nl.Network_id AND nl.NetworkTier_ID IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_TIERS + " AND Status=2)) ",//20
            "SELECT Ol_id FROM outlets o WHERE EXISTS(SELECT 1 FROM tblNetworkByPriceSegment np WHERE o.Network_id=np.Network_id AND np.SegmentId IN(SELECT CAST(SubjectId AS int) FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=" + KEY_NETWORK_PRICE_SEGMENTS + " AND Status=2)) ",//21
            TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL[22],
    };
    /**
     * Yields a row when the current template has at least one staged selection of a type other
     * than 8; canSave only checks whether such a row exists.
     */
    private static final String SQL_CAN_SAVE = "SELECT TaskTemplateId FROM tblOutletTaskTemplateBySubject_EE WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1) AND SubjectTypeId!=8";

    static String getGeographyByLevelSQL(int geoLevel) {
        // The level is formatted by Integer.toString, so no quoting is needed for the substituted
        // value.
        return GET_GEOGRAPHY_BY_LEVEL_SQL.replace("[LEVEL]", Integer.toString(geoLevel));
    }

    static String getSelectedGeographyIdsSQL() {
        // Takes no parameters because it reads every staged geography row.
        return GET_SELECTED_GEOGRAPHY_SQL;
    }

    static String getOrgStructureByLevelSQL(int orgLevel) {
        // Same substitution as for geography, applied to the organizational structure query.
        return GET_ORG_STRUCTURE_BY_LEVEL_SQL.replace("[LEVEL]", Integer.toString(orgLevel));
    }

    static String getSelectedOrgStructureIdsSQL() {
        return GET_SELECTED_ORG_STRUCTURE_SQL;
    }

    /**
     * Builds the subject-type list command with every label placeholder replaced by localized text
     * that sqlLabel has escaped. In mars mode the types, subtypes and org structure labels use
     * their _mars strings.
     */
    static CursorOrder createSubjectsTypesList(String taskTemplateId) {
        boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
        Context context = SalesWorksApplication.getContext();
        String cmd = GET_SUBJECTS_SQL.replace("[TaskTemplateId]", taskTemplateId)
                .replace("[LABEL_GROUPS]", sqlLabel(context, R.string.label_outlet_task_outlet_groups))
                .replace("[LABEL_TYPES]", marsMode
                        ? sqlLabel(context, R.string.label_outlet_task_outlet_types_mars)
                        : sqlLabel(context, R.string.label_outlet_task_outlet_types))
                .replace("[LABEL_SUBTYPES]", marsMode
                        ? sqlLabel(context, R.string.label_outlet_task_outlet_subtypes_mars)
                        : sqlLabel(context, R.string.label_outlet_task_outlet_subtypes))
                .replace("[LABEL_PROXIMITY]", sqlLabel(context, R.string.label_outlet_task_proximity_factors))
                .replace("[LABEL_ALT_CLASSIFICATION]", sqlLabel(context, R.string.label_outlet_task_alternative_classification))
                .replace("[LABEL_CUSTOM_FIELDS]", sqlLabel(context, R.string.label_outlet_task_custom_field))
                .replace("[LABEL_OUTLETS]", sqlLabel(context, R.string.label_outlet_task_outlets))
                .replace("[LABEL_COVERING_POINTS]", sqlLabel(context, R.string.label_outlet_task_covering_points))
                .replace("[LABEL_NETWORKS]", sqlLabel(context, R.string.label_outlet_task_networks))
                .replace("[LABEL_FORMATS]", sqlLabel(context, R.string.label_outlet_task_formats))
                .replace("[LABEL_GEOGRAPHY]", sqlLabel(context, R.string.label_outlet_task_geography))
                .replace("[LABEL_ORG_STRUCTURE]", marsMode
                        ? sqlLabel(context, R.string.label_outlet_task_organizational_structure_mars)
                        : sqlLabel(context, R.string.label_outlet_task_organizational_structure))
                .replace("[LABEL_SEGMENTS]", sqlLabel(context, R.string.label_outlet_task_segments))
                .replace("[LABEL_EXTERNAL_NETWORK_FORMATS]", sqlLabel(context, R.string.label_outlet_task_external_network_formats))
                .replace("[LABEL_NETWORK_TIERS]", sqlLabel(context, R.string.label_outlet_task_network_tiers))
                .replace("[LABEL_CHARACTER_OF_SALES]", sqlLabel(context, R.string.label_outlet_task_characters_of_sales))
                .replace("[LABEL_NETWORK_PRICE_SEGMENTS]", sqlLabel(context, R.string.label_outlet_task_network_price_segments));
        // Sorting happens in SQL after substitution, so the list follows the translated names
        // rather than the type ids.
        return new CursorOrder(new SqlCommand(cmd));
    }

    // Doubling single quotes keeps the label inside its SQL string literal.
    private static String sqlLabel(Context context, int resId) {
        return Utils.fixField(context.getString(resId));
    }

    /**
     * Returns an unfiltered item list for one subject type. The key must be one that
     * getSubjectsListSQL handles.
     */
    static CursorOrder createSubjectsList(int listKey) {
        return new CursorOrder(new DbSubjectsListCmd(listKey));
    }

    /**
     * SqlCommand whose SQL text is rebuilt in place when the search filter changes, so the same
     * CursorOrder can be requeried with the new text.
     */
    private static class DbSubjectsListCmd extends SqlCommand {

        /**
         * Subject type key fixed at construction; it selects both the base query and the column
         * that is searched.
         */
        private final int mSubjectListType;

        public DbSubjectsListCmd(int listKey) {
            this.mSubjectListType = listKey;
            // Builds the unfiltered SQL right away so the command can run before any filter is
            // set.
            update(null);
        }

        /**
         * Replaces [SEARCH] in a fresh copy of the constant base query, so repeated calls do not
         * pile up filters. Utils.genSearchStr receives the column names and the filter text, which
         * is null on the first call.
         */
        void update(String sFilter) {
            String[] filtered = {"Name"};
            // In the outlet query Name holds the structure name, so searching by outlet name needs
            // the table-qualified column.
            if (mSubjectListType == KEY_OUTLETS)
                filtered[0] = "o.OLName";
            mSqlCmd = getSubjectsListSQL().replace("[SEARCH]", Utils.genSearchStr(filtered, sFilter));
        }

        /**
         * Maps the key to its list query. Keys without a case, such as geography, org structure
         * and custom fields, return null and must not be passed to createSubjectsList.
         */
        private String getSubjectsListSQL() {
            switch (mSubjectListType) {
                case KEY_GROUPS:
                    return GET_GROUPS_SQL;
                case KEY_TYPES:
                    return GET_TYPES_SQL;
                case KEY_SUBTYPES:
                    return GET_SUBTYPES_SQL;
                case KEY_PROXIMITY:
                    return GET_PROXIMITY_SQL;
                case KEY_ALT_CLASSIFICATION:
                    return GET_ACT_CLASSIFICATION_SQL;
                case KEY_OUTLETS:
                    return GET_OUTLETS_SQL;
                case KEY_COVERING_POINTS:
                    return GET_COVERING_POINTS_SQL;
                case KEY_NETWORKS:
                    return GET_NETWORKS_SQL;
                case KEY_FORMATS:
                    return GET_FORMATS_SQL;
                case KEY_SEGMENTS:
                    return GET_SEGMENTS_SQL;
                case KEY_EXTERNAL_NETWORK_FORMATS:
                    return GET_EXTERNAL_NETWORK_FORMATS_SQL;
                case KEY_NETWORK_TIERS:
                    return GET_NETWORK_TIERS_SQL;
                case KEY_CHARACTERS_OF_SALES:
                    return GET_CHARACTERS_OF_SALES_SQL;
                case KEY_NETWORK_PRICE_SEGMENTS:
                    return GET_NETWORK_PRICE_SEGMENTS_SQL;
                default:
            }
            return null;
        }

    }

    /**
     * Applies a new search filter to a list built by createSubjectsList and then requeries it. A
     * CursorOrder with any other command provider is left as it is.
     */
    static void updateSubjectsList(CursorOrder cursorOrder, String sFilter) {
        if (cursorOrder.getCmdProvider() instanceof DbSubjectsListCmd) {
            ((DbSubjectsListCmd) cursorOrder.getCmdProvider()).update(sFilter);
            DbBase.requery(cursorOrder);
        }
    }

    /**
     * Row of the subject-type list; TypeId is the row identity.
     */
    public static class TypeModel {
        @Column(id = true, name = "TypeId")
        public int mSubjectTypeId;

        @Column(name = "TypeName")
        public String mSubjectTypeName;
    }

    /**
     * Row of a subject item list. Id is kept as text, which also covers covering point codes,
     * since those are compared with SubjectId without an integer cast.
     */
    public static class Model {
        @Column(name = "Id")
        public String mId;

        @Column(name = "Name")
        public String mName;

        /**
         * True when a staged selection of the same type and id exists.
         */
        @Column(name = "IsChecked")
        public boolean mIsChecked;

    }


    /**
     * Inserts one staged row per value of [selectSubquery] for [SUBJECT_TYPE_ID] under the current
     * template, with Status 2. Braces are stripped from each id, so '{AB}' is stored as 'AB'. The
     * cross join with the one-row template subquery gives each id exactly one row, and no row at
     * all when tblOutletTaskTemplates_EE is empty.
     */
    private static final String SET_SUBJECTS = "" +
            "INSERT INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
            " SELECT g.TaskTemplateId, [SUBJECT_TYPE_ID]," +
            " replace(replace(i.SubjectId,'{',''),'}',''), 2 FROM" +
            " (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1) g," +
            " ([selectSubquery]) i";
    /**
     * Removes every staged row of one subject type, for any template, before updateSubject inserts
     * the new set.
     */
    private static final String DELETE_SUBJECT_SQL =
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE SubjectTypeId=[SUBJECT_TYPE_ID]";
    /**
     * Empties both staging tables. cancel uses this, and so does the end of each save sequence.
     */
    private static final String DISCARD_ENTERED_SUBJECTS_SQL[] = new String[]{
            "DELETE FROM tblOutletTaskTemplateBySubject_EE",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE"
    };
    /**
     * Rewrites the staged usage row of each of the 18 listed types (the 17 keys plus 8) for the
     * current template, with Usage 1 when the type has any staged selection and 0 otherwise. The
     * LEFT JOIN carries over TableName and FieldName from the existing row; the custom field
     * lookups read FieldName. REPLACE overwrites a row that conflicts on a unique key instead of
     * failing.
     */
    private static final String REFRESH_SUBJECT_USAGE_SQL = "" +
            "WITH subjTypes AS (SELECT 0 SubjectTypeId UNION ALL SELECT SubjectTypeId + 1 FROM subjTypes WHERE SubjectTypeId<" + KEY_CHARACTERS_OF_SALES + ") " +
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) " +
            "SELECT (SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1),t.SubjectTypeId," +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateBySubject_EE s WHERE s.SubjectTypeId=t.SubjectTypeId)," +
            "u.TableName,u.FieldName " +
            "FROM subjTypes t " +
            "LEFT JOIN tblOutletTaskTemplateSubjectTypes_EE u " +
            "ON u.SubjectTypeId=t.SubjectTypeId " +
            "WHERE t.SubjectTypeId IN(" +
            KEY_GROUPS + "," +
            KEY_TYPES + "," +
            KEY_SUBTYPES + "," +
            KEY_PROXIMITY + "," +
            KEY_ALT_CLASSIFICATION + "," +
            KEY_CUSTOM_FIELDS + "," +
            KEY_OUTLETS + "," +
            KEY_COVERING_POINTS + "," +
            "8," +
            KEY_NETWORKS + "," +
            KEY_FORMATS + "," +
            KEY_GEOGRAPHY + "," +
            KEY_ORG_STRUCTURE + "," +
            KEY_SEGMENTS + "," +
            KEY_EXTERNAL_NETWORK_FORMATS + "," +
            KEY_NETWORK_TIERS + "," +
            KEY_NETWORK_PRICE_SEGMENTS + "," +
            KEY_CHARACTERS_OF_SALES + ") " +
            "ORDER BY t.SubjectTypeId";
    /**
     * Save sequence into the _E tables. Usage is refreshed first so that it matches the current
     * selection. Then the template's old rows are removed and the map, usage and selections are
     * copied from staging, and staging is emptied last. Emptying must come after the copies, or
     * they would read empty tables. The deletes take the template id from
     * tblOutletTaskTemplates_EE, which this sequence never empties.
     */
    private static final String SAVE_SUBJECTS_TO_TEMP_TABLE_SQL[] = new String[]{
            REFRESH_SUBJECT_USAGE_SQL,
            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "REPLACE INTO tblOutletTaskMap_E (TaskTemplateId, Ol_Id, Status) SELECT TaskTemplateId, Ol_Id, Status FROM tblOutletTaskMap_EE",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_E (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
            "REPLACE INTO tblOutletTaskTemplateBySubject_E (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE",
            EMPTY_TASK_OUTLET_MAP_SQL,
            DISCARD_ENTERED_SUBJECTS_SQL[0],
            DISCARD_ENTERED_SUBJECTS_SQL[1]
    };
    /**
     * Same steps as the _E sequence, written into the main tables.
     */
    private static String SAVE_SUBJECTS_TO_MAIN_TABLE_SQL[] = new String[]{
            REFRESH_SUBJECT_USAGE_SQL,
            "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId=(SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE LIMIT 1)",
            "REPLACE INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, Status) SELECT TaskTemplateId, Ol_Id, Status FROM tblOutletTaskMap_EE",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM tblOutletTaskTemplateSubjectTypes_EE",
            "REPLACE INTO tblOutletTaskTemplateBySubject (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM tblOutletTaskTemplateBySubject_EE",
            EMPTY_TASK_OUTLET_MAP_SQL,
            DISCARD_ENTERED_SUBJECTS_SQL[0],
            DISCARD_ENTERED_SUBJECTS_SQL[1]
    };
    /**
     * Loads a stored template's usage rows and selections from the two views into staging.
     * startEdit fills [templateId] with its single quotes doubled.
     */
    private static final String START_EDIT_FROM[] = new String[]{
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes_EE (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName FROM vwOutletTaskTemplateSubjectTypes WHERE TaskTemplateId = '[templateId]'",
            "REPLACE INTO tblOutletTaskTemplateBySubject_EE (TaskTemplateId, SubjectTypeId, SubjectId, Status) SELECT TaskTemplateId, SubjectTypeId, SubjectId, Status FROM vwOutletTaskTemplateBySubject WHERE TaskTemplateId = '[templateId]'"
    };

    /**
     * Maps a subject type id to a label string resource; getSubjectLabelId builds it on first use.
     */
    static SparseArray<Integer> LABELS = new SparseArray<>();

    /**
     * Returns the label resource for a subject type id, or null for an id with no label, such as 8
     * or -1.
     */
    public static Integer getSubjectLabelId(int subjectId) {
        // Labels are (re)built on first use and whenever the mars mode setting changes
        if (LABELS.size() == 0 || marsMode != Preferences.getObj().B_MARS_MODE.get()) {
            // Stores the mode before filling so that the next call sees no change. put overwrites
            // existing keys, so a mode switch only swaps the three mode-dependent labels.
            marsMode = Preferences.getObj().B_MARS_MODE.get();
            LABELS.put(0, R.string.label_outlet_task_outlet_groups);
            if (marsMode == false) {
                LABELS.put(1, R.string.label_outlet_task_outlet_types);
                LABELS.put(2, R.string.label_outlet_task_outlet_subtypes);
                LABELS.put(17, R.string.label_outlet_task_organizational_structure);
            } else {
                LABELS.put(1, R.string.label_outlet_task_outlet_types_mars);
                LABELS.put(2, R.string.label_outlet_task_outlet_subtypes_mars);
                LABELS.put(17, R.string.label_outlet_task_organizational_structure_mars);
            }
            LABELS.put(3, R.string.label_outlet_task_proximity_factors);
            LABELS.put(4, R.string.label_outlet_task_alternative_classification);
            LABELS.put(5, R.string.label_outlet_task_custom_field);
            LABELS.put(6, R.string.label_outlet_task_outlets);
            LABELS.put(7, R.string.label_outlet_task_covering_points);
            LABELS.put(9, R.string.label_outlet_task_networks);
            LABELS.put(10, R.string.label_outlet_task_formats);
            LABELS.put(15, R.string.label_outlet_task_geography);
            LABELS.put(18, R.string.label_outlet_task_segments);
            LABELS.put(19, R.string.label_outlet_task_external_network_formats);
            LABELS.put(20, R.string.label_outlet_task_network_tiers);
            LABELS.put(22, R.string.label_outlet_task_characters_of_sales);
            LABELS.put(21, R.string.label_outlet_task_network_price_segments);
        }
        // The lookup runs on the shared static map, so every caller sees the labels of the mode
        // that was current at the last rebuild.
        return DbSubjects.LABELS.get(subjectId);
    }

    /**
     * Drops staged selections and usage rows without copying them anywhere; the staged outlet map
     * is left as it is.
     */
    public static void cancel() {
        DbBase.executeBlock(DISCARD_ENTERED_SUBJECTS_SQL);
    }

    public static void save(boolean saveToMain) {
        // Copies staging into the main tables when saveToMain is true and into the _E tables
        // otherwise; either way staging is empty afterwards.
        DbBase.executeBlock(saveToMain ? SAVE_SUBJECTS_TO_MAIN_TABLE_SQL : SAVE_SUBJECTS_TO_TEMP_TABLE_SQL);
    }

    /**
     * Recomputes the staged outlet map from the current selections. It returns the match count for
     * each selected type plus the total under KEY_TOTAL. Types with nothing staged are absent from
     * the result.
     */
    public static SparseArray<Integer> refreshTaskOutletsMap() {
        // The capacity of 17 matches the number of rows the count query returns.
        SparseArray<Integer> res = new SparseArray<>(17);
        StringBuilder subjectConditions = new StringBuilder();
        String[] subjectSql;
        // The mars mode preference decides which condition set builds the map.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            subjectSql = TASK_OUTLET_MAP_SUBJECT_CONDITIONS_AC_SQL;
        } else {
            subjectSql = TASK_OUTLET_MAP_SUBJECT_CONDITIONS_SQL;
        }
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_OUTLET_COUNT_BY_SUBJECT_SQL)));
        boolean firstMatch = true;
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the type id, used directly as the index into subjectSql.
                final int subjectType = cursor.getInt(0);
                final int cnt = cursor.getInt(1);
                // -1 marks a type with nothing staged; such a type adds no condition and so does
                // not narrow the result.
                if (cnt != -1) {
                    if (firstMatch) {
                        firstMatch = false;
                    } else {
                        // INTERSECT keeps only the outlets matched by every selected type. For
                        // example, rows (0, 12) and (9, 30) with -1 elsewhere give the conditions
                        // of index 0 INTERSECT index 9, and a result of {0: 12, 9: 30} plus the
                        // total added below.
                        subjectConditions.append(" INTERSECT ");
                    }
                    subjectConditions.append(subjectSql[subjectType]);
                    res.put(subjectType, cnt);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The map is cleared even when nothing is selected, so an empty selection leaves an empty
        // map and a total of 0.
        DbBase.execute(new SqlCommand(EMPTY_TASK_OUTLET_MAP_SQL));
        if (!firstMatch) { //At least one subject selected
            DbBase.execute(new SqlCommand(FILL_TASK_OUTLET_MAP_SQL.replace("[subjectConditions]", subjectConditions.toString())));
        }
        // Counted after the rebuild, so KEY_TOTAL is the number of outlets matching all selected
        // types, not the sum of the per-type counts.
        cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_TOTAL_OUTLET_COUNT_SQL)));
        if (cursor.moveToFirst()) {
            res.put(KEY_TOTAL, cursor.getInt(0));
        }
        cursor.close();
        return res;
    }

    /**
     * Starts editing a stored template: its usage rows and selections are copied into staging,
     * then the staged map is rebuilt. The returned counts are dropped.
     */
    public static void startEdit(String templateId) {
        int len = START_EDIT_FROM.length;
        String[] sql = new String[len];
        for (int i = 0; i < len; i++) {
            // Quotes in templateId are doubled so the id stays inside the quoted literal of each
            // statement.
            sql[i] = START_EDIT_FROM[i].replace("[templateId]", templateId.replace("'", "''"));
        }
        DbBase.executeBlock(sql);
        refreshTaskOutletsMap();
    }

    /**
     * Reports whether the current template has a staged selection of a type other than 8; a null
     * cursor counts as false.
     */
    public static boolean canSave() {
        boolean ok = false;
        Cursor cursor = DbBase.open(SQL_CAN_SAVE);
        if (cursor != null) {
            ok = cursor.moveToFirst();
            cursor.close();
        }
        return ok;
    }

    /**
     * Replaces all staged selections of one subject type with subjectIds inside one transaction;
     * an empty list only removes that type's selections. The staged outlet map is not rebuilt
     * here.
     */
    public static void updateSubject(int subjectType, ArrayList<String> subjectIds) {
        final String subjType = Integer.toString(subjectType);
        DbBase.beginTransaction();
        DbBase.execute(DELETE_SUBJECT_SQL.replace("[SUBJECT_TYPE_ID]", subjType));
        // null comes back only for an empty list, and in that case nothing is inserted.
        final String[] sqlInserts = splitInsert(subjectType, subjectIds);
        if (sqlInserts != null) {
            DbBase.executeBlock(sqlInserts);
        }
        DbBase.setTransactionSuccessful();
        DbBase.endTransaction();
    }

    /**
     * Splits the insert into parts of at most 300 SELECTs each.
     */
    private static String[] splitInsert(int subjectType, ArrayList<String> subjectIds) {
        // Stays null when subjectIds is empty.
        String[] res = null;
        if (subjectIds.size() > 0) {
            int counter = 0;
            // Number of ids per INSERT statement; each id becomes one SELECT in a UNION ALL chain.
            int sqlEntryCount = 300;
            final int subjectCount = subjectIds.size();
            // Index of the last chunk. For 650 ids, (650 - 1) / 300 = 2, giving three statements
            // of 300, 300 and 50 ids; for exactly 300 ids it is 0, giving one statement.
            int sqlCount = (subjectCount - 1) / sqlEntryCount;
            int sqlPartNum = 0;
            res = new String[sqlCount + 1];
            StringBuilder sqlEntryBuilder = new StringBuilder();
            final String sqlInsertHeader = SET_SUBJECTS.replace("[SUBJECT_TYPE_ID]", String.valueOf(subjectType));
            while (sqlPartNum <= sqlCount) {
                // The inner loop stops at the chunk size or at the end of the list; counter
                // carries over from one chunk to the next.
                for (int i = 0; i < sqlEntryCount && counter < subjectCount; i++, counter++) {
                    // Each id becomes a quoted literal with single quotes doubled; a null element
                    // becomes the text null through String.valueOf. The leading null column only
                    // pads the subquery, because SET_SUBJECTS reads SubjectId by name.
                    sqlEntryBuilder.append("SELECT null, '").append(String.valueOf(subjectIds.get(counter)).replace("'", "''")).append("' SubjectId ");
                    // UNION ALL goes only between entries, never after the last entry of a chunk
                    // or of the list.
                    if (i + 1 < sqlEntryCount && counter + 1 < subjectCount) {
                        sqlEntryBuilder.append("UNION ALL ");
                    }
                }
                res[sqlPartNum] = sqlInsertHeader.replace("[selectSubquery]", sqlEntryBuilder.toString());
                // Resets the builder for the next chunk.
                sqlEntryBuilder.delete(0, sqlEntryBuilder.length());
                sqlPartNum++;
            }
        }
        return res;
    }

    /**
     * Returns outlet id mapped to outlet name for each outlet staged under KEY_OUTLETS whose
     * status is not 9; the map is empty when no outlets are staged.
     */
    public static HashMap<Long, String> getSelectedOutlets() {
        HashMap<Long, String> ids = new HashMap<>();
        Cursor c = null;
        try {
            c = DbBase.open(GET_SELECTED_OUTLETS_SQL);
            if (c.moveToFirst()) {
                do {
                    ids.put(c.getLong(0), c.getString(1));
                } while (c.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if reading throws.
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }
}
