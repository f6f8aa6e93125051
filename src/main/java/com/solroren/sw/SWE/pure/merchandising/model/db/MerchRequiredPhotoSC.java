/*
 * Builds SQLite SELECT text for a command that finds facing places at the outlet of the card being
 * edited that still need a before-visit or after-visit photo. Both string constants work out the
 * same per-place required flags from photography options set at several levels. These levels are
 * user type, merchandiser or org structure, outlet alternative classification, outlet subtype,
 * facing place type and linked products. They differ in how an existing photo is detected.
 * getSqlCommand returns query, and getNotificationTags names one table.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import ra.dbengine.SqlCommand;

/**
 * Both queries work out a place's flags the same way. The single-row aggregate c takes the max per
 * option level, and a seed row of zeros turns a level with no matching options into 0 rather than
 * NULL. It then combines (user type OR merchandiser/org structure) AND (alt classification OR
 * outlet subtype). That is ANDed with the place-type option o4, which defaults to 0, and the
 * product option o5, which defaults to 1 when the place has no type 2 or 3 object links. Example:
 * levels 1,0,0,1 give c = 1; o4 = 1 with no o5 row gives 1 AND 1 AND 1 = 1.
 */
public class MerchRequiredPhotoSC extends SqlCommand {
    /**
     * oc holds the tblOutletCardH rows with Edit = 1 and is cross-joined with every facing place,
     * so with no such card the result is empty. Content is matched by EntityId built as card id,
     * slash, place id (card 17, place 42 gives '17/42'). A place whose content id has files in
     * tblContentFiles or tblContentFiles_E gets HasData 1 and is filtered out, so an id present in
     * both tables never yields duplicate rows. Places must also link to a merchandising standard
     * whose Begin_Time..End_Time (inclusive) covers today's local midnight as a Julian day.
     * Because the WHERE needs a po flag equal to 1, places without a po row drop out despite the
     * LEFT JOIN.
     */
    public static final String query = "SELECT oc.OLCard_Id OlCardId,\n" +
            "       fpl.FP_Id FpId,\n" +
            "       fpt.FPType_Id FpTypeId,\n" +
            "       po.BeforeVisitRequired BeforeVisit,\n" +
            "       po.AfterVisitRequired AfterVisit,\n" +
            "       cbe.ContentID ContentId,\n" +
            "       cbe.EntityTypeId,\n" +
            "       CASE WHEN cf.ContentId IS NOT NULL THEN 1 ELSE 0 END HasData\n" +
            "  FROM tblFacingPlaces fpl, (SELECT OLCard_Id\n" +
            "      FROM tblOutletCardH\n" +
            "     WHERE Edit = 1) oc\n" +
            "       LEFT JOIN\n" +
            "       tblFacingPlaceTypes fpt ON fpl.FPType_Id = fpt.FPType_Id\n" +
            "       LEFT JOIN (WITH visit (\n" +
            "    OlCard_id,\n" +
            "    Ol_id,\n" +
            "    IsEditing\n" +
            ")\n" +
            "AS (\n" +
            "    SELECT OlCard_id,\n" +
            "           Ol_id,\n" +
            "           EXISTS (\n" +
            "               SELECT 1\n" +
            "                 FROM tblOutletCardH ci\n" +
            "                WHERE ci.OlCard_id = co.OlCard_id AND \n" +
            "                      ci.Edit = 0\n" +
            "           )\n" +
            "           IsEditing\n" +
            "      FROM tblOutletCardH co\n" +
            "     WHERE co.Edit = 1\n" +
            "),\n" +
            "places (\n" +
            "    Ol_id,\n" +
            "    FP_id,\n" +
            "    FPType_Id\n" +
            ")\n" +
            "AS (\n" +
            "    SELECT DISTINCT fl.Ol_id,\n" +
            "                    fl.FP_id,\n" +
            "                    fp.FPType_Id\n" +
            "      FROM visit v,\n" +
            "           tblMSFacingLinks fl,\n" +
            "           tblFacingPlaces fp\n" +
            "     WHERE fl.Ol_id = v.Ol_id AND \n" +
            "           fl.FP_id = fp.FP_id\n" +
            ")\n" +
            "SELECT f.FPType_Id,\n" +
            "       f.FP_id FP_id,\n" +
            "       c.BeforeVisit AND \n" +
            "       ifnull(o4.BeforeVisit, 0) AND \n" +
            "       ifnull(o5.BeforeVisit, 1) BeforeVisitRequired,\n" +
            "       c.AfterVisit AND \n" +
            "       ifnull(o4.AfterVisit, 0) AND \n" +
            "       ifnull(o5.AfterVisit, 1) AfterVisitRequired\n" +
            "  FROM places f,\n" +
            "       (\n" +
            "           SELECT (max(o0_BeforeVisit) OR \n" +
            "                   max(o1_BeforeVisit) ) AND \n" +
            "                  (max(o2_BeforeVisit) OR \n" +
            "                   max(o3_BeforeVisit) ) BeforeVisit,\n" +
            "                  (max(o0_AfterVisit) OR \n" +
            "                   max(o1_AfterVisit) ) AND \n" +
            "                  (max(o2_AfterVisit) OR \n" +
            "                   max(o3_AfterVisit) ) AfterVisit,\n" +
            "                  (max(o0_RemindOfPhoto) OR \n" +
            "                   max(o1_RemindOfPhoto) ) AND \n" +
            "                  (max(o2_RemindOfPhoto) OR \n" +
            "                   max(o3_RemindOfPhoto) ) RemindOfPhoto\n" +
            "             FROM (\n" +
            "                      SELECT 0 o0_BeforeVisit,\n" +
            "                             0 o0_AfterVisit,\n" +
            "                             0 o0_RemindOfPhoto,\n" +
            "                             0 o1_BeforeVisit,\n" +
            "                             0 o1_AfterVisit,\n" +
            "                             0 o1_RemindOfPhoto,\n" +
            "                             0 o2_BeforeVisit,\n" +
            "                             0 o2_AfterVisit,\n" +
            "                             0 o2_RemindOfPhoto,\n" +
            "                             0 o3_BeforeVisit,\n" +
            "                             0 o3_AfterVisit,\n" +
            "                             0 o3_RemindOfPhoto\n" +
            "                      UNION ALL\n" +
            "                      SELECT BeforeVisit,\n" +
            "                             AfterVisit,\n" +
            "                             RemindOfPhoto,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0\n" +
            "                        FROM tblPhotographyOptions\n" +
            "                       WHERE PhotoObjectType = 0 AND \n" +
            "                             PhotoObject_id IN (\n" +
            "                                 SELECT UserType_id\n" +
            "                                   FROM tblMobileModuleUser u,\n" +
            "                                        tblOrganizationalStructureUserTypes t\n" +
            "                                  WHERE u.OrgStructureID = t.OrgStructureID\n" +
            "                             )\n" +
            "                      UNION ALL\n" +
            "                      SELECT 0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             BeforeVisit,\n" +
            "                             AfterVisit,\n" +
            "                             RemindOfPhoto,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0\n" +
            "                        FROM tblPhotographyOptions\n" +
            "                       WHERE PhotoObjectType = 1 AND \n" +
            "                             PhotoObject_id IN (\n" +
            "                                 SELECT CAST (Merch_Id AS TEXT) \n" +
            "                                   FROM tblMobileModuleUser\n" +
            "                                 UNION ALL\n" +
            "                                 SELECT OrgStructureID\n" +
            "                                   FROM tblMobileModuleUser\n" +
            "                             )\n" +
            "                      UNION ALL\n" +
            "                      SELECT 0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             BeforeVisit,\n" +
            "                             AfterVisit,\n" +
            "                             RemindOfPhoto,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0\n" +
            "                        FROM tblPhotographyOptions\n" +
            "                       WHERE PhotoObjectType = 2 AND \n" +
            "                             PhotoObject_id IN (\n" +
            "                                 SELECT OAType_Id\n" +
            "                                   FROM visit v,\n" +
            "                                        tblOutletAltClassificationLinks a\n" +
            "                                  WHERE a.Ol_id = v.Ol_id\n" +
            "                             )\n" +
            "                      UNION ALL\n" +
            "                      SELECT 0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             0,\n" +
            "                             BeforeVisit,\n" +
            "                             AfterVisit,\n" +
            "                             RemindOfPhoto\n" +
            "                        FROM tblPhotographyOptions\n" +
            "                       WHERE PhotoObjectType = 3 AND \n" +
            "                             PhotoObject_id = (\n" +
            "                                                  SELECT OLSubType_Id\n" +
            "                                                    FROM visit v,\n" +
            "                                                         tblOutlets o\n" +
            "                                                   WHERE v.OL_id = o.OL_Id\n" +
            "                                              )\n" +
            "                  )\n" +
            "                  cc\n" +
            "       )\n" +
            "       c\n" +
            "       LEFT JOIN\n" +
            "       tblPhotographyOptions o4 ON o4.PhotoObjectType = 4 AND \n" +
            "                                   o4.PhotoObject_id = f.FPType_id\n" +
            "       LEFT JOIN\n" +
            "       (\n" +
            "           SELECT FP_id,\n" +
            "                  EXISTS (\n" +
            "                      SELECT 1\n" +
            "                        FROM tblFacingPlacesMSObjectLinks lb,\n" +
            "                             tblPhotographyOptions ob\n" +
            "                       WHERE lb.FP_id = p.FP_id AND \n" +
            "                             ob.PhotoObjectType = 5 AND \n" +
            "                             BeforeVisit != 0 AND \n" +
            "                             ( (lb.ObjectType = 3 AND \n" +
            "                                lb.Object_id = ob.PhotoObject_id) OR \n" +
            "                               (lb.ObjectType = 2 AND \n" +
            "                                lb.Object_id = (\n" +
            "                                                   SELECT ProdGroup_Id\n" +
            "                                                     FROM tblProductTypes\n" +
            "                                                    WHERE ProductType_Id = ob.PhotoObject_id\n" +
            "                                               )\n" +
            "                               ) ) \n" +
            "                  )\n" +
            "                  BeforeVisit,\n" +
            "                  EXISTS (\n" +
            "                      SELECT 1\n" +
            "                        FROM tblFacingPlacesMSObjectLinks la,\n" +
            "                             tblPhotographyOptions oa\n" +
            "                       WHERE la.FP_id = p.FP_id AND \n" +
            "                             oa.PhotoObjectType = 5 AND \n" +
            "                             AfterVisit != 0 AND \n" +
            "                             ( (la.ObjectType = 3 AND \n" +
            "                                la.Object_id = oa.PhotoObject_id) OR \n" +
            "                               (la.ObjectType = 2 AND \n" +
            "                                la.Object_id = (\n" +
            "                                                   SELECT ProdGroup_Id\n" +
            "                                                     FROM tblProductTypes\n" +
            "                                                    WHERE ProductType_Id = oa.PhotoObject_id\n" +
            "                                               )\n" +
            "                               ) ) \n" +
            "                  )\n" +
            "                  AfterVisit\n" +
            "             FROM (\n" +
            "                      SELECT DISTINCT FP_id\n" +
            "                        FROM places\n" +
            "                  )\n" +
            "                  p\n" +
            "            WHERE EXISTS (\n" +
            "                      SELECT 1\n" +
            "                        FROM tblFacingPlacesMSObjectLinks l\n" +
            "                       WHERE p.FP_id = l.FP_id AND \n" +
            "                             l.ObjectType IN (2, 3) \n" +
            "                  )\n" +
            "       )\n" +
            "       o5 ON o5.FP_id = f.FP_id) po ON po.FP_id = fpl.FP_Id\n" +
            "       LEFT JOIN\n" +
            "       tblContentByEntity_E cbe ON cbe.EntityId = (oc.OLCard_Id || '/' || fpl.FP_Id) \n" +
            "       LEFT JOIN\n" +
            "       (   SELECT ContentID ContentId\n" +
            "           FROM tblContentFiles\n" +
            "           GROUP BY ContentID\n" +
            "           UNION ALL\n" +
            "           SELECT ContentID ContentId\n" +
            "             FROM tblContentFiles_E\n" +
            "           GROUP BY ContentID\n" +
            "       )\n" +
            "       cf ON cf.ContentID = cbe.ContentID\n" +
            " WHERE fpl.FP_Id IN (\n" +
            "           SELECT FP_id\n" +
            "             FROM tblMSFacingLinks\n" +
            "            WHERE OL_Id = (\n" +
            "                              SELECT OL_Id\n" +
            "                                FROM tblOutletCardH\n" +
            "                               WHERE Edit = 1\n" +
            "                          )\n" +
            "       )\n" +
            "AND \n" +
            "       EXISTS (\n" +
            "           SELECT 1\n" +
            "             FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul\n" +
            "            WHERE fpmeul.MS_ID IN (\n" +
            "                      SELECT MS_ID\n" +
            "                        FROM tblMerchandisingStandards ms\n" +
            "                       WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time\n" +
            "                  )\n" +
            "AND \n" +
            "                  fpl.FP_Id = fpmeul.FP_Id\n" +
            "       )\n" +
            "AND \n" +
            "       HasData != 1 AND \n" +
            "       (po.BeforeVisitRequired = 1 OR \n" +
            "        po.AfterVisitRequired = 1)\n";


    /**
     * Returns FPType_Id, FP_id, both required flags and WasBegin/WasEnd instead of content
     * columns. It keeps a place when a required before photo (VisitPosition 0) or after photo
     * (VisitPosition 1) is missing. When the edit card also has an Edit = 0 row (IsEditing),
     * photos come from tblMSPhotos; otherwise they come from tblMSPhotos_E by card and hMSPhotos
     * with HiberId matched to the outlet id. The outer MAX merges these sources per place.
     * Example: before required = 1 and only a VisitPosition 1 photo gives WasBegin = 0, so the row
     * is kept. Unlike query, it applies no merchandising-standard date filter.
     */
    public static final String query1 = "WITH visit(OlCard_id, Ol_id, IsEditing) AS (\n" +
            "    SELECT OlCard_id, Ol_id, EXISTS(\n" +
            "            SELECT 1 FROM tblOutletCardH ci \n" +
            "             WHERE ci.OlCard_id=co.OlCard_id AND ci.Edit=0) IsEditing\n" +
            "      FROM tblOutletCardH co\n" +
            "     WHERE co.Edit=1\n" +
            "),\n" +
            "places(Ol_id, FP_id, FPType_Id) AS (\n" +
            "    SELECT DISTINCT fl.Ol_id, fl.FP_id, fp.FPType_Id\n" +
            "      FROM visit v, tblMSFacingLinks fl, tblFacingPlaces fp\n" +
            "     WHERE fl.Ol_id=v.Ol_id AND fl.FP_id=fp.FP_id\n" +
            ")\n" +
            "SELECT f.FPType_Id,f.FP_id," +
            "     c.BeforeVisit and ifnull(o4.BeforeVisit,0) and ifnull(o5.BeforeVisit,1) BeforeVisitRequired," +
            "     c.AfterVisit and ifnull(o4.AfterVisit,0) and ifnull(o5.AfterVisit,1) AfterVisitRequired," +
            " ph.WasBegin,ph.WasEnd" +
            "  FROM places f," +
            "      (SELECT (max(o0_BeforeVisit) or max(o1_BeforeVisit)) and (max(o2_BeforeVisit) or max(o3_BeforeVisit)) BeforeVisit," +
            " (max(o0_AfterVisit) or max(o1_AfterVisit)) and (max(o2_AfterVisit) or max(o3_AfterVisit)) AfterVisit," +
            " (max(o0_RemindOfPhoto) or max(o1_RemindOfPhoto)) and (max(o2_RemindOfPhoto) or max(o3_RemindOfPhoto)) RemindOfPhoto" +
            "         FROM (" +
            "                 SELECT 0 o0_BeforeVisit, 0 o0_AfterVisit, 0 o0_RemindOfPhoto, 0 o1_BeforeVisit, 0 o1_AfterVisit, 0 o1_RemindOfPhoto, 0 o2_BeforeVisit, 0 o2_AfterVisit, 0 o2_RemindOfPhoto, 0 o3_BeforeVisit, 0 o3_AfterVisit, 0 o3_RemindOfPhoto" +
            "                 UNION ALL " +
            "                 SELECT BeforeVisit, AfterVisit,RemindOfPhoto, 0, 0, 0, 0, 0, 0, 0, 0, 0" +
            "                   FROM tblPhotographyOptions" +
            "                  WHERE PhotoObjectType=0 AND PhotoObject_id IN" +
            "                        (SELECT UserType_id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes t WHERE u.OrgStructureID=t.OrgStructureID)" +
            "                  UNION ALL" +
            "                  SELECT 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0, 0, 0, 0" +
            "                    FROM tblPhotographyOptions" +
            "                   WHERE PhotoObjectType=1 AND PhotoObject_id IN" +
            "                     (SELECT CAST(Merch_Id AS text) FROM tblMobileModuleUser UNION ALL SELECT OrgStructureID FROM tblMobileModuleUser)" +
            " UNION ALL " +
            " SELECT 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0" +
            " FROM tblPhotographyOptions" +
            " WHERE PhotoObjectType=2 AND PhotoObject_id IN" +
            "         (SELECT OAType_Id FROM visit v, tblOutletAltClassificationLinks a WHERE a.Ol_id=v.Ol_id)" +
            " UNION ALL " +
            " SELECT 0, 0, 0, 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto" +
            " FROM tblPhotographyOptions" +
            " WHERE PhotoObjectType=3 AND PhotoObject_id=(SELECT OLSubType_Id FROM visit v, tblOutlets o WHERE v.OL_id=o.OL_Id)) cc) c" +
            " LEFT JOIN tblPhotographyOptions o4 ON o4.PhotoObjectType=4 AND o4.PhotoObject_id=f.FPType_id" +
            " LEFT JOIN " +
            " (SELECT FP_id," +
            "         exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks lb, tblPhotographyOptions ob WHERE lb.FP_id=p.FP_id AND ob.PhotoObjectType=5 AND BeforeVisit!=0 AND ((lb.ObjectType=3 AND lb.Object_id=ob.PhotoObject_id) OR (lb.ObjectType=2 AND lb.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=ob.PhotoObject_id)))) BeforeVisit," +
            "         exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks la, tblPhotographyOptions oa WHERE la.FP_id=p.FP_id AND oa.PhotoObjectType=5 AND AfterVisit!=0 AND ((la.ObjectType=3 AND la.Object_id=oa.PhotoObject_id) OR (la.ObjectType=2 AND la.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=oa.PhotoObject_id)))) AfterVisit" +
            "     FROM (SELECT DISTINCT FP_id FROM places) p" +
            "    WHERE exists(SELECT 1 FROM tblFacingPlacesMSObjectLinks l WHERE p.FP_id=l.FP_id AND l.ObjectType in(2,3))" +
            " ) o5 ON o5.FP_id=f.FP_id" +
            " LEFT JOIN (" +
            "    SELECT FP_id, IFNULL(MAX(WasBegin), 0) AS WasBegin, IFNULL(max(WasEnd), 0) AS WasEnd" +
            "      FROM (" +
            "             SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM tblMSPhotos_E pe, visit v WHERE pe.OLCard_Id=v.OlCard_Id AND NOT v.IsEditing GROUP BY FP_id" +
            "             UNION ALL " +
            "             SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM hMSPhotos p, visit v WHERE p.HiberId=v.Ol_Id AND NOT v.IsEditing GROUP BY FP_id" +
            "             UNION ALL " +
            "             SELECT FP_id, MAX(VisitPosition=0) AS WasBegin, max(VisitPosition=1) AS WasEnd FROM tblMSPhotos p, visit v WHERE p.OLCard_Id=v.OlCard_Id AND v.IsEditing GROUP BY FP_id" +
            "           ) " +
            "     GROUP BY FP_id" +
            " ) ph ON ph.FP_ID = f.FP_ID" +
            " WHERE (ifnull(BeforeVisitRequired, 0)<>0 AND ifnull(WasBegin,0)=0) " +
            " OR (ifnull(AfterVisitRequired, 0)<>0 AND ifnull(WasEnd,0)=0)";

    /**
     * Returns query, not query1; nothing else in this class refers to query1, so using its
     * photo-table check means changing what is returned here.
     */
    @Override
    public String getSqlCommand() {
        // Result columns are OlCardId, FpId, FpTypeId, BeforeVisit, AfterVisit, ContentId,
        // EntityTypeId and HasData. ContentId and EntityTypeId are NULL when no
        // tblContentByEntity_E row matches the card/place key, and HasData is then 0.
        return query;
    }

    /**
     * The single tag names tblMSPhotos_E, the table query1 reads for photos taken on a card that
     * is not in IsEditing state.
     */
    @Override
    public String[] getNotificationTags() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[]{"tblMSPhotos_E"};
    }
}
