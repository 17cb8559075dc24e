/*
 * Holds one discovered TV as a mutable bean: the empty constructor and the setters fill it one
 * field at a time, and the five-argument constructor sets every field at once.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

/**
 * A TV found by mDNS: its instance name, address, mac (TXT "deviceid"), service port (SRV) and
 * projection port (TXT "projectionPort").
 */
public class DnsDevInfo {
    private String name;
    private String ip;
    private String mac;
    private int port;
    private int projectionPort;

    public DnsDevInfo() {
    }

    /**
     * The two int arguments sit side by side, port first and projectionPort second, so swapping
     * them still compiles; both stay 0 when the empty constructor is used and no setter is called.
     */
    public DnsDevInfo(String name, String ip, String mac, int port, int projectionPort) {
        this.name = name;
        this.ip = ip;
        this.mac = mac;
        this.port = port;
        this.projectionPort = projectionPort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProjectionPort() {
        return projectionPort;
    }

    public void setProjectionPort(int projectionPort) {
        this.projectionPort = projectionPort;
    }
}
