/*
 * Retrofit endpoint declarations. Every call is a POST carrying the common query map and a
 * prebuilt JSON body from ApiClient.buildParams, and returns the ApiResponse envelope that
 * ApiClient.request unwraps. The paths are relative, so they resolve under the base URL fixed in
 * ApiClient.init.
 */
package com.milavia.mango.video.net;

import com.milavia.mango.video.entity.HomeTab;
import com.milavia.mango.video.entity.Video;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {
    @POST("tabs")
    Call<ApiResponse<List<HomeTab>>> fetchTabs(@QueryMap Map<String, Object> query, @Body RequestBody body);

    @POST("videos")
    Call<ApiResponse<List<Video>>> fetchVideos(@QueryMap Map<String, Object> query, @Body RequestBody body);

    @POST("video/list")
    Call<ApiResponse<List<Video>>> fetchVideoList(@QueryMap Map<String, Object> query, @Body RequestBody body);

    @POST("video/url")
    Call<ApiResponse<String>> fetchPlayUrl(@QueryMap Map<String, Object> query, @Body RequestBody body);

    @POST("video/relations")
    Call<ApiResponse<List<Video>>> fetchRelations(@QueryMap Map<String, Object> query, @Body RequestBody body);
}
