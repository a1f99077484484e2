/*
 * Callback given the current selection each time it changes.
 */
package com.milavia.mango.video.listener;

public interface SelectionListener<T> {
    void onSelectionChanged(T selection);
}
