package com.ellenia.chaomeng.socket.callback;

import com.ellenia.chaomeng.socket.bean.Action;
import com.ellenia.chaomeng.socket.bean.Request;

import java.util.concurrent.ScheduledFuture;

/**
 * What is kept for a request that waits for its answer: the callback to tell, the timeout task to
 * cancel once the answer arrives, and the request with its action for a retry or a failure
 * report.
 */
public class CallbackWrapper {

    private final ITempCallback tempCallback;
    private final ScheduledFuture timeoutTask;
    private final Action action;
    private final Request request;

    public CallbackWrapper(ITempCallback tempCallback, ScheduledFuture timeoutTask, Action action, Request request) {
        this.tempCallback = tempCallback;
        this.timeoutTask = timeoutTask;
        this.action = action;
        this.request = request;
    }

    public ITempCallback getTempCallback() {
        return tempCallback;
    }

    public ScheduledFuture getTimeoutTask() {
        return timeoutTask;
    }

    public Action getAction() {
        return action;
    }

    public Request getRequest() {
        return request;
    }
}
