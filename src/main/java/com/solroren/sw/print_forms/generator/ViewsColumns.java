/*
 * Holds a fixed catalogue of view names and, for each view, the column names listed for it, all as
 * public static data built once when the class is first initialized. VIEWS_COLUMNS_MAP is the
 * central table, keyed by view name. VIEWS_SET is a live key view of that map.
 * CUSTOM_FIELD_VIEWS_LIST names three further views that have no column list here. Lookups against
 * these collections use exact, case-sensitive String equality, so a view or column name must match
 * its entry letter for letter.
 */
package com.solroren.sw.print_forms.generator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewsColumns {

    /**
     * Compile-time constant, so its use in CUSTOM_FIELD_VIEWS_LIST is inlined and does not depend
     * on declaration order; its value is not a key of VIEWS_COLUMNS_MAP, so get with it returns
     * null.
     */
    public static final String VIEW_OUTLET_ORDER_H_CUSTOM_FIELD = "vwPfOutletOrderHCustomField";
    /**
     * Used as a map key below; changing this value renames that key, so any lookup written with
     * the literal text instead of this constant would stop matching.
     */
    public static final String VIEW_OUTLET_ORDER_D = "vwPfOutletOrderD";
    /**
     * Compile-time constant used as the key of the last entry put into VIEWS_COLUMNS_MAP; get with
     * this constant or with its literal text returns the same list.
     */
    public static final String VIEW_COMMON = "vwPfCommon";


    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throw
     * UnsupportedOperationException. Each of its three names is a VIEWS_COLUMNS_MAP key with
     * "CustomField" appended (vwPfOutletOrderH, vwPfWarehouses, vwPfParentCompaniesDistributor).
     * None of them is itself a key, so a map lookup for any of them returns null.
     */
    public static final List<String> CUSTOM_FIELD_VIEWS_LIST = Arrays.asList(VIEW_OUTLET_ORDER_H_CUSTOM_FIELD,
            "vwPfWarehousesCustomField",
            "vwPfParentCompaniesDistributorCustomField");

    /**
     * Built with an anonymous HashMap subclass whose instance initializer runs the put calls below
     * once, during static initialization of this class. The final modifier fixes only the
     * reference: the map is an ordinary mutable HashMap, so a put from any caller adds or replaces
     * an entry for every user. A repeated key in the initializer would silently replace the
     * earlier list. Iteration order follows hashing, not the order of the put calls. Each value is
     * a fixed-size Arrays.asList list.
     */
    public static final Map<String, List<String>> VIEWS_COLUMNS_MAP =
            new HashMap<String, List<String>>() {
                {
                    // Column names repeat across views: PayForm_Id also appears in vwPfPayForms
                    // and vwPfPayFormCustInfo, W_Id in vwPfWarehouses, and Discount in
                    // vwPfOutletOrderD, so a column name alone does not identify its view.
                    // PComp_id here and PComp_Id in vwPfParentCompanies differ in case, so an
                    // exact contains check for one spelling fails on the other list.
                    put("vwPfOutletOrderH",
                            Arrays.asList(
                                    "OrderNo",
                                    "OLCard_Id",
                                    "OLOrderDate",
                                    "OrderExecutionDate",
                                    "PayForm_Id",
                                    "ResponsiblePerson",
                                    "OLOrderAmount",
                                    "Discount",
                                    "ConsumerUnit",
                                    "OLDeliveryAddress",
                                    "ProxySeries",
                                    "ProxyNumber",
                                    "ProxyDate",
                                    "VatCalcMode",
                                    "VAT_Sum",
                                    "TransportCost",
                                    "W_Id",
                                    "Operation_Id",
                                    "Comments",
                                    "IsReturn",
                                    "TaxFactureNo",
                                    "IsLocalProducts",
                                    "HasUnboundPayments",
                                    "Signature",
                                    "PayDate",
                                    "OrderingTime",
                                    "PComp_id",
                                    "CustNumber",
                                    "PayFormType",
                                    "InvestmentId",
                                    "NextVisitDate",
                                    "Postpay",
                                    "PCDistr_id",
                                    "AgreementId"
                            )
                    );
                    // Begins with OrderNo and W_Id, the latter also listed in vwPfOutletOrderH;
                    // vwPfWarehousesCustomField from CUSTOM_FIELD_VIEWS_LIST has no entry of its
                    // own here.
                    put("vwPfWarehouses",
                            Arrays.asList(
                                    "OrderNo",
                                    "W_Id",
                                    "W_ExternalCode",
                                    "WType_Id",
                                    "W_LongName",
                                    "W_ShortName",
                                    "Cust_Id",
                                    "DeliveryDelay",
                                    "Priority",
                                    "Address"
                            )
                    );
                    // Two entries carry a "pf." prefix. With exact matching,
                    // contains("PayFormType") is false for this list but true for
                    // vwPfOutletOrderH; only "pf.PayFormType" matches here, and the same holds for
                    // VatCalcMode.
                    put("vwPfPayForms",
                            Arrays.asList(
                                    "PayForm_Id",
                                    "PayFormName",
                                    "pf.PayFormType",
                                    "CreditDays",
                                    "PricePrecision",
                                    "pf.VatCalcMode",
                                    "ExternalCode",
                                    "Notes",
                                    "OrderNo"
                            )
                    );
                    // ZKPO and MFO also appear in vwPfCustomers and vwPfDistributors, and ZKPO in
                    // vwPfOutlets and vwPfLocalOutlets; each list is a separate object, so editing
                    // one leaves the others unchanged.
                    put("vwPfPayFormCustInfo",
                            Arrays.asList(
                                    "PayForm_Id",
                                    "Cust_Name",
                                    "Cust_Address",
                                    "Director",
                                    "Phone",
                                    "TAX_Number",
                                    "VAT_Number",
                                    "Bank_Account",
                                    "Bank_Name",
                                    "Bank_Address",
                                    "Bank_Code",
                                    "ZKPO",
                                    "MFO",
                                    "CorrespondentAccount",
                                    "PostAddress",
                                    "OGRN",
                                    "OKVED",
                                    "OKATO",
                                    "KPPNumber",
                                    "OrderNo"
                            )
                    );
                    // Capitalisation is mixed: PComp_Id, PComp_Name and PComp_addr sit beside
                    // Pcomp_Code, Pcomp_Director and the other Pcomp_ names. A lookup must use the
                    // spelling exactly as listed, e.g. "Pcomp_Code", not "PComp_Code".
                    put("vwPfParentCompanies",
                            Arrays.asList(
                                    "PComp_Id",
                                    "PComp_Name",
                                    "Pcomp_Code",
                                    "PComp_addr",
                                    "Pcomp_Director",
                                    "Pcomp_Telephone",
                                    "Pcomp_Email",
                                    "Pcomp_Accountant",
                                    "Pcomp_AccountantPhone",
                                    "Pcomp_MarkManager",
                                    "Pcomp_MarkManagerPhone",
                                    "Cust_id",
                                    "Status",
                                    "PComp_TAX_Number",
                                    "PComp_VAT_Number",
                                    "PComp_ShortName",
                                    "PComp_PostAddress",
                                    "PComp_OGRN",
                                    "PComp_OKVED",
                                    "PComp_OKATO",
                                    "PComp_KPP_Number",
                                    "PComp_Correspondent_Account",
                                    "OrderNo"
                            )
                    );
                    // Both OLCode and Ol_Code are listed; they are distinct strings, so each
                    // matches only its own spelling. OLDeliveryAddress is also a column of
                    // vwPfOutletOrderH.
                    put("vwPfOutlets",
                            Arrays.asList(
                                    "OL_Id",
                                    "OLSubType_Id",
                                    "Area_Id",
                                    "OLName",
                                    "OLTradingName",
                                    "OLDirector",
                                    "OLAddress",
                                    "OLDeliveryAddress",
                                    "OLTelephone",
                                    "OLFax",
                                    "OLEmail",
                                    "OLAccountant",
                                    "OLAccountantPhone",
                                    "OLMarkManager",
                                    "OLMarkManagerPhone",
                                    "OLPurchManager",
                                    "OLOpenTime",
                                    "OLCloseTime",
                                    "ZKPO",
                                    "IPN",
                                    "VATN",
                                    "RR",
                                    "OLCode",
                                    "Ol_Code",
                                    "BankCode",
                                    "BankName",
                                    "BankAddress",
                                    "Owner_Id",
                                    "ContractNumber",
                                    "ContractDate",
                                    "ParentComp_Id",
                                    "Cust_Id",
                                    "DC_Allow",
                                    "OLDistributionCentre",
                                    "LicenseUsage",
                                    "Appartments",
                                    "KLADR_ID",
                                    "ContractDateFinish",
                                    "SaleType",
                                    "DeliveryDelay",
                                    "OrgstructureId",
                                    "GeographyId",
                                    "Block",
                                    "BlockLetter",
                                    "HouseLetter",
                                    "Place",
                                    "Comment",
                                    "OrderNo"
                            )
                    );
                    // Its id column is spelled Ol_id, while vwPfOutlets uses OL_Id and
                    // vwPfPayments uses Ol_Id; an exact check against one of these lists finds
                    // only that list's spelling.
                    put("vwPfLocalOutlets",
                            Arrays.asList(
                                    "Cust_id",
                                    "LocalOL_Code",
                                    "Name",
                                    "TradingName",
                                    "Director",
                                    "Address",
                                    "DeliveryAddress",
                                    "Telephone",
                                    "ZKPO",
                                    "IPN",
                                    "VATN",
                                    "Appartments",
                                    "KLADR_ID",
                                    "Ol_id",
                                    "OrderNo"
                            )
                    );
                    // VatCalcMode and VAT_Sum are also listed for vwPfOutletOrderH, and VAT_Sum
                    // for vwPfOutletOrderD; these are separate list elements, so removing or
                    // renaming one touches only this view.
                    put("vwPfPayments",
                            Arrays.asList(
                                    "PaymentID",
                                    "Merch_Id",
                                    "OrgStructureID",
                                    "Ol_Id",
                                    "PaymentDate",
                                    "TotalSum",
                                    "Reason",
                                    "VatCalcMode",
                                    "PaymentType",
                                    "VAT_Sum",
                                    "Pcomp_id",
                                    "ActivityType",
                                    "PaymentReceivedDate",
                                    "OrderNo"
                            )
                    );
                    // OrgStructureID here matches the spelling in vwPfPayments exactly, whereas
                    // vwPfOutlets lists OrgstructureId, which an equals-based lookup treats as a
                    // different name.
                    put("vwPfOrganizationalStructure",
                            Arrays.asList(
                                    "OrgStructureID",
                                    "OrgStructureCode",
                                    "Name",
                                    "Email",
                                    "AT_ID",
                                    "PhoneNumber",
                                    "OrgStructureOldId",
                                    "TaxCode",
                                    "StaffType_id",
                                    "FullName",
                                    "OfficeID",
                                    "TreeNodeHierarchy",
                                    "OrderNo"
                            )
                    );
                    // PCDistr_id is spelled exactly as in vwPfOutletOrderH, so the same string
                    // matches both lists; Cust_id and Status also occur in vwPfParentCompanies
                    // with the same case.
                    put("vwPfParentCompaniesDistributor",
                            Arrays.asList(
                                    "OrderNo",
                                    "PCDistr_id",
                                    "PCDistr_FullName",
                                    "PCDistr_ShortName",
                                    "PCDistr_Address",
                                    "PCDistr_PostAddress",
                                    "PCDistr_ZKPO",
                                    "PCDistr_OGRN",
                                    "PCDistr_OKVED",
                                    "PCDistr_OKATO",
                                    "PCDistr_TAX_Number",
                                    "PCDistr_VAT_Number",
                                    "PCDistr_KPP_Number",
                                    "PCDistr_Bank_Name",
                                    "PCDistr_Bank_MFO",
                                    "PCDistr_Bank_Account",
                                    "PCDistr_Correspondent_Account",
                                    "PCDistr_Code",
                                    "PCDistr_Director",
                                    "PCDistr_Phone",
                                    "PCDistr_Email",
                                    "PCDistr_Accountant",
                                    "PCDistr_AccountantPhone",
                                    "PCDistr_MarkManager",
                                    "PCDistr_MarkManagerPhone",
                                    "Cust_id",
                                    "Status"
                            )
                    );
                    // Status appears here as in vwPfStaff and both parent-company views; Distr_id
                    // has a lowercase suffix, which a lookup must reproduce exactly.
                    put("vwPfDistributors",
                            Arrays.asList(
                                    "OrderNo",
                                    "Distr_id",
                                    "Distr_Name",
                                    "ZKPO",
                                    "MFO",
                                    "Account",
                                    "Tax_Number",
                                    "Reg_Number",
                                    "Address",
                                    "Bank_Name",
                                    "Director",
                                    "Phone",
                                    "Comments",
                                    "GRD",
                                    "Status"
                            )
                    );
                    // Lists Name alongside LName, FName and SName; Name also appears in
                    // vwPfLocalOutlets and vwPfOrganizationalStructure, so which list it came from
                    // is known only through the view key.
                    put("vwPfStaff",
                            Arrays.asList(
                                    "OrderNo",
                                    "Staff_id",
                                    "Staff_Code",
                                    "GeographyID",
                                    "Name",
                                    "LName",
                                    "FName",
                                    "SName",
                                    "BirthDate",
                                    "Location",
                                    "Dept",
                                    "Position",
                                    "Comment",
                                    "EMail",
                                    "StaffTypeName",
                                    "Status"
                            )
                    );
                    // Cust_Id is capitalised as in vwPfOutlets and vwPfWarehouses, while
                    // vwPfParentCompanies and others use Cust_id. DIRECTOR is upper-case here and
                    // Director elsewhere; under equals, neither pair matches the other.
                    put("vwPfCustomers",
                            Arrays.asList(
                                    "Cust_Id",
                                    "Cust_Name",
                                    "Cust_TradingName",
                                    "ZKPO",
                                    "MFO",
                                    "Bank_Account",
                                    "TAX_Number",
                                    "VAT_Number",
                                    "Cust_Address",
                                    "Cust_TradingAddress",
                                    "Bank_Name",
                                    "DIRECTOR",
                                    "City_Id",
                                    "Phone",
                                    "TradingPhone",
                                    "Email",
                                    "Comments",
                                    "OrderNo"
                            )
                    );
                    // Keyed by the VIEW_OUTLET_ORDER_D constant rather than a literal, so code
                    // that calls VIEWS_COLUMNS_MAP.get(VIEW_OUTLET_ORDER_D) stays in step if the
                    // name changes. It is the longest list in the map. Discount and VAT_Sum repeat
                    // from vwPfOutletOrderH, and VAT from vwPfCommon.
                    put(VIEW_OUTLET_ORDER_D,
                            Arrays.asList(
                                    "OrderNo",
                                    "Product_id",
                                    "PriceWithoutVAT",
                                    "PriceWithVAT",
                                    "VAT_Sum",
                                    "SumWithoutVAT",
                                    "SumWithVAT",
                                    "Product_qty",
                                    "Product_qty3",
                                    "ProductWeight",
                                    "Discount",
                                    "VAT",
                                    "UNIT_Name",
                                    "ProductCode",
                                    "ProductName",
                                    "ProductShortName",
                                    "LocalProductCode",
                                    "LocalProductName",
                                    "LocalProductShortName",
                                    "LocalUnitWeight",
                                    "LocalPackageQTY",
                                    "LocalIsMix",
                                    "UnitWeight",
                                    "Package_qty",
                                    "ProductVolume",
                                    "IsProductWeight",
                                    "SortOrder",
                                    "IsMix",
                                    "IsTare",
                                    "Tare_Id",
                                    "IsReturnable",
                                    "IsConcurrent",
                                    "TarePack_Qty",
                                    "CertificateNo",
                                    "CertificateBeginDate",
                                    "CertificateEndDate",
                                    "HLCode",
                                    "IsBonuse",
                                    "Quant_Qty",
                                    "ProductCode2",
                                    "ServiceBit",
                                    "ProdSubCategory_ID",
                                    "ProductBrand_ID",
                                    "EANCode",
                                    "Delisted",
                                    "LicenseType_ID",
                                    "IsPromotional",
                                    "ProductType_Id",
                                    "ProductTypeShortName",
                                    "ProdTypeName",
                                    "ProdGroup_Id",
                                    "PTypeSortOrder",
                                    "ProductTypeCode"
                            )
                    );
                    // The only list in the map without OrderNo; every other list has it either
                    // first or last. Its seven names include VAT, which vwPfOutletOrderD also
                    // lists.
                    put(VIEW_COMMON,
                            Arrays.asList(
                                    "CurrencyID",
                                    "CurrencyName",
                                    "CurrencyShortName",
                                    "VAT",
                                    "Date",
                                    "DateTime",
                                    "Time"
                            )
                    );
                }
            };

    /**
     * Declared after VIEWS_COLUMNS_MAP because static fields initialize in textual order; placed
     * above it, keySet() would run on a null reference and throw during class initialization.
     * keySet returns a live view, not a copy. It reflects any later put into the map, removing an
     * element here removes that map entry, and add throws UnsupportedOperationException. Its
     * iteration order is the map's hash order.
     */
    public static final Set<String> VIEWS_SET = VIEWS_COLUMNS_MAP.keySet();
}
