/*
 * Sends server-side error codes into each callback's onFailure path, so callers handle API errors
 * and transport failures in the same code.
 */
package com.milavia.mango.video.net;

import com.milavia.mango.video.util.Logger;

import java.io.IOException;

public class ErrorHandler {
    /** Logs the error and ends the caller's loading through onFailure(..., false). */
    public static void handle(ResponseCallback<?> callback, ApiError error) {
        Logger.log("api error " + error.code + ": " + error.message);
        callback.onFailure(new IOException(error.message), false);
    }
}
