/*
 * Lists four states a web socket link can report.
 */
package com.ellenia.chaomeng.socket.bean;

public enum WebSocketState {
    AUTH_SUCCESS,CONNECT_SUCCESS,CONNECT_FAIL,CONNECTING
}
