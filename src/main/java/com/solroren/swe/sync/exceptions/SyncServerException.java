/*
 * Exception holding an HTTP status code. The Response constructor wraps the response in Retrofit's
 * HttpException to reuse its message and status code.
 */
package com.solroren.swe.sync.exceptions;

import retrofit2.Response;

public class SyncServerException extends Exception {
  private int code = 200;

  private SyncServerException(retrofit2.HttpException e) {
    super(e.getMessage());
    code = e.code();
  }

  public SyncServerException(Response<?> response) {
    this(new retrofit2.HttpException(response));
  }

  public SyncServerException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
