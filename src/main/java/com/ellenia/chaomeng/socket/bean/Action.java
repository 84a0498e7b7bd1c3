/*
 * Enumerates socket message kinds, each pairing a numeric type code and a string name with the
 * class used for replies and a flag for whether a reply is expected. Every constant names
 * MessageBean as its reply class. AUTH, HEARTBEAT and SYNC expect a reply, and the other three do
 * not.
 */
package com.ellenia.chaomeng.socket.bean;

public enum Action {
    AUTH(0,"auth",MessageBean.class,true),
    HEARTBEAT(1,"heartbeat",MessageBean.class,true),
    SYNC(2,"sync",MessageBean.class,true),
    MESSAGE(3,"message",MessageBean.class,false),
    PING(4,"ping",MessageBean.class,false),
    /**
     * CMD uses 999 instead of continuing the 0 to 4 run, so mapping a type number back to a
     * constant cannot rely on ordinal position.
     */
    CMD(999,"cmd",MessageBean.class,false);


    private int type;
    private String action;
    private Class responseClazz;
    private boolean needResponse;


    Action(int type, String action, Class responseClazz, boolean needResponse) {
        this.type = type;
        this.action = action;
        this.responseClazz = responseClazz;
        this.needResponse = needResponse;
    }

    public int getType() {
        return type;
    }

    /**
     * Each enum constant is a single shared instance, so this setter and the others change the
     * value for every holder of that constant in the process.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Class getResponseClazz() {
        return responseClazz;
    }

    public void setResponseClazz(Class responseClazz) {
        this.responseClazz = responseClazz;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }
}
