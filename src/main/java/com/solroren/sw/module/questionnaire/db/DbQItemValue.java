/*
 * Reads and writes questionnaire answers in the working tables tmpResponsesSingleD (single items)
 * and tmpResponsesTableD (table cells keyed by Reference_id and StepNumber), and reports and
 * copies the content attached to items. Every operation fills bracketed tokens in the SQL
 * templates below, or binds positional arguments, and runs the result through MainDbProvider. For
 * table sections, a header query on tblDocumentBO generates the business-object row query. Default
 * answers are seeded from it, and a TableSectionSqlCmd holding a filtered and an unfiltered row
 * query is returned. Stored answers carry a two-character prefix chosen by the item's ValueType,
 * which readers remove with Value.cutoffDbPrefix or substr(...,3). Writing an item with a
 * dependent-section scope flags that scope's answers as Deleted, and switchResponses and
 * restoreResponses set or clear that flag.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.TableSectionSqlCmd;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Stateless holder of static SQL templates and helpers; every method builds its statement from
 * these constants on each call, so nothing is cached between calls.
 */
public class DbQItemValue
{
    private static final String TAG = "DbQItemValue";

    /**
     * Rewrites the existing rows of the listed items at one step with their own values, then
     * appends the UNION ALL branches built in getTableItemResponseValues that add default rows.
     * The branches must select columns in this order: Response_id, Item_id, Reference_id,
     * ResponseValue, ResponseValueId, StepNumber, ScanMethod.
     */
    private static final String sBaseGenResponsesQuery = "REPLACE INTO tmpResponsesTableD (Response_id,Item_id,Reference_id,ResponseValue,ResponseValueId, StepNumber, ScanMethod)" +
            " SELECT Response_id, Item_id, Reference_id, ResponseValue, ResponseValueId, StepNumber, ScanMethod FROM tmpResponsesTableD" +
            " WHERE Item_id IN([itemIds]) AND StepNumber=[stepNumber] [itemsDefaulValueSubqueries]";

    /**
     * Within the scope, rows flagged Deleted lose their value, external code and value id, and
     * every row gets Deleted=0. The scope is matched on StepNumber||Section_Id, so [SECTION_IDS]
     * must be quoted step-prefixed ids; for example, step 2 of section 'S1' is written as '2S1'.
     */
    private static final String sRESTORE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD SET ResponseValue = (CASE WHEN Deleted THEN NULL ELSE ResponseValue END),ExternalCode = (CASE WHEN Deleted THEN NULL ELSE ExternalCode END),ResponseValueId = (CASE WHEN Deleted THEN NULL ELSE ResponseValueId END), Deleted=0" +
            " WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesSingleD rsd" +
            " ON d.Item_Id = rsd.Item_Id WHERE rsd.StepNumber || d.Section_Id IN ([SECTION_IDS]))";
    /**
     * Table counterpart of the single-item restore. It clears only ResponseValue on rows flagged
     * Deleted, because the table rows carry no external code here, and it uses the same
     * step-prefixed [SECTION_IDS] form.
     */
    private static final String sRESTORE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD SET ResponseValue = (CASE WHEN Deleted THEN NULL ELSE ResponseValue END), Deleted=0" +
            " WHERE StepNumber||Item_Id IN (SELECT rtd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesTableD rtd" +
            " ON d.Item_Id = rtd.Item_Id WHERE rtd.StepNumber || d.Section_Id IN ([SECTION_IDS]))";
    /**
     * Flags answers of non-read-only items in the listed sections (plain Section_Id values, not
     * step-prefixed) as Deleted. With [deleted]=1, the form used in this file, "Deleted AND 1=0"
     * is false, so the values are kept and only the flag is set. With 0, rows that were already
     * flagged would also be cleared. [STEP_CONDITION] is either empty or "AND StepNumber = n".
     */
    private static final String sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END),ExternalCode = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ExternalCode END),ResponseValueId = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValueId END), Deleted=1" +
            " WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE IsReadOnly = 0 AND Section_Id IN ([SECTION_IDS]))" +
            " [STEP_CONDITION]";
    /**
     * Same flagging as the single-item form, applied to table cells. Only ResponseValue is subject
     * to the clearing CASE.
     */
    private static final String sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END), Deleted=1" +
            " WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE IsReadOnly = 0 AND Section_Id IN ([SECTION_IDS]))" +
            " [STEP_CONDITION]";

    /**
     * Positional arguments, in order: the item id for the types lookup, then Response_Id, Item_id,
     * ResponseValue, ExternalCode, ResponseValueId, PreResponseValue, StepNumber and ScanMethod.
     * The item's ValueType picks the value prefix, MappedValue is kept from the existing row p,
     * and Deleted is reset to 0. If the item id is missing from tblDocumentItems, the types
     * subquery is empty and nothing is written.
     */
    private static final String sSET_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,ExternalCode,Deleted, MappedValue, ResponseValueId, StepNumber, ScanMethod)" +
            " SELECT i.Response_Id, i.Item_id, " + DbQItemValue.GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE +
            "i.PreResponseValue,[Selected], i.ExternalCode,0, p.MappedValue," +
            "i.ResponseValueId, i.StepNumber, i.ScanMethod FROM ( SELECT ValueType, ControlType FROM tblDocumentItems WHERE Item_id=?) types," +
            " (SELECT ? Response_Id, ? Item_id, ? ResponseValue, ? ExternalCode, ? ResponseValueId, ? PreResponseValue, ? StepNumber, ? ScanMethod ) i" +
            " LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id AND p.StepNumber=i.StepNumber ";

    /**
     * Token-filled insert for an item with no answer yet. [responseValue] is not quoted here
     * because the caller supplies a quoted literal, NULL or the prefix CASE expression. Selected
     * and MappedValue come from any existing row with the same response, item and step, or NULL
     * when there is none.
     */
    private static final String sINSERT_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,MappedValue, ExternalCode, ResponseValueId, StepNumber, ScanMethod)" +
            " SELECT i.Response_Id, i.Item_id, i.ResponseValue, i.PreResponseValue, p.Selected, p.MappedValue, i.ExternalCode, i.ResponseValueId, i.StepNumber, i.ScanMethod" +
            " FROM ( SELECT '[responseId]' Response_Id,'[itemId]' Item_id, [responseValue] ResponseValue,'[preResponseValue]' PreResponseValue," +
            "'[externalCode]' ExternalCode,'[responseValueId]' ResponseValueId, [stepNumber] StepNumber,[ScanMethod] ScanMethod ) i" +
            " LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id AND p.StepNumber=i.StepNumber ";

    /**
     * Removes one table cell, identified by response, item, row key and step. It is used when the
     * cell's value becomes null.
     */
    private static final String sDEL_SUBITEM_VALUE_QUERY = "DELETE FROM tmpResponsesTableD" +
            " WHERE Response_Id='[responseId]' AND Item_id='[itemId]' AND Reference_id='[referenceId]' AND StepNumber = [stepNumber] ";

    /**
     * Maps the item's ValueType code to a two-character prefix on the bound value. Codes 4, 5 and
     * 6 share 'T_'. nullif turns an empty value into NULL, so the whole result is NULL, as it is
     * for any code not listed. For example, ValueType 1 with "42" gives 'I_42'. The trailing
     * "ResponseValue," lets it sit inside a select list.
     */
    private static final String GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE = "" +
            "CASE types.ValueType " +
            "WHEN 0 THEN 'S_' || nullif(i.ResponseValue,'') " +
            "WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'') " +
            "WHEN 9 THEN 'L_' || nullif(i.ResponseValue,'') " +
            "WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'') " +
            "WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'') " +
            "WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'') " +
            "WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'') " +
            "WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') " +
            "END ResponseValue,";

    /**
     * Creation variant: it looks up the ValueType by [itemId] itself and embeds the value as a
     * quoted literal, so the caller must escape it (Utils.fixField) before substitution. It has no
     * alias or trailing comma, because it fills the [responseValue] slot.
     */
    private static final String GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE = "" +
            "CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id='[itemId]')" +
            "WHEN 0 THEN 'S_' || nullif('[Response_Value]','') " +
            "WHEN 1 THEN 'I_' || nullif('[Response_Value]','') " +
            "WHEN 9 THEN 'L_' || nullif('[Response_Value]','') " +
            "WHEN 2 THEN 'D_' || nullif('[Response_Value]','') " +
            "WHEN 3 THEN 'B_' || nullif('[Response_Value]','') " +
            "WHEN 6 THEN 'T_' || nullif('[Response_Value]','') " +
            "WHEN 4 THEN 'T_' || nullif('[Response_Value]','') " +
            "WHEN 5 THEN 'T_' || nullif('[Response_Value]','') " +
            "END ";

    /**
     * Table cells have no pre-response, so an empty PreResponseValue is returned to keep the same
     * two leading columns as the single-item query.
     */
    private static final String sGET_SUBITEM_VALUE_QUERY = "SELECT ResponseValue, '' PreResponseValue" +
            " FROM tmpResponsesTableD WHERE Item_id='[itemId]' AND StepNumber=[stepNumber] AND Reference_id='[referenceId]'";

    /**
     * A row whose ResponseValue is NULL (for example, one cleared by a restore) does not count as
     * an answer.
     */
    private static final String sGET_ITEM_VALUE_QUERY = "SELECT ResponseValue, PreResponseValue, ExternalCode" +
            " FROM tmpResponsesSingleD WHERE Item_id='[itemId]' AND StepNumber=[stepNumber] AND ResponseValue NOTNULL";

    /**
     * Review reads come from the saved tblResponsesSingleD rather than the working table.
     * [condition] limits them to one visit or one session through tblQuestionnaireResponse.
     */
    private static final String sGET_REVIEW_ITEM_VALUE_QUERY = "SELECT ResponseValue, ' ' PreResponseValue, rs.ExternalCode ExternalCode" +
            " FROM tblResponsesSingleD rs INNER JOIN tblQuestionnaireResponse qr" +
            " ON qr.Response_Id = rs.Response_Id WHERE Item_id = '[itemId]' AND StepNumber=[stepNumber] AND [condition]";

    /**
     * Positional arguments, in order: the item id for the types lookup, then Response_Id, Item_id,
     * ReferenceId, ResponseValue, ExternalCode, ResponseValueId, StepNumber and ScanMethod. As
     * with single items, an unknown item id yields no row and writes nothing.
     */
    private static final String sSET_SUBITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesTableD " +
            "(Response_Id,Item_id,Reference_id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod)" +
            " SELECT i.Response_Id,i.Item_id,i.ReferenceId," +
            GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE + "i.ExternalCode,i.ResponseValueId, i.StepNumber, i.ScanMethod FROM ( SELECT ValueType, ControlType FROM tblDocumentItems WHERE Item_id=?) types," +
            " (SELECT ? Response_Id,? Item_id,? ReferenceId,? ResponseValue,? ExternalCode, ? ResponseValueId, ? StepNumber, ? ScanMethod ) i";

    /**
     * The order of the WHEN branches matters. Any active linked file not yet ReadyToUse gives
     * NotDelivered first. Otherwise, any active file with no view record for this item in
     * vwContentFilesViewed gives NotViewed. Everything else, including an item with no files, is
     * Viewed.
     */
    private static final String GET_CDB_CONTENT_STATE = "SELECT CASE " +
            // entity has files that are not delivered yet
            "WHEN EXISTS( SELECT 1 FROM tblContentByEntity e, tblContentFiles f"
            + " WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue()
            + " AND e.EntityId='[item_id]' AND e.Status=2"
            + " AND e.ContentID=f.ContentID AND f.Status=2"
            + " AND f.ReadyToUse=0)"
            + "THEN " + CDBContentState.NotDelivered.getValue()
            // entity has at least one file not viewed for this item
            + " WHEN EXISTS(SELECT 1 FROM tblContentByEntity e, tblContentFiles f"
            + " WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue()
            + " AND e.EntityId='[item_id]' AND e.Status=2"
            + " AND e.ContentID=f.ContentID AND f.Status=2"
            + " AND NOT"
            + " EXISTS(SELECT 1 FROM vwContentFilesViewed vc"
            + " WHERE vc.ContentFileID=f.ContentFileID"
            + " AND vc.Item_id='[item_id]'"
            + " AND vc.EntityTypeId=e.EntityTypeId))"
            + " THEN " + CDBContentState.NotViewed.getValue()
            + " ELSE " + CDBContentState.Viewed.getValue() // all other cases will be defined as 'Viewed'
            + " END State";

    /**
     * The aggregate has no GROUP BY, so one row always comes back and no files gives CanCreate.
     * nullif drops files whose TransferDirection is 1 from the Delivered count. For example, 3
     * files with one at direction 1 give 3 versus 2, which is NotDelivered.
     */
    private static final String GET_MDB_CONTENT_STATE = "SELECT CASE " +
            "WHEN mdb.ContentFiles = 0 THEN " // no files exist
            + MDBContentState.CanCreate.getValue()
            + " ELSE CASE WHEN mdb.Delivered = mdb.ContentFiles THEN " // all other cases will be defined as 'Not Delivered'
            + MDBContentState.Delivered.getValue() + " ELSE " + MDBContentState.NotDelivered.getValue() + " END END State"
            + " FROM (SELECT"
            + " count(cf.ContentFileID) ContentFiles"
            + ", count(nullif(cf.TransferDirection, 1)) Delivered"
            + " FROM tblContent_E c"
            + " INNER JOIN tblContentByEntity_E ce"
            + " ON c.ContentID = ce.ContentID"
            + " AND ce.EntityTypeId = " + ContentTypes.MdbContent.getValue() // MDB content only
            + " LEFT JOIN tblContentFiles_E cf"
            + " ON cf.ContentID = c.ContentID"
            + " WHERE cf.Status = 2"
            + " AND ce.EntityId = '[entityId]')mdb";

    /**
     * [what] is either c.ContentID or COUNT(*). The entity id is the item id and the response id
     * joined with no separator.
     */
    private static final String sGET_CONTENT_ID_BY_RESPONSE_ID = "SELECT [what] FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID AND ce.EntityTypeId = "
            + ContentTypes.MdbContent.getValue() // MDB content only
            + " LEFT JOIN tblContentFiles_E cf ON cf.ContentID = c.ContentID"
            + " WHERE cf.Status = 2 AND ce.EntityId = '[item_id][response_id]'";
    /**
     * Returns the content ids as a quoted, comma-separated list ready for an SQL IN clause, for
     * example 'a', 'b'. ifnull makes the result '' when nothing matches.
     */
    private static final String sGET_CONTENT_ID_BY_ENTITY_ID = "SELECT ifnull( group_concat('''' || c.ContentID || '''', ', '), '' )"
            + " FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID AND ce.EntityTypeId = "
            + ContentTypes.MdbContent.getValue() // MDB content only
            + " LEFT JOIN tblContentFiles_E cf"
            + " ON cf.ContentID = c.ContentID"
            + " WHERE c.Status = 2 AND cf.Status = 2 AND ce.EntityId = '[EntityId]'";

    /**
     * Parallel to sSPECIAL_BO_TABLE_FILTERS: the table at index i receives the filter at the same
     * index. Both arrays have seven entries, and fixHardcodedItemsInBO compares names
     * case-insensitively.
     */
    private static final String[] sSPECIAL_BO_TABLES = new String[]{"tblRoutes",
            "tblProductCategory",
            "tblProductTypes",
            "tblPOSGroups",
            "tblWarehouses",
            "tblWarehouseTypes",
            "tblUnits"};

    /**
     * Each entry starts with " AND", because it replaces the [default_filter] token that follows
     * the BO's own WHERE Filter text.
     */
    private static final String[] sSPECIAL_BO_TABLE_FILTERS = new String[]{
            " AND NOT Route_Id IN(-2,-1)",
            " AND ProdCategory_Id!=0",
            " AND ProductType_Id!=0",
            " AND POSGroup_Id!=-1",
            " AND W_Id!='ALL'",
            " AND WType_Id!=-1",
            " AND UNIT_Id!=0",
    };

    /**
     * Substituted for "tblPOS " in BO queries. It adds the group, category and HasContent columns,
     * and the header query for boType 2 reads HasContent as a plain column from this subquery.
     */
    private static final String sPOS_GROUPS_CATEGORIES = "(SELECT p.*, pg.POSGroup_Id, pg.POSCategory_ID, EXISTS(SELECT 1 FROM tblPOSImages pi WHERE pi.POS_ID = p.POS_Id) HasContent " +
            "FROM tblPOS p " +
            "INNER JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id)";

    /**
     * Index 0 handles table cells and index 1 single items. [item_id] receives switchResponses'
     * sectionId argument and is compared with Item_Id.
     */
    private static final String[] sSWITCH_RESPONSE = new String[]{
            "UPDATE tmpResponsesTableD SET Deleted=[deleted] WHERE Item_Id = '[item_id]' AND StepNumber = [stepNumber]",
            "UPDATE tmpResponsesSingleD SET Deleted=[deleted] WHERE Item_Id = '[item_id]' AND StepNumber = [stepNumber]"
    };

    /**
     * EntityId is sliced into the characters from 1 to 38 (matched to Item_Id), from 39 to 76
     * (compared with the last response id) and from 77 onward. Each link is rebuilt as the first
     * slice, then the new response id, then the tail. The result has the form
     * "ContentID:newEntityId;…" and is parsed by createContentLinksAllDocument. Only items with
     * UsePreviousVisitContent take part.
     */
    private static final String COPY_CONTENT_FOR_LAST_PAGE_NAVIGATION = "" +
            "SELECT group_concat( ContentID || ':' || substr(EntityId, 1, 38) || '[ResponseId]' || substr(EntityId, 77), ';' )" +
            " FROM tblContentByEntity cbe INNER JOIN tblDocumentItems doc" +
            " ON doc.Item_Id = substr(EntityId, 1, 38) AND doc.UsePreviousVisitContent" +
            " WHERE EntityTypeId = 9 AND cbe.Status = 2 AND substr(EntityId, 39, 38) = '[LastResponseId]'";

    /**
     * Links the new content id to the target entity as MDB content.
     */
    private static final String COPY_CONTENT_BY_ENTITY = "INSERT INTO tblContentByEntity_E" +
            " ( ContentId, EntityTypeId, EntityId, Status )" +
            " VALUES ('[newContentId]', " + ContentTypes.MdbContent.getValue() + ", '[entityId]', 2)";

    /**
     * Copies the content header from tblContent into tblContent_E under the new id, with
     * SyncStatus set to 9.
     */
    private static final String COPY_CONTENT = "INSERT INTO tblContent_E" +
            " ( ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus )" +
            " SELECT '[newContentId]', ContentName, Description, Status, ReadyToUse, 9 FROM tblContent" +
            " WHERE ContentId = '[ContentId]'";

    /**
     * Copies every file row of the source content, giving each copy a new id from uuid() and
     * pointing it at the new content id.
     */
    private static final String COPY_CONTENT_FILES = "INSERT INTO tblContentFiles_E" +
            " ( ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status" +
            ", Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id )" +
            " SELECT uuid (), '[newContentId]', ContentFileName, ContentFileUniqueName, Hash, Status" +
            ", Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id" +
            " FROM tblContentFiles WHERE ContentId = '[ContentId]'";

    /**
     * Value columns of the table query are named Field0, Field1, … in the order of the item list
     * passed to getTableItemResponseValues.
     */
    public static final String ITEM_FIELD_NAME_PREFIX = "Field";
    /**
     * Has no column list, so the selected values must follow tmpResponsesTableD's column order. OR
     * IGNORE leaves target rows that already exist untouched. [StepNumber] is the target section's
     * step, filled by replaceIds.
     */
    private static final String SELECTION_SQL = "INSERT OR IGNORE INTO tmpResponsesTableD SELECT " +
            "r.Response_Id, itemsToCopy.Item_Id, r.Reference_id, [StepNumber], r.ResponseValue, " +
            "r.PreResponseValue, r.Deleted, r.ExternalCode, r.ResponseValueId, r.ScanMethod ";

    /**
     * The responses CTE holds the parent response's answers at this step in grouped sections
     * (GroupingType=1) bound to the same BO table, limited to the current section's row keys.
     * itemsToCopy holds the target section's items that have an external code. A source row is
     * paired with a target item when its section's external code equals the target's copy code, it
     * comes from another section, and the item external code, ValueType, ControlType and
     * ResponseFormat all match.
     */
    private static final String COPY_RESPONSES_TABLE_PAGE = "WITH " +
            "responses AS (" +
            " SELECT rtd.*, doci.ValueType, doci.ControlType, doci.ResponseFormat, doci.ExternalCode itemExternalCode," +
            " ds.Section_Id, ds.ExternalCode sectionExternalCode FROM tmpResponsesTableD rtd " +
            " INNER JOIN tblDocumentItems doci ON doci.Item_Id = rtd.Item_Id" +
            " INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id" +
            " INNER JOIN tblDocumentBO dbo ON dbo.BO_Id = ds.BO_Id" +
            " WHERE rtd.Response_Id = '[Response_Id]' AND doci.ExternalCode IS NOT NULL" +
            " AND ds.GroupingType = 1 AND dbo.DBTableName = '[DBTableName]' AND rtd.StepNumber = [StepNumber]" +
            " AND Reference_id IN ([ReferencesQuery])" +
            ")," +
            "itemsToCopy AS (" +
            " SELECT Item_Id, ValueType, ControlType, ResponseFormat, ExternalCode itemExternalCode" +
            " FROM tblDocumentItems" +
            " WHERE Section_Id = '[Section_Id]' AND ExternalCode IS NOT NULL" +
            ") " +
            "[selection]" +
            " FROM responses r" +
            " INNER JOIN itemsToCopy" +
            " ON r.sectionExternalCode = '[ExternalCodeForCopy]' AND r.Section_Id <> '[Section_Id]'" +
            " [leftJoin]" +
            " WHERE r.itemExternalCode = itemsToCopy.itemExternalCode" +
            " AND r.ValueType = itemsToCopy.ValueType" +
            " AND r.ControlType = itemsToCopy.ControlType" +
            " AND r.ResponseFormat = itemsToCopy.ResponseFormat" +
            " [GROUP_BY]";

    /**
     * When an item's mDependentSectionScopeSQL contains this marker, both setters skip flagging
     * the dependent sections' answers as deleted.
     */
    public static final String DEPEND_REPEATABLE_SECTIONS = "StepCountChanged";

    /**
     * The header query in getTableItemResponseValues writes this same two-character sequence into
     * the Fields column. Each BO field appears there as display name, divider, value, divider,
     * with the fields following one another.
     */
    public static final String FIELDS_DIVIDER = "\u2600\u2601";

    /**
     * Returns true only when a row is found. In that case value is initialised from the stored
     * string and pre-response, and the item's external code is set. When no row is found, value
     * and item are left unchanged. Review items read the saved answers; all other items read the
     * working table.
     */
    public static boolean getSingleItemResponseValue(String itemId, Value<?> value, SectionItem item, String sessionId, long visitId, boolean isReviewItem, boolean isUseSessionId)
    {
        String sql;
        if (isReviewItem)
        {
            String sessionOrVisitCondition;
            // A visit filter applies only for a non-zero visitId when the session is not forced.
            // For example, visitId 57 gives "qr.Visit_Id = 57"; otherwise the session id is
            // quoted.
            if (visitId != 0 && !isUseSessionId)
            {
                sessionOrVisitCondition = "qr.Visit_Id = " + visitId;
            } else
            {
                sessionOrVisitCondition = "qr.SessionId = '" + sessionId + "'";
            }
            sql = sGET_REVIEW_ITEM_VALUE_QUERY.replace("[itemId]", itemId).replace("[stepNumber]", String.valueOf(item.getStepNumber()))
                    .replace("[condition]", sessionOrVisitCondition);
        } else
        {
            // The step number comes from the item, so answers on repeatable sections are read per
            // step.
            sql = sGET_ITEM_VALUE_QUERY.replace("[itemId]", itemId).replace("[stepNumber]", String.valueOf(item.getStepNumber()));
        }
        return (realGetItemResponseValue(sql, value, item));
    }

    // get table answers
    public static void getSingleItemResponseValue(String itemId, int stepNumber, String referenceId, Value<?> value)
    {
        // A null row key means there is nothing to look up, so value keeps its current content.
        if (referenceId != null)
        {
            String sql = sGET_SUBITEM_VALUE_QUERY.replace("[itemId]", itemId).replace("[stepNumber]", String.valueOf(stepNumber)).replace("[referenceId]", referenceId);
            // The found/not-found result is discarded; callers judge from value itself.
            realGetItemResponseValue(sql, value);
        }
    }

    /**
     * Returns null for an empty or null list, and, after a toast, when the BO row is missing, the
     * key-type probe fails, or seeding the defaults throws. All items must share the first item's
     * BO and response id, and headerFilterHolder must be non-null. Unless isEditAll is set,
     * default rows are written to tmpResponsesTableD before the queries are returned.
     */
    public static TableSectionSqlCmd getTableItemResponseValues(List<SectionItem> itemsList, int stepNumber, Section section,
            QuestionnaireFilterHolder filterHolder, QuestionnaireHeaderFilterHolder headerFilterHolder, boolean isEditAll)
    {
        if (itemsList != null && itemsList.size() > 0)
        {
            // selection collects value, validation and scan-method columns; joins collects one
            // LEFT JOIN per item; defaultValuesInsertion collects one UNION ALL seeding branch per
            // item that has a default.
            StringBuilder selection = new StringBuilder(),
                    joins = new StringBuilder(),
                    defaultValuesInsertion = new StringBuilder();
            // Seeded with a placeholder entry so that each item can be appended with a leading
            // comma and the IN list is never empty, for example 'dummy','A','B'.
            StringBuilder itemIdsString = new StringBuilder("'dummy'");

            // boType decides how HasContent is produced and whether the display fields are
            // concatenated into the Fields column (only when it is above 0).
            int boType = section.getBOType();
            SectionItem firstItem = itemsList.get(0);

            String boQuery;
            String tName;
            String keyFName;

            String boSort;
            String filt = "";
            String defBoFilter = "";

            // A section with filter and sort contributes both an extra WHERE part and an ORDER BY
            // text; a section with search only contributes the WHERE part.
            if(section.hasFilterSort())
            {
                String filterForHeader = DbBOFilter.getAdditionalFilter(section, filterHolder);
                defBoFilter = filterForHeader;
                String sort = DbBOFilter.getSortSql(filterHolder);
                filt = sort;
            }else if(section.hasSearch())
            {
                String filterForHeader = DbBOFilter.getAdditionalFilter(section, filterHolder);
                defBoFilter = filterForHeader;
            }
            // the BO sort order is used only when no explicit sorting is set
            if(filt != null && !filt.isEmpty())
            {
                boSort = "";
            }
            else
            {
                // When no explicit sort is set, the text of dbo.SortOrder (nothing when it is
                // NULL) is appended to the end of the generated statement, after the empty
                // [order_by] slot.
                boSort = "||ifnull(dbo.SortOrder, '')";
            }

            // The header query returns three columns: the generated row query text, DBTableName
            // and KeyFieldName. The generated text has the form "SELECT [boKeyPrefix]<key>
            // Reference_id, <display> Name, <HasContent>, <Fields> FROM <table> WHERE <Filter>
            // [default_filter] [additional_filter] [order_by]". The BO is found through the
            // section of the first item.
            try (Cursor cursor = MainDbProvider.query((
                    /*header select*/"SELECT " +
                    "'SELECT [boKeyPrefix]'||dbo.KeyFieldName||' Reference_id," +
                    "'||dbo.DisplayFieldName||' Name, " +
                        (boType == 1 ? "EXISTS(SELECT 1 FROM tblContentByEntity" +
                        " WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId = cast(Product_Id as text)) HasContent, " : // get HasContent column value for Product object
                                (boType == 2 ? "HasContent, " : // get HasContent column value for POS object
                                        "0 HasContent, ")) + // when it's no Product or POS object - add "0" in HasContent column

                    /*BO fields*/ "''''' || " + (boType > 0 ? " '||' || group_concat('''' || ifnull(dbof.DisplayName, 'null') || '''' || '|| ''\u2600\u2601'' || ifnull(' || ifnull(dbof.FieldName, 'null') || ', '''')|| ''\u2600\u2601'' ', '||' ) || " : "") + "' Fields " +
                    /*header from*/" FROM '||DBTableName||' WHERE '||Filter||' [default_filter] [additional_filter] [order_by]' [boSort]" +
                    ", DBTableName, KeyFieldName FROM tblDocumentBO dbo " +
                    (boType > 0 ? "LEFT JOIN(SELECT * FROM tblDocumentBOFields ORDER BY SortOrder) dbof ON dbo.BO_Id = dbof.BO_Id AND dbof.FieldName <> dbo.DisplayFieldName " : "") + // if DisplayFieldName and FieldName are same, skip them
                    /*where*/ "WHERE dbo.Bo_id = (SELECT s.bo_id FROM tblDocumentItems i, tblDocumentSections s" +
                    " WHERE i.Item_ID='" + firstItem.getItemId() + "' AND i.Section_ID=s.Section_ID LIMIT 1)")
                    .replace("[boSort]", boSort)))
            {
                // Without a BO row there is no row query to build, so the method stops with null.
                if (cursor == null || !cursor.moveToFirst())
                {
                    Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
                    return null;
                }
                boQuery = cursor.getString(0);
                tName = cursor.getString(1);
                keyFName = cursor.getString(2);

                // Keeps only the part after the first '.', for example "a.tblUnits" becomes
                // "tblUnits". A name without a dot stays whole because indexOf returns -1.
                tName = tName.substring(tName.indexOf('.') + 1);
                // The original, possibly dotted, name is passed, because fixHardcodedItemsInBO has
                // to find that exact text inside the query in order to replace it.
                boQuery = fixHardcodedItemsInBO(boQuery, cursor.getString(1));
                // Filled with the filter holder's sort, or emptied when there is none.
                boQuery = boQuery.replace("[order_by]", filt);

                /* generate select fields part of SQL */
                StringBuilder queryToMainTable = new StringBuilder();
                String boKeyPrefix = "";
                // The prefix added to each key must match the form stored in Reference_id. Later
                // code strips it again with substr(...,3), for example 'I_15' becomes '15'.
                if (boType > 0)
                {
                    boKeyPrefix = "'I_'||";
                } else
                {
                    // Chooses 'I_' if any key value in the BO table is stored as an integer, and
                    // 'S_' otherwise.
                    String sqlTypeKey = "SELECT CASE WHEN EXISTS(select 1 from " + tName + " where lower(typeof(" + keyFName + "))='integer') THEN 'I_' ELSE 'S_' END r_type";
                    try (Cursor cursorTypeKey = MainDbProvider.query(sqlTypeKey))
                    {
                        if (cursorTypeKey != null && cursorTypeKey.moveToFirst())
                        {
                            boKeyPrefix += "'" + cursorTypeKey.getString(0) + "'||";
                        } else
                        {
                            // Falls back to 'S_' when the probe returns no row.
                            boKeyPrefix += "'S_'||";
                        }
                    } catch (SQLException e)
                    {
                        Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }

                int itemCnt = 0;
                // Every later variant of the query derives from this one, so the key prefix is
                // present in all of them.
                String boQueryWithPrefix = boQuery.replace("[boKeyPrefix]", boKeyPrefix); //here specified key prefix is set
                // The no-filter variant drops the additional filter entirely and feeds the
                // unfiltered command.
                String itemsQueryNoFilters = boQueryWithPrefix.replace("[additional_filter]", "");
                String itemsQuery = boQueryWithPrefix.replace("[additional_filter]", defBoFilter);

                // Only queries on plain tables (boType 0) are validated. When
                // MainDbProvider.validateSql rejects the filtered query, the text is cut before
                // its first " order ", so the rows are still listed without sorting.
                if (boType == 0)
                {
                    if (!MainDbProvider.validateSql(itemsQuery))
                    {
                        Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_to_sort_data_data, Toast.LENGTH_SHORT).show();
                        int orderPos = itemsQuery.toLowerCase().indexOf(" order ");
                        if (orderPos > 0)
                        {
                            itemsQuery = itemsQuery.substring(0, orderPos - 1);
                        }
                    }
                }

                for (SectionItem item : itemsList)
                {
                    String tmpDefValue = item.getDbDefaultValueStr();
                    String defaultItemDbValue = null;
                    // For spinner and multiple-choice items, the default is turned into an
                    // internal code from its unprefixed text; for other control types the code
                    // stays null.
                    if (item.mControlType == SectionItemFactory.CTRL_TYPE_SPINNER || item.mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE)
                    {
                        String cutoffValue = Value.cutoffDbPrefix(tmpDefValue);
                        defaultItemDbValue = item.makeInternalCode(cutoffValue);
                    }
                    // Turns the code into an SQL literal, for example abc becomes 'abc', or the
                    // bare word null when there is no code.
                    defaultItemDbValue = (defaultItemDbValue == null) ? "null" : "'" + defaultItemDbValue + "'";

                    itemIdsString.append(",'");
                    itemIdsString.append(item.getItemId());
                    itemIdsString.append("'");
                    // For item 0 with default d this yields ", ifnull(r0.ResponseValue,'d')
                    // Field0". A row with no stored answer therefore shows the default, which is
                    // written in the same stored form used as ResponseValue in the seeding branch.
                    selection.append(String.format(Locale.US, ", ifnull(r%d.ResponseValue,'%s') %s%d",
                            itemCnt, tmpDefValue, ITEM_FIELD_NAME_PREFIX, itemCnt));

                    // The unfiltered query shows values with the two-character prefix removed and
                    // has no defaults, validation or scan-method columns.
                    queryToMainTable.append(String.format(Locale.US, ", substr(r%d.ResponseValue, 3) %s%d",
                            itemCnt, ITEM_FIELD_NAME_PREFIX, itemCnt));

                    // Each item gets its own alias rN, joined on the first item's response id, the
                    // item id, the row key b.Reference_id and the step. Rows without an answer
                    // still appear, with NULL values.
                    joins.append(String.format(Locale.US, "LEFT JOIN tmpResponsesTableD r%d " +
                                    "ON r%d.Response_id='%s' AND r%d.Item_id='%s' " +
                                    "AND b.Reference_id=r%d.Reference_id AND r%d.StepNumber=%d ",
                            itemCnt, itemCnt, firstItem.mResponseId, itemCnt, item.getItemId(), itemCnt, itemCnt, stepNumber));

                    // Defaults are seeded only outside edit-all mode and only when a default
                    // exists. Each branch reads the filtered row query, so only rows passing the
                    // current filters are seeded, and NOT EXISTS skips rows that already have an
                    // answer.
                    if (!isEditAll && tmpDefValue.length() > 0)
                    {
                        defaultValuesInsertion.append(String.format(Locale.US,
                                " UNION ALL SELECT '%s', '%s', b.Reference_id, '%s', %s, %d, null FROM (%s) b WHERE NOT EXISTS(SELECT 1 FROM tmpResponsesTableD WHERE Response_id='%s'" +
                                " AND Item_id='%s' AND Reference_id=b.Reference_id AND StepNumber=%d )",
                                firstItem.mResponseId, item.getItemId(),
                                tmpDefValue, defaultItemDbValue,
                                stepNumber,
                                itemsQuery,
                                firstItem.mResponseId, item.getItemId(),
                                stepNumber));
                    }
                    itemCnt++;
                }

                int itemCounter = 0;
                for (SectionItem item : itemsList)
                {
                    // An item with no rule gets a null ValidError column, so the column numbering
                    // stays aligned with Field0, Field1 and so on.
                    String validationRuleExpr = TextUtils.isEmpty(item.getValidationRuleExpr()) ? " null " : item.getValidationRuleExpr();

                    //replace [key] with the BO key of the row
                    validationRuleExpr = validationRuleExpr.replace("[key]", "substr(b.Reference_id,3)");
                    //append expr to validation values
                    selection.append(" , (");
                    selection.append(validationRuleExpr);
                    selection.append(") ValidError");
                    selection.append(itemCounter);

                    itemCounter++;
                }

                // ScanMethod0, ScanMethod1, … follow the same item order; 0 is shown when a cell
                // has no row.
                for (int index = 0; index < itemCounter; index++)
                {
                    selection.append(String.format(Locale.US, ", ifnull(r%d.ScanMethod, 0) %s%d",
                            index, "ScanMethod", index));
                }

                try
                {
                    if (!isEditAll)
                    {
                        // Runs now, before the queries are returned, so the seeded defaults
                        // already exist as rows when the caller executes the command.
                        String insertDefaultValuesIfNotExists = sBaseGenResponsesQuery
                                .replace("[itemIds]", itemIdsString.toString())
                                .replace("[stepNumber]", String.valueOf(stepNumber))
                                .replace("[itemsDefaulValueSubqueries]", defaultValuesInsertion.toString());

                        MainDbProvider.execSQL(insertDefaultValuesIfNotExists);
                    }
                    // "WHERE 1" gives the header filter text something to follow as further
                    // conditions.
                    String sql = "SELECT b.* [items_values] FROM ([bo_subquery]) b [items_subqueries] WHERE 1 [filters]";
                    String itemsQueryTemplate = sql
                            .replace("[items_values]", selection.toString())
                            .replace("[items_subqueries]", joins.toString())
                            .replace("[bo_subquery]", itemsQuery)
                            .replace("[filters]", headerFilterHolder.getHeaderFilterQuery());

                    // Uses the no-filter row query and no header filters, so it lists every BO row
                    // with its unprefixed values.
                    String itemsQueryNoFiltersTemplate = sql
                            .replace("[items_values]", queryToMainTable)
                            .replace("[items_subqueries]", joins.toString())
                            .replace("[bo_subquery]", itemsQueryNoFilters)
                            .replace("[filters]", "");
                    // Both strings are fixed at this point. The returned command just hands them
                    // out and does no further work.
                    return new TableSectionSqlCmd()
                    {
                        @Override
                        public String getSqlCommand()
                        {
                            return itemsQueryTemplate;
                        }

                        @Override
                        public String getSqlNoManualFilters()
                        {
                            return itemsQueryNoFiltersTemplate;
                        }
                    };
                } catch (SQLException e)
                {
                    Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
        }
        return null;
    }
    // set summary item value
    public static void setSingleItemResponseValue(SectionItem item)
    {
        String sql;
        // First write for an item (mHasAnswer false) inserts through tokens and then sets
        // mHasAnswer. Later writes rebind through sSET_ITEM_VALUE_QUERY. Either path can then flag
        // the item's dependent sections.
        if (!item.mHasAnswer)
        {
            // A null value is stored as SQL NULL. Otherwise the creation CASE adds the ValueType
            // prefix to the escaped string.
            String respVal = item.getValue().isNull() ? "NULL " : GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE
                    .replace("[itemId]", item.mItemId)
                    .replace("[Response_Value]", Utils.fixField(item.getValue().getStrValue()));
            String valueCode = item.makeInternalCode(item.getValue().getStrValue());
            // When answer filling is on and a pre-response exists, that escaped pre-response
            // replaces the value. The pre-response column itself is kept only when mAnswerTip is
            // set, and is empty otherwise.
            String insertFillingSql = sINSERT_ITEM_VALUE_QUERY
                    .replace("[responseId]", item.mResponseId)
                    .replace("[itemId]", item.mItemId)
                    .replace("[stepNumber]", String.valueOf(item.getStepNumber()))
                    .replace("[responseValue]", item.mAnswerFilling && !TextUtils.isEmpty(item.mPreResponseString)
                            ? "'" + Utils.fixField(item.mPreResponseString) + "'" : respVal)
                    .replace("[preResponseValue]", item.mAnswerTip && !TextUtils.isEmpty(item.mPreResponseString)
                            ? Utils.fixField(item.mPreResponseString) : "")
                    .replace("[externalCode]", TextUtils.isEmpty(item.mValueExternalCode) ? "" : Utils.fixField(item.mValueExternalCode));
            // The pre-response's value id wins under answer filling; a null code becomes an empty
            // string so the quoted token stays valid.
            if (item.mAnswerFilling && !TextUtils.isEmpty(item.mPreResponseValueId))
            {
                valueCode = item.mPreResponseValueId;
            } else if (valueCode == null)
            {
                valueCode = "";
            }
            MainDbProvider.execSQL(insertFillingSql
                    .replace("[responseValueId]", Utils.fixField(valueCode))
                    .replace("[ScanMethod]", String.valueOf(item.mScanMethod)));
            item.mHasAnswer = true;
        } else
        {
            // mIrFilling forces Selected to 1; otherwise the existing row's Selected is kept (NULL
            // when there is none).
            String selectedCondition = item.mIrFilling ? "1" : "p.Selected";
            sql = sSET_ITEM_VALUE_QUERY.replace("[Selected]", selectedCondition);

            MainDbProvider.execSQL(sql, item.mItemId, item.mResponseId,
                    item.mItemId, item.getValue().getStrValue(),
                    item.mValueExternalCode,
                    item.makeInternalCode(item.getValue().getStrValue()),
                    item.mAnswerTip ? item.mPreResponseString : null,
                    item.getStepNumber(),
                    item.mScanMethod);
        }
        // Dependent answers are flagged, not erased: with [deleted]=1 the values stay and only
        // Deleted becomes 1. On a repeatable section the flagging is limited to the item's current
        // step.
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL) && !item.mDependentSectionScopeSQL.contains(DEPEND_REPEATABLE_SECTIONS))
        {
            String stepCondition = "";
            if (item.isOnRepeatableSection())
            {
                stepCondition = "AND StepNumber = [stepNumber] ".replace("[stepNumber]", Integer.toString(item.getStepNumber()));
            }

            MainDbProvider.execSQL(sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY.replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                    .replace("[STEP_CONDITION]", stepCondition));
            MainDbProvider.execSQL(sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY.replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                    .replace("[STEP_CONDITION]", stepCondition));
        }
    }


    // response value of the item with the given external code in the given document
    public static String getResponseValue(String itemID, String startDoc_Id)
    {
        // itemID is substituted unquoted into both queries, so the caller passes a ready SQL
        // literal. Here it is compared with Item_Id; below it is compared with ExternalCode.
        String itemAnswerRequestSql = "SELECT di.ListRuleExpr FROM tblDocumentItems di " +
                "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id " +
                "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id " +
                "WHERE di.Item_Id=[EXTERNAL_CODE] AND d.Document_Id = '[DOCUMENT_ID]'"
                .replace("[EXTERNAL_CODE]", itemID)
                .replace("[DOCUMENT_ID]", startDoc_Id);
        String itemAnswerRequestString = MainDbProvider.queryForString(itemAnswerRequestSql);
        HashMap<String, String> boColumns = new HashMap<>();
        if (!TextUtils.isEmpty(itemAnswerRequestString))
        {
            Cursor cursor = MainDbProvider.query(itemAnswerRequestString);
            if (cursor != null)
            {
                try
                {
                    while (cursor.moveToNext())
                    {
                        boColumns.put(cursor.getString(1), cursor.getString(0));
                    }
                } finally
                {
                    cursor.close();
                }
            }
        }

        // Finds answers in this document for items whose ExternalCode and ValueType match those of
        // the items carrying the given external code.
        String requestRespValue = ("SELECT rsd.ResponseValue FROM tmpResponsesSingleD rsd" +
                " INNER JOIN tblDocumentItems di ON rsd.Item_Id=di.Item_Id AND di.Item_Id = rsd.Item_Id" +
                " INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id" +
                " INNER JOIN tblDocuments d  ON d.Document_Id = ds.Document_Id" +
                " INNER JOIN (SELECT ExternalCode,ValueType FROM tblDocumentItems" +
                " WHERE ExternalCode = [EXTERNAL_CODE]) curr" +
                " ON di.ExternalCode=curr.ExternalCode AND di.ValueType=curr.ValueType" +
                " WHERE d.Document_Id = '[DOCUMENT_ID]'")
                .replace("[EXTERNAL_CODE]", itemID)
                .replace("[DOCUMENT_ID]", startDoc_Id);
        // The stored prefix is removed, and a missing answer becomes an empty string instead of
        // null.
        String s = Value.cutoffDbPrefix(MainDbProvider.queryForString(requestRespValue));
        return (s == null) ? "" : s;
    }

    /**
     * A null value deletes the cell row instead of storing NULL. In both cases the dependent
     * sections are then flagged, just as for single items.
     */
    public static void setTableSubItemResponseValue(SectionItem item)
    {
        if (item.getValue().isNull())
        {
            MainDbProvider.execSQL(sDEL_SUBITEM_VALUE_QUERY
                    .replace("[responseId]", item.mResponseId)
                    .replace("[itemId]", item.mItemId)
                    .replace("[referenceId]", item.mRowKey)
                    .replace("[stepNumber]", String.valueOf(item.getStepNumber()))
            );
        } else
        {
            // The argument order must match the placeholders of sSET_SUBITEM_VALUE_QUERY. mRowKey
            // fills ReferenceId, and a null external code is stored as an empty string.
            MainDbProvider.execSQL(sSET_SUBITEM_VALUE_QUERY, item.mItemId,
                    item.mResponseId,
                    item.mItemId,
                    item.mRowKey,
                    item.getValue().getStrValue(),
                    item.mValueExternalCode == null ? "" : item.mValueExternalCode,
                    item.makeInternalCode(item.getValue().getStrValue()),
                    item.getStepNumber(),
                    item.mScanMethod
            );
        }
        // Same dependent-section flagging as setSingleItemResponseValue, including the per-step
        // limit on repeatable sections.
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL) && !item.mDependentSectionScopeSQL.contains(DEPEND_REPEATABLE_SECTIONS))
        {
            String stepCondition = "";
            if (item.isOnRepeatableSection())
            {
                stepCondition = "AND StepNumber = [stepNumber] ".replace("[stepNumber]", Integer.toString(item.getStepNumber()));
            }

            MainDbProvider.execSQL(sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY.replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                    .replace("[STEP_CONDITION]", stepCondition));
            MainDbProvider.execSQL(sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY.replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                    .replace("[STEP_CONDITION]", stepCondition));
        }
    }


    /**
     * Copies matching answers from other grouped sections of the parent response into this
     * section. It returns true and copies only when the check query finds at least one source
     * answer with no target row yet; otherwise nothing is written and false is returned.
     */
    public static boolean copyResponses(Section section, String parentResponseId)
    {
        // Grouping by target item and row key collapses several matching source sections to one
        // inserted row per cell.
        String sqlCopy = COPY_RESPONSES_TABLE_PAGE.replace("[selection]", SELECTION_SQL);
        sqlCopy = sqlCopy
                .replace("[GROUP_BY]", "GROUP BY itemsToCopy.Item_Id, r.Reference_Id");

        // Limits the copy to rows that exist in this section's BO.
        String referencesQuery = getReferencesQuery(section);
        sqlCopy = sqlCopy.replace("[ReferencesQuery]", referencesQuery);
        sqlCopy = sqlCopy.replace("[leftJoin]", "");

        sqlCopy = replaceIds(sqlCopy, section, parentResponseId);

        boolean canCompleteCopying = false;

        String sqlCheckNoChanges = COPY_RESPONSES_TABLE_PAGE
                .replace("[selection]", "SELECT 1")
                .replace("[leftJoin]", "LEFT JOIN responses dest" +
                        " ON dest.Section_Id = '[Section_Id]'" +
                        " AND dest.Item_Id = itemsToCopy.Item_Id" +
                        " AND dest.Reference_id = r.Reference_id");

        // The [GROUP_BY] slot is reused to add "AND dest.Reference_id ISNULL" to the WHERE clause,
        // so the LEFT JOIN acts as an anti-join: only source cells with no counterpart in the
        // target section remain.
        sqlCheckNoChanges = sqlCheckNoChanges.replace("[GROUP_BY]", "AND dest.Reference_id ISNULL")
                .replace("[ReferencesQuery]", referencesQuery);
        // replaceIds must run after [leftJoin] is inserted, because the join text brings its own
        // [Section_Id] tokens.
        sqlCheckNoChanges = replaceIds(sqlCheckNoChanges, section, parentResponseId);
        if (MainDbProvider.hasRows(sqlCheckNoChanges))
        {
            canCompleteCopying = true;
            MainDbProvider.execSQL(sqlCopy);
        }
        return canCompleteCopying;
    }

    /**
     * String.replace replaces every occurrence, so each token is filled everywhere it appears in
     * the template.
     */
    private static String replaceIds(String sqlCopy, Section section, String parentResponseId)
    {
        sqlCopy = sqlCopy.replace("[Response_Id]", parentResponseId);
        sqlCopy = sqlCopy.replace("[DBTableName]", section.getBOTableName());
        sqlCopy = sqlCopy.replace("[StepNumber]", String.valueOf(section.getStepNumber()));
        sqlCopy = sqlCopy.replace("[Section_Id]", section.getId());
        sqlCopy = sqlCopy.replace("[ExternalCodeForCopy]", section.getExternalCodeForCopy());
        return sqlCopy;
    }

    /**
     * Returns a SELECT of prefixed keys named Reference_id for the section's BO, for use inside
     * "Reference_id IN (...)". When no BO row is found, or the lookup throws, it returns "1". That
     * text has no key-prefix token, so replacing the prefix leaves it unchanged.
     */
    public static String getReferencesQuery(Section section)
    {
        String sq = "SELECT 'SELECT [boKeyPrefix]'" +
                "||dbo.KeyFieldName||' Reference_id FROM '||DBTableName||' WHERE '||Filter" +
                ", DBTableName, KeyFieldName FROM tblDocumentBO dbo " +
                "WHERE dbo.Bo_id = (SELECT BO_Id FROM tblDocumentSections WHERE Section_Id = '[Section_Id]')"
                .replace("[Section_Id]", section.getId());

        String boQuery = "1";
        String tName = null;
        String keyFName = null;
        int boType = section.getBOType();
        try (Cursor cursor = MainDbProvider.query(sq))
        {
            if (cursor == null || !cursor.moveToFirst())
            {
                Log.d(TAG, "getReferensesSubquery: bo error");
                return boQuery;
            }
            // Strips any dotted prefix from the table name, as in getTableItemResponseValues.
            tName = cursor.getString(1).substring(cursor.getString(1).indexOf('.') + 1);
            keyFName = cursor.getString(2);
            // The generated text has no [default_filter] token, so here only the dotted-name and
            // tblPOS replacements take effect.
            boQuery = fixHardcodedItemsInBO(cursor.getString(0), cursor.getString(1));
        } catch (SQLException e)
        {
            Log.d(TAG, "getReferensesSubquery: bo error");
        }
        /* generate select fields part of SQL */
        String boKeyPrefix = "";
        // Same key-prefix rule as the table query: 'I_' for boType above 0, otherwise a probe of
        // the key's stored type, defaulting to 'S_'.
        if (boType > 0)
        {
            boKeyPrefix = "'I_'||";
        } else if (tName != null && keyFName != null)
        {
            String sqlTypeKey = "SELECT CASE WHEN EXISTS(select 1 from " + tName + " where" +
                    " lower(typeof(" + keyFName + "))='integer') THEN 'I_' ELSE 'S_' END r_type";

            boKeyPrefix = "'S_'||";
            try (Cursor cursorTypeKey = MainDbProvider.query(sqlTypeKey))
            {
                if (cursorTypeKey != null && cursorTypeKey.moveToFirst())
                {
                    boKeyPrefix = "'" + cursorTypeKey.getString(0) + "'||";
                }
            } catch (SQLException e)
            {
                Log.d(TAG, "getReferensesSubquery: bo error");
            }
        } else
        {
            boKeyPrefix += "'S_'||";
        }
        String boQueryWithPrefix = boQuery.replace("[boKeyPrefix]", boKeyPrefix); //here specified key prefix is set
        Log.d(TAG, "boSubQuery: " + boQueryWithPrefix);
        return boQueryWithPrefix;
    }

    /**
     * isSwitchOff true clears the Deleted flag and false sets it, for both table and single
     * answers of that item and step. The two updates run together through execBlock.
     */
    public static void switchResponses(String sectionId, boolean isSwitchOff, int stepNumber)
    {
        String[] sql = new String[sSWITCH_RESPONSE.length];
        for (int i = 0; i < sSWITCH_RESPONSE.length; i++)
        {
            sql[i] = sSWITCH_RESPONSE[i]
                    .replace("[deleted]", isSwitchOff ? "0" : "1")
                    .replace("[item_id]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber));
        }
        MainDbProvider.execBlock(sql);
    }

    /**
     * sectionIds must use the step-prefixed form expected by the restore queries, for example
     * '2S1'.
     */
    public static void restoreResponses(String sectionIds)
    {
        MainDbProvider.execBlock(new String[]{
                sRESTORE_SINGLE_ITEM_RESPONSES_QUERY.replace("[SECTION_IDS]", sectionIds),
                sRESTORE_TABLE_ITEM_RESPONSES_QUERY.replace("[SECTION_IDS]", sectionIds)});
    }

    /********************/
    /*****CONTENT*******/
    /********************/

    public static CDBContentState getCDBContentState(String itemId)
    {
        // The CASE query returns a single integer, which fromInt maps back to the enum.
        return CDBContentState.fromInt(realGetContentState(
                GET_CDB_CONTENT_STATE.replace("[item_id]", itemId)));
    }

    public static MDBContentState getMDBContentState(String entityId)
    {
        return MDBContentState.fromInt(realGetContentState(
                GET_MDB_CONTENT_STATE.replace("[entityId]", entityId)));
    }

    /**
     * Returns the quoted, comma-separated id list, or "" when no content is linked.
     */
    public static String getContentIdsForItem(String entityId)
    {
        return MainDbProvider.queryForString(sGET_CONTENT_ID_BY_ENTITY_ID
                .replace("[EntityId]", entityId));
    }

    /**
     * Each "ContentID:newEntityId" pair from the query is copied as a new content link. All copies
     * run in one transaction; nothing happens when no pair is returned.
     */
    public static void createContentLinksAllDocument(String lastResponseId, String responseId)
    {
        Log.d(TAG, "createContentLinksAllDocument: start");
        String contentLinks = MainDbProvider.queryForString(COPY_CONTENT_FOR_LAST_PAGE_NAVIGATION
                .replace("[LastResponseId]", lastResponseId)
                .replace("[ResponseId]", responseId)
        );

        if (!TextUtils.isEmpty(contentLinks))
        {
            final String[] data = contentLinks.split(";");

            MainDbProvider.runInTransaction(() ->
            {
                for (String datum : data)
                {
                    // Element 0 is the source content id and element 1 the rebuilt entity id; this
                    // relies on neither value containing ':'.
                    String[] contentFromTo = datum.split(":");
                    Log.d(TAG, "createContentLinksAllDocument: " + contentFromTo[0]
                            + ", " + contentFromTo[1]);

                    copyContentLinks(contentFromTo[0], contentFromTo[1]);
                }
            });
        }
    }

    /**
     * copingLinks is a ';'-separated list of content ids. Each one is copied and linked to
     * responseId inside a single transaction.
     */
    public static void createContentLinksFromLast(String copingLinks, String responseId)
    {
        if (!TextUtils.isEmpty(copingLinks))
        {
            final String[] data = copingLinks.split(";");

            MainDbProvider.runInTransaction(() ->
            {
                for (String datum : data)
                {
                    copyContentLinks(datum, responseId);
                }
            });
        }
    }

    /**
     * Creates a new content id and writes three rows in order: the entity link, the content header
     * copied from tblContent, and the file rows copied from tblContentFiles. All three go into the
     * _E tables.
     */
    private static void copyContentLinks(String fromContentId, String entityId)
    {
        String newContentId = Commons.makeNewGuidForDB();
        String insert = COPY_CONTENT_BY_ENTITY.replace("[newContentId]", newContentId)
                .replace("[entityId]", entityId);
        MainDbProvider.execSQL(insert);
        insert = COPY_CONTENT.replace("[newContentId]", newContentId)
                .replace("[ContentId]", fromContentId);
        MainDbProvider.execSQL(insert);
        insert = COPY_CONTENT_FILES.replace("[newContentId]", newContentId)
                .replace("[ContentId]", fromContentId);
        MainDbProvider.execSQL(insert);
    }

    /**
     * Counts the content first so the id array can be sized. The item id is upper-cased to match
     * the stored entity id, and the ids are formatted by DBVisitPhotosClassification; the method
     * returns "" when there are none.
     */
    public static String getContentIdsByResponseId(String itemId, String responseId)
    {
        int numOfObjects = getCountContentIdsByResponseId(itemId, responseId);
        if(numOfObjects > 0)
        {
            String[] photoIds = getDataInArrayOfString(numOfObjects,
                    sGET_CONTENT_ID_BY_RESPONSE_ID
                            .replace("[what]", "c.ContentID")
                            .replace("[item_id]", itemId.toUpperCase())
                            .replace("[response_id]", responseId));

            return DBVisitPhotosClassification.generateStringFromArrayForQuery(photoIds);
        }
        else
        {
            return "";
        }
    }

    private static int getCountContentIdsByResponseId(String itemId, String responseId)
    {
        String sqlCount = "COUNT(*)";
        String sql = sGET_CONTENT_ID_BY_RESPONSE_ID
                .replace("[what]", sqlCount)
                .replace("[item_id]", itemId.toUpperCase())
                .replace("[response_id]", responseId);
        return getCountFromQuery(sql);
    }

    private static int realGetContentState(String query)
    {
        return getCountFromQuery(query);
    }

    private static int getCountFromQuery(String sql)
    {
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Fills at most size entries. If fewer rows come back, the remaining entries stay null; extra
     * rows are ignored.
     */
    private static String[] getDataInArrayOfString(int size, String sql)
    {
        String[] data = new String[size];
        try (Cursor cursor = MainDbProvider.query(sql))
        {
            int i = 0;
            while(cursor != null && i < size && cursor.moveToNext())
            {
                data[i++] = cursor.getString(0);
            }
        }
        return data;
    }

    // get summary item answer
    protected static boolean realGetItemResponseValue(String query, Value<?> value, SectionItem item)
    {
        // Reads column 0 as the stored value, column 1 as the pre-response and column 2 as the
        // external code; a NULL external code is set as null. Only the first row is used.
        boolean hasAnswer = false;
        try (Cursor cursor = MainDbProvider.query(query))
        {
            if (cursor != null
                    && cursor.moveToFirst())
            {
                value.initFromDbString(cursor.getString(0), cursor.getString(1));
                item.setValueExternalCode(cursor.isNull(2) ? null : cursor.getString(2));
                hasAnswer = true;
            }
        }
        return hasAnswer;
    }

    // get table items answer
    private static boolean realGetItemResponseValue(String query, Value<?> value)
    {
        // The pre-response is looked up by column name and defaults to "" when the query has no
        // such column.
        boolean hasAnswer = false;
        try (Cursor cursor = MainDbProvider.query(query))
        {
            if (cursor != null
                    && cursor.moveToFirst())
            {
                String preValue = "";
                int index = cursor.getColumnIndex("PreResponseValue");
                if (index != -1)
                {
                    preValue = cursor.getString(index);
                }
                value.initFromDbString(cursor.getString(0), preValue);
                hasAnswer = true;
            }
        }
        return hasAnswer;
    }

    /**
     * Normalises a generated BO query: a dotted table name is replaced by its bare name, "tblPOS "
     * (with the space, so tblPOSGroups is not matched) is replaced by the grouped subquery, and
     * [default_filter] is filled. For example, "x.tblUnits" becomes tblUnits and gets " AND
     * UNIT_Id!=0".
     */
    private static String fixHardcodedItemsInBO(String boQuery, String tName)
    {
        if (tName.contains("."))
        {
            String shortTableName = getTblNameWithoutAlias(tName);
            boQuery = boQuery.replace(tName, shortTableName);
            tName = shortTableName;
        }
        if (boQuery.contains("tblPOS "))
        {
            boQuery = boQuery.replace("tblPOS ", sPOS_GROUPS_CATEGORIES);
        }

        // Only the first matching table is used; break stops the search.
        for (int i = 0; i < sSPECIAL_BO_TABLES.length; i++)
        {
            if (tName.equalsIgnoreCase(sSPECIAL_BO_TABLES[i]))
            {
                boQuery = boQuery.replace("[default_filter]", sSPECIAL_BO_TABLE_FILTERS[i]);
                break;
            }
        }
        // Tables without a special filter, and matched tables once filled, leave no token behind;
        // any remaining [default_filter] becomes a space.
        return boQuery.replace("[default_filter]", " ");
    }

    /**
     * Without a '.', indexOf returns -1 and substring(0) returns the whole name.
     */
    private static String getTblNameWithoutAlias(String tName)
    {
        return tName.substring(tName.indexOf('.') + 1);
    }

}
