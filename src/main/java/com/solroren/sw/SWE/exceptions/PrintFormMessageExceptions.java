package com.solroren.sw.SWE.exceptions;

/**
 * Checked exception, so callers must catch or declare it; the no-argument form carries a fixed
 * generic message.
 */
public class PrintFormMessageExceptions extends Exception {

    private static final long serialVersionUID = -1837668697421759779L;
    //Create new Exception with default message
    public PrintFormMessageExceptions() {
        super("message exception");
    }
    //Create new Exception with custom message
    public PrintFormMessageExceptions(String message) { super(message);

    }

}
