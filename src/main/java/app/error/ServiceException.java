/*
 * Checked exception that carries an ErrorType, kept in errorCode, with or without a message.
 */
package app.error;

public class ServiceException extends Exception {

    private final ErrorType errorCode;

    public ServiceException(String msg, ErrorType errorType) {
        super(msg);
        errorCode = errorType;
    }

    public ServiceException(ErrorType errorType) {
        super();
        errorCode = errorType;
    }
}
