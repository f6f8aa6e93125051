/*
 * Empty base type with no members; EditVisitOutletModel extends it.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class BaseEditVisitModel {
}
