/*
 * Describes, as a fixed set of enum constants, each group of outlet details that can be edited: a
 * group number, a group name, a header string resource and the ordered fields it holds. Each Field
 * ties a detail name to a view id and a label string resource, and can carry a
 * FieldDisplayRequires check that showField consults. getAttributeId returns the group number
 * boxed, which matches the Integer[] taken by DbRequisitesForEdit.getRequisitesForEditGroup.
 */
package com.solroren.sw.SWE.outlet_editor.requisitesForEdit;

import com.solroren.sw.SWE.R;

public enum EOutletRequisitesForEdit {

    /**
     * In every group the Field ids run 0, 1, 2 and so on in array order, so getField(n) returns
     * the field whose id is n; GENERAL holds ids 0 to 12.
     */
    GENERAL(0, "General", R.string.outlet_info_general,
            new Field[]{
                    new Field(0, "SynchronizationPoint", R.id.act_outlet_general_customer_spinner, R.string.outlet_info_general_cover_point),
                    new Field(1, "OLCode", R.id.act_outlet_general_classification_code, R.string.outlet_info_general_code_go),
                    new Field(2, "ExternalCode", R.id.act_outlet_general_classification_foreign_code, R.string.outlet_info_general_external_code),
                    new Field(3, "Subtype", R.id.act_outlet_general_classification_subtype, R.string.label_outlet_general_classification_subtype),
                    new Field(4, "Name", R.id.act_outlet_general_ol_name_legal, R.string.outlet_info_general_legal_name),
                    new Field(5, "Address", R.id.act_outlet_general_ol_address_legal, R.string.outlet_info_general_legal_address),
                    new Field(6, "TradingName", R.id.act_outlet_general_ol_name_actual, R.string.outlet_info_general_real_name),
                    new Field(7, "DeliveryAddress", R.id.act_outlet_general_ol_address_actual, R.string.outlet_info_general_real_address),
                    new Field(8, "Template", R.id.act_outlet_general_template, R.string.label_outlet_general_name_template),
                    new Field(9, "Coordinates", R.id.act_outlet_general_coordinates, R.string.label_outlet_general_coordinates),
                    new Field(10, "Status", R.id.act_outlet_general_status_spinner, R.string.label_outlet_general_other_status),
                    new Field(11, "LegalEntity", 0, R.string.outlet_info_general_legal_face),
                    new Field(12, "ResponsiblePerson", 0, R.string.outlet_info_general_responsible_person)
            }),
    /**
     * Group numbers run 0 to 6 in declaration order, so each equals the constant's ordinal().
     */
    CONTACTS(1, "Contacts", R.string.outlet_info_contacts, new Field[]{
            new Field(0, "DirectorName", R.id.ew_outlet_contracts_director_name, R.string.outlet_info_contacts_director),
            new Field(1, "DirectorPhone", R.id.ew_outlet_contracts_director_phone, R.string.outlet_info_contacts_phone),
            new Field(2, "Fax", R.id.ew_outlet_contracts_director_fax, R.string.outlet_info_contacts_fax),
            new Field(3, "Email", R.id.ew_outlet_contracts_director_email, R.string.outlet_info_contacts_email),
            new Field(4, "ManagerName", R.id.ew_outlet_contracts_manager_name, R.string.outlet_info_contacts_manager),
            new Field(5, "GoodsManagerName", R.id.ew_outlet_contracts_manager_expert, R.string.outlet_info_contacts_expert),
            new Field(6, "PhoneGoodsManager", R.id.ew_outlet_contracts_manager_phone, R.string.outlet_info_contacts_expert_phone),
            new Field(7, "AccountantName", R.id.ew_outlet_contracts_accountant_name, R.string.outlet_info_contacts_accountant),
            new Field(8, "PhoneAccountant", R.id.ew_outlet_contracts_accountant_phone, R.string.outlet_info_contacts_accountant_phone),
    }),
    /**
     * The group name here is "Mode" and below it is "Specifications", so it differs from the
     * constant's name; getFieldsInGroup must be given these strings.
     */
    WORKING_HOURS(2, "Mode", R.string.outlet_info_working_hours, new Field[]{
            new Field(0, "WorkingBeginTime", R.id.tw_working_time_from, R.string.outlet_info_working_hours_from),
            new Field(1, "WorkingEndTime", R.id.tw_working_time_to, R.string.outlet_info_working_hours_to),
            new Field(2, "NotWorkingTimeBegin", R.id.tw_break_from, R.string.outlet_info_brake_from),
            new Field(3, "NotWorkingTimeEnd", R.id.tw_break_to, R.string.outlet_info_brake_to),
    }),
    CHARACTERISTICS(3, "Specifications", R.string.outlet_info_characteristics, new Field[]{
            new Field(0, "VisitFrequencyDays", R.id.pa_outlet_characteristics_visit_frequency, R.string.label_outlet_characteristics_visit_frequency),
            new Field(1, "TradingArea", R.id.pa_outlet_characteristics_trading_area, R.string.outlet_info_characteristics_trading_area),
            new Field(2, "Warehouse", R.id.pa_outlet_characteristics_warehouse, R.string.outlet_info_characteristics_warehouse),
            new Field(3, "StockLimit", R.id.pa_outlet_characteristics_trading_stocks, R.string.outlet_info_characteristics_trading_stocks),
            new Field(4, "DelayDays", R.id.pa_outlet_characteristics_delivery_delay, R.string.label_outlet_characteristics_delivery_delay),
            new Field(5, "NumberOfCustomers", R.id.outlet_characteristics_customers_per_day, R.string.outlet_info_characteristics_customers_per_day),
            new Field(6, "CashFlow", R.id.outlet_characteristics_cash_flow, R.string.outlet_info_characteristics_cash_flow),
            new Field(7, "Placement", R.id.outlet_characteristics_location, R.string.label_outlet_characteristics_location),
            new Field(8, "ProximityFactor", R.id.pa_outlet_characteristics_proximity_factor, R.string.label_outlet_characteristics_proximity_factor),
    }),
    ROUTES(4,"Routes", R.string.label_outlet_info_dialog_routeName, new Field[]{
            new Field(0, "Geography", R.id.act_outlet_routes_geography_spinner, R.string.label_outlet_routes_geography),
            new Field(1, "NetworkType", R.id.act_outlet_routes_network_type_spinner, R.string.label_outlet_routes_network_type),
            new Field(2, "Network", R.id.act_outlet_routes_network_spinner, R.string.label_outlet_routes_network),
            new Field(3, "LegalEntityName", R.id.act_outlet_routes_parents_companies_spinner,R.string.label_outlet_routes_judical_person),
            new Field(4, "VisitCycle", R.id.act_outlet_routes_visit_cycle, R.string.label_outlet_routes_visit_cycle),
            new Field(5, "Visit FrequencyInfo", R.id.act_outlet_routes_visit_frequency, R.string.label_outlet_routes_visit_frequency),
            new Field(6, "VisitingDay", R.id.act_outlet_routes_visiting_day, R.string.label_outlet_routes_visiting_day),
            new Field(7, "NextDayVisitFarmer", R.id.act_outlet_routes_next_day_visiting_farmer, R.string.label_outlet_routes_next_day_visit_farmer),
            new Field(8, "NextDayVisitHunter", R.id.act_outlet_routes_next_day_visiting_hunter, R.string.label_outlet_routes_next_day_visit_hunter),
    }),
    REQUISITES(5, "Requisites", R.string.outlet_info_requisites, new Field[]{
            new Field(0, "CheckingAccount", R.id.ew_outlet_requisites_rr, R.string.outlet_info_requisites_account),
            new Field(1, "BankCode", R.id.ew_outlet_requisites_bank_code, R.string.outlet_info_requisites_bank_code),
            new Field(2, "BankName", R.id.ew_outlet_requisites_bank_name, R.string.outlet_info_requisites_bank_name),
            new Field(3, "BankAddress", R.id.ew_outlet_requisites_bank_address, R.string.outlet_info_requisites_bank_address),
            new Field(4, "OKPOCode", R.id.ew_outlet_requisites_erdpou, R.string.outlet_info_requisites_erdpou),
            new Field(5, "TaxCode", R.id.ew_outlet_requisites_ppdv, R.string.outlet_info_requisites_ppdv),
            new Field(6, "IPN", R.id.ew_outlet_requisites_ipn, R.string.outlet_info_requisites_ipn),
    }),
    /**
     * CONTRACT holds 3 fields; DateFromContract has view id 0 like the two GENERAL entries.
     */
    CONTRACT(6, "Contract", R.string.outlet_info_contract, new Field[]{
            new Field(0, "ContractNumber", R.id.ew_outlet_contracts_contract, R.string.outlet_info_contract_number),
            new Field(1, "DateFromContract", 0, R.string.outlet_info_contract_start_date),
            new Field(2, "DateToContract", R.id.dt_outlet_contracts_date, R.string.outlet_info_contract_end_date),
    });

    /**
     * These are assigned only in the constructor and no method reassigns them.
     */
    private int attributeId;
    private String groupName;
    private int headerId;
    private Field[] fields;

    private EOutletRequisitesForEdit(int attributeId, String groupName, int headerId, Field[] fields) {
        this.attributeId = attributeId;
        this.groupName = groupName;
        this.headerId = headerId;
        this.fields = fields;
    }

    /**
     * Returns the int group number boxed as an Integer, for example 2 for WORKING_HOURS.
     */
    public Integer getAttributeId() {
        return attributeId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getHeaderId() {
        return headerId;
    }

    /**
     * Returns the array the constant holds, not a copy, so a change to its elements is seen by
     * every later caller.
     */
    public Field[] getFields() {
        return fields;
    }

    /**
     * Returns this group's fields only when the name matches groupName exactly, case included;
     * otherwise, and for a null argument, null. CONTACTS.getFieldsInGroup("Contacts") gives its 9
     * fields, while "contacts" gives null.
     */
    public Field[] getFieldsInGroup(String groupName) {
        return this.groupName.equals(groupName) ? fields : null;
    }

    /**
     * The index is the position in fields, which equals Field.id; an index past the end, such as 3
     * on CONTRACT, throws ArrayIndexOutOfBoundsException.
     */
    public Field getField(int index) {
        return fields[index];
    }

    /**
     * One editable detail: id is its position in the group, detailName its name, viewId an R.id
     * value and fieldLabel an R.string value.
     */
    public static class Field {
        public int id;
        public String detailName;
        public int fieldLabel;
        public int viewId;
        /**
         * Optional check deciding visibility; null means the field is always shown.
         */
        private FieldDisplayRequires fieldDisplayRequires;

        /**
         * Arguments come as id, detailName, viewId, fieldLabel: the view id precedes the label,
         * unlike the field declarations above. Every constant in this enum uses this form, so none
         * of them has a display check.
         */
        public Field(int id, String detailName, int viewId, int fieldLabel) {
            this(id, detailName, viewId, fieldLabel, null);
        }

        public Field(int id, String detailName, int viewId, int fieldLabel, FieldDisplayRequires fieldDisplayRequires) {
            this.id = id;
            this.detailName = detailName;
            this.fieldLabel = fieldLabel;
            this.fieldDisplayRequires = fieldDisplayRequires;
            this.viewId = viewId;
        }

        /**
         * With no check set this returns true; otherwise it asks showThisField on each call rather
         * than keeping an earlier answer.
         */
        public boolean showField() {
            return fieldDisplayRequires != null ? fieldDisplayRequires.showThisField() : true;
        }

        /**
         * Declared without public, so only code in this package can name or implement it and pass
         * it to the five-argument constructor.
         */
        interface FieldDisplayRequires {
            boolean showThisField();
        }
    }
}
