/*
 * Empty marker type; the class alone identifies the event.
 */
package com.milavia.mango.video.event;

public class HomeRefreshEvent {
}
