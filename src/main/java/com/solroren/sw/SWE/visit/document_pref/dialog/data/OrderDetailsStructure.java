/*
 * Deprecated plain holder for one order's display fields (ordering person, execution status,
 * operation, order type, pay form name) plus a parent id, with no behaviour.
 */
package com.solroren.sw.SWE.visit.document_pref.dialog.data;

@Deprecated
public class OrderDetailsStructure {
    public String orderedPerson;
    public String executionStatus;
    public String operationName;
    public String orderType;
    public String payformName;
    public long parentId;
}
