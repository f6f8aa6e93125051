/*
 * Builds the SQL for order types, pay forms, warehouses and the other document preference choices,
 * plus checks that find an edited order header still missing a required value. Most queries are
 * templates whose bracketed tokens are filled with String.replace. Inserted fragments carry tokens
 * of their own, so they go in before those tokens are replaced. Rows are read through the spinner
 * DAOs or MainDbProvider into SimpleSpinnerAdapter and DocumentPrefFragment models, and the
 * toCursor helpers turn lists back into cursors. The command classes keep their SQL in mSqlCmd,
 * rebuilt by update and run by getItems. Many queries find the current visit and orders by Edit
 * flags rather than by id.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.OutletLegalFaceDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

/**
 * Holds only static constants and methods plus nested command and model classes; the outer class
 * keeps no state between calls.
 */
public class DbDocumentPref
{
    /**
     * Fallback handed to MainDbProvider.queryForInt together with each validation query; it is
     * public so callers can compare a validate result against it.
     */
    public static final int NOT_FOUND = -1;
    /**
     * Selects edited order headers (Edit <> 0) whose pay form is missing, or is neither a
     * pre-order form nor tied to an order type; the LEFT JOIN plus ifnull turns a missing pay form
     * into 0 and 0, so it fails too. Filter is 1 when the header's Edit equals the PrefValue of
     * preference -1000, so ORDER BY Filter DESC, Edit puts that Edit first and the rest ascending.
     * Example: with PrefValue 2 and failing headers at Edit 1 and 2, the first row's Edit is 2.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_ORDER_TYPE = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh LEFT JOIN tblPayForms pf ON pf.PayForm_Id = oh.PayForm_Id WHERE oh.Edit <> 0 AND ifnull(pf.IsPreOrder,0)=0 AND ifnull(pf.OrderType,0)=0 ORDER BY Filter DESC, Edit";
    /**
     * Same Edit selection and ordering as the order-type check, for headers that have no warehouse
     * (W_Id IS NULL).
     */
    private static final String SQL_VALIDATE_DOCUMENTS_WAREHOUSE = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND oh.W_Id IS NULL ORDER BY Filter DESC, Edit";
    /**
     * Headers with no pay form id set; ordered like the other checks, so the Edit matching
     * preference -1000 comes first.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_PAYFORMS = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND oh.PayForm_Id IS NULL ORDER BY Filter DESC, Edit";
    /**
     * Headers whose ResponsiblePerson is null or empty; an empty string counts as missing here,
     * while the id checks test only IS NULL.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_CUSTOMER = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND (oh.ResponsiblePerson IS NULL OR oh.ResponsiblePerson = '')" +
                                                                       "ORDER BY Filter DESC, Edit";
    /**
     * Only headers with DeliveryType 3 are checked. The LEFT JOIN to the per-order extension table
     * on OrderNo makes a header with no extension row fail as well, because np.RecipientWarehouse
     * is then null.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_RECIPIENT_WAREHOUSE = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh LEFT JOIN tblOutletOrdersNovaPoshta_E np ON np.OrderNo = oh.OrderNo WHERE oh.Edit <> 0 AND oh.DeliveryType = 3 AND np.RecipientWarehouse IS NULL ORDER BY Filter DESC, Edit";
    /**
     * As the recipient warehouse check, for a null or empty RecipientMobileNo on DeliveryType 3
     * headers; a missing extension row also fails.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_RECIPIENT_MOBILE_NO = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh LEFT JOIN tblOutletOrdersNovaPoshta_E np ON np.OrderNo = oh.OrderNo WHERE oh.Edit <> 0 AND oh.DeliveryType = 3 AND (np.RecipientMobileNo IS NULL OR np.RecipientMobileNo = '') ORDER BY Filter DESC, Edit";
    /**
     * As the recipient warehouse check, for a null or empty Recipient on DeliveryType 3 headers.
     */
    private static final String SQL_VALIDATE_RECIPIENT = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh LEFT JOIN tblOutletOrdersNovaPoshta_E np ON np.OrderNo = oh.OrderNo WHERE oh.Edit <> 0 AND oh.DeliveryType = 3 AND (np.Recipient IS NULL OR np.Recipient = '') ORDER BY Filter DESC, Edit";
    /**
     * Headers whose OLDeliveryAddress is null or empty, ordered like the other checks.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_DELIVERY = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND (oh.OLDeliveryAddress IS NULL OR oh.OLDeliveryAddress = '') ORDER BY Filter DESC, Edit";
    /**
     * Headers with no Operation_Id, ordered like the other checks.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_OPERATION = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND oh.Operation_Id IS NULL ORDER BY Filter DESC, Edit";

    /**
     * Fails only when exactly one of ProxyNumber and ProxySeries is set: the first group needs one
     * of them null, the second one of them not null. Both null or both set pass; number set with
     * series null fails. ISNULL and NOTNULL are SQLite's postfix forms of IS NULL and IS NOT NULL.
     */
    private static final String SQL_VALIDATE_DOCUMENTS_AGREEMENT_NUMBER_AND_SERIES = "SELECT oh.Edit Edit, oh.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter FROM tblOutletOrderH oh WHERE oh.Edit <> 0 AND (oh.ProxyNumber ISNULL OR oh.ProxySeries ISNULL) AND (oh.ProxyNumber NOTNULL OR oh.ProxySeries  NOTNULL) ORDER BY Filter DESC, Edit";

    /**
     * Customer provider for [cust_provider] taken from the outlet row itself, so the order-type
     * query can run without a visit; its own [olId] token is filled only if it is inserted before
     * [olId] is replaced.
     */
    private static final String ORDER_TYPE_LIST_PROVIDER_OUTLET_SQL = "SELECT OL_Id, Cust_Id FROM tblOutlets WHERE OL_Id = [olId] ";
    /**
     * Customer provider for [cust_provider] taken from the visit header with Edit = 1; it holds no
     * tokens, so it can be inserted at any point in the replace chain.
     */
    private static final String ORDER_TYPE_LIST_PROVIDER_VISIT_SQL = "SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1 ";

    /**
     * The blank first row (priority 0) appears only when some operation belongs to the customer of
     * an edited visit (Edit != 0). After it come operations with no customer or with the customer
     * of the first edited visit. ORDER BY priority keeps the blank row on top and sorts the rest
     * by name. Example: with no operation for that customer, the list holds only the shared
     * operations and no blank choice.
     */
    private static final String OPERATION_LIST_SQL = "SELECT Operation_Id ID, Operation_Name Name FROM ( SELECT '' Operation_Id, '' Operation_Name, 0 priority WHERE (SELECT count(*) FROM tblOperations o, tblOutletCardH v WHERE v.Edit!=0 AND v.Cust_id=o.Cust_id)>0 UNION ALL SELECT Operation_Id, (ifnull(Operation_Name, '')) Operation_Name, 1 priority FROM tblOperations WHERE Cust_id IS NULL OR Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)) ORDER BY priority, Operation_Name ASC";

    /**
     * Lists the edited visit's outlet and, when that outlet has DC_Allow = 2, every outlet whose
     * OLDistributionCentre points to it and whose DC_Allow is 1. Ids are cast to text because the
     * rows are read as string-id spinner items. WHERE Edit treats any non-zero Edit as the current
     * visit, and = against the subquery compares with its first row only. COLLATE LOCALIZED is
     * Android's locale-aware collation.
     */
    private static final String DELIVERY_LIST_SQL = "SELECT cast(Ol_id as text) ID, OLTradingName Name FROM tblOutlets WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit) UNION ALL SELECT cast(oc.Ol_id as text), oc.OLTradingName FROM tblOutlets om, tblOutlets oc WHERE om.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit) AND om.DC_Allow=2 AND oc.OLDistributionCentre=om.OL_Id AND oc.DC_Allow=1 ORDER BY OLTradingName COLLATE LOCALIZED";

    /**
     * Starts with the ConsumerUnit lookup row whose LKey is 0 (SortOrder 0). When option
     * UseCombinedAlternateOrderUnits is not '1', every consumer unit follows with SortOrder 1.
     * When it is '1', the units are replaced by one row per unit Type, carrying the largest
     * ConsumerUnitId of that type, the type's lookup name and SortOrder LKey + 1. Example: units 5
     * and 7 of type 2 give the single row (7, name of type 2, 3).
     */
    private static final String UNITS_LIST_SQL = "SELECT LKey ID, LValue Name, 0 SortOrder FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 UNION ALL SELECT ConsumerUnitId, ConsumerUnitShortName, 1 FROM tblConsumerUnits WHERE NOT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseCombinedAlternateOrderUnits' AND Value='1') UNION ALL SELECT max(cu.ConsumerUnitId), gl.LValue, gl.LKey+1 FROM tblConsumerUnits cu, tblGlobalLookup gl WHERE EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseCombinedAlternateOrderUnits' AND Value='1') AND gl.TableName='tblConsumerUnits' AND gl.FieldName='Type' AND gl.LKey=cu.Type GROUP BY gl.LKey ORDER BY SortOrder, Name COLLATE LOCALIZED";

    /**
     * The first row (ID '-1', empty name, CanSale 1) is always present. Preference 415 chooses the
     * branch: when its value is not '1', the outlet's parent companies owned by customer [custId]
     * are listed; when it is '1', the link row's own Cust_Id must match and the customer must have
     * LinkedByOrgStructure set. In both branches CanSale comes from tblOutletDebts and defaults to
     * 1 when no debt row matches.
     */
    private static final String FETCH_OUTLET_LEGAL_FACE_SQL = "SELECT '-1' ID, '' Name, 1 CanSale UNION ALL SELECT pc.PComp_Id AS ID, pc.PComp_Name AS Name, ifnull(d.CanSale, 1) CanSale FROM tblOutletByParentCompanies obpc INNER JOIN tblParentCompanies pc ON obpc.PComp_Id=pc.PComp_Id LEFT JOIN tblOutletDebts d ON d.Pcomp_id=obpc.PComp_Id AND d.Cust_Id=pc.Cust_Id AND d.OL_Id=obpc.OL_Id WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') AND obpc.OL_Id=[outlet] AND pc.Cust_Id=[custId] UNION ALL SELECT pc.PComp_Id AS ID, pc.PComp_Name AS Name, ifnull(d.CanSale, 1) CanSale FROM tblOutletByParentCompanies obpc INNER JOIN tblParentCompanies pc ON obpc.PComp_Id=pc.PComp_Id INNER JOIN tblCustomers c ON c.Cust_id=obpc.Cust_id LEFT JOIN tblOutletDebts d ON d.OL_Id=obpc.OL_Id AND d.Cust_Id=obpc.Cust_Id AND d.Pcomp_id=obpc.PComp_Id WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') AND obpc.OL_Id=[outlet] AND obpc.Cust_Id=[custId]  AND c.LinkedByOrgStructure ORDER BY pc.PComp_Name";
    /**
     * All distributor companies of the customer, with no blank row and no ordering.
     */
    private static final String FETCH_DISTRIBUTOR_LEGAL_FACE_SQL = "SELECT PCDistr_id AS ID, PCDistr_FullName AS Name FROM tblParentCompaniesDistributor WHERE Cust_id = [custId]";
    /**
     * A blank row is added only when the outlet has at least one current agreement and the
     * PrefValue of preference 571 is not 2. If that preference row is absent, the subquery gives
     * NULL, NULL <> 2 is not true, and no blank row appears. An agreement is current while today
     * is on or before its EndDate; a null EndDate becomes 'now', so open-ended agreements always
     * pass.
     */
    private static final String SQL_GET_DOCUMENT_AGREEMENTS = "SELECT AgreementId ID, AgreementName Name  " +
                                                                "FROM ( " +
                                                                "   SELECT '' AgreementId, '' AgreementName " +
                                                                "   WHERE EXISTS ( " +
                                                                "       SELECT 1  " +
                                                                "       FROM tblOutletAgreements oagr  " +
                                                                "       WHERE oagr.Ol_id = [outletId] " +
                                                                "       AND date('now', 'localtime') <= date(ifnull(oagr.EndDate, 'now'),'localtime')) " +
                                                                "   AND (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 571) <> 2 " +
                                                                "UNION ALL " +
                                                                "   SELECT agr.AgreementId, agr.AgreementName " +
                                                                "   FROM tblOutletAgreements oagr  " +
                                                                "   LEFT JOIN tblAgreements agr ON agr.AgreementId = oagr.AgreementId  " +
                                                                "   WHERE oagr.Ol_id = [outletId]" +
                                                                "   AND date('now', 'localtime') <= date(ifnull(oagr.EndDate, 'now'),'localtime')" +
                                                                ") ORDER BY AgreementName ";

    /**
     * Typed pay forms without a legal face. The first branch takes base or recommended forms of
     * the order type that are recommended or belong to the customer. The second takes other forms
     * only through a tblOutletPayForms link to the outlet; IsRecommended is 0 there, so its
     * customer test reduces to Cust_id = [CustID]. [PAYFORM_BY_TYPES] supplies the FROM with alias
     * pf, and [ALIAS] names the table whose PayFormType is returned.
     */
    private static final String PAYFORM_LIST_FROM_INJECT = "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName Name, " +
                                                                    "[ALIAS].PayFormType PayFormType " +
                                                                    "[PAYFORM_BY_TYPES] " +
                                                                    "INNER JOIN tblPayFormTypes pft " +
                                                                    "ON pft.PayFormType = pf.PayFormType " +
                                                                    "WHERE pf.status = 2 " +
                                                                        "AND pf.IsPreOrder = 0 " +
                                                                        "AND pf.LockedByHistory=0 " +
                                                                        "AND (pf.IsBasePayment != 0 OR pf.IsRecommended != 0) " +
                                                                        "AND pf.OrderType = [OrderType] " +
                                                                        "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "[BASE_ORDER_FILTER] " +
                                                            "UNION ALL " +
                                                            "SELECT pf.PayForm_Id, pf.PayFormName, [ALIAS].PayFormType " +
                                                                    "[PAYFORM_BY_TYPES] " +
                                                                    "INNER JOIN tblPayFormTypes pft " +
                                                                    "ON pft.PayFormType = pf.PayFormType " +
                                                                    "INNER JOIN tblOutletPayForms opf " +
                                                                    "ON pf.PayForm_Id = opf.PayForm_Id " +
                                                                    "WHERE pf.status = 2 " +
                                                                        "AND pf.IsPreOrder = 0 " +
                                                                        "AND pf.LockedByHistory=0 " +
                                                                        "AND pf.IsBasePayment = 0 " +
                                                                        "AND opf.Ol_Id = [OutletID] " +
                                                                        "AND pf.IsRecommended = 0 " +
                                                                        "AND pf.OrderType = [OrderType] " +
                                                                        "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "[BASE_ORDER_FILTER] ";

    /**
     * Legal-face variant. DISTINCT collapses the first branch, where the LEFT JOIN to
     * tblOutletPayForms can match more than one link row for one form. The second branch accepts
     * outlet links whose PComp_id equals either the fixed id written in the query or [LEGAL_FACE],
     * and whose Ol_id is 0 or the outlet, so a link with Ol_id 0 also counts.
     */
    private static final String PAYFORM_LIST_LEGAL_FROM_INJECT = "SELECT DISTINCT pf.PayForm_Id PayForm_Id, pf.PayFormName Name, " +
                                                                            "[ALIAS].PayFormType PayFormType " +
                                                                            "[PAYFORM_BY_TYPES] " +
                                                                            "INNER JOIN tblPayFormTypes pft " +
                                                                            "ON pft.PayFormType = pf.PayFormType " +
                                                                            "LEFT JOIN tblOutletPayForms opf " +
                                                                            "ON pf.PayForm_Id = opf.PayForm_Id " +
                                                                            "AND opf.OL_Id = [OutletID] " +
                                                                            "WHERE pf.status = 2 " +
                                                                                "AND pf.IsPreOrder = 0 " +
                                                                                "AND pf.LockedByHistory=0 " +
                                                                                "AND (pf.IsBasePayment != 0 OR pf.IsRecommended != 0) " +
                                                                                "AND pf.OrderType = [OrderType] " +
                                                                                "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                            "[BASE_ORDER_FILTER] " +
                                                                            "UNION ALL " +
                                                                            "SELECT pf.PayForm_Id, pf.PayFormName, [ALIAS].PayFormType " +
                                                                            "[PAYFORM_BY_TYPES] " +
                                                                            "INNER JOIN tblPayFormTypes pft " +
                                                                            "ON pft.PayFormType = pf.PayFormType " +
                                                                            "LEFT JOIN tblOutletPayForms opf " +
                                                                            "ON pf.PayForm_Id = opf.PayForm_Id " +
                                                                            "WHERE pf.status = 2 " +
                                                                                "AND pf.IsPreOrder = 0 " +
                                                                                "AND pf.LockedByHistory=0 " +
                                                                                "AND (( opf.PComp_id = '{00000000-0000-0000-0000-000000000000}' OR opf.PComp_id = '[LEGAL_FACE]' ) " +
                                                                                        "AND (opf.Ol_id = 0 OR opf.Ol_Id = [OutletID])) " +
                                                                                "AND pf.IsBasePayment = 0 " +
                                                                                "AND pf.IsRecommended = 0 " +
                                                                                "AND pf.OrderType = [OrderType] " +
                                                                                "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                            "[BASE_ORDER_FILTER] ";

    /**
     * Pay forms absent from tblPayFormsByTypes, returned with PayFormType -1 so they form their
     * own group. Same two branches as the typed template; in the second, the WHERE on opf.Ol_Id
     * keeps only forms linked to the outlet even though the join is LEFT. Inserted only when the
     * type table is in use; otherwise a select returning no rows takes its place.
     */
    private static final String PAYFORM_LIST_OTHER_TYPES = "SELECT pf.PayForm_Id, pf.PayFormName Name, -1 PayFormType FROM tblPayForms pf " +
                                                                "WHERE pf.status = 2 " +
                                                                    "AND pf.IsPreOrder = 0 " +
                                                                    "AND pf.LockedByHistory=0 " +
                                                                    "AND (pf.IsBasePayment != 0 OR pf.IsRecommended != 0) " +
                                                                    "AND pf.OrderType = [OrderType] " +
                                                                    "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
                                                                    "[BASE_ORDER_FILTER] " +
                                                            "UNION ALL " +
                                                            "SELECT pf.PayForm_Id, pf.PayFormName, -1 FROM tblPayForms pf " +
                                                                "LEFT JOIN tblOutletPayForms opf " +
                                                                "ON pf.PayForm_Id = opf.PayForm_Id " +
                                                                "WHERE pf.status = 2 " +
                                                                    "AND pf.IsPreOrder = 0 " +
                                                                    "AND pf.LockedByHistory=0 " +
                                                                    "AND pf.IsBasePayment = 0 " +
                                                                    "AND opf.Ol_Id = [OutletID] " +
                                                                    "AND pf.IsRecommended = 0 " +
                                                                    "AND pf.OrderType = [OrderType] " +
                                                                    "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
                                                                    "[BASE_ORDER_FILTER] ";

    /**
     * Legal-face variant of the untyped list: the second branch applies the same PComp_id and
     * Ol_id rule as the typed legal template, and every row gets PayFormType -1.
     */
    private static final String PAYFORM_LIST_LEGAL_OTHER_TYPES = "SELECT pf.PayForm_Id,pf.PayFormName Name, -1 PayFormType FROM tblPayForms pf " +
                                                                    "WHERE pf.status = 2 " +
                                                                    "AND pf.IsPreOrder = 0 " +
                                                                    "AND pf.LockedByHistory=0 " +
                                                                    "AND (pf.IsBasePayment != 0 OR pf.IsRecommended != 0) " +
                                                                    "AND pf.OrderType = [OrderType] " +
                                                                    "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
                                                                    "[BASE_ORDER_FILTER] " +
                                                                    "UNION ALL " +
                                                                    "SELECT pf.PayForm_Id, pf.PayFormName, -1 FROM tblPayForms pf " +
                                                                    "LEFT JOIN tblOutletPayForms opf " +
                                                                    "ON pf.PayForm_Id = opf.PayForm_Id " +
                                                                    "WHERE  pf.status = 2 " +
                                                                    "AND pf.IsPreOrder = 0 " +
                                                                    "AND pf.LockedByHistory=0 " +
                                                                    "AND (( opf.PComp_id = '{00000000-0000-0000-0000-000000000000}' OR opf.PComp_id = '[LEGAL_FACE]' ) " +
                                                                    "AND (opf.Ol_id = 0 OR opf.Ol_Id = [OutletID])) " +
                                                                    "AND pf.IsBasePayment = 0 " +
                                                                    "AND pf.IsRecommended = 0 " +
                                                                    "AND pf.OrderType = [OrderType]  " +
                                                                    "AND (pf.IsRecommended OR pf.Cust_id = [CustID]) " +
                                                                    "AND pf.PayForm_Id NOT IN (SELECT PayForm_Id FROM tblPayFormsByTypes) " +
                                                                    "[BASE_ORDER_FILTER] ";

    /**
     * FROM clause used when the type table is off: pay forms are read directly and [ALIAS] becomes
     * pft, so the type shown is the form's own PayFormType through the join.
     */
    private static final String PAYFORM_LIST_NO_TYPES = "FROM tblPayForms pf ";


    /**
     * FROM clause used when the type table is on: one row per tblPayFormsByTypes entry, so a form
     * listed under two types appears in both groups, and [ALIAS] becomes pbt to return the listed
     * type. The templates still join tblPayFormTypes on the form's own PayFormType, so that type
     * must exist as well.
     */
    private static final String PAYFORM_LIST_USE_TYPES = "FROM tblPayFormsByTypes pbt " +
                                                                    "INNER JOIN tblPayForms pf " +
                                                                    "ON pf.PayForm_Id = pbt.PayForm_Id ";

    /**
     * Assembles the grouped pay-form list. RowType 1 rows are the forms; RowType 0 rows are group
     * headers: one per type found in [FROM_INJECT] when preference 415 is 1, and one labelled
     * [LABEL_WITHOUT_TYPE] with type -1 when [INJECT_OTHER_TYPES] yields a form. ORDER BY
     * PayFormType, RowType puts each header right above its forms, e.g. (0, 0, header, 2) before
     * (1, 14, form, 2). With the empty select in [INJECT_OTHER_TYPES], the EXISTS is false and no
     * -1 header appears.
     */
    private static final String PAYFORM_LIST_SQL = "SELECT 1 RowType, PayForm_Id ID, Name, PayFormType FROM ([FROM_INJECT] " +
                                                                    "UNION ALL " +
                                                                    "[INJECT_OTHER_TYPES] " +
                                                                ") " +
                                                            "UNION ALL " +
                                                            "SELECT 0, 0, PayFormTypeName, PayFormType FROM tblPayFormTypes " +
                                                                "WHERE PayFormType IN (SELECT PayFormType " +
                                                                                        "FROM ([FROM_INJECT] " +
                                                                                        ")) " +
                                                                "AND EXISTS (SELECT 1 " +
                                                                                        "FROM tblPreferences " +
                                                                                        "WHERE Pref_Id = 415 " +
                                                                                        "AND PrefValue = 1) " +
                                                            "UNION ALL " +
                                                            "SELECT 0, 0, '[LABEL_WITHOUT_TYPE]', -1 " +
                                                                "WHERE EXISTS (SELECT 1 FROM tblPayForms pf " +
                                                                                            "WHERE pf.PayForm_Id IN ( " +
                                                                                                        "SELECT PayForm_Id " +
                                                                                                            "FROM ( [INJECT_OTHER_TYPES] " +
                                                                                                            "))) " +
                                                            "ORDER BY PayFormType, RowType, Name COLLATE LOCALIZED";

    /**
     * Qualifying the name lets this initializer use ORDER_TYPE_LIST_SQL although it is declared
     * further down; that constant is built only from literals, so it is a compile-time constant
     * and its full text is folded in here rather than null. The result keeps all of that query's
     * tokens, which the hasReturnDocumentType methods fill.
     */
    private static final String HAS_RETURN_ORDER_TYPE_SQL = "SELECT 1   FROM (" + DbDocumentPref.ORDER_TYPE_LIST_SQL + ") g  WHERE g.IsReturn = 1";

    /**
     * Order types for the visit chosen by [OlCardId] (Edit = 1). The first branch returns types of
     * the customer's active pay forms (base, recommended or linked to the outlet) when the
     * outlet's first matching debt row allows sale, when none exists, or when no return type
     * exists among those forms. The second adds return types when the outlet has a debt row for
     * the customer with CanSale 0. [parentCompId] narrows the debt joins to one company; [canSale]
     * 0 in the outer WHERE keeps only return types.
     */
    private static final String MARS_ORDER_TYPES_LIST_SQL = "SELECT ID, Name, IsReturn FROM ( " +
                                                                "SELECT t.OrderType ID, t.OrderTypeName Name, t.IsReturn IsReturn FROM tblOrderTypes t, " +
                                                                "(SELECT Cust_id, Ol_id FROM tblOutletCardH WHERE olCard_id = [OlCardId] AND Edit = 1 LIMIT 1)v " +
                                                                "WHERE t.OrderType IN" +
                                                                "( SELECT OrderType FROM tblPayForms f WHERE f.Cust_id = v.Cust_id AND f.IsPreOrder = 0 AND f.LockedByHistory=0 " +
                                                                "AND( f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) ) " +
                                                                "AND( " +
                                                                "(SELECT ifnull(d.CanSale, 1) FROM tblOutlets o " +
                                                                "LEFT JOIN tblOutletDebts d ON d.OL_Id = o.OL_Id [parentCompId] " +
                                                                "WHERE o.OL_Id = [olId] )> 0 " +
                                                                "OR NOT EXISTS(SELECT 1 FROM tblOrderTypes t WHERE t.IsReturn = 1 AND t.OrderType IN" +
                                                                "( SELECT OrderType FROM tblPayForms f WHERE f.Cust_id = v.Cust_id AND f.IsPreOrder = 0 AND f.LockedByHistory=0 " +
                                                                "AND( f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) ) " +
                                                                "))) " +
                                                                ") " +
                                                                "UNION " +
                                                                "SELECT t.OrderType ID, t.OrderTypeName Name, t.IsReturn IsReturn FROM tblOrderTypes t, " +
                                                                "(SELECT Cust_id, Ol_id FROM tblOutletCardH WHERE olCard_id = [OlCardId] AND Edit = 1 LIMIT 1)v " +
                                                                "WHERE t.IsReturn = 1 " +
                                                                "AND t.OrderType IN( SELECT OrderType FROM tblPayForms f WHERE f.Cust_id = v.Cust_id AND f.IsPreOrder = 0 AND f.LockedByHistory=0 " +
                                                                "AND( f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id = v.Ol_id) ) " +
                                                                "AND EXISTS( " +
                                                                "SELECT 1 FROM tblOutlets o LEFT JOIN tblOutletDebts d ON d.OL_Id = o.OL_Id [parentCompId]  " +
                                                                "WHERE o.OL_Id = [olId] AND d.Cust_Id =v.Cust_Id AND d.CanSale = 0 " +
                                                                ") " +
                                                                ") " +
                                                                ") WHERE ([canSale] OR IsReturn=1) [baseOrderFilter]";

    /**
     * Returns the company of the outlet's saved order (Edit 0) whose date equals the latest
     * saved-order date for the outlet. Both the order and the visit must have Edit 0. If several
     * orders share that date, there is no ORDER BY to choose between them.
     */
    private static final String LAST_ORDERING_COMPANY_ID = "SELECT PComp_id " +
            "FROM tblOutletOrderH " +
            "WHERE Edit=0 AND OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE OL_Id=? AND Edit=0) " +
            "AND OLOrderDate = (" +
            "SELECT max(oh.OLOrderDate) FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletCardH ch " +
            "ON oh.OLCard_Id=ch.OLCard_Id " +
            "WHERE ch.OL_Id=[OutletId] " +
            "AND oh.Edit=0 AND ch.Edit=0)";

    /**
     * Comment templates with Status 2 as ID and Name rows, sorted by their text.
     */
    private static final String COMMENT_LIST_SQL = "SELECT ID ID, Content Name FROM tblCommentTemplates WHERE Status = 2 ORDER BY Content ASC";
    /**
     * A 'Fake' blank row and a 'Calendar' row are added around the delivery dates of the edited
     * visit's outlet. A date passes when its date and cut-off time, joined as text, sort after the
     * visit date plus one day joined with the visit's BeginTime; both strings are fixed-width, so
     * text order matches time order. Example: with BeginTime 09:00, a delivery on the day after
     * the visit with cut-off 08:00 is dropped, one with cut-off 10:00 is kept. The ID keeps the
     * raw DeliveryDate text; only Name is formatted.
     */
    private static final String DELIVERY_DATE_LIST_SQL = "SELECT 'Fake' ID, '' Name " +
                                                        "UNION ALL " +
                                                        "SELECT cast(odd.DeliveryDate as text) ID, strftime('[DATE_FORMAT]', odd.DeliveryDate) Name " +
                                                        "FROM tblOutletCardH ch " +
                                                        "INNER JOIN tblOutletDeliveryDates odd ON ch.OL_Id=odd.OL_Id " +
                                                        "WHERE ch.Edit=1 AND date(odd.DeliveryDate)||time(odd.CutOffTime) > date(ch.OLCardDate, '+1 day')||time(ch.BeginTime) " +
                                                        "UNION ALL " +
                                                        "SELECT 'Calendar' ID, 'Calendar' Name ";
    /**
     * Three fixed choices from the outlet row: OLAccountant as ID 0, OLDirector as 1 and
     * OLMarkManager as 2. A missing outlet gives no rows; an unfilled field still gives its row,
     * with a null or empty name.
     */
    private static final String CUSTOMER_LIST_SQL = "SELECT ID ID, CustomerName Name FROM ( " +
                                                        "SELECT 0 ID, OLAccountant CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
                                                        "UNION ALL " +
                                                        "SELECT 1 ID, OLDirector CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
                                                        "UNION ALL " +
                                                        "SELECT 2 ID, OLMarkManager CustomerName FROM tblOutlets WHERE Ol_Id=[OutletID] " +
                                                    ") ORDER BY ID ASC";
    /**
     * Warehouses of the edited visit's customer. Subquery p computes three flags once: preference
     * 364 set to 1, option AllowVanQuickReturnOrder set to 1, and no header at the Edit given by
     * preference -1000 having a BaseOrderNo. With the first flag off, a warehouse needs a relation
     * for [OrderType], and a VAN warehouse is dropped for a return type when both other flags
     * hold. With it on, the warehouse must be some customer's WarehouseBaseID or be linked to
     * [OutletID]. Sorted by Priority, then name.
     */
    private static final String WAREHOUSE_LIST_SQL = "SELECT w.W_Id ID,w.W_ShortName Name " +
                                                    "FROM tblOutletCardH h, tblWarehouses w," +
                                                        "(SELECT " +
                                                            "EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) outletBindingMode," +
                                                            "EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowVanQuickReturnOrder' AND Value=1) vanReturnActive," +
                                                            "NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE BaseOrderNo IS NOT NULL AND Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000)) noBaseOrder" +
                                                    ") p " +
                                                    "WHERE h.Edit=1 AND h.cust_id=w.cust_id " +
                                                    "AND EXISTS(SELECT 1 FROM tblWarehouseRelations r, tblOrderTypes ot WHERE NOT p.outletBindingMode AND r.w_id=w.w_id AND r.OrderType=[OrderType] AND r.OrderType=ot.OrderType AND NOT (p.vanReturnActive AND p.noBaseOrder AND ot.IsReturn AND w.VAN)" +
                                                        "UNION ALL SELECT 1 FROM tblCustomers c WHERE p.outletBindingMode AND c.WarehouseBaseID=w.w_id " +
                                                        "UNION ALL SELECT 1 FROM tblOutletWarehouses o WHERE p.outletBindingMode AND o.ol_id=[OutletID] AND o.w_id=w.w_id" +
                                                    ") " +
                                                    "ORDER BY w.Priority, W_ShortName COLLATE LOCALIZED";
    /**
     * Keeps only unlocked pay forms of the base order's visit customer whose order type is a
     * return type that the base order's warehouse supports for that visit's org structure, found
     * through tblWarehouseRelations. [baseOrderNo] is filled before this text is inserted.
     */
    private static final String PAYFORM_LIST_BASE_ORDER_FILTER_SQL = "AND pf.PayForm_Id IN(" +
                                                                            "SELECT fo.PayForm_Id FROM tblOutletOrderH oh, tblOutletCardH ch, tblWarehouseRelations wr, tblOrderTypes ot, tblPayForms fo " +
                                                                            "WHERE oh.OrderNo=[baseOrderNo] " +
                                                                            "AND oh.OLCard_Id=ch.OLCard_Id " +
                                                                            "AND wr.W_ID=oh.W_ID " +
                                                                            "AND wr.OrgStructureID=ch.OrgStructureID " +
                                                                            "AND wr.OrderType=ot.OrderType " +
                                                                            "AND ot.IsReturn " +
                                                                            "AND ch.Cust_Id=fo.Cust_Id " +
                                                                            "AND fo.OrderType=ot.OrderType " +
                                                                            "AND fo.LockedByHistory=0)";
    /**
     * Same warehouse-relation rule as the pay-form filter, applied to order types. The lower-case
     * id resolves to the outer ID column because SQLite names are case-insensitive.
     */
    private static final String ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL = "AND id IN(" +
                                                                                "SELECT ot.OrderType " +
                                                                                "FROM tblOutletOrderH bo, tblOutletCardH v, tblWarehouseRelations wr, tblOrderTypes ot " +
                                                                                "WHERE bo.OrderNo=[baseOrderNo] " +
                                                                                "AND v.OLCard_Id=bo.OLCard_Id " +
                                                                                "AND bo.W_ID=wr.W_ID " +
                                                                                "AND wr.OrgStructureID=v.OrgStructureID " +
                                                                                "AND wr.OrderType=ot.OrderType " +
                                                                                "AND ot.IsReturn" +
                                                                                ")";


    /**
     * Main order-type template; [cust_provider] supplies the outlet and customer. The first branch
     * keeps types of the customer's active pay forms when the sale check passes and the type is a
     * return or the outlet's ReturnOrderOnly is 0. The sale check is the debt row's CanSale, 1
     * when no row joins, or preference 385 plus any sale-allowed debt row for the company of the
     * outlet's first debt row. If preference 423 is non-zero, the debt join matches nothing and
     * CanSale defaults to 1. The second branch adds return types when the outlet's debt for the
     * customer forbids sale.
     */
    private static final String ORDER_TYPE_LIST_SQL = "SELECT ID, Name, IsReturn FROM (" +
                                                                "SELECT t.OrderType ID, t.OrderTypeName Name, t.IsReturn IsReturn FROM tblOrderTypes t," +
                                                                "([cust_provider]) v " +
                                                                        "WHERE t.OrderType IN(SELECT OrderType " +
                                                                        "FROM tblPayForms f " +
                                                                        "WHERE f.Cust_id=v.Cust_id " +
                                                                        "AND f.IsPreOrder=0 " +
                                                                        "AND f.LockedByHistory=0 " +
                                                                        "AND (f.IsBasePayment OR f.IsRecommended OR f.PayForm_Id IN(SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.Ol_Id=v.Ol_id)) " +
                                                                        "AND (" +
                                                                            "SELECT (ifnull(d.CanSale, 1) " +
                                                                            "OR (ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 385), 0) AND EXISTS(SELECT 1 FROM tblOutletDebts WHERE CanSale = 1 AND Pcomp_Id = (SELECT Pcomp_Id FROM tblOutletDebts WHERE OL_id = [olId])))) " +
                                                                            "FROM tblOutlets o " +
                                                                            "LEFT JOIN tblOutletDebts d " +
                                                                            "ON d.OL_Id = o.OL_Id " +
                                                                            "AND d.Cust_id = v.Cust_id  " +
                                                                            "AND (SELECT ifnull(min(PrefValue), 0) FROM tblPreferences p WHERE p.Pref_Id = 423) = 0 " +
                                                                                "WHERE o.OL_Id = [olId])> 0 AND " +
                                                                                "(t.IsReturn = 1" +
                                                                                " OR " +
                                                                                "(SELECT ReturnOrderOnly FROM tblOutlets WHERE OL_Id = [olId]) = 0" +
                                                                            ") " +
                                                                    ")" +
                                                                "UNION " +
                                                                "SELECT ot.OrderType ID, ot.OrderTypeName Name, ot.IsReturn IsReturn FROM tblOutletDebts od " +
                                                                    "INNER JOIN([cust_provider])och ON och.OL_Id = od.OL_Id " +
                                                                    "INNER JOIN tblOutletPayForms opf ON od.OL_Id = opf.OL_Id " +
                                                                    "INNER JOIN tblPayForms pf ON opf.PayForm_Id = pf.PayForm_Id AND pf.LockedByHistory=0 " +
                                                                    "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType " +
                                                                    "WHERE od.OL_Id = [olId] AND od.Cust_Id = och.Cust_Id " +
                                                                    "AND pf.Cust_Id = och.Cust_Id AND od.CanSale = 0 " +
                                                                    "AND ot.IsReturn = 1 " +
                                                                    "GROUP BY pf.OrderType " +
                                                                ") WHERE ([canSale] OR IsReturn=1) [baseOrderFilter]";

    /**
     * Order types for the current visit: the customer comes from the visit provider, and a canSale
     * of 0 narrows the result to return types through the outer WHERE.
     */
    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getOrderTypesList(long olCardId, long olId, Long baseOrderNo)
    {
        // Computed in Java and written into the query as the literal 1 or 0 for [canSale].
        boolean canSale = DbDebts.canSale(olId, Integer.MAX_VALUE);
        // The visit provider is inserted after [olId] is filled, which works because it carries no
        // tokens. A null baseOrderNo empties the filter, and toString is reached only for a
        // non-null value.
        return SimpleSpinnerLongDao.get().getSimpleSpinnerList(
                ORDER_TYPE_LIST_SQL.replace("[OlCardId]", String.valueOf(olCardId))
                                   .replace("[olId]", String.valueOf(olId))
                                   .replace("[canSale]", canSale ? "1" : "0")
                                   .replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_VISIT_SQL)
                                   .replace("[baseOrderFilter]", baseOrderNo == null ? "" : ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL
                                           .replace("[baseOrderNo]", baseOrderNo.toString())))
                .asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> createMarsOrderTypesList(long olCardId,
                                                                                             long outletId,
                                                                                             String parentCompId,
                                                                                             Long baseOrderNo)
    {
        // Builds a one-off DbOrderTypesListCmd and runs it at once; parentCompId may be null or
        // empty to leave the debt checks unrestricted by company.
        return new DbOrderTypesListCmd(olCardId, outletId, parentCompId, baseOrderNo).getItems();
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> createAgreementsList(long outletId)
    {
        // Agreements of the outlet as string-id rows; whether a blank row leads the list is
        // decided inside SQL_GET_DOCUMENT_AGREEMENTS.
        return MainDbProvider.queryForList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new,
                SQL_GET_DOCUMENT_AGREEMENTS.replace("[outletId]", String.valueOf(outletId)));
    }

    public static boolean hasReturnDocumentType(long olCardId, long olId)
    {
        // True when the visit-based order-type list holds at least one return type. [canSale] is
        // fixed to 1 and the base-order filter emptied, so the outer WHERE removes no row before
        // the check.
        return MainDbProvider.hasRows(
                HAS_RETURN_ORDER_TYPE_SQL.replace("[OlCardId]", String.valueOf(olCardId))
                        .replace("[olId]", String.valueOf(olId))
                        .replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_VISIT_SQL)
                        .replace("[baseOrderFilter]", "")
                        .replace("[canSale]", "1"));
    }

    public static boolean hasReturnDocumentType(long outletId)
    {
        // Outlet-based check without a visit. The outlet provider is inserted first so its own
        // [olId] token is filled by the next replace; swapping these two calls would leave [olId]
        // in the SQL.
        return MainDbProvider.hasRows(
                HAS_RETURN_ORDER_TYPE_SQL.replace("[cust_provider]", ORDER_TYPE_LIST_PROVIDER_OUTLET_SQL)
                        .replace("[olId]", String.valueOf(outletId))
                        .replace("[baseOrderFilter]", "")
                        .replace("[canSale]", "1"));
    }

    public static String getLastOrderingCompanyId(long outletId)
    {
        // The outer ? is bound to outletId by queryForString, while the inner [OutletId] is filled
        // as text; both carry the same outlet id.
        return MainDbProvider.queryForString(LAST_ORDERING_COMPANY_ID.replace("[OutletId]", String.valueOf(outletId)), outletId);
    }

    public static DbWarehouseListCmd createWarehouseList(int orderType, long outletId)
    {
        // Returns the command without running it, so the caller runs getItems and can later call
        // update for another order type or outlet.
        return new DbWarehouseListCmd(orderType, outletId);
    }

    public static DbPayformListCmd createPayformList(int orderType,
                                                     long outletId,
                                                     long custId,
                                                     String legalFace,
                                                     Long baseOrderNo)
    {
        // Legal-face pay-form list; a null legalFace becomes an empty string inside the quoted
        // literal.
        return new DbPayformListCmd(orderType, outletId, custId, legalFace, baseOrderNo);
    }

    public static DbPayformListCmd createPayformList(int orderType,
                                                     long outletId,
                                                     long custId,
                                                     Long baseOrderNo)
    {
        // Pay-form list without a legal face, built from the plain outlet-link templates.
        return new DbPayformListCmd(orderType, outletId, custId, baseOrderNo);
    }

    /** A spinner list as rows (_id, ID, Name), for the cursor-based spinners of the older screens. */
    public static Cursor toCursor(List<? extends SimpleSpinnerAdapter.SimpleSpinnerModel> items)
    {
        // The _id column holds the row position because Android cursor adapters need one; ID holds
        // the item's own key.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "ID", "Name"});
        int row = 0;
        for (SimpleSpinnerAdapter.SimpleSpinnerModel item : items)
            cursor.addRow(new Object[]{row++, item instanceof SimpleSpinnerAdapter.SimpleSpinnerModelStr ? item.getStrId() : (Object) item.getId(), item.getValue()});
        return cursor;
    }

    /** The customers as rows (_id, ID, Name), for the cursor-based lists of the older screens. */
    public static Cursor toCustomersCursor(List<CustomerChoiceModel> items)
    {
        // Same layout as toCursor: _id is the row position, mId and mName fill ID and Name.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "ID", "Name"});
        int row = 0;
        for (CustomerChoiceModel item : items)
            cursor.addRow(new Object[]{row++, item.mId, item.mName});
        return cursor;
    }

    /** The outlet's legal faces as rows (_id, ID, Name, CanSale), for the cursor-based spinner of the older screen. */
    public static Cursor getOutletLegalFacesCursor(long outletId, int custId)
    {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "ID", "Name", "CanSale"});
        int row = 0;
        // Runs the legal-face query; mCanSale is stored as 1 or 0, the same form the query's
        // CanSale column has.
        for (DocumentPrefFragment.OutletLegalFaceModel item : getOutletLegalFacesList(outletId, custId))
            cursor.addRow(new Object[]{row++, item.mId, item.mValue, item.mCanSale ? 1 : 0});
        return cursor;
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> getOperationsList()
    {
        // Operation_Id values are text, so the blank row's empty id and the real ids share the
        // string model.
        return SimpleSpinnerDao.get().getSimpleSpinnerList(OPERATION_LIST_SQL)
                .asList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new);
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> getDeliveryList()
    {
        // Delivery outlets with text ids, matching the cast in DELIVERY_LIST_SQL.
        return SimpleSpinnerDao.get().getSimpleSpinnerList(DELIVERY_LIST_SQL)
                .asList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new);
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getUnitsList()
    {
        // Units with numeric ids; which ids appear depends on the combined-units option handled in
        // UNITS_LIST_SQL.
        return SimpleSpinnerLongDao.get().getSimpleSpinnerList(UNITS_LIST_SQL)
                .asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
    }

    public static List<CustomerChoiceModel> getCustomerList(long outletId)
    {
        // Yields the three contact choices of the outlet through CustomerChoiceDao, in ID order 0,
        // 1, 2.
        return CustomerChoiceDao.get().getCustomerChoiceList(CUSTOMER_LIST_SQL.replace("[OutletID]",  String.valueOf(outletId)));
    }

    public static List<DocumentPrefFragment.OutletLegalFaceModel> getOutletLegalFacesList(long outletId, int custId)
    {
        // Both tokens are filled with plain numbers; the list always starts with the ID '-1' row
        // from the query.
        return OutletLegalFaceDao.get().getOutletLegalFaceList(FETCH_OUTLET_LEGAL_FACE_SQL
                .replace("[outlet]", String.valueOf(outletId))
                .replace("[custId]", String.valueOf(custId)))
                .asList(DocumentPrefFragment.OutletLegalFaceModel::new);
    }

    public static List<DocumentPrefFragment.DistributorLegalFaceModel> getDistributorLegalFacesList(int custId)
    {
        // Distributor faces are read with the string-id spinner DAO and mapped to
        // DistributorLegalFaceModel rows.
        return SimpleSpinnerDao.get().getSimpleSpinnerList(FETCH_DISTRIBUTOR_LEGAL_FACE_SQL
                .replace("[custId]", String.valueOf(custId)))
                .asList(DocumentPrefFragment.DistributorLegalFaceModel::new);
    }

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> getDeliveryDateList()
    {
        // The format token is chosen on every call from a preference flag: year first when it is
        // set, day first otherwise.
        return SimpleSpinnerDao.get().getSimpleSpinnerList(DELIVERY_DATE_LIST_SQL.replace("[DATE_FORMAT]",
                Preferences.getObj().B_USE_CANADIAN_DATE_FORMAT.get() ? "%Y-%m-%d" : "%d-%m-%Y"))
                .asList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new);
    }

    public static void setPostPay(long orderNo, boolean postpay)
    {
        // The values are a number and 1 or 0, so they are concatenated without quoting; an order
        // number with no header updates no row.
        MainDbProvider.execSQL("UPDATE tblOutletOrderH SET Postpay=" + (postpay ? 1 : 0) + " WHERE OrderNo=" + orderNo + " ");
    }

    public static boolean getPostPay(long orderNo)
    {
        // True only when Postpay is exactly 1; any other stored value reads as false.
        return MainDbProvider.queryForLong("SELECT Postpay FROM tblOutletOrderH WHERE OrderNo=" + orderNo + " " ) == 1;
    }

    public static boolean getIsOrderTypeReturn(int orderType)
    {
        // True only when IsReturn is exactly 1 for that order type.
        return MainDbProvider.queryForLong("SELECT IsReturn FROM tblOrderTypes WHERE OrderType = " + orderType) == 1;
    }

    /**
     * Each validate method runs one check query with NOT_FOUND as the fallback; the Edit it
     * reports is the first row's, so the Edit matching preference -1000 wins over the others.
     */
    public static int validateDocumentsOrderType()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_ORDER_TYPE);
    }

    public static int validateDocumentsWarehouse()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_WAREHOUSE);
    }

    public static int validateDocumentsPayForms()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_PAYFORMS);
    }

    public static int validateDocumentsCustomer()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_CUSTOMER);
    }

    public static int validateDocumentsRecipientWarehouse()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_RECIPIENT_WAREHOUSE);
    }

    public static int validateDocumentsRecipientMobileNo()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_RECIPIENT_MOBILE_NO);
    }

    public static int validateDocumentsRecipient()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_RECIPIENT);
    }

    public static int validateDocumentsDelivery()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_DELIVERY);
    }

    public static int validateDocumentsOperation()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_OPERATION);
    }

    public static int validateDocumentsAgreementSeriesAndNumber()
    {
        return MainDbProvider.queryForInt(NOT_FOUND, SQL_VALIDATE_DOCUMENTS_AGREEMENT_NUMBER_AND_SERIES);
    }

    public static class DbWarehouseListCmd extends SqlCmd
    {
        public DbWarehouseListCmd(int orderType, long outletId)
        {
            // Fills mSqlCmd so the command is ready before any getItems call.
            update(orderType, outletId);
        }

        public List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> getItems()
        {
            // Runs the stored SQL on every call, so each call reads the current data.
            return SimpleSpinnerDao.get().getSimpleSpinnerList(mSqlCmd)
                    .asList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new);
        }

        public void update(int orderType, long outletId)
        {
            // Rebuilt from the template each time, so a previous outlet or order type never stays
            // in the text.
            mSqlCmd = WAREHOUSE_LIST_SQL.replace("[OrderType]", String.valueOf(orderType))
                                        .replace("[OutletID]", String.valueOf(outletId));
        }
    }

    /**
     * Pay-form list command; the update overload used decides whether the legal-face templates are
     * used.
     */
    public static class DbPayformListCmd extends SqlCmd
    {
        /**
         * Read once from a preference flag when the object is created; field initializers run
         * before the constructor body, so update already sees it, and later update calls keep that
         * same value.
         */
        private boolean usePayFormByTypes = Preferences.getObj().B_MARS_MODE.get();

        public DbPayformListCmd(int orderType, long outletId, long custId, String legalFace, Long baseOrderNo)
        {
            update(orderType, outletId, custId, legalFace, baseOrderNo);
        }

        public DbPayformListCmd(int orderType, long outletId, long custId, Long baseOrderNo)
        {
            update(orderType, outletId, custId, baseOrderNo);
        }

        public List<SimpleSpinnerAdapter.PayFormSpinnerModel> getItems()
        {
            // Runs the current mSqlCmd and maps every row, headers and forms alike, to
            // PayFormSpinnerModel.
            return PayFormDao.get().getPayFormList(mSqlCmd).asList(SimpleSpinnerAdapter.PayFormSpinnerModel::new);
        }

        public void update(int orderType, long outletId, long custId, String legalFace, Long baseOrderNo)
        {
            // The two fragments go in first, so their [OrderType], [OutletID], [CustID] and
            // [LEGAL_FACE] tokens are filled by the later calls. With the flag off, the
            // other-types slot gets a select returning no rows, which also removes the -1 header.
            // Single quotes in legalFace are doubled so the value stays inside its quoted literal.
            mSqlCmd = PAYFORM_LIST_SQL.replace("[FROM_INJECT]", PAYFORM_LIST_LEGAL_FROM_INJECT)
                                        .replace("[INJECT_OTHER_TYPES]", usePayFormByTypes ? PAYFORM_LIST_LEGAL_OTHER_TYPES : " SELECT null, null, null WHERE 0 ")
                                        .replace("[OrderType]", String.valueOf(orderType))
                                        .replace("[OutletID]", String.valueOf(outletId))
                                        .replace("[CustID]", String.valueOf(custId))
                                        .replace("[LEGAL_FACE]", (legalFace == null ? "" : legalFace.replace("'", "''")))
                                        .replace("[PAYFORM_BY_TYPES]", usePayFormByTypes ? PAYFORM_LIST_USE_TYPES : PAYFORM_LIST_NO_TYPES)
                                        .replace("[ALIAS]", usePayFormByTypes ? "pbt" : "pft")
                                        .replace("[BASE_ORDER_FILTER]", baseOrderNo == null ? "" : PAYFORM_LIST_BASE_ORDER_FILTER_SQL
                                        .replace("[baseOrderNo]", baseOrderNo != null ? Long.toString(baseOrderNo) : ""))
                                        .replace("[LABEL_WITHOUT_TYPE]", SalesWorksApplication.getContext().getString(R.string.label_document_sql_payform_without_type));
        }

        public void update(int orderType, long outletId, long custId, Long baseOrderNo)
        {
            // Same composition as the legal-face update, using the outlet-link templates; they
            // hold no [LEGAL_FACE] token, so none is filled.
            mSqlCmd = PAYFORM_LIST_SQL.replace("[FROM_INJECT]", PAYFORM_LIST_FROM_INJECT)
                                      .replace("[INJECT_OTHER_TYPES]", usePayFormByTypes
                                                ? PAYFORM_LIST_OTHER_TYPES
                                                : " SELECT null, null, null WHERE 0 ")
                                      .replace("[OrderType]", String.valueOf(orderType))
                                      .replace("[OutletID]", String.valueOf(outletId))
                                      .replace("[CustID]", String.valueOf(custId))
                                      .replace("[PAYFORM_BY_TYPES]", usePayFormByTypes ? PAYFORM_LIST_USE_TYPES : PAYFORM_LIST_NO_TYPES)
                                      .replace("[ALIAS]", usePayFormByTypes ? "pbt" : "pft")
                                      .replace("[BASE_ORDER_FILTER]", baseOrderNo == null ? "" :
                    PAYFORM_LIST_BASE_ORDER_FILTER_SQL.replace("[baseOrderNo]", baseOrderNo != null ? Long.toString(baseOrderNo) : ""))
                                      .replace("[LABEL_WITHOUT_TYPE]", SalesWorksApplication.getContext().getString(R.string.label_document_sql_payform_without_type));
        }
    }

    /**
     * Command for the visit-and-company order-type query; each update recomputes canSale before
     * building the SQL.
     */
    public static class DbOrderTypesListCmd extends SqlCmd
    {
        public DbOrderTypesListCmd(long olCardId, long olId, String parentCompId, Long baseOrderNo)
        {
            update(olCardId, olId, parentCompId, baseOrderNo);
        }

        public List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getItems()
        {
            // Runs mSqlCmd and maps rows to numeric-id spinner items.
            return SimpleSpinnerLongDao.get().getSimpleSpinnerList(mSqlCmd)
                    .asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
        }

        public void update(long olCardId, long olId, String parentCompId, Long baseOrderNo)
        {
            // Read on every update, so a rebuilt command reflects the current debt state.
            boolean canSale = DbDebts.canSale(olId, Integer.MAX_VALUE);
            // A null or empty parentCompId leaves the debt joins unrestricted; otherwise an AND on
            // Pcomp_Id is added with single quotes doubled. The base-order fragment gets its
            // [baseOrderNo] filled before it is inserted.
            mSqlCmd = MARS_ORDER_TYPES_LIST_SQL
                            .replace("[OlCardId]", String.valueOf(olCardId))
                            .replace("[olId]", String.valueOf(olId))
                            .replace("[parentCompId]", TextUtils.isEmpty(parentCompId)
                                    ? ""
                                    : "AND d.Pcomp_Id = '" + parentCompId.replace("'", "''") + "'")
                            .replace("[canSale]", canSale ? "1" : "0")
                            .replace("[baseOrderFilter]", baseOrderNo == null ? "" : ORDER_TYPE_LIST_BASE_ORDER_FILTER_SQL
                                    .replace("[baseOrderNo]", baseOrderNo.toString()));
        }
    }

    /** Spinner row of the list queries (columns ID, Name) with a numeric id. */
    public static class Model implements SpinnerWidget.ISpinnerWidgetItem {
        /**
         * Filled from the ID column; id = true marks it as the row's key column for the binding.
         */
        @Column(id = true, name = "ID")
        public long mId;
        /**
         * Filled from the Name column and returned by getValue.
         */
        @Column(name = "Name")
        public String mName;

        /**
         * The spinner shows the Name column.
         */
        @Override
        public String getValue() {
            return mName;
        }
    }

    /** Spinner row of the list queries (columns ID, Name) with a text id. */
    public static class StrModel implements SpinnerWidget.ISpinnerWidgetItem {
        /**
         * Text id read as it is, so values such as '-1' or an empty id stay distinct; unlike
         * Model.mId it is not marked as the key column.
         */
        @Column(name = "ID")
        public String mId;
        /**
         * Filled from the Name column and returned by getValue.
         */
        @Column(name = "Name")
        public String mName;

        /**
         * Shows Name; mId is never displayed.
         */
        @Override
        public String getValue() {
            return mName;
        }
    }
}
