/*
 * Single-method callback interface that receives an item position.
 */
package com.zalvolio.wyh.listener;

public interface SystemIvListener {
    void systemIvSelectChange(int position);
}
