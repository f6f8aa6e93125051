/*
 * Lists activity identifiers in two groups, act_ and then svm_, and each constant stores a text
 * label that getName returns. In every constant here the label is spelled exactly like the
 * constant itself, so getName and the built-in name() give the same text.
 */
package com.solroren.sw.corelib.gamification;

public enum ETransportActivity {
	act_NoLogin("act_NoLogin"),

	act_Ordering("act_Ordering"),
	act_OrderTotal("act_OrderTotal"),
	act_GetVisitCoord("act_GetVisitCoord"),
	act_GetOutletCoord("act_GetOutletCoord"),

	act_POS("act_POS"),
	act_Distribution("act_Distribution"),
	act_Merchandising("act_Merchandising"),
	act_PriceMonitoring("act_PriceMonitoring"),
	act_Questionnaire("act_Questionnaire"),
	act_QuestionnaireMerch("act_QuestionnaireMerch"),
	act_PricingBonusOrdering("act_PricingBonusOrdering"),

	act_OrderingDetail("act_OrderingDetail"),
	act_OrderingAssortment("act_OrderingAssortment"),
	act_OrderingSummary("act_OrderingSummary"),
	act_Outlets("act_Outlets"),
	act_AltClassification("act_AltClassification"),
	act_Visit("act_Visit"),
	act_VisitConfig("act_VisitConfig"),
	act_OutletTask("act_OutletTask"),
	act_Pricing("act_Pricing"),
	act_DocumentsPrinting("act_DocumentsPrinting"),
	act_DocumentPreference("act_DocumentPreference"),
	act_LocalPOS("act_LocalPOS"),
	act_ScanCode("act_ScanCode"),
	act_POSInventarisation("act_POSInventarisation"),
	act_Warehouse("act_Warehouse"),
	act_Mainboard("act_Mainboard"),
	act_Presentation("act_Presentation"),
	act_PreOrder("act_PreOrder"),
	act_PreOrderTotal("act_PreOrderTotal"),
	act_OutletTask2("act_OutletTask2"),
	act_OrderingDistribution("act_OrderingDistribution"),
	act_Debts("act_Debts"),
	act_Territory("act_Territory"),
	act_Routes("act_Routes"),
	act_TodayRoutes("act_TodayRoutes"),
	act_Outlet_Info("act_Outlet_Info"),
	act_ReportAtVisitStart("act_ReportAtVisitStart"),
	act_ReportAtVisitEnd("act_ReportAtVisitEnd"),
	act_TMAR("act_TMAR"),
	act_ImageRecognition("act_ImageRecognition"),
	act_POSInventory("act_POSInventory"),
	act_TPO("act_TPO"),
	act_OrderingItem("act_OrderingItem"),
	act_POSRepairmentRequestList("act_POSRepairmentRequestList"),
	act_POSRelocationRequestList("act_POSRelocationRequestList"),

	/**
	 * The svm_ constants come after all act_ constants, and ordinal() follows declaration order,
	 * so inserting a constant anywhere shifts the ordinal of every constant after it.
	 */
	svm_Investment("svm_Investment"),
	svm_Distribution("svm_Distribution"),
	svm_Task("svm_Task"),
	svm_Presentation("svm_Presentation"),
	svm_Questionnaire("svm_Questionnaire"),
	svm_Territory("svm_Territory"),
	svm_WarehousePosInventory("svm_WarehousePosInventory");


	/**
	 * The label is stored apart from the constant, so renaming a constant in code leaves its label
	 * unchanged, along with anything compared against getName.
	 */
	private final String name;

	ETransportActivity(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}
}
