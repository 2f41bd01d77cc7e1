/*
 * Single-method callback interface that receives an item position.
 */
package com.zalvolio.wyh.listener;

public interface ImageGridListener {
    void deleteImage(int position);
}
