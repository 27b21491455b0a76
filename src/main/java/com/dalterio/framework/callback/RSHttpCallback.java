/*
 * Callback contract that receives either an HTTP response body or an error code with a message.
 */
package com.dalterio.framework.callback;

/**
 * Result of one HTTP request: the raw response body, or a failure code and message.
 */
public interface RSHttpCallback {

    void onSuccess(String data);

    void onFail(int errCode, String msg);
}
