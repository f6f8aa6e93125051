/*
 * Plain holder for one journal template row, filled by JournalTemplateDao_Impl; dates stay as
 * database text and VatSum as a double.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

public class JournalTemplateModel {
    public String mTemplateId;
    public String mTemplateName;
    public String mCreatedDate;
    public double mVatSum;
    public String mExecutionDate;
    public String mCurrencyName;
    public String mOrderTypeName;
    public String mPayFormName;
    public String mResponsiblePerson;
    public String mOperationName;
}
