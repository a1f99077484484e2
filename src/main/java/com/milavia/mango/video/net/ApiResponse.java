/*
 * Envelope Gson parses from every response; ApiClient.request treats code 0 as success and passes
 * data on.
 */
package com.milavia.mango.video.net;

public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;
}
