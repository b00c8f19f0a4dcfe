/*
 * Checked exception that carries an integer error code next to its message. The code starts as
 * ErrorMessages.UNKNOWN_ERROR and changes only when a code is passed in directly or copied from a
 * GalnovioException cause. The String and ApiResponse constructors keep the default.
 */
package com.milefen.gaming.toolbox;

import app.reward.api.ApiResponse;
import app.reward.api.ErrorMessages;

public class GalnovioException extends Exception {
    public GalnovioException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Looks up the message text for the code and then stores the code itself, so both stay in
     * agreement.
     */
    public GalnovioException(Integer errorCode) {
        super(ErrorMessages.getInstance().getMessage(errorCode));
        setErrorCode(errorCode);
    }

    /**
     * The error code is copied only from a GalnovioException cause.
     */
    public GalnovioException(Exception cause) {
        super(cause);
        if (cause instanceof GalnovioException) {
            setErrorCode(((GalnovioException) cause).getErrorCode());
        }
    }

    public GalnovioException(ApiResponse response) {
        // Builds the message as "status(code): message" from the response; the error code stays
        // UNKNOWN_ERROR.
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMessage()));
    }

    /**
     * Java runs field initializers before the rest of the constructor body, so this default is
     * applied before setErrorCode in the constructors above, whatever order the lines appear in.
     */
    private Integer errorCode = ErrorMessages.UNKNOWN_ERROR;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        // A null code is ignored and the current value is kept, so a cause with no code cannot
        // blank out the default.
        if (errorCode != null) {
            this.errorCode = errorCode;
        }
    }
}
