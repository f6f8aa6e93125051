/*
 * Declares four constants with no fields or methods, so ordinal() follows the declared order.
 */
package com.solroren.sw.SWE.enums;

public enum EDistrFacingType {
    ePresence, eStock, eNotCheck, eAbsent
}
