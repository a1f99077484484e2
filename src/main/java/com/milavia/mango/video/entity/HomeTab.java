/*
 * Serializable home tab entry that Gson fills from the tabs endpoint.
 */
package com.milavia.mango.video.entity;

import java.io.Serializable;

public class HomeTab implements Serializable {
    public String channelId;
    public String name;
}
