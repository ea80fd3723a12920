package app.error;

import t5.AppException;

public class ServiceException extends AppException {

    /**
     * Set once by either constructor and never reassigned.
     */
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
