/*
 * Serializable video record parsed from the API and also stored as JSON by VideoRepository;
 * collected decides whether updateCollect adds or removes it.
 */
package com.milavia.mango.video.entity;

import java.io.Serializable;
import java.util.Date;

public class Video implements Serializable {
    public String id;
    public String title;
    public String url;
    public String cover;
    public int playNum;
    public int likeCount;
    /** Seconds. */
    public long duration;
    public Date publishTime;
    public Author author;
    public boolean collected;
}
