/*
 * Callbacks for the four non-idle states that the update checker reports to listeners.
 */
package com.yunos.tvhelper.utils.update;

public class UpdateDef {

    public interface IUpdateListener {
        void onStartChecking();

        void onNoUpdate();

        void onUpdateAvailable();

        void onCheckFailed();
    }

}
