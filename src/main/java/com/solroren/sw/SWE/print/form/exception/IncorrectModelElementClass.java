/*
 * Unchecked exception with no state of its own; the optional message goes to RuntimeException.
 */
package com.solroren.sw.SWE.print.form.exception;

public class IncorrectModelElementClass extends RuntimeException {

	private static final long serialVersionUID = -6414853618504913345L;


	public IncorrectModelElementClass() {
		super();
	}

	public IncorrectModelElementClass(String s) {
		super(s);
	}
}
