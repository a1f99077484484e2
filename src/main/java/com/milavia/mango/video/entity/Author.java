/*
 * Serializable author name and avatar, nested in Video and stored along with it.
 */
package com.milavia.mango.video.entity;

import java.io.Serializable;

public class Author implements Serializable {
    public String name;
    public String avatar;
}
