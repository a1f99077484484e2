/*
 * Tests the network layer against the server inherited from Host. It covers channel paging and the
 * other list endpoints, and how ApiClient.request routes success, API errors and I/O failures to
 * the callback. It also checks how VideoRepository keeps history and collections.
 */
package com.milavia.mango.video;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.ApiError;
import com.milavia.mango.video.net.ApiService;
import com.milavia.mango.video.net.ErrorHandler;
import com.milavia.mango.video.net.ResponseCallback;
import com.milavia.mango.video.net.VideoRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class ApiTest extends Host {
    private final ApiService api = ApiClient.getService();

    /**
     * Extra arguments are key/value pairs, so more must have even length, with a String at each
     * even index.
     */
    private static Pair<Map<String, Object>, RequestBody> params(String key, Object value, Object... more) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        for (int i = 0; i < more.length; i += 2) map.put((String) more[i], more[i + 1]);
        return ApiClient.buildParams(map);
    }

    private static List<String> ids(List<Video> videos) {
        return videos.stream().map(v -> v.id).collect(toList());
    }

    private List<String> page(Pair<Map<String, Object>, RequestBody> p) throws Exception {
        List<Video> videos = api.fetchVideos(p.first, p.second).execute().body().data;
        // List responses carry no play URL; that comes only from fetchPlayUrl.
        for (Video v : videos) assertNull(v.url);
        return ids(videos);
    }

    @Test
    public void serverPagesChannelsListsOthersAndAnswers404ForUnknownIds() throws Exception {
        assertEquals(asList("h1", "h2", "h3", "h4"), page(params("channel_id", "hot", "load_type", 2)));
        // The same params object is reused, so the server's answer depends on call order.
        // load_type 2 gives the first page, 0 continues with h5 and h6 and then nothing, and 1
        // starts again from h1.
        Pair<Map<String, Object>, RequestBody> next = params("channel_id", "hot", "load_type", 0);
        assertEquals(asList("h5", "h6"), page(next));
        assertEquals(asList(), page(next));
        assertEquals(asList("h1", "h2", "h3", "h4"), page(params("channel_id", "hot", "load_type", 1)));
        Pair<Map<String, Object>, RequestBody> p = params("id", "h1", "pg", 2);
        assertEquals(asList("h6", "f1", "f2", "f3"), ids(api.fetchVideoList(p.first, p.second).execute().body().data));
        assertEquals(asList("h2", "h3", "h4", "h5", "h6"), ids(api.fetchRelations(p.first, p.second).execute().body().data));
        assertEquals("http://localhost/media/h1.mp4", api.fetchPlayUrl(p.first, p.second).execute().body().data);
        p = params("id", "x");
        // An unknown id still gets a response body, with 404 in its code field.
        assertEquals(404, api.fetchRelations(p.first, p.second).execute().body().code);
    }

    @Test
    public void requestRoutesCodeZeroToSuccessOthersThroughErrorToFailureAndIoErrorsAsNetwork() throws Exception {
        List<String> calls = new ArrayList<>();
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            public void onSuccess(String data) {
                calls.add(data);
            }

            public void onError(ApiError error) {
                calls.add("error " + error.code);
                // The expected list shows that ErrorHandler.handle answers the 404 with
                // onFailure(false) after onError.
                ErrorHandler.handle(this, error);
            }

            public void onFailure(Throwable throwable, boolean isNetworkError) {
                calls.add("failure " + isNetworkError);
            }
        };
        for (String id : asList("h2", "x", "h3")) {
            if (id.equals("h3")) {
                // Binding port 0 picks a free port, and closing it at once leaves nothing
                // listening there, so the h3 request fails as a network error.
                try (ServerSocket closed = new ServerSocket(0)) {
                    System.setProperty("api.base.url", "http://localhost:" + closed.getLocalPort() + "/");
                }
                ApiClient.init(RuntimeEnvironment.getApplication());
            }
            int count = calls.size();
            Pair<Map<String, Object>, RequestBody> p = params("id", id);
            ApiClient.request(ApiClient.getService().fetchPlayUrl(p.first, p.second), callback);
            // Waits for a new entry that isn't an error line, because an API error is followed by
            // a failure call on the same callback.
            waitFor(() -> calls.size() > count && !calls.get(calls.size() - 1).startsWith("error"));
        }
        // Restores the property to the inherited server's URL.
        System.setProperty("api.base.url", server.baseUrl());
        assertEquals(asList("http://localhost/media/h2.mp4", "error 404", "failure false", "failure true"), calls);
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndCollectionsFollowTheFlag() {
        Video a = new Video(), b = new Video();
        a.id = "a";
        b.id = "b";
        VideoRepository.saveHistory(a);
        VideoRepository.saveHistory(b);
        // Saving a again moves it to the front instead of adding a second entry: a, b, a gives [a,
        // b].
        VideoRepository.saveHistory(a);
        assertEquals(asList("a", "b"), ids(VideoRepository.getHistory()));
        b.collected = true;
        VideoRepository.updateCollect(b);
        assertTrue(VideoRepository.isCollected("b"));
        b.collected = false;
        VideoRepository.updateCollect(b);
        assertFalse(VideoRepository.isCollected("b"));
        // Deleting the first history entry (a) leaves only b.
        VideoRepository.deleteHistory(VideoRepository.getHistory().subList(0, 1));
        assertEquals(asList("b"), ids(VideoRepository.getHistory()));
    }
}
