package com.zalvolio.wyh.lib.http;

/**
 * A failed request: -100 for a transport error, -101 for a bad HTTP status or an unreadable
 * body, otherwise the server's non-zero code with its msg.
 */
public class HttpError {
    private int code;
    private String message;

    /**
     * This constructor leaves message null, so getMessage() can return null.
     */
    public HttpError(int code) {
        this.code = code;
    }

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
