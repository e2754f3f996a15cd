/*
 * Callback for one finished request: result code, message and payload.
 */
package com.dallelix.wztt.http;

public interface TGResponseHandler<T> {
    void onComplete(int code , String msg, T data);
}
