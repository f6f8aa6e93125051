/*
 * A LinkedList of QProps entries that adds only a serialization id.
 */
package com.solroren.sw.SWE.questionnaire;

import java.util.LinkedList;

public class QPropsList extends LinkedList<QProps>{
	private static final long serialVersionUID = 674732686675250062L;
}
