/*
 * Callback reporting a play action on an item at a position.
 */
package com.milavia.mango.video.listener;

public interface PlayClickListener<T> {
    void onVideoPlay(T item, int position);
}
