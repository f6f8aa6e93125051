/*
 * Unchecked exception with the four standard constructors, so it needs no throws clause and can
 * wrap a cause.
 */
package com.solroren.sw.module.content.content_task.exception;

public class IllegalPropertySetDataException extends RuntimeException {

    public IllegalPropertySetDataException() {

    }

    public IllegalPropertySetDataException(String s) {
        super(s);
    }

    public IllegalPropertySetDataException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public IllegalPropertySetDataException(Throwable throwable) {
        super(throwable);
    }

}
