/*
 * Declares an empty public class with no fields or methods.
 */
package com.solroren.sw.module.content.file_content_delivery;

public class ProxyFromTaskScheduler {
}
