/*
 * Hands out the four parts of the TV link and makes one-shot detectors, each of which must be
 * freed through freeDetectorIf.
 */
package com.yunos.tvhelper.idc.api;

/**
 * The link to the TV, reached through IdcApiBu.api(): idcTraversal finds TVs on the LAN, idcComm
 * connects to one, idcCmds sends commands to it and idc opens its remote modules.
 */
public interface IIdcApi {

    IdcPublic.IIdc idc();

    IdcPublic.IIdcComm idcComm();

    IdcPublic.IIdcTraversal idcTraversal();

    IdcPublic.IIdcCmds idcCmds();

    /** True while commands can be sent, that is while a TV is connected. */
    boolean isIdcCmdsAvailable();

    /** A one-shot probe of the TV at ip:port; free it with freeDetectorIf. */
    IdcPublic.IIdcDetector createDetector(String ip, int port, IdcPublic.IIdcDetectorListener listener);

    /**
     * A null detector is ignored.
     */
    void freeDetectorIf(IdcPublic.IIdcDetector detector);
}
