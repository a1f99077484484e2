/*
 * Callback for a tapped item and its adapter position; fragments pass lambdas.
 */
package com.milavia.mango.video.listener;

public interface ItemClickListener<T> {
    void onItemClick(T item, int position);
}
