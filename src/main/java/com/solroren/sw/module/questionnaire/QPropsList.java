/*
 * A LinkedList of QProps with a fixed serialVersionUID for serialization.
 */
package com.solroren.sw.module.questionnaire;

import java.util.LinkedList;

public class QPropsList extends LinkedList<QProps> {
    private static final long serialVersionUID = 674732686675250062L;
}
