/*
 * Unchecked exception for initialisation failures that carries an integer error code with its
 * message and is built only through the static factory.
 */
package com.oblatix.sdk.videotalk.exception;

/** 初始化失败，code 为 EvcErrorMessage 的错误码 */
public class InitRuntimeException extends RuntimeException {
    private final int code;

    private InitRuntimeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static InitRuntimeException create(int code, String message) {
        return new InitRuntimeException(code, message);
    }

    public int getCode() {
        return code;
    }
}
