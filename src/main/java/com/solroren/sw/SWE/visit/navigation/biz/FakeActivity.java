/*
 * Three fixed activity kinds, with no behavior of their own.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

public enum FakeActivity {
    VISIT,
    VISIT_PHOTO,
    TELEGRAM
}
