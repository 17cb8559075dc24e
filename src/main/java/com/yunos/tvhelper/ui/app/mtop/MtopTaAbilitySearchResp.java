/*
 * A response object whose validity check needs both the ability list and the config object to be
 * present; an empty list still passes.
 */
package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

/**
 * The abilities the connected device supports, and the online configs.
 */
public class MtopTaAbilitySearchResp implements MtopPublic.IMtopDo {

    // property from mtop

    public List<String> supportAbility;
    public MtopTaOnlineCfgs config;

    /**
     * Both parts are read without null checks, so both must be there.
     */
    @Override
    public boolean checkValidMtopDo() {
        return null != supportAbility && null != config;
    }
}
