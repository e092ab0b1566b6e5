package com.quavebex.pouliseto.rest;

/**
 * The "error" object of a RestResponse reply: {"message": text to show, "code": e.g. "2"}.
 * Declared in this package so that RestResponse.error resolves here and not to java.lang.Error.
 */
public class Error {

    private String message;

    private String code;

    public String getErrorMessage() {
        return message;
    }

    public String getErrorCode() {
        return code;
    }
}
