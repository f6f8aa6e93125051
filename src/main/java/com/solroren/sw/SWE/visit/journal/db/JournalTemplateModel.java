/*
 * Holds one saved document template row, binding each public field through @Column to a result
 * column. These are template id and name, order type, currency, VAT sum, pay form, creation and
 * execution dates, responsible person and operation.
 */
package com.solroren.sw.SWE.visit.journal.db;

import com.solroren.sw.corelib.db.collection.Column;

public class JournalTemplateModel {
    @Column(name = "Template_Id")
    public String mTemplateId;
    @Column(name = "Name")
    public String mTemplateName;
    @Column(name = "OrderTypeName")
    public String mOrderTypeName;
    @Column(name = "CurrencyName")
    public String mCurrencyName;
    @Column(name = "VatSum")
    public double mVatSum;
    @Column(name = "PayFormName")
    public String mPayFormName;
    @Column(name = "CreatedDate")
    public String mCreatedDate;
    @Column(name = "ExecutionDate")
    public String mExecutionDate;
    @Column(name = "ResponsiblePerson")
    public String mResponsiblePerson;
    @Column(name = "OperationName")
    public String mOperationName;
}
