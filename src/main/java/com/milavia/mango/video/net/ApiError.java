/*
 * Non-zero server code and message, as passed to ResponseCallback.onError.
 */
package com.milavia.mango.video.net;

public class ApiError {
    public int code;
    public String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
