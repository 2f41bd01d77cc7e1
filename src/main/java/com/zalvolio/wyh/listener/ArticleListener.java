/*
 * Single-method callback interface that receives an item position.
 */
package com.zalvolio.wyh.listener;

public interface ArticleListener {
    void onArticleLike(int position);
}
