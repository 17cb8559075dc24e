/*
 * A plain holder of two string fields filled from the reply.
 */
package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Online configs as the server sends them; read by OnlineCfgs and handed to the weex pages as is.
 */
public class MtopTaOnlineCfgs implements MtopPublic.IMtopDo {

    // property from mtop

    /**
     * "enable" turns the local app install on.
     */
    public String local_app_install;
    public String local_app_install_url;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
