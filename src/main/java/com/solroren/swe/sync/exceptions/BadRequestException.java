/*
 * Turns a sync server 400 response into an exception by parsing its JSON error body into a code
 * and a message. The code is kept for callers to branch on, and the message reads "code: message".
 */
package com.solroren.swe.sync.exceptions;

import com.google.gson.Gson;

import retrofit2.Response;

public class BadRequestException extends SyncServerException {
  /**
   * Sync server error info codes
   */
  public enum ErrorCode {
    NotError,
    UnexpectedError,

    /**
     * Fail to create task
     */
    CreateTaskFailed,

    /**
     * Fail to load schema
     */
    SchemaNotFound,

    /**
     * Requested file not found
     */
    FileNotFound,

    /**
     * Request wasn't processed in time
     */
    RequestTimeout,
  }

  private final ErrorCode code;

  public BadRequestException(Response<?> response) {
    this(getError(response));
  }

  private BadRequestException(Error err) {
    super(400, err.code.name() + ": " + err.message);
    code = err.code;
  }

  public ErrorCode getErrorCode() {
    return code;
  }

  private static Error getError(Response<?> response) {
    Error err = new Gson().fromJson(response.errorBody().charStream(), Error.class);
    // Gson returns null for an empty body, and a missing or unmatched code becomes
    // UnexpectedError, so an empty body yields the message "UnexpectedError: null".
    if (err == null) err = new Error();
    if (err.code == null) err.code = ErrorCode.UnexpectedError;
    return err;
  }

  @SuppressWarnings("WeakerAccess")
  private static class Error {
    public ErrorCode code;
    public String message;
  }
}
