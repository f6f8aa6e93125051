/*
 * Holds one copied-document row as public fields filled by CopyDocumentDao_Impl. It adds helpers
 * that derive a list identity and decode transactId as bit flags.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class CopyDocumentModel {
    public long id;

    public long olCardId;

    public String actionDate;

    public String executionDate;

    public String currencyLabel;

    public int syncStatus;

    public double orderSum;

    public double payedAmount;

    public int transactId;

    public boolean isOrderReturn = false;

    public String orderType;

    public String payFormName;

    public String orderedPerson;

    public String operationName;

    public String executionStatus;

    public String templateName;

    public String templateId;

    public boolean isDraft;

    public int payFormId;

    public Integer payFormType;

    public String warehouseId;

    /**
     * Получение уникального идентификатора документа.
     *
     * @return хеш templateId, если документ черновик, иначе id.
     */
    public long getUniqueId() {
        // When isDraft is set, templateId must be non-null; its int hash is widened to long and
        // may be negative, for example a hash of -5 gives -5L.
        return isDraft ? templateId.hashCode() : id;
    }

    /**
     * transactId works as a bit set: 5 (binary 101) makes hasOrder and hasFacing true and
     * hasDistribution false, since only bit value 2 drives hasDistribution.
     */
    public final boolean hasOrder() {
        return (transactId & 1) != 0;
    }

    public final boolean hasDistribution() {
        return (transactId & 2) != 0;
    }

    public final boolean hasFacing() {
        return (transactId & 4) != 0;
    }
}
