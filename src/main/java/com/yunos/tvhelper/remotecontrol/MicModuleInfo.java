/*
 * Plain holder for the three numbers that describe the TV's microphone module, filled through
 * setters and printed for logs.
 */
package com.yunos.tvhelper.remotecontrol;

/**
 * The TV's virtual microphone module as the TV announced it: its feature bits, protocol version
 * and the port it takes voice on.
 */
public class MicModuleInfo {
    private int mFeature;
    private int mVersion;
    private int mPort;

    public int getFeature() {
        return mFeature;
    }

    public void setFeature(int feature) {
        mFeature = feature;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    @Override
    public String toString() {
        // For example, this prints [feature 1, version 2, port 13000].
        return "[feature " + mFeature + ", version " + mVersion + ", port " + mPort + "]";
    }
}
