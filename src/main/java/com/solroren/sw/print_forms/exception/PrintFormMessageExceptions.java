/*
 * Checked exception that callers must catch or declare; the no-argument constructor supplies the
 * fixed message "message exception" instead of a caller's text.
 */
package com.solroren.sw.print_forms.exception;

/**
 * The general Exception.
 */
public class PrintFormMessageExceptions extends Exception {

    /* Class variables */

    private static final long serialVersionUID = -1837668697421759779L;

    /* Constructors */

    public PrintFormMessageExceptions() {
        super("message exception");
    }

    public PrintFormMessageExceptions(final String detailedMessage) {
        super(detailedMessage);
    }
}
