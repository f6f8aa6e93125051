/*
 * Checked exception that carries an HTTP status code alongside the error message, which
 * getResponseCode reads back.
 */
package com.solroren.sw.module.content.content_task.exception;

public class HttpException extends Exception
{

    private int mHttpCode;

    public HttpException(int httpCode, String errorMsg)
    {
        super(errorMsg);
        mHttpCode = httpCode;
    }

    public int getResponseCode() {
        return mHttpCode;
    }
}
