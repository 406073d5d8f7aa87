/*
 * Stand-in for the ad SDK's error (the SDK is not rebuilt): an error code and a message.
 */
package com.ogury.core;

public class OguryError extends Exception {

    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
