/*
 * Defines the fixed catalogue of outlet information groups. Each group pairs a numeric attribute
 * id, a group name and a header string resource with an ordered array of Field entries. Each Field
 * carries its own id, a detail name, a label resource and an optional predicate that decides, when
 * asked, whether the field is shown. Callers can reach a field by array position or by matching
 * its id, and can reach a group by scanning all constants for its attribute id. Attribute ids do
 * not follow declaration order: LICENSE is declared second but has id 9.
 */
package com.solroren.sw.general.outlets;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;

public enum EOutletAttributes {
	
    /**
     * In this group and every other, field ids run 0, 1, 2 and so on, matching their array
     * positions, so getField(id) and getFieldFromId(id) return the same entry; a field added out
     * of sequence would make them differ. ShipsAllowed is shown only while the
     * B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP preference is false. The lambda reads that
     * preference on every showField call, so a changed setting takes effect without rebuilding
     * anything.
     */
    DEBTS(0, "Receivables", R.string.outlet_info_receivables, new Field[]{
            new Field(0, "Debts", R.string.outlet_info_debts),
            new Field(1, "KegDebt", R.string.outlet_info_debts_kegs),
            new Field(2, "LastPayment", R.string.outlet_info_debts_last_payment),
            new Field(3, "DelayDays", R.string.outlet_info_debts_limit_delay),
            new Field(4, "OutstandingDebts", R.string.outlet_info_debts_debt_overdue),
            new Field(5, "DaysOverdueReceivables", R.string.outlet_info_debts_days_overdue_receivables),
            new Field(6, "DebtLimit", R.string.outlet_info_debts_limit),
			new Field(7, "FreeCreditLimit", R.string.outlet_info_debts_free_credit_limit),
            new Field(8, "AverageVolumeOfOrders", R.string.outlet_info_debts_average_amount),
            new Field(9, "ShipsAllowed", R.string.outlet_info_debts_shipment, () -> !Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()),
            new Field(10, "DebtDetails", R.string.outlet_info_debts_details),
    }),
    /**
     * Although it is declared second, it carries attribute id 9, so code that orders groups by id
     * rather than by values() puts it last; its only field reuses the group's header string as its
     * label.
     */
    LICENSE(9, "License", R.string.outlet_info_debts_license, new Field[]{
            new Field(0, "LicenseStatus", R.string.outlet_info_debts_license),
    }),
    /**
     * The LastVisit predicate always returns true, which behaves the same as having no predicate.
     * NextVisit appears only while the B_MARS_MODE preference is true.
     */
    GENERAL(1, "General", R.string.outlet_info_general, new Field[]{
            new Field(0, "LastVisit", R.string.outlet_info_general_last_visit_date, () -> true),
            new Field(1, "Name", R.string.outlet_info_general_legal_name),
            new Field(2, "Address", R.string.outlet_info_general_legal_address),
            new Field(3, "TradingName", R.string.outlet_info_general_real_name),
            new Field(4, "DeliveryAddress", R.string.outlet_info_general_real_address),
            new Field(5, "LegalEntity", R.string.outlet_info_general_legal_face),
            new Field(6, "ResponsiblePerson", R.string.outlet_info_general_responsible_person),
            new Field(7, "ExternalCode", R.string.outlet_info_general_external_code),
            new Field(8, "OLCode", R.string.outlet_info_general_code_go),
            new Field(9, "OutletId", R.string.outlet_info_general_internal_code),
            new Field(10, "Subtype", R.string.outlet_info_general_type),
            new Field(11, "GeographyObject", R.string.outlet_info_general_geography_object),
			new Field(12, "Network", R.string.outlet_info_general_network),
			new Field(13, "ExternalFormat", R.string.outlet_info_general_external_format),
			new Field(14, "CoveringPoint", R.string.outlet_info_general_cover_point),
			new Field(15, "NextVisit", R.string.outlet_info_general_next_visit_date, () -> Preferences.getObj().B_MARS_MODE.get()),
			new Field(16, "LocalOutletCodeAndName", R.string.outlet_info_general_local_outlet),
            new Field(17, "Coordinates", R.string.label_outlet_general_coordinates),
            new Field(18, "Indicators", R.string.outlet_info_pss_reports_indicator),
            new Field(19, "TelesellerCallDate", R.string.outlet_info_details_teleseller_call_date),
    }),
        
     CONTACTS(2, "Contacts", R.string.outlet_info_contacts, new Field[]{
            new Field(0, "Director", R.string.outlet_info_contacts_director),
            new Field(1, "Phone", R.string.outlet_info_contacts_phone),
            new Field(2, "Fax", R.string.outlet_info_contacts_fax),
            new Field(3, "EmailAddress", R.string.outlet_info_contacts_email),
            new Field(4, "Manager", R.string.outlet_info_contacts_manager),
            new Field(5, "MarkManager", R.string.outlet_info_contacts_expert),
            new Field(6, "MarkManagerPhone", R.string.outlet_info_contacts_expert_phone),
            new Field(7, "Accountant", R.string.outlet_info_contacts_accountant),
            new Field(8, "AccountantPhone", R.string.outlet_info_contacts_accountant_phone)
    }),
        
    REQUISITES(3, "Details", R.string.outlet_info_requisites, new Field[]{
            new Field(0, "CheckingAccount", R.string.outlet_info_requisites_account),
            new Field(1, "BankCode", R.string.outlet_info_requisites_bank_code),
            new Field(2, "BankName", R.string.outlet_info_requisites_bank_name),
            new Field(3, "BankAddress", R.string.outlet_info_requisites_bank_address),
            new Field(4, "OKPOCode", R.string.outlet_info_requisites_erdpou),
            new Field(5, "TaxCode", R.string.outlet_info_requisites_ppdv),
            new Field(6, "IPN", R.string.outlet_info_requisites_ipn),
    }),
    
    CHARACTERISTICS(4, "Specifications", R.string.outlet_info_characteristics, new Field[]{
            new Field(0, "ProximityFactor", R.string.outlet_info_characteristics_location_factor),
            new Field(1, "Placement", R.string.outlet_info_characteristics_location),
            new Field(2, "TradingArea", R.string.outlet_info_characteristics_trading_area),
            new Field(3, "Warehouse", R.string.outlet_info_characteristics_warehouse),
            new Field(4, "NumberOfCustomersPerDay", R.string.outlet_info_characteristics_customers_per_day),
            new Field(5, "StockLimit", R.string.outlet_info_characteristics_trading_stocks),
            new Field(6, "VisitFrequencyDays", R.string.outlet_info_characteristics_visit_frequency),
            new Field(7, "CashFlow", R.string.outlet_info_characteristics_cash_flow),
            new Field(8, "LiscenseControl", R.string.outlet_info_debts_licenses_control),
            new Field(9, "PlannedVisitingTime", R.string.outlet_info_planned_visiting_time),
            new Field(10, "Planned\u0421ompletionVisitingTime", R.string.outlet_info_planned_completion_visit_time),
    }),
    
    WORKING_HOURS(5, "ModeOfWork", R.string.outlet_info_working_hours, new Field[]{
            new Field(0, "WorkingBeginTime", R.string.outlet_info_working_hours_from),
            new Field(1, "WorkingEndTime", R.string.outlet_info_working_hours_to),
            new Field(2, "NotWorkingTimeBegin", R.string.outlet_info_brake_from),
            new Field(3, "NotWorkingTimeEnd", R.string.outlet_info_brake_to),
    }),
    
    QUALIFIER_ADDRESSES(6, "QualifierAddresses",R.string.outlet_info_qualifier_addresses, new Field[]{
            new Field(0, "AddressesClassification",R.string.outlet_info_qualifier_addresses_object),
            new Field(1, "House",R.string.outlet_info_qualifier_addresses_house_number),
            new Field(2, "HouseLetter",R.string.outlet_info_qualifier_addresses_house_letter),
            new Field(3, "HouseBlock",R.string.outlet_info_qualifier_addresses_block_number),
            new Field(4, "HouseBlockLetter",R.string.outlet_info_qualifier_addresses_block_letter),
            new Field(5, "Appartment",R.string.outlet_info_qualifier_addresses_apartment),
            new Field(6, "Place",R.string.outlet_info_qualifier_addresses_place)
    }),
    
    CONTRACT(7, "Agreement", R.string.outlet_info_contract, new Field[]{
            new Field(0, "ContractNumber", R.string.outlet_info_contract_number),
            new Field(1, "ContractStartDate", R.string.outlet_info_contract_start_date),
            new Field(2, "ContractEndDate", R.string.outlet_info_contract_end_date),
            new Field(3, "ContractFinishInDays", R.string.outlet_info_contract_finish_in_XX_days),

    }),
    COMMENTS(8, "Comments", R.string.outlet_info_comments, new Field[]{
            new Field(0, "Comment", R.string.outlet_info_comment),
    });
    
    /**
     * The constructor sets these once and nothing here reassigns them. getFields returns this same
     * array, so callers must not write into it, or the shared constant changes for every user.
     */
    private int mAttributeIdd;
    private String mGroupName;
    private int mHeaderId;
    private Field[] mFields;

    EOutletAttributes(int attributeId, String groupName, int headerId, Field[] fields) {
        mAttributeIdd = attributeId;
        mGroupName = groupName;
        mHeaderId = headerId;
        mFields = fields;
    }
    
    /**
     * Boxes the int into an Integer. getFromId compares the result with == against an int, which
     * unboxes it, so the comparison is by value rather than by reference.
     */
    public Integer getAttributeId() {
        return mAttributeIdd;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    public Field[] getFields() {
        return mFields;
    }
    
    /**
     * Indexes by array position, not by Field.id. An index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException; for example, getField(11) on DEBTS fails because that array
     * holds 11 entries.
     */
    public Field getField(int id) {
        return mFields[id];
    }

    /**
     * Scans in order and returns the first field whose id matches, or null when none does, so
     * callers must check for null.
     */
    public Field getFieldFromId(int fieldId) {
        for (Field field : mFields) {
            if (field.id == fieldId) {
                return field;
            }

        }
        return null;
    }

    /**
     * Ignores the constant it is called on and scans all values(). For example,
     * GENERAL.getFromId(9) returns LICENSE, and an unknown id yields null.
     */
    public EOutletAttributes getFromId(int id) {
        for (EOutletAttributes type : values()) {
            if (type.getAttributeId()==id) return type;
        }
        return null;
    }

    /**
     * One entry of a group; callers read its public fields directly.
     */
    public static class Field {

        /**
         * Each field may supply this as a lambda; showField evaluates it lazily on every call.
         */
        interface FieldDisplayRequires {
            boolean showThisField();
        }

        public int id;
        public String detailName;
        public int fieldLabel;
        private FieldDisplayRequires fieldDisplayRequires;

        /**
         * Leaves the predicate null, which showField treats as always visible.
         */
        public Field(int id, String detailName, int fieldLabel) {
            this(id, detailName, fieldLabel, null);
        }
        public Field(int id, String detailName, int fieldLabel, FieldDisplayRequires displayRequired) {
            this.id = id;
            this.detailName = detailName;
            this.fieldLabel = fieldLabel;
            this.fieldDisplayRequires = displayRequired;
        }

        /**
         * Returns true when no predicate was given; otherwise returns whatever the predicate
         * reports at the moment of the call.
         */
        public boolean showField() {
            return ((fieldDisplayRequires != null) ? fieldDisplayRequires.showThisField() : true);
        }
    }
}
