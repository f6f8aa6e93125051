/*
 * A LinkedList of QRPair entries that adds only a serialization id.
 */
package com.solroren.sw.SWE.questionnaire;

import java.util.LinkedList;

public class QRList extends LinkedList<QRPair>{
	private static final long serialVersionUID = 6349947893717081764L;
}
