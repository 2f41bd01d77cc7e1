/*
 * Callback interface with two methods, each receiving an item position.
 */
package com.zalvolio.wyh.listener;

public interface PostListener {
    void onPostLike(int position);

    void onPostFollow(int position);
}
