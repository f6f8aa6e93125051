/*
 * Gives a linked list of QProps its own type, so it can be passed around by one name.
 */
package com.solroren.sw.general.questionnaire;

import java.util.LinkedList;

public class QPropsList extends LinkedList<QProps> {

    private static final long serialVersionUID = 674732686675250062L;
}
