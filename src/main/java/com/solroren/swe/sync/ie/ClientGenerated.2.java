package com.solroren.swe.sync.ie;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;

/**
 * Statements run strictly in the order written. Several later steps read rows that earlier steps
 * delete or flag, so reordering them changes what gets removed or stamped.
 */
public class ClientGenerated {

    // Clears the export (_E) tables, fixes stocks and drafts and re-stamps versions, reporting progress per step.
    private static void mobilePrepare(ISQLiteDatabase tx, ProgressTreeBase node) {
        //region TEMP STOCK
        tx.execBatch(//fix tblProductStocks
                "" +
                        "replace into tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) select" +
                        " w_id, product_id, sum(stock), max(Required), max(Inistock), max(StartingStock), 1 from" +
                        " (select distinct s.w_id, s.product_id, s.stock, s.Required, s.Inistock, s.StartingStock" +
                        " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s" +
                        " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo and h.w_id=s.w_id and d.product_id=s.product_id" +
                        " union all select h.w_id, d.product_id, case when d.edit=0 then -(d.product_qty+d.isReturnable) else (d.product_qty+d.isReturnable) end, null, null, null" +
                        " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d" +
                        " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo" +
                        " ) x group by w_id, product_id");
        // The stock replace above runs only for edited order headers (edit=1) on warehouses with
        // stockAccounting!=0. Each existing stock row is taken once through DISTINCT, because
        // joining to several detail lines would otherwise repeat it. Each detail line then adds
        // product_qty+isReturnable, negated when d.edit=0. Example: stock 10, an edit=0 line of 3
        // and an edit=1 line of 5 give 10-3+5=12. The max() calls ignore the nulls of the delta
        // rows. A product with no stock row gets one built from the deltas alone. Each of the 126
        // addProgress calls in this method adds 100/126 = 0.7936507936507936.
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblWarehouseOrderRequestD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblWarehouseOrderRequestH_E");
        node.addProgress(0.7936507936507936);

        // The status=9 update runs between this call and enableVersion(1). Keep any added
        // statement of this kind inside the pair.
        tx.execBatch("select enableVersion(0, -(curVersion()+1))");
        node.addProgress(0.7936507936507936);
        tx.execBatch("update tblWarehouseOrderRequestH set syncStatus=0 where status=9");
        node.addProgress(0.7936507936507936);
        tx.execBatch("select enableVersion(1)");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblOutletOrderDAnalog_E");
        node.addProgress(0.7936507936507936);
        // This must stay after the stock rebuild at the top, which reads these edit=1 lines.
        tx.execBatch("delete from tblOutletOrderD where edit=1");
        node.addProgress(0.7936507936507936);

        // This relies on the edit=1 detail delete above. Headers left without any detail line are
        // removed along with edited headers.
        tx.execBatch("delete from tblOutletOrderH where edit!=0 or OrderNo not in (select OrderNo from tblOutletOrderD group by OrderNo)");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletOrderHCustomField where edit!=0");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblOutletDistribution where edit=1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletEstimateOrder_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblOutletFacing where edit=1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRecommendData_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletCardScanCode_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProductExpirationDate_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblPreOrderD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPreOrderH_E");
        node.addProgress(0.7936507936507936);

        // Unedited cards sharing an olcard_id with an edit=1 card are flagged before those edit=1
        // rows are deleted on the next statement, whose rows this subquery needs.
        tx.execBatch("update tblOutletCardH set SyncStatus=1 where olcard_id in(select olcard_id from tblOutletCardH where edit=1) and edit=0");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletCardH where edit=1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPSKPIExecutionFact_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPSKPIExecutionSupervisorFact_E");
        node.addProgress(0.7936507936507936);
        //endregion

        //region TEMP QUESTIONNAIRE
        tx.execBatch("update tblQuestionnaireResponse set SyncStatus=1 where exists(select 1 from tmpQuestionnaireResponse where response_id=tblQuestionnaireResponse.response_id)");
        node.addProgress(0.7936507936507936);
        // The temp table is cleared only after the SyncStatus update above has read it.
        tx.execBatch("delete from tmpQuestionnaireResponse");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpResponsesH");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpResponsesSingleD");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpResponsesTableD");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblResponsesSingleD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblResponsesTableD_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesSingleD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesTableD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // This must run before the tblContentByEntity delete below, which removes the link rows
        // this statement uses to find ContentIDs. substr(EntityId,39,38) is the 38 characters
        // starting at position 39, matched against response_id for types 9 and 31.
        tx.execBatch("" +
                "\n" +
                "delete from tblContent \n" +
                "where ContentID in(\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=9\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t\t)\n" +
                "\tunion all\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=31\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t)\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // Every link row of a matched ContentID is removed, not only the type 9 and 31 rows.
        tx.execBatch("" +
                "\n" +
                "delete from tblContentByEntity \n" +
                "where ContentID in(\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=9\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t\t)\n" +
                "\tunion all\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=31\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t)\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        tx.execBatch("" +
                "\n" +
                "delete from tblImgRecognitionSessions where Response_Id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesEmailService \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // This must come after every delete above. They select responses by q.Draft, and once this
        // clears Draft they would match nothing.
        tx.execBatch("" +
                "\n" +
                "update tblQuestionnaireResponse set SyncStatus=1, Draft=0\n" +
                "where Draft \n" +
                "\tand (Visit_id in(select OlCard_id from tblOutletCardH v where v.SyncStatus=1 and v.Draft=0)\n" +
                "\t\tor SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus=1)\n" +
                "\t)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // The probe counts only orphans with SyncStatus bit 1 set, but once it fires, the deletes
        // remove every response whose BVisitId has no tblVisits row, regardless of SyncStatus.
        // Children go first because each subquery reads tblQuestionnaireResponse, which is deleted
        // last.
        if (ClientExtra.execScalarInt(tx, "select 1 cnt from tblQuestionnaireResponse where (SyncStatus&1)=1 and BVisitId is not null and not exists(select 1 from tblVisits where BVisitId=tblQuestionnaireResponse.BVisitId) limit 1") != 0) {
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesTableD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesSingleD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesH \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            tx.execBatch("" +
                    "\n" +
                    "delete from tblQuestionnaireResponse \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
        }
        // A single progress step covers the orphan branch whether or not it ran, so the total step
        // count stays fixed.
        node.addProgress(0.7936507936507936);
        //endregion

        tx.execBatch("delete from tblPOS_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletPos_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletPosM_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblSessionOutletPOSM_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRepairs_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRepairsBreakagesLinks_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSInventoryItems_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("update tblPOSInventoryItems set Result=255 where Result=-1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSWarehouseInventoryItems_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForDeinstall_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForInstall_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForMovement_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblLocalPOSOperations_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblCutPriceInfo_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblOutlets_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRoutes_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRoutesSVM_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletsCustomField_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletCreateRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletDeleteRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletEditRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRequestActivityTypeDeliveryTypeLinks_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskCompletion_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskCompletion_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskMap_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskMap_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateBySubject_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateBySubject_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplates_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplates_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateSubjectTypes_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateSubjectTypes_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateUserTypes_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateUserTypes_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblDailyPlanForMerchandiser_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblPROutletContracts_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPRCancelInfo_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentByEntity_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFilesByPhotoType_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFiles_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContent_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFilesViewed_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblGenericFacingPlacesContentFile_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblBuildingByOrganization_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblBuildings_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblConcreteBuildingStages_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDeliveryReports_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationDepartments_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationEmployees_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationNeeds_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizations_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProjects_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasks_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasksByDestination_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasksCompletion_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProductNeeds_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblVisits_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblVisitEmployees_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakerByAltClassification_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakerByOutlet_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakers_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakersCustomField_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDistributionD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDistributionH_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblEventExecutionSessionD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblEventExecutionSessionH_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblInvestmentBySession_E");
        node.addProgress(0.7936507936507936);

        // OrgStructureID is back-filled from an unordered first row of tblMobileModuleUser. If
        // that table is empty, the subquery gives null and the rows stay null.
        tx.execBatch("" +
                "update tblDailyPlanForMerchandiser " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblOutletCardH " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblOutletOrderPrintH " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblOutlets " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblPayments " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        // Responses get the fallback only when they have no visit, B-visit or request to take it
        // from.
        tx.execBatch("" +
                "update tblQuestionnaireResponse " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where Visit_Id is null and BVisitId is null and RequestID is null and OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);

        // The draft cutoff is the smaller of SaveHistoryToMMDays (default 14) and
        // NumberOfDaysTheDraftsAreStored (default 40), counted back from today in local time. With
        // neither option set, min(14,40)=14 and drafts dated more than 14 days ago qualify. With
        // options 30 and 7 the cutoff is 7 days. Non-numeric option text casts to 0, which makes
        // every draft dated before today qualify. The same expression is repeated in every
        // statement below and must be kept identical.
        if (ClientExtra.execScalarInt(tx, "" +
                "select 1 cnt from tblOutletCardH " +
                "where Draft " +
                "and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day') limit 1") != 0) {
            tx.execBatch("" +
                    "delete from tblMSPhotosS " +
                    "where syncStatus!=0 " +
                    "and Photo_id in(select d.Photo_id from tblMSPhotosD d, tblOutletCardH c where d.OLCard_Id=c.OLCard_Id and c.Draft and date(c.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Image sessions are deleted before the responses they are found through.
            tx.execBatch("" +
                    "delete from tblImgRecognitionSessions " +
                    "where syncStatus!=0 " +
                    "and Response_Id in(select q.Response_Id from tblOutletCardH v, tblQuestionnaireResponse q where v.Draft and date(v.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day') and v.OlCard_id=q.Visit_Id)");
            tx.execBatch("" +
                    "delete from tblQuestionnaireResponse " +
                    "where syncStatus!=0 " +
                    "and Visit_Id in(select olCard_id from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Unlike its neighbours, this delete has no syncStatus filter. Every inventory item of
            // a stale draft card goes.
            tx.execBatch("" +
                    "delete from tblPOSInventoryItems " +
                    "where OlCard_id in(select olCard_id from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            tx.execBatch("" +
                    "delete from tblCutPriceInfo " +
                    "where syncStatus!=0 " +
                    "and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            tx.execBatch("" +
                    "delete from tblOutletTaskTemplates " +
                    "where syncStatus!=0 " +
                    "and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate) from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft and date(c.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            tx.execBatch("" +
                    "delete from tblOutletTaskCompletion " +
                    "where syncStatus!=0 " +
                    "and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // This runs after the deletes above because it removes content whose owner row no
            // longer exists. Types 9, 10, 11 and 12 are checked against responses, templates,
            // completions and inventory items. Types 17 and 18 go for every draft card, not only
            // stale ones. For types 19 and 20, substr(EntityId,0,instr(EntityId,'/')) is the text
            // before the first '/'; for 'abc/x', instr is 4 and the result is 'abc'.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblContent\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) not in(select Response_id from tblQuestionnaireResponse)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId not in(select TaskTemplateId from tblOutletTaskTemplates)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId not in(select TaskId from tblOutletTaskCompletion)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId not in(select Inv_ID from tblPOSInventoryItems)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) not in (select OLCard_id from tblOutletCardH)\n" +
                    ")\n" +
                    "\t\t\t\t");
            // Link rows and files are removed once their content is gone. Files go before the
            // photo-type and facing-place rows that are matched against tblContentFiles.
            tx.execBatch("delete from tblContentByEntity where not exists(select 1 from tblContent where ContentID=tblContentByEntity.ContentID)");
            tx.execBatch("delete from tblContentFiles where not exists(select 1 from tblContent where ContentID=tblContentFiles.ContentID)");
            tx.execBatch("delete from tblContentFilesByPhotoType where not exists(select 1 from tblContentFiles where ContentFileID=tblContentFilesByPhotoType.ContentFileID)");
            tx.execBatch("delete from tblGenericFacingPlacesContentFile where not exists(select 1 from tblContentFiles where ContentFileID=tblGenericFacingPlacesContentFile.ContentFileID)");
        }
        // A single step covers the whole stale-draft branch, so the progress total does not depend
        // on whether it ran.
        node.addProgress(0.7936507936507936);

        // Everything up to the enableVersion(1) further down runs under this setting. Any
        // newVersion() stamping added here must stay inside that pair.
        tx.execBatch("select enableVersion(0, (curVersion()+2))");
        node.addProgress(0.7936507936507936);
        if (ClientExtra.execScalarInt(tx, "select 1 cnt from tblOutletCardH where Draft limit 1") != 0) {
            tx.execBatch("update tblOutletCardH set version=newVersion() where syncStatus!=0 and Draft");

            tx.execBatch("update tblMSPhotosS set version=newVersion() where syncStatus!=0 and Photo_id in(select i.Photo_id from tblMSPhotosD i, tblOutletCardH c where i.OLCard_Id=c.OlCard_id and c.Draft)");
            tx.execBatch("update tblQuestionnaireResponse set version=newVersion() where Visit_Id in(select OlCard_id from tblOutletCardH where Draft)");
            tx.execBatch("update tblImgRecognitionSessions set version=newVersion() where Response_Id in(select Response_Id from tblOutletCardH v, tblQuestionnaireResponse r where v.Draft and v.OlCard_id=r.Visit_Id)");
            tx.execBatch("update tblOutletCardGPS set version=newVersion() where syncStatus!=0 and OLCard_Id in(select OlCard_id from tblOutletCardH where Draft)");
            tx.execBatch("update tblPOSInventoryItems set version=newVersion() where syncStatus!=0 and OLCard_Id in(select OlCard_id from tblOutletCardH where Draft)");
            // Inventory periods are restamped only for outlets whose drafts have no synced
            // non-draft card for the same outlet.
            tx.execBatch("update tblPOSInventoryPeriodsByOutlets set version=newVersion() where syncStatus!=0 and Ol_id in(select Ol_id from tblOutletCardH v1 where Draft and not exists(select 1 from tblOutletCardH v2 where v2.syncStatus!=0 and v2.Draft=0 and v1.ol_id=v2.ol_id))");
            tx.execBatch("update tblCutPriceInfo set version=newVersion() where syncStatus!=0 and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)");
            tx.execBatch("update tblOutletTaskTemplates set version=newVersion() where syncStatus!=0 and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate) from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft)");
            tx.execBatch("update tblOutletTaskCompletion set version=newVersion() where syncStatus!=0 and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)");
            // Responses, templates and completions are matched by version=newVersion(), so this
            // only finds rows stamped by the statements above in this block. It must stay after
            // them, and it relies on newVersion() giving the same value throughout the span
            // between enableVersion(0, ...) and enableVersion(1).
            tx.execBatch("" +
                    "\n" +
                    "update tblContent set version=newVersion()\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) in(select Response_id from tblQuestionnaireResponse where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId in(select TaskTemplateId from tblOutletTaskTemplates where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId in(select TaskId from tblOutletTaskCompletion where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId in(select i.Inv_ID from tblOutletCardH c, tblPOSInventoryItems i where i.OlCard_id=c.OlCard_id and c.Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) in (select c.OLCard_Id from tblOutletCardH c where c.Draft)\n" +
                    ")\n" +
                    "\t\t\t\t");
        }
        // This counts one step whether or not any draft card exists.
        node.addProgress(0.7936507936507936);

        // For non-draft cards, response versions are realigned to their card's version whenever
        // they differ.
        tx.execBatch("" +
                "\n" +
                "update tblQuestionnaireResponse \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblQuestionnaireResponse.Visit_Id) \n" +
                "where syncStatus!=0 and Visit_Id in(select OlCard_id from tblOutletCardH v, tblQuestionnaireResponse q where v.Draft=0 and v.OlCard_id=q.Visit_Id and v.version!=q.version)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // GPS rows are only raised to the card's version (q.version<v.version) and never lowered,
        // unlike the response and inventory updates around it.
        tx.execBatch("" +
                "\n" +
                "update tblOutletCardGPS \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblOutletCardGPS.OlCard_id) \n" +
                "where syncStatus!=0 and OLCard_Id in(select v.OlCard_id from tblOutletCardH v, tblOutletCardGPS q where v.Draft=0 and v.OlCard_id=q.OlCard_id and q.version<v.version)\t\t\t\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "\n" +
                "update tblPOSInventoryItems \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblPOSInventoryItems.OlCard_id) \n" +
                "where syncStatus!=0 and OLCard_Id in(select v.OlCard_id from tblOutletCardH v, tblPOSInventoryItems q where v.Draft=0 and v.OlCard_id=q.OlCard_id and v.version!=q.version)\t\t\t\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        tx.execBatch("select enableVersion(1)");

        node.addProgress(0.7936507936507936);
        // The probe is union all over both request tables, so a pending (Status=0) row in either
        // one opens the block.
        if (ClientExtra.execScalarInt(tx, "" +
                "select 1 cnt from tblParentCompanyCreateEditRequest where Status=0 " +
                "union all select 1 cnt from tblOutletCreateEditRequest where Status=0") != 0) {
            tx.execBatch("select enableVersion(0, (curVersion()+2))");
            // Outlet requests are also stamped when they point through CARequestID to a pending
            // parent company request, even if their own row is not pending.
            tx.execBatch("update tblOutletCreateEditRequest set version=newVersion() where (syncStatus!=0 and Status=0) or CARequestID in(select RequestID from tblParentCompanyCreateEditRequest where syncStatus!=0 and Status=0)");
            tx.execBatch("update tblParentCompanyCreateEditRequest set version=newVersion() where syncStatus!=0 and Status=0");
            // Here the first 38 characters of EntityId are matched, unlike the response links,
            // which use characters 39 onward.
            tx.execBatch("" +
                    "\n" +
                    "update tblContent set version=newVersion()\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=32 and substr(EntityId,1,38) in (select RequestID from tblOutletCreateEditRequest where syncStatus!=0 and Status=0)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=33 and substr(EntityId,1,38) in (select RequestID from tblParentCompanyCreateEditRequest where syncStatus!=0 and Status=0)\n" +
                    ")\n" +
                    "\t\t\t\t");
            tx.execBatch("select enableVersion(1)");
        }
        node.addProgress(0.7936507936507936);
        // The flag is reset first, so this cleanup runs once per non-'0' value. Synced content
        // (SyncStatus=0) is removed unless any file for it has TransferDirection!=0. Files and
        // link rows left without content go next.
        if (ClientExtra.execScalarInt(tx, "select 1 from tblPreferences where pref_id=-20000 and prefValue!='0'") != 0) {
            tx.execBatch("update tblPreferences set prefValue='0' where pref_id=-20000");
            tx.execBatch("delete from tblContent where SyncStatus=0 and ContentID not in(select ContentID from tblContentFiles where TransferDirection!=0)");
            tx.execBatch("delete from tblContentFiles where not exists(select 1 from tblContent c where c.ContentID=tblContentFiles.ContentID)");
            tx.execBatch("delete from tblContentByEntity where not exists(select 1 from tblContent c where c.ContentID=tblContentByEntity.ContentID)");
        }
        node.addProgress(0.7936507936507936);


        // Scan codes follow their card or session; setting bit 1 on either marks the scan code
        // SyncStatus=1.
        tx.execBatch("update tblOutletCardScanCode set SyncStatus=1 where (olcard_id is not null and olcard_id in(select olcard_id from tblOutletCardH where SyncStatus&1)) or (SessionId is not null and SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus&1))");
        node.addProgress(0.7936507936507936);

        // (SyncStatus&19)=1 requires bit 1 set and bits 2 and 16 clear, since 19 = 16+2+1. Only
        // 'imp' rows past the highest RR_RowId already recorded are copied; -1 is used when the
        // table is empty, so every rowid qualifies. SMI_ID is stored upper-cased in braces, so
        // 'ab' becomes '{AB}'. Nothing is inserted unless at least one listed table has a modified
        // row passing that mask.
        tx.execBatch("" +
                "\n" +
                "insert into tblMobileSyncImportInfo(RR_RowId, SMI_ID, ImportDate, SyncStatus) \n" +
                "select\n" +
                "\trowid, upper('{'||smiId||'}'), julianday(dlm), 1 \n" +
                "from [#rowversions] r \n" +
                "left join tblMobileSyncImportInfo i on i.RR_RowId=r.rowid\n" +
                "where r.rowid>ifnull((select max(RR_RowId) from tblMobileSyncImportInfo), -1) and r.type='imp' and r.smiId is not null\n" +
                "\tand exists(\n" +
                "\t\tselect 1 from tblDailyPlanForMerchandiser where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCardH where isModified and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCreateRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletDeleteRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletEditRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletPOS where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutlets where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskCompletion where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskTemplates where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPayments where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForDeinstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForInstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForMovement where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRepairs where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblQuestionnaireResponse where isModified and OrgStructureID is not null and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblWarehouseOrderRequestH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblImgRecognitionSessions where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEventExecutionSessionH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEvents where isModified and (SyncStatus&19)=1\n" +
                "\t)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Today's route entries count as visited when any card for that outlet is dated today in
        // local time, draft or not.
        tx.execBatch("" +
                "update tblMobileModuleUserDailyRoutes set Visited=1, SyncStatus=1 " +
                "where Visited=0 and date(Date)=date('now','localtime') and exists(select 1 from tblOutletCardH v where date(v.OlCardDate)=date('now','localtime') and v.Ol_id=tblMobileModuleUserDailyRoutes.Ol_id)");
        node.addProgress(0.7936507936507936);

        // Pref -661 is overwritten with the local timestamp of each run.
        tx.execBatch("replace into tblPreferences(Pref_Id,PrefValue,PrefDescription) select -661, datetime('now','localtime'),'Last mobile prepare run'");
        node.addProgress(0.7936507936507936);

        // The recursive CTE splits the comma list in pref -1216. For 'a,b,c' it yields 'a' with
        // tokens 'b,c,', then 'b', then 'c', and stops when no comma remains. A single id with no
        // comma is still found by the first recursive step, because tokens then holds the whole
        // value plus a comma. Only ids whose response belongs to a draft visit are written back.
        // If none match, or the pref row is missing, group_concat gives null and the row is stored
        // with a null value.
        tx.execBatch("" +
                "\n" +
                "with responseIds as (\n" +
                "\tselect \n" +
                "\t\tsubstr(PrefValue, 1, instr(PrefValue,',')-1) Response_Id,\n" +
                "\t\tsubstr(PrefValue, instr(PrefValue,',')+1)||',' tokens \n" +
                "\tfrom tblPreferences where Pref_id=-1216\n" +
                "\tunion all\n" +
                "\tselect\n" +
                "\t\tsubstr(tokens, 1, instr(tokens,',')-1),\n" +
                "\t\tsubstr(tokens, instr(tokens,',')+1)\n" +
                "\tfrom responseIds where instr(tokens,',')\n" +
                ")\n" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) values (\n" +
                "\t-1216, \n" +
                "\t(select group_concat(r.Response_Id) from responseIds r, tblQuestionnaireResponse q, tblOutletCardH v where r.Response_Id=q.Response_Id and q.Visit_Id=v.OlCard_id and v.Draft),\n" +
                "\t'S_RESPONSES_TO_RESET_PREFILLED'\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // This is the same split and filter as the step above, applied to pref -1217.
        tx.execBatch("" +
                "\n" +
                "with responseIds as (\n" +
                "\tselect \n" +
                "\t\tsubstr(PrefValue, 1, instr(PrefValue,',')-1) Response_Id,\n" +
                "\t\tsubstr(PrefValue, instr(PrefValue,',')+1)||',' tokens \n" +
                "\tfrom tblPreferences where Pref_id=-1217\n" +
                "\tunion all\n" +
                "\tselect\n" +
                "\t\tsubstr(tokens, 1, instr(tokens,',')-1),\n" +
                "\t\tsubstr(tokens, instr(tokens,',')+1)\n" +
                "\tfrom responseIds where instr(tokens,',')\n" +
                ")\n" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) values (\n" +
                "\t-1217, \n" +
                "\t(select group_concat(r.Response_Id) from responseIds r, tblQuestionnaireResponse q, tblOutletCardH v where r.Response_Id=q.Response_Id and q.Visit_Id=v.OlCard_id and v.Draft),\n" +
                "\t'S_RESPONSES_TO_RESET_PREFILLED'\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // -1221 is rewritten with all document ids and becomes null when tblDocuments is empty.
        // -1222 gets a fresh newid() on every run.
        tx.execBatch("" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) " +
                "values (-1221, (select group_concat(Document_Id) from tblDocuments), 'S_MDB_SURVEY_LIST'),(-1222, newid(), 'S_SYNC_PACKAGE_ID')");
        node.addProgress(0.7936507936507936);

        // The final value is set directly rather than trusted to the summed floating-point steps.
        // Adding or removing a step means changing the 100/126 constant everywhere.
        node.setProgress(100.0);
    }
}
