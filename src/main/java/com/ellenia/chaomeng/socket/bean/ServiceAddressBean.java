/*
 * Holds one push server's domain string and port as a mutable bean. Until they are set, the domain
 * is null and the port is zero.
 */
package com.ellenia.chaomeng.socket.bean;

/**
 * One push server as listed in WebSocketManager.SERVICE_ADDRESSES, e.g.
 * {"domain":"ws://msg.push.example","port":8098}.
 */
public class ServiceAddressBean {
    private String domain;
    private int port;

    /**
     * The empty constructor and the setters let an instance be filled one field at a time.
     */
    public ServiceAddressBean() {
    }

    public ServiceAddressBean(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
