/*
 * Declares an empty final class with no fields or methods.
 */
package com.solroren.sw.SWE.db.units.Outlets;

public final class DbOutletCustFields$$ExternalSyntheticBackportWithForwarding0 {}
