/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.solroren.sw.SWE.print.form.printer;

public class ZonerichPrinter {
}
