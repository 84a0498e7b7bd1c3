/*
 * Generic callback with two outcomes, a typed result or an error message.
 */
package com.ellenia.chaomeng.socket.callback;

public interface ICallback<T> {
    void onSuccess(T t);

    void onFail(String error);
}
