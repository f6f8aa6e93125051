/*
 * Row model for one entry in the document-copy list, filled field by field from result columns
 * whose names are given in each @Column annotation. A row is either a saved visit with its order
 * or a draft order template. getUniqueId picks a key that works for both kinds, and the has*
 * checks read single bits of the transact flag set.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db;

import com.solroren.sw.corelib.db.collection.Column;

@SuppressWarnings("unused")
public class CopyDocumentModel{

    @Column(id = true, name = "ID")
    public long id;
    @Column(name = "OlCard_Id")
    public long olCardId;
    @Column(name = "IdTransact")
    public int transactId;
    @Column(name = "ActionDate")
    public String actionDate;
    @Column(name = "IsOrderReturn")
    public boolean isOrderReturn = false;
    @Column(name = "DocumentSumInclVat")
    public double orderSum;
    @Column(name = "ExecutionDate")
    public String executionDate;
    @Column(name = "CurrencyShortName")
    public String currencyLabel;
    @Column(name = "PayedAmountSum")
    public double payedAmount;
    @Column(name = "OrderTypeName")
    public String orderType;
    @Column(name = "PayformName")
    public String payFormName;
    @Column(name = "ResponsiblePerson")
    public String orderedPerson;
    @Column(name = "Operation_Name")
    public String operationName;
    @Column(name = "DenialName")
    public String executionStatus;
    @Column(name = "IsDraft")
    public boolean isDraft;
    @Column(name = "Template_Id")
    public String templateId;
    @Column(name = "TemplateName")
    public String templateName;
    @Column(name = "PayForm_Id")
    public int payFormId;
    @Column(name = "PayFormType")
    public Integer payFormType;
    @Column(name = "SyncStatus")
    public int syncStatus;
    @Column(name = "W_Id")
    public String warehouseId;

    public long getUniqueId() {
        // Draft rows carry no numeric ID, so the hash of the template id string serves as the key
        // instead; for drafts, templateId must therefore be non-null.
        return isDraft ? templateId.hashCode() : id;
    }

    public final boolean hasOrder() {
        // transactId is a bit set where 1 is order, 2 is distribution and 4 is facing; for
        // example, 5 means order and facing without distribution.
        return (transactId & 0x01) != 0;
    }

    public final boolean hasDistribution() {
        return (transactId & 0x02) != 0;
    }

    public final boolean hasFacing() {
        return (transactId & 0x04) != 0;
    }
}
