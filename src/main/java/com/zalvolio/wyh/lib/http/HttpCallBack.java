/*
 * Receives a request's outcome: an HttpError, or the response's data field as text.
 */
package com.zalvolio.wyh.lib.http;

public interface HttpCallBack {
    void onHttpFailure(HttpError error);

    void onHttpSuccess(String result);
}
