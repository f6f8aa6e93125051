/*
 * Unchecked exception type carrying no message, cause or extra fields.
 */
package com.solroren.sw.core;

public class ProcessRecreatedException extends RuntimeException {
}
