/*
 * Declares an empty public class with no fields or methods.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets;

public class HelperModel_$$ExternalSynthetic0 {
}
