/*
 * Owns the single Retrofit ApiService and the request plumbing around it. init must run first to
 * build the service. Callers then take a query map and JSON body from buildParams, pass the
 * resulting Call to request, and get a ResponseCallback outcome on the main thread. fetchPlayUrl
 * and fetchRelations wrap this for id-only calls and deliver only non-null data to a plain
 * Consumer.
 */
package com.milavia.mango.video.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.util.Logger;
import com.milavia.youliao.video.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * Null until init runs; every request goes through this one instance.
     */
    private static ApiService service;

    /** Base URL: system property api.base.url, else the api_base_url string. */
    public static void init(Context context) {
        // When the system property is set, it overrides the resource value.
        String url = System.getProperty("api.base.url", context.getString(R.string.api_base_url));
        // Retrofit rejects a base URL whose path does not end in a slash; appending one keeps
        // relative paths such as video/url under the base path.
        if (!url.endsWith("/")) url += "/";
        // Plain Gson reads the catalogue's ISO-8601 publishTime; callbacks go to the main thread.
        service = new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build().create(ApiService.class);
    }

    public static ApiService getService() {
        return service;
    }

    /** Common query parameters, and params (may be null) as the JSON body. */
    public static Pair<Map<String, Object>, RequestBody> buildParams(Map<String, Object> params) {
        // Every call sends os=android and ver=1 as query parameters, while the real parameters
        // travel in the POST body.
        Map<String, Object> query = new HashMap<>();
        query.put("os", "android");
        query.put("ver", 1);
        // A null params map still yields a valid empty JSON object as the body.
        return new Pair<>(query, RequestBody.create(JSON, params == null ? "{}" : gson.toJson(params)));
    }

    /**
     * Enqueued on OkHttp's threads; the executor set in init posts each callback to the main
     * thread, so callers can touch views directly.
     */
    public static <T> void request(Call<ApiResponse<T>> call, ResponseCallback<T> cb) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(Call<ApiResponse<T>> c, Response<ApiResponse<T>> response) {
                ApiResponse<T> body = response.body();
                // body is null for a non-2xx status or an empty body; for example, HTTP 404
                // becomes onFailure(IOException("HTTP 404"), false).
                if (body == null) {
                    cb.onFailure(new IOException("HTTP " + response.code()), false);
                } else if (body.code == 0) {
                    // Code 0 alone counts as success, and data is passed on even when it is null.
                    cb.onSuccess(body.data);
                } else {
                    cb.onError(new ApiError(body.code, body.msg));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> c, Throwable t) {
                // Only IOExceptions count as network errors; anything else, such as a conversion
                // error, passes false.
                cb.onFailure(t, t instanceof IOException);
            }
        });
    }

    public static void fetchPlayUrl(String id, Consumer<String> onUrl) {
        Pair<Map<String, Object>, RequestBody> p = idParams(id);
        // The Consumer runs only when the server returns a non-null URL; errors and failures are
        // logged and the Consumer is not called.
        request(service.fetchPlayUrl(p.first, p.second), consumer(onUrl));
    }

    public static void fetchRelations(String id, Consumer<List<Video>> onResult) {
        Pair<Map<String, Object>, RequestBody> p = idParams(id);
        request(service.fetchRelations(p.first, p.second), consumer(onResult));
    }

    /**
     * Builds the common query and a JSON body holding only id, shared by the id-based calls.
     */
    private static Pair<Map<String, Object>, RequestBody> idParams(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return buildParams(params);
    }

    /** Hands non-null data on; errors and failures are only logged. */
    private static <T> ResponseCallback<T> consumer(Consumer<T> consumer) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A successful response with null data is dropped without a log line.
                if (data != null) consumer.accept(data);
            }

            @Override
            public void onError(ApiError error) {
                // ErrorHandler logs the code and then calls this object's onFailure, so an API
                // error produces two log lines: one with the code, one as a failed request.
                ErrorHandler.handle(this, error);
            }

            @Override
            public void onFailure(Throwable throwable, boolean isNetworkError) {
                Logger.log("request failed: " + throwable);
            }
        };
    }
}
