/*
 * ApiClient.request calls one of these per response, on the main thread.
 */
package com.milavia.mango.video.net;

public interface ResponseCallback<T> {
    void onSuccess(T data);

    void onError(ApiError error);

    void onFailure(Throwable throwable, boolean isNetworkError);
}
