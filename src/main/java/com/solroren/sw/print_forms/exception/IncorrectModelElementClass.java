/*
 * Unchecked exception with an optional detail message; the no-argument constructor leaves the
 * message null, and no throws clause is needed.
 */
package com.solroren.sw.print_forms.exception;

public class IncorrectModelElementClass extends RuntimeException {

	/* Class variables */

	private static final long serialVersionUID = -6414853618504913345L;

	/* Constructors */

	public IncorrectModelElementClass() {
	}

	public IncorrectModelElementClass(final String detailedMessage) {
		super(detailedMessage);
	}
}
