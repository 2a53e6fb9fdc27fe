// Stand-in for the platform SDK: its unchecked error.
package com.videogo.exception;

public class BaseSdkRuntimeException extends RuntimeException {
    public BaseSdkRuntimeException(String message) {
        super(message);
    }
}
