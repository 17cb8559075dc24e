/*
 * Reports whether local projection is available and exposes its projection controller.
 */
package com.yunos.tvhelper.localprojection.api;

public interface ILprojApi {

    boolean isAvailable();

    boolean haveProjMgr();

    LprojPublic.IProjection projection();
    
}
