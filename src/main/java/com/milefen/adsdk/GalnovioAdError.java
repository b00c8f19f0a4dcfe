/*
 * The error cannot change once built. Its code is text, so numeric network codes arrive as
 * strings, and toString puts both fields on one line for logs.
 */
package com.milefen.adsdk;

/**
 * An ad network's error, as the ad listeners receive it: a code and a message.
 */
public class GalnovioAdError {
    private final String code;
    private final String errMsg;

    public GalnovioAdError(String code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "GalnovioAdError{code=" + code + ", errMsg=" + errMsg + "}";
    }
}
