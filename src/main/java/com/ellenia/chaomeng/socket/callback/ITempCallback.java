/*
 * Callback with three outcomes, where error and timeout also receive the Request and Action
 * involved.
 */
package com.ellenia.chaomeng.socket.callback;

import com.ellenia.chaomeng.socket.bean.Action;
import com.ellenia.chaomeng.socket.bean.Request;

public interface ITempCallback<T> {
    void onSuccess(T t);

    void onError(String error,Request request, Action action);

    void onTimeout(Request request, Action action);
}
