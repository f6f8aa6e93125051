/*
 * Builds and runs SQLite queries for merchandising at the outlet whose visit card is being edited.
 * One query works out which facing places call for a photo before or after the visit. Others
 * pre-fill measurement results for a facing place, either from the latest earlier visit or from
 * the hibernation tables. The SQL is kept in string constants with bracketed placeholders. The
 * static methods fill those placeholders in copies of the text, doubling single quotes in the
 * string facing-place id, and hand the result to MerchDao or MainDbProvider. Apart from the
 * constants the class holds no state, so its methods can be called in any order.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchDao;

import java.util.List;

public class DbMerchendising {

    /**
     * The card rows with Edit=1 form the visit. places holds the distinct facing places linked to
     * its outlet, narrowed by [PLACES_CONDITION], and content holds what is attached under the
     * entity id OLCard_Id/FP_Id. Each result row is one place with three flags. Each flag is the
     * AND of the visit-wide value c, the place-type option o4 (missing counts as 0) and the
     * linked-object option o5 (missing counts as 1, so places without type 2 or 3 links are not
     * held back). WasBegin and WasEnd are 1 when content of entity type 19, respectively 20, has a
     * file. Rows with all three flags off are dropped.
     */
    private static final String CHECK_MERCH_PHOTO =
            "WITH visit(OlCard_id, Ol_id, IsEditing) AS " +
                    "   (SELECT OlCard_id, Ol_id, EXISTS(SELECT 1 FROM tblOutletCardH ci WHERE ci.OlCard_id=co.OlCard_id AND ci.Edit=0) IsEditing FROM tblOutletCardH co WHERE co.Edit=1), " +

                    "places(Ol_id, FP_id, FPType_Id) AS " +
                    "   (SELECT DISTINCT fl.Ol_id, fl.FP_id, fp.FPType_Id " +
                    "   FROM visit v, tblMSFacingLinks fl, tblFacingPlaces fp " +
                    "   WHERE fl.Ol_id=v.Ol_id AND fl.FP_id=fp.FP_id " +
                    "   [PLACES_CONDITION]), " +

                    "content ( FP_id, ContentID, EntityTypeId, ContentFileID ) AS " +
                    "(  SELECT   p.FP_id FP_id, " +
                    "           cbe.ContentID ContentID, " +
                    "           cbe.EntityTypeId EntityTypeId, " +
                    "           cf.ContentFileID ContentFileID " +
                    "   FROM visit v, places p " +
                    "   LEFT JOIN tblContentByEntity_E cbe ON cbe.EntityId = (v.OLCard_Id || '/' || p.FP_Id)  " +
                    "   LEFT JOIN " +
                    "   ( " +
                    "       SELECT ContentID ContentId, ContentFileID " +
                    "       FROM tblContentFiles " +
                    "       WHERE Status = 2 " +
                    "       GROUP BY ContentID " +

                    "       UNION ALL " +

                    "       SELECT ContentID ContentId, ContentFileID " +
                    "       FROM tblContentFiles_E " +
                    "       WHERE Status = 2 " +
                    "       GROUP BY ContentID " +
                    "   ) cf ON cf.ContentID = cbe.ContentID " +
                    ") " +

                    /* MERCH PHOTO */
                    "SELECT f.FPType_Id," +
                    "f.FP_id," +
                    "c.BeforeVisit AND ifnull(o4.BeforeVisit,0) AND ifnull(o5.BeforeVisit,1) BeforeVisitRequired," +
                    "c.AfterVisit AND ifnull(o4.AfterVisit,0) AND ifnull(o5.AfterVisit,1) AfterVisitRequired, " +
                    "c.RemindOfPhoto AND ifnull(o4.RemindOfPhoto, 0) AND ifnull(o5.RemindOfPhoto, 1) RemindOfPhotoCanBe, " +
                    "ph.WasBegin WasBegin, " +
                    "ph.WasEnd WasEnd " +
                    "FROM places f, " +
                    "(SELECT (max(o0_BeforeVisit) or max(o1_BeforeVisit)) and (max(o2_BeforeVisit) or max(o3_BeforeVisit)) BeforeVisit," +
                    "(max(o0_AfterVisit) or max(o1_AfterVisit)) and (max( o2_AfterVisit) or max(o3_AfterVisit)) AfterVisit," +
                    "(max(o0_RemindOfPhoto) or max(o1_RemindOfPhoto)) and (max(o2_RemindOfPhoto) or max(o3_RemindOfPhoto)) RemindOfPhoto " +
                    "FROM (SELECT " +
                    "0 o0_BeforeVisit, 0 o0_AfterVisit, 0 o0_RemindOfPhoto, " +
                    "0 o1_BeforeVisit, 0 o1_AfterVisit, 0 o1_RemindOfPhoto, " +
                    "0 o2_BeforeVisit, 0 o2_AfterVisit, 0 o2_RemindOfPhoto, " +
                    "0 o3_BeforeVisit, 0 o3_AfterVisit, 0 o3_RemindOfPhoto " +
                    "UNION ALL " +
                    "SELECT BeforeVisit, AfterVisit,RemindOfPhoto, 0, 0, 0, 0, 0, 0, 0, 0, 0 " +
                    "FROM tblPhotographyOptions " +
                    "WHERE PhotoObjectType=0 AND PhotoObject_id IN(SELECT UserType_id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes t WHERE u.OrgStructureID=t.OrgStructureID) " +
                    "UNION ALL " +
                    "SELECT 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0, 0, 0, 0 " +
                    "FROM tblPhotographyOptions " +
                    "WHERE PhotoObjectType=1 AND PhotoObject_id IN(SELECT CAST(Merch_Id AS text) FROM tblMobileModuleUser " +
                    "UNION ALL " +
                    "SELECT  OrgStructureID FROM tblMobileModuleUser)" +
                    "UNION ALL " +
                    "SELECT 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0 " +
                    "FROM tblPhotographyOptions " +
                    "WHERE PhotoObjectType=2 AND PhotoObject_id IN(SELECT OAType_Id FROM visit v, tblOutletAltClassificationLinks a WHERE a.Ol_id=v.Ol_id)" +
                    "UNION ALL " +
                    "SELECT 0, 0, 0, 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto " +
                    "FROM tblPhotographyOptions WHERE PhotoObjectType=3 AND PhotoObject_id=(SELECT OLSubType_Id FROM visit v, tblOutlets o WHERE v.OL_id=o.OL_Id)) cc) c " +
                    "LEFT JOIN tblPhotographyOptions o4 ON o4.PhotoObjectType=4 AND o4.PhotoObject_id=f.FPType_id " +
                    "LEFT JOIN " +
                    "(SELECT FP_id," +
                    "exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks lb, tblPhotographyOptions ob WHERE lb.FP_id=p.FP_id AND ob.PhotoObjectType=5 AND BeforeVisit!=0 AND ((lb.ObjectType=3 AND lb.Object_id=ob.PhotoObject_id) OR (lb.ObjectType=2 AND lb.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=ob.PhotoObject_id)))) BeforeVisit," +
                    "exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks la, tblPhotographyOptions oa WHERE la.FP_id=p.FP_id AND oa.PhotoObjectType=5 AND AfterVisit!=0 AND ((la.ObjectType=3 AND la.Object_id=oa.PhotoObject_id) OR (la.ObjectType=2 AND la.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=oa.PhotoObject_id)))) AfterVisit," +
                    "exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks la, tblPhotographyOptions oa WHERE la.FP_id=p.FP_id AND oa.PhotoObjectType=5 AND RemindOfPhoto!=0 AND ((la.ObjectType=3 AND la.Object_id=oa.PhotoObject_id) OR (la.ObjectType=2 AND la.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=oa.PhotoObject_id)) )) RemindOfPhoto " +
                    "FROM (SELECT DISTINCT FP_id FROM places) p WHERE EXISTS(SELECT 1 FROM tblFacingPlacesMSObjectLinks l WHERE p.FP_id=l.FP_id AND l.ObjectType in(2,3))) o5 ON o5.FP_id=f.FP_id " +
                    "LEFT JOIN " +
                    "(SELECT places.FP_id FP_id," +
                    " CASE WHEN cntBeginCount.count > 0 THEN 1 ELSE 0 END AS WasBegin, " +
                    " CASE WHEN cntEndCount.count > 0 THEN 1 ELSE 0 END AS WasEnd " +
                    "FROM places " +
                    "LEFT JOIN " +
                    "( " +
                    "   SELECT   content.FP_id FP_id, " +
                    "            Count(1) count " +
                    "   FROM content " +
                    "   WHERE   ContentID IS NOT NULL AND " +
                    "           EntityTypeId = 19 AND " +
                    "           ContentFileID IS NOT NULL " +
                    "   GROUP BY content.FP_id " +
                    ") cntBeginCount ON places.FP_id = cntBeginCount.FP_id " +
                    "LEFT JOIN " +
                    "( " +
                    "   SELECT   content.FP_id FP_id, " +
                    "            Count(1) count " +
                    "   FROM content " +
                    "   WHERE   ContentID IS NOT NULL AND " +
                    "           EntityTypeId = 20 AND " +
                    "           ContentFileID IS NOT NULL " +
                    "   GROUP BY content.FP_id " +
                    ") cntEndCount ON places.FP_id = cntEndCount.FP_id " +
                    ") ph ON ph.FP_ID = f.FP_ID " +
                    "WHERE ((ifnull(RemindOfPhotoCanBe, 0) <> 0 OR " +
                    " ifnull(BeforeVisitRequired, 0) <> 0) ) OR " +
                    " ((ifnull(RemindOfPhotoCanBe, 0) <> 0 OR " +
                    " ifnull(AfterVisitRequired, 0) <> 0));";

    // [MS_ID], [FP_ID] and [OL_ID] are substituted before execution
    public static final String[] SELECT_DATA_FOR_AUTO_FILLING = {
            //objects
            "WITH previous_visit (OLCard_Id, OL_Id) AS (SELECT oh.OLCard_Id, " +
                    " oh.OL_Id " +
                    " FROM tblOutletCardH oh, tblMSObjectResult ms2 " +
                    "WHERE ms2.OLCard_Id=oh.OLCard_Id AND " +
                    " ms2.MS_ID=[MS_ID] AND " +
                    " ms2.FP_Id='[FP_ID]' ORDER BY oh.EndTime DESC LIMIT 1 )" +
                    "SELECT  currVisit.OLCard_Id, " +
                    "ms.MS_ID, " +
                    "ms.FP_Id, " +
                    "ms.Eu_Id, " +
                    "ms.ObjectType, " +
                    "ms.Object_id, " +
                    "ms.ResultValue, " +
                    "ms.TargetValue, " +
                    "ms.ProductQty, " +
                    "ms.FaceQty, " +
                    "ms.Price, " +
                    "ms.Status, " +
                    "julianday('now','localtime'), " +
                    "ms.Edit " +
                    "FROM tblMSObjectResult ms, previous_visit, (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit!=0) currVisit " +
                    "INNER JOIN tblFacingPlacesMSObjectLinks ms_ol ON ms_ol.MS_ID=ms.MS_ID AND " +
                    "                                                 ms_ol.FP_Id=ms.FP_Id AND " +
                    "                                                 ms_ol.Object_id=ms.Object_id " +
                    "INNER JOIN tblFacingPlacesMSEvaluationUnitLinks ms_eul ON ms_eul.MS_ID=ms.MS_ID AND " +
                    "                                                          ms_eul.FP_Id=ms.FP_Id AND " +
                    "                                                          ms_eul.Eu_Id=ms.Eu_Id " +
                    "WHERE ms.MS_ID=[MS_ID] AND " +
                    "      ms.FP_Id='[FP_ID]' AND " +
                    "      ms.OLCard_Id = previous_visit.OLCard_Id AND " +
                    "      [OL_ID] = previous_visit.OL_Id AND " +
                    "      NOT EXISTS (SELECT 1 FROM tblMSObjectResult_E ms_e WHERE ms_e.OLCard_Id=currVisit.OLCard_Id AND " +
                    "                                                               ms_e.MS_ID=ms.MS_ID AND " +
                    "                                                               ms_e.FP_Id=ms.FP_Id AND " +
                    "                                                               ms_e.Eu_Id=ms.Eu_Id AND " +
                    "                                                               ms_e.ObjectType=ms.ObjectType AND " +
                    "                                                               ms_e.Object_id=ms.Object_id)",
            //common
            "WITH previous_visit (OLCard_Id, OL_Id) AS (SELECT oh.OLCard_Id, " +
                    " oh.OL_Id " +
                    " FROM tblOutletCardH oh, tblMSCommonResult ms2 " +
                    "WHERE ms2.OLCard_Id=oh.OLCard_Id AND " +
                    " ms2.MS_ID=[MS_ID] AND " +
                    " ms2.FP_Id='[FP_ID]' ORDER BY oh.EndTime DESC LIMIT 1 )" +
                    "SELECT  currVisit.OLCard_Id, " +
                    "ms.MS_ID, " +
                    "ms.FP_Id, " +
                    "ms.Eu_Id, " +
                    "ms.ResultValue, " +
                    "ms.TargetValue, " +
                    "ms.Status, " +
                    "julianday('now','localtime'), " +
                    "ms.Edit " +
                    "FROM tblMSCommonResult ms, previous_visit, (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit!=0) currVisit " +
                    "INNER JOIN tblFacingPlacesMSEvaluationUnitLinks ms_eul ON ms_eul.MS_ID=ms.MS_ID AND " +
                    "                                                          ms_eul.FP_Id=ms.FP_Id AND " +
                    "                                                          ms_eul.Eu_Id=ms.Eu_Id " +
                    "WHERE ms.MS_ID=[MS_ID] AND " +
                    "      ms.FP_Id='[FP_ID]' AND " +
                    "      ms.OLCard_Id = previous_visit.OLCard_Id AND " +
                    "      [OL_ID] = previous_visit.OL_Id AND " +
                    "      NOT EXISTS (SELECT 1 FROM tblMSCommonResult_E ms_e WHERE ms_e.OLCard_Id=currVisit.OLCard_Id AND " +
                    "                                                               ms_e.MS_ID=ms.MS_ID AND " +
                    "                                                               ms_e.FP_Id=ms.FP_Id AND " +
                    "                                                               ms_e.Eu_Id=ms.Eu_Id)"
    };

    /**
     * The placeholders of both source queries are copied into this text, so they are substituted
     * here and not in the array. Each source query takes as previous_visit the card with the
     * latest EndTime that has results for [MS_ID] and [FP_ID] at any outlet. The outer [OL_ID]
     * test then yields nothing if that card belongs to another outlet. Rows are re-keyed to the
     * card with Edit!=0 and kept only while their evaluation-unit link (and object link) still
     * exists. A row is skipped when the current card already has an _E row with the same key. The
     * EXISTS is true if either query yields a row.
     */
    public static final String
            IS_EXISTS_DATA_FOR_AUTO_FILLING =
            "SELECT 1 WHERE EXISTS (SELECT OLCard_Id FROM (" + SELECT_DATA_FOR_AUTO_FILLING[0] + ") " +
                    "UNION ALL SELECT OLCard_Id FROM (" + SELECT_DATA_FOR_AUTO_FILLING[1] + "))";

    /**
     * Index 0 fills object results and index 1 fills common results. Each selected column lines up
     * with the column list, with julianday('now','localtime') as DLM and Edit copied from the old
     * row. REPLACE INTO is SQLite's INSERT OR REPLACE, so a row that clashes with a unique key is
     * overwritten instead of failing the statement.
     */
    public static final String[] INSERT_MERCH_DATA_FROM_LAST_VISIT = {
            "REPLACE INTO tblMSObjectResult_E (OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
                    "TargetValue, ProductQty, FaceQty, Price, Status, DLM, Edit ) " + SELECT_DATA_FOR_AUTO_FILLING[0],
            "REPLACE INTO tblMSCommonResult_E (OLCard_Id,MS_ID,FP_Id,Eu_Id,ResultValue,TargetValue,Status,DLM,Edit) " +
                    SELECT_DATA_FOR_AUTO_FILLING[1]
    };

    /**
     * Copies hMSCommonResult rows, then hMSObjectResult rows, whose HiberId equals the outlet id
     * of the card with Edit=1. They go into the _E tables under that card, with DLM set to local
     * now and Edit set to 0. There are no placeholders, so the strings are executed unchanged.
     */
    private static String[] INSERT_MERCH_DATA_FROM_HIBERNATION = {
            "REPLACE INTO tblMSCommonResult_E " +
                    "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM, Edit) " +
                    "SELECT ch.OLCard_Id, mcr_h.MS_ID, mcr_h.FP_Id, mcr_h.Eu_Id, mcr_h.ResultValue, " +
                    "       mcr_h.TargetValue, mcr_h.Status, julianday('now', 'localtime'), 0 " +
                    "FROM hMSCommonResult mcr_h, " +
                    "tblOutletCardH ch ON mcr_h.HiberId=ch.Ol_Id AND " +
                    "             ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) ",

            "REPLACE INTO tblMSObjectResult_E " +
                    "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, TargetValue, ProductQty, FaceQty, Price, Status, DLM, Edit) " +
                    "SELECT ch.OLCard_Id, mor_h.MS_ID, mor_h.FP_Id, mor_h.Eu_Id, mor_h.ObjectType, mor_h.Object_Id, mor_h.ResultValue, " +
                    "mor_h.TargetValue, " +
                    "mor_h.ProductQty, " +
                    "mor_h.FaceQty, " +
                    "mor_h.Price, " +
                    "mor_h.Status, " +
                    "julianday('now', 'localtime'), " +
                    "0 " +
                    "FROM hMSObjectResult mor_h,tblOutletCardH ch ON ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND " +
                    "                                                  mor_h.HiberId=ch.OL_Id "
    };

    /**
     * The visit-wide value c is (user-type option OR merch-id/org-structure option) AND
     * (outlet-classification option OR outlet-subtype option). Each part is the max over a row of
     * zeros plus the matching tblPhotographyOptions rows, so an absent option gives 0 instead of
     * NULL. Example: a user-type option and an outlet-subtype option, both with BeforeVisit=1,
     * give (1 or 0) and (0 or 1) = 1. BeforeVisitRequired is then 1 only if the place type's
     * type-4 option also sets BeforeVisit and o5 is absent or true.
     */
    public static CheckMerchPhotoModel checkMerchPhoto(final String fpId) {
        // [PLACES_CONDITION] has to be replaced first, because its replacement text brings in the
        // [PLACE] marker that the second replace fills. The id sits inside quotes, so each ' is
        // doubled: a'b becomes 'a''b' and stays one literal.
        String query = CHECK_MERCH_PHOTO
                .replace("[PLACES_CONDITION]", "AND  fl.FP_id='[PLACE]' ")
                .replace("[PLACE]", fpId.replace("'", "''"));

        CheckMerchPhotoModel checkMerchPhotoModel = MerchDao.get().getCheckMerchPhotoModel(query);
        // A null from the DAO becomes a default-constructed model, so this method never returns
        // null.
        return checkMerchPhotoModel == null ? new CheckMerchPhotoModel() : checkMerchPhotoModel;
    }

    /**
     * Removing the placeholder leaves places unfiltered, so the rows cover every facing place
     * linked to the visit outlet that has at least one photo flag set.
     */
    public static List<CheckMerchPhotoModel> checkMerchPhoto() {
        String query = CHECK_MERCH_PHOTO.replace("[PLACES_CONDITION]", "");

        return MerchDao.get().getCheckMerchPhotoModels(query);
    }

    /**
     * Copies last-visit results for one measurement id and facing place into the current card.
     * Returns whether there was anything to copy; when it returns false, nothing has been written.
     */
    public static boolean fillMerchWithDataFromLastVisit(long olId, String fpId, long msId) {
        // olId and msId are inlined as bare numbers, while fpId lands inside quotes, which is why
        // only fpId is escaped.
        boolean isDataExist = MainDbProvider.hasRows(IS_EXISTS_DATA_FOR_AUTO_FILLING
                .replace("[OL_ID]", Long.toString(olId))
                .replace("[FP_ID]", fpId.replace("'", "''"))
                .replace("[MS_ID]", Long.toString(msId)));

        if (isDataExist) {
            // New strings are built on each call so that the constants keep their placeholders for
            // later calls.
            String[] queries = new String[INSERT_MERCH_DATA_FROM_LAST_VISIT.length];
            for (int i = 0; i < INSERT_MERCH_DATA_FROM_LAST_VISIT.length; ++i) {
                // The substitution is the same as in the existence check, so the inserts read the
                // same rows the check saw.
                queries[i] = INSERT_MERCH_DATA_FROM_LAST_VISIT[i]
                        .replace("[OL_ID]", Long.toString(olId))
                        .replace("[FP_ID]", fpId.replace("'", "''"))
                        .replace("[MS_ID]", Long.toString(msId));
            }
            // Both statements go to execBlock together: object results first, then common results.
            MainDbProvider.execBlock(queries);
        }
        return isDataExist;
    }

    /**
     * Takes no arguments because the target card and outlet are found inside the SQL from the card
     * with Edit=1.
     */
    public static void fillMerchWithDataFromHibernation() {
        MainDbProvider.execBlock(INSERT_MERCH_DATA_FROM_HIBERNATION);
    }
}
