/*
 * Kinds of failure that a ServiceException records in its errorCode.
 */
package app.error;

public enum ErrorType {
    BAD_CONFIG,
    UNAVAILABLE,
    TOO_MANY_REQUESTS
}
