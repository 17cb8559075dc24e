/*
 * Contract for reading and changing the app-wide dev-mode flag.
 */
package com.yunos.tvhelper.support.api;

public class AppCfgPublic {

    public interface IAppCfg {

        boolean isDevMode();

        void updateDevMode(boolean newDevMode);
    }
}
