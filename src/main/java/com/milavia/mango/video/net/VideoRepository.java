/*
 * Every operation reads a whole list, edits it in memory and writes it back with apply, so no
 * state is cached beyond the preferences; init must run before any method. Videos are matched by
 * id only, so storing a video again replaces its older copy instead of adding a second one.
 */
package com.milavia.mango.video.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.milavia.mango.video.entity.Video;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** Privacy consent, watch history and collections, kept as JSON in SharedPreferences "video". */
public class VideoRepository {
    /**
     * Cap on stored history; entries past it are dropped on save.
     */
    private static final int MAX_HISTORY = 100;
    /**
     * Runtime list type so Gson returns List<Video> instead of a list of maps.
     */
    private static final Type LIST = new TypeToken<List<Video>>() {}.getType();
    // Dates are stored as epoch millis so they read back exactly.
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            out.value(date.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return new Date(in.nextLong());
        }
    }.nullSafe()).create();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so this static field never holds an activity.
        prefs = context.getApplicationContext().getSharedPreferences("video", Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed() {
        // False until agreePrivacy has been called, including on a fresh install.
        return prefs.getBoolean("privacy", false);
    }

    public static void agreePrivacy() {
        // apply writes to disk asynchronously, but reads in the same process see the new value at
        // once.
        prefs.edit().putBoolean("privacy", true).apply();
    }

    /** Newest first, no repeats. */
    public static void saveHistory(Video video) {
        List<Video> list = getHistory();
        // Removing by id first moves a rewatched video to the front instead of duplicating it.
        remove(list, video.id);
        list.add(0, video);
        // Keeps only the newest 100: with 100 stored and a new id, the list grows to 101 and
        // subList(0, 100) drops the oldest.
        save("history", list.size() > MAX_HISTORY ? list.subList(0, MAX_HISTORY) : list);
    }

    /** Adds the video (first) when video.collected, else removes it. */
    public static void updateCollect(Video video) {
        List<Video> list = getCollections();
        // Any existing copy is removed first, so collecting twice leaves a single entry and an
        // uncollected video ends up absent.
        remove(list, video.id);
        if (video.collected) list.add(0, video);
        save("collect", list);
    }

    /**
     * Loads and parses the whole collection list on each call; TextUtils.equals treats two nulls
     * as equal, so a null id matches stored entries whose id is null.
     */
    public static boolean isCollected(String id) {
        for (Video v : getCollections()) {
            if (TextUtils.equals(v.id, id)) return true;
        }
        return false;
    }

    public static List<Video> getHistory() {
        return load("history");
    }

    public static List<Video> getCollections() {
        return load("collect");
    }

    public static void deleteHistory(Collection<Video> videos) {
        delete("history", videos);
    }

    public static void deleteCollections(Collection<Video> videos) {
        delete("collect", videos);
    }

    private static void delete(String key, Collection<Video> videos) {
        // One load and one save for the whole batch; ids that are not stored are ignored.
        List<Video> list = load(key);
        for (Video v : videos) remove(list, v.id);
        save(key, list);
    }

    private static void remove(List<Video> list, String id) {
        list.removeIf(v -> TextUtils.equals(v.id, id));
    }

    private static List<Video> load(String key) {
        // A missing key reads as an empty JSON array, so the first use returns an empty list that
        // callers can add to.
        return gson.fromJson(prefs.getString(key, "[]"), LIST);
    }

    private static void save(String key, List<Video> list) {
        // Passing LIST serializes with the declared element type, which also covers the subList
        // view passed in from saveHistory.
        prefs.edit().putString(key, gson.toJson(list, LIST)).apply();
    }
}
