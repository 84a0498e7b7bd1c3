package com.ellenia.chaomeng.socket.bean;

/**
 * A message the client sends over the socket and may wait an answer for. seqId pairs the answer
 * with the request; reqCount counts the attempts so far.
 */
public class Request<T> {
    private String action;
    private long seqId;
    private T req;
    private int reqCount;

    public Request() {
    }

    public Request(String action, long seqId, T req, int reqCount) {
        this.action = action;
        this.seqId = seqId;
        this.req = req;
        this.reqCount = reqCount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public T getReq() {
        return req;
    }

    public void setReq(T req) {
        this.req = req;
    }

    public int getReqCount() {
        return reqCount;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }
}
