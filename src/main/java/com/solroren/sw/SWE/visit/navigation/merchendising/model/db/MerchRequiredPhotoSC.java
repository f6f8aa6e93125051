/*
 * Builds, as a SqlCmd, a SQLite query that lists facing places of the outlet card opened with Edit
 * = 1 where a merchandising photo is required before or after the visit and no content file is
 * attached yet. The requirement flags come from tblPhotographyOptions, layered by user type,
 * Merch_Id or org structure, outlet classification, outlet subtype, facing-place type and linked
 * product objects, and combined with AND and OR. getSqlCommand returns the main query and
 * getNotificationTags names its notifier tag. A second constant repeats the flag logic but
 * compares it with photos already taken at each visit position.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;

/**
 * In both queries the visit CTE reads tblOutletCardH rows with Edit = 1 and sets IsEditing when
 * the same card also has an Edit = 0 row. The places CTE holds each distinct facing place linked
 * to that outlet. Options of PhotoObjectType 0 to 3 go into separate column groups that are
 * reduced with max, and the leading row of zeros keeps each max at 0 rather than NULL when nothing
 * matches. The o5 flags test type-5 options against a place's linked objects, directly for
 * ObjectType 3 and through the product type's ProdGroup_Id for ObjectType 2.
 */
public class MerchRequiredPhotoSC extends SqlCmd {

    /**
     * For each place, BeforeVisitRequired is (o0 OR o1) AND (o2 OR o3) AND the type-4 option for
     * the place's FPType_Id (0 when absent) AND the product-link flag o5 (1 when the place has no
     * type 2 or 3 links). Example: a user-type option with BeforeVisit 1, no Merch_Id option, a
     * subtype option with 1, a place-type option with 1 and no product links give (1 OR 0) AND (0
     * OR 1) AND 1 AND 1 = 1. Rows are kept only for places linked to the card's outlet and to a
     * merchandising standard whose Begin_Time to End_Time range covers today's local start-of-day
     * julianday.
     */
    public static final String query = "SELECT oc.OLCard_Id OlCardId, " +
            "       fpl.FP_Id FpId, " +
            "       fpt.FPType_Id FpTypeId, " +
            "       po.BeforeVisitRequired BeforeVisit, " +
            "       po.AfterVisitRequired AfterVisit, " +
            "       cbe.ContentID ContentId, " +
            "       cbe.EntityTypeId, " +
            "       CASE WHEN cf.ContentId IS NOT NULL THEN 1 ELSE 0 END HasData " +
            "  FROM tblFacingPlaces fpl, " +
            " (SELECT Value from tblMobileModuleUserOptions WHERE Code = 'ShowPhotosOnMerchandisingDisplay') tblDisplayPhoto, " +
            " (SELECT OLCard_Id " +
            "      FROM tblOutletCardH " +
            "     WHERE Edit = 1) oc " +
            "       LEFT JOIN " +
            "       tblFacingPlaceTypes fpt ON fpl.FPType_Id = fpt.FPType_Id " +
            "       LEFT JOIN (WITH visit ( " +
            "    OlCard_id, " +
            "    Ol_id, " +
            "    IsEditing " +
            ") AS ( " +
            "    SELECT OlCard_id, " +
            "           Ol_id, " +
            "           EXISTS ( " +
            "               SELECT 1 " +
            "                 FROM tblOutletCardH ci " +
            "                WHERE ci.OlCard_id = co.OlCard_id AND " +
            "                       ci.Edit = 0 " +
            "           ) " +
            "           IsEditing " +
            "      FROM tblOutletCardH co " +
            "     WHERE co.Edit = 1 " +
            "), places ( " +
            "    Ol_id, " +
            "    FP_id, " +
            "    FPType_Id " +
            ") AS ( " +
            "    SELECT DISTINCT fl.Ol_id, " +
            "                    fl.FP_id, " +
            "                    fp.FPType_Id " +
            "      FROM visit v, " +
            "           tblMSFacingLinks fl, " +
            "           tblFacingPlaces fp " +
            "     WHERE fl.Ol_id = v.Ol_id AND " +
            "            fl.FP_id = fp.FP_id " +
            ") SELECT f.FPType_Id, " +
            "       f.FP_id FP_id, " +
            "       c.BeforeVisit AND " +
            "        ifnull(o4.BeforeVisit, 0) AND " +
            "        ifnull(o5.BeforeVisit, 1) BeforeVisitRequired, " +
            "       c.AfterVisit AND " +
            "        ifnull(o4.AfterVisit, 0) AND " +
            "        ifnull(o5.AfterVisit, 1) AfterVisitRequired " +
            "  FROM places f, " +
            "       ( " +
            "           SELECT (max(o0_BeforeVisit) OR " +
            "                    max(o1_BeforeVisit) ) AND " +
            "                   (max(o2_BeforeVisit) OR " +
            "                    max(o3_BeforeVisit) ) BeforeVisit, " +
            "                  (max(o0_AfterVisit) OR " +
            "                    max(o1_AfterVisit) ) AND " +
            "                   (max(o2_AfterVisit) OR " +
            "                    max(o3_AfterVisit) ) AfterVisit, " +
            "                  (max(o0_RemindOfPhoto) OR " +
            "                    max(o1_RemindOfPhoto) ) AND " +
            "                   (max(o2_RemindOfPhoto) OR " +
            "                    max(o3_RemindOfPhoto) ) RemindOfPhoto " +
            "             FROM ( " +
            "                      SELECT 0 o0_BeforeVisit, " +
            "                             0 o0_AfterVisit, " +
            "                             0 o0_RemindOfPhoto, " +
            "                             0 o1_BeforeVisit, " +
            "                             0 o1_AfterVisit, " +
            "                             0 o1_RemindOfPhoto, " +
            "                             0 o2_BeforeVisit, " +
            "                             0 o2_AfterVisit, " +
            "                             0 o2_RemindOfPhoto, " +
            "                             0 o3_BeforeVisit, " +
            "                             0 o3_AfterVisit, " +
            "                             0 o3_RemindOfPhoto " +
            "                      UNION ALL " +
            "                      SELECT BeforeVisit, " +
            "                             AfterVisit, " +
            "                             RemindOfPhoto, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0 " +
            "                        FROM tblPhotographyOptions " +
            "                       WHERE PhotoObjectType = 0 AND " +
            "                              PhotoObject_id IN ( " +
            "                                 SELECT UserType_id " +
            "                                   FROM tblMobileModuleUser u, " +
            "                                        tblOrganizationalStructureUserTypes t " +
            "                                  WHERE u.OrgStructureID = t.OrgStructureID " +
            "                             ) " +
            "                      UNION ALL " +
            "                      SELECT 0, " +
            "                             0, " +
            "                             0, " +
            "                             BeforeVisit, " +
            "                             AfterVisit, " +
            "                             RemindOfPhoto, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0 " +
            "                        FROM tblPhotographyOptions " +
            "                       WHERE PhotoObjectType = 1 AND " +
            "                              PhotoObject_id IN ( " +
            "                                 SELECT CAST (Merch_Id AS TEXT) " +
            "                                    FROM tblMobileModuleUser " +
            "                                 UNION ALL " +
            "                                 SELECT OrgStructureID " +
            "                                   FROM tblMobileModuleUser " +
            "                             ) " +
            "                      UNION ALL " +
            "                      SELECT 0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             BeforeVisit, " +
            "                             AfterVisit, " +
            "                             RemindOfPhoto, " +
            "                             0, " +
            "                             0, " +
            "                             0 " +
            "                        FROM tblPhotographyOptions " +
            "                       WHERE PhotoObjectType = 2 AND " +
            "                              PhotoObject_id IN ( " +
            "                                 SELECT OAType_Id " +
            "                                   FROM visit v, " +
            "                                        tblOutletAltClassificationLinks a " +
            "                                  WHERE a.Ol_id = v.Ol_id " +
            "                             ) " +
            "                      UNION ALL " +
            "                      SELECT 0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             0, " +
            "                             BeforeVisit, " +
            "                             AfterVisit, " +
            "                             RemindOfPhoto " +
            "                        FROM tblPhotographyOptions " +
            "                       WHERE PhotoObjectType = 3 AND " +
            "                              PhotoObject_id = ( " +
            "                                                  SELECT OLSubType_Id " +
            "                                                    FROM visit v, " +
            "                                                         tblOutlets o " +
            "                                                   WHERE v.OL_id = o.OL_Id " +
            "                                              ) " +
            "                  ) " +
            "                  cc " +
            "       ) " +
            "       c " +
            "       LEFT JOIN " +
            "       tblPhotographyOptions o4 ON o4.PhotoObjectType = 4 AND " +
            "                                    o4.PhotoObject_id = f.FPType_id " +
            "       LEFT JOIN " +
            "       ( " +
            "           SELECT FP_id, " +
            "                  EXISTS ( " +
            "                      SELECT 1 " +
            "                        FROM tblFacingPlacesMSObjectLinks lb, " +
            "                             tblPhotographyOptions ob " +
            "                       WHERE lb.FP_id = p.FP_id AND " +
            "                              ob.PhotoObjectType = 5 AND " +
            "                              BeforeVisit != 0 AND " +
            "                              ( (lb.ObjectType = 3 AND " +
            "                                 lb.Object_id = ob.PhotoObject_id) OR " +
            "                                (lb.ObjectType = 2 AND " +
            "                                 lb.Object_id = ( " +
            "                                                   SELECT ProdGroup_Id " +
            "                                                     FROM tblProductTypes " +
            "                                                    WHERE ProductType_Id = ob.PhotoObject_id " +
            "                                               ) " +
            "                               ) ) " +
            "                   ) " +
            "                  BeforeVisit, " +
            "                  EXISTS ( " +
            "                      SELECT 1 " +
            "                        FROM tblFacingPlacesMSObjectLinks la, " +
            "                             tblPhotographyOptions oa " +
            "                       WHERE la.FP_id = p.FP_id AND " +
            "                              oa.PhotoObjectType = 5 AND " +
            "                              AfterVisit != 0 AND " +
            "                              ( (la.ObjectType = 3 AND " +
            "                                 la.Object_id = oa.PhotoObject_id) OR " +
            "                                (la.ObjectType = 2 AND " +
            "                                 la.Object_id = ( " +
            "                                                   SELECT ProdGroup_Id " +
            "                                                     FROM tblProductTypes " +
            "                                                    WHERE ProductType_Id = oa.PhotoObject_id " +
            "                                               ) " +
            "                               ) ) " +
            "                   ) " +
            "                  AfterVisit " +
            "             FROM ( " +
            "                      SELECT DISTINCT FP_id " +
            "                        FROM places " +
            "                  ) " +
            "                  p " +
            "            WHERE EXISTS ( " +
            "                      SELECT 1 " +
            "                        FROM tblFacingPlacesMSObjectLinks l " +
            "                       WHERE p.FP_id = l.FP_id AND " +
            "                              l.ObjectType IN (2, 3) " +
            "                   ) " +
            "       ) " +
            "       o5 ON o5.FP_id = f.FP_id) po ON po.FP_id = fpl.FP_Id " +
            "       LEFT JOIN " +
            "       tblContentByEntity_E cbe ON cbe.EntityId = (oc.OLCard_Id || '/' || fpl.FP_Id) " +
            "        LEFT JOIN " +
            "       (   SELECT ContentID ContentId " +
            "           FROM tblContentFiles " +
            "           GROUP BY ContentID " +
            "           UNION ALL " +
            "           SELECT ContentID ContentId " +
            "             FROM tblContentFiles_E " +
            "           GROUP BY ContentID " +
            "       ) " +
            "       cf ON cf.ContentID = cbe.ContentID " +
            " WHERE fpl.FP_Id IN ( " +
            "           SELECT FP_id " +
            "             FROM tblMSFacingLinks " +
            "            WHERE OL_Id = ( " +
            "                              SELECT OL_Id " +
            "                                FROM tblOutletCardH " +
            "                               WHERE Edit = 1 " +
            "                          ) " +
            "       ) AND " +
            "        EXISTS ( " +
            "           SELECT 1 " +
            "             FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
            "            WHERE fpmeul.MS_ID IN ( " +
            "                      SELECT MS_ID " +
            "                        FROM tblMerchandisingStandards ms " +
            "                       WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
            "                  ) AND " +
            "                   fpl.FP_Id = fpmeul.FP_Id " +
            "       ) AND tblDisplayPhoto.Value = 1 AND ((BeforeVisit = 1 AND cbe.EntityTypeId = 19 OR (cbe.EntityTypeId IS NULL)) OR (AfterVisit = 1 AND cbe.EntityTypeId = 20 OR (cbe.EntityTypeId IS NULL))) AND HasData != 1 AND (po.BeforeVisitRequired = 1 OR po.AfterVisitRequired = 1) ";

    /**
     * Computes the same per-place flags but judges completion by photos taken, not by attached
     * content: WasBegin and WasEnd are max(VisitPosition = 0) and max(VisitPosition = 1) per
     * place. When IsEditing is false they come from tblMSPhotos_E by card id and from hMSPhotos
     * where HiberId equals the outlet id. When it is true they come from tblMSPhotos by card id.
     * Missing values count as 0. A place is returned when a flag is non-zero and its matching
     * photo is absent: BeforeVisitRequired 1 with WasBegin 0 returns the row, while WasBegin 1
     * drops it. No display-option or standard-date filter applies here.
     */
    public static final String query1 = "WITH visit(OlCard_id, Ol_id, IsEditing) AS (SELECT OlCard_id, Ol_id, EXISTS(SELECT 1 FROM tblOutletCardH ci WHERE ci.OlCard_id=co.OlCard_id AND ci.Edit=0) IsEditing FROM tblOutletCardH co WHERE co.Edit=1),places(Ol_id, FP_id, FPType_Id) AS (SELECT DISTINCT fl.Ol_id, fl.FP_id, fp.FPType_Id FROM visit v, tblMSFacingLinks fl, tblFacingPlaces fp WHERE fl.Ol_id=v.Ol_id AND fl.FP_id=fp.FP_id)SELECT f.FPType_Id,f.FP_id,c.BeforeVisit AND ifnull(o4.BeforeVisit,0) AND ifnull(o5.BeforeVisit,1) BeforeVisitRequired,c.AfterVisit AND ifnull(o4.AfterVisit,0) AND ifnull(o5.AfterVisit,1) AfterVisitRequired, ph.WasBegin,ph.WasEnd FROM places f, (SELECT (max(o0_BeforeVisit) or max(o1_BeforeVisit)) and (max(o2_BeforeVisit) or max(o3_BeforeVisit)) BeforeVisit,(max(o0_AfterVisit) or max(o1_AfterVisit)) and (max( o2_AfterVisit) or max(o3_AfterVisit)) AfterVisit,(max(o0_RemindOfPhoto) or max(o1_RemindOfPhoto)) and (max(o2_RemindOfPhoto) or max(o3_RemindOfPhoto)) RemindOfPhoto FROM (SELECT 0 o0_BeforeVisit, 0 o0_AfterVisit, 0 o0_RemindOfPhoto, 0 o1_BeforeVisit, 0 o1_AfterVisit, 0 o1_RemindOfPhoto, 0 o2_BeforeVisit, 0 o2_AfterVisit, 0 o2_RemindOfPhoto, 0 o3_BeforeVisit, 0 o3_AfterVisit, 0 o3_RemindOfPhoto UNION ALL SELECT BeforeVisit, AfterVisit,RemindOfPhoto, 0, 0, 0, 0, 0, 0, 0, 0, 0 FROM tblPhotographyOptions WHERE PhotoObjectType=0 AND PhotoObject_id IN(SELECT UserType_id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes t WHERE u.OrgStructureID=t.OrgStructureID) UNION ALL SELECT 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0, 0, 0, 0 FROM tblPhotographyOptions WHERE PhotoObjectType=1 AND PhotoObject_id IN(SELECT CAST(Merch_Id AS text) FROM tblMobileModuleUser UNION ALL SELECT OrgStructureID FROM tblMobileModuleUser)UNION ALL SELECT 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0 FROM tblPhotographyOptions WHERE PhotoObjectType=2 AND PhotoObject_id IN(SELECT OAType_Id FROM visit v, tblOutletAltClassificationLinks a WHERE a.Ol_id=v.Ol_id)UNION ALL SELECT 0, 0, 0, 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto FROM tblPhotographyOptions WHERE PhotoObjectType=3 AND PhotoObject_id=(SELECT OLSubType_Id FROM visit v, tblOutlets o WHERE v.OL_id=o.OL_Id)) cc) c LEFT JOIN tblPhotographyOptions o4 ON o4.PhotoObjectType=4 AND o4.PhotoObject_id=f.FPType_id LEFT JOIN (SELECT FP_id,exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks lb, tblPhotographyOptions ob WHERE lb.FP_id=p.FP_id AND ob.PhotoObjectType=5 AND BeforeVisit!=0 AND ((lb.ObjectType=3 AND lb.Object_id=ob.PhotoObject_id) OR (lb.ObjectType=2 AND lb.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=ob.PhotoObject_id)))) BeforeVisit,exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks la, tblPhotographyOptions oa WHERE la.FP_id=p.FP_id AND oa.PhotoObjectType=5 AND AfterVisit!=0 AND ((la.ObjectType=3 AND la.Object_id=oa.PhotoObject_id) OR (la.ObjectType=2 AND la.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=oa.PhotoObject_id)))) AfterVisit FROM (SELECT DISTINCT FP_id FROM places) p WHERE EXISTS(SELECT 1 FROM tblFacingPlacesMSObjectLinks l WHERE p.FP_id=l.FP_id AND l.ObjectType in(2,3))) o5 ON o5.FP_id=f.FP_id LEFT JOIN (SELECT FP_id, IFNULL(MAX(WasBegin),0) AS WasBegin, IFNULL(max(WasEnd),0) AS WasEnd FROM (SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM tblMSPhotos_E pe, visit v WHERE pe.OLCard_Id=v.OlCard_Id AND NOT v.IsEditing GROUP BY FP_id UNION ALL SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM hMSPhotos p, visit v WHERE p.HiberId=v.Ol_Id AND NOT v.IsEditing GROUP BY FP_id UNION ALL SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM tblMSPhotos p, visit v WHERE p.OLCard_Id=v.OlCard_Id AND v.IsEditing GROUP BY FP_id) GROUP BY FP_id ) ph ON ph.FP_ID = f.FP_ID WHERE (ifnull(BeforeVisitRequired, 0)<>0 AND ifnull(WasBegin,0)=0) OR (ifnull(AfterVisitRequired, 0)<>0 AND ifnull(WasEnd,0)=0)";

    /**
     * Supplies the main query as the command text. It binds no parameters: the card, user and date
     * all come from tables and SQLite's 'now', so the same string yields different rows as stored
     * data or the day changes. The ShowPhotosOnMerchandisingDisplay option must have Value 1 or
     * every row is filtered out. If that option row is missing, the cross join with
     * tblDisplayPhoto produces no rows at all.
     */
    @Override
    public String getSqlCommand() {
        // Rows carry OlCardId, FpId, FpTypeId, BeforeVisit, AfterVisit, ContentId, EntityTypeId
        // and HasData. In the final filter AND binds tighter than OR, so the EntityTypeId test
        // passes when it is 19 with BeforeVisit 1, 20 with AfterVisit 1, or NULL when no content
        // is linked through the EntityId formed as card id, '/', place id. A linked content id
        // found in tblContentFiles or tblContentFiles_E sets HasData to 1 and removes the row. At
        // least one of the two required flags must be 1.
        return query;
    }

    /**
     * Returns a new one-element array on each call, so a caller can keep or change it without
     * affecting later calls. Notifier.tblMSPhotos_E is the only tag reported for this command.
     */
    @Override
    public Notifier[] getNotificationTags() {
        return new Notifier[]{Notifier.tblMSPhotos_E};
    }
}
