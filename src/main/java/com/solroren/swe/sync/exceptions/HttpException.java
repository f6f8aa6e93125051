/*
 * Carries an HTTP status code inside an IOException, with the message built as "HTTP <code>
 * <msg>".
 */
package com.solroren.swe.sync.exceptions;

import java.io.IOException;

public class HttpException extends IOException {
  private int mHttpCode;
  public HttpException(int code, String msg) {
    super("HTTP " + code + " " + msg);
    mHttpCode = code;
  }

  public int getResponseCode() {
    return mHttpCode;
  }
}
