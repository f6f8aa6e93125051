/*
 * Selects whether FilterItem matches by substring LIKE or exact equality.
 */
package com.solroren.sw.module.global.utils.filter;

public enum comparison {
    eLike,
    eEquals
}
