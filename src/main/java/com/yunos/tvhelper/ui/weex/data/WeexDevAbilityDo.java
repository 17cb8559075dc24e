/*
 * Pairs a list of ability names with an MtopTaOnlineCfgs config; checkValid requires neither.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tvhelper.ui.app.mtop.MtopTaOnlineCfgs;

import java.util.List;

public class WeexDevAbilityDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public List<String> supportAbility;
    public MtopTaOnlineCfgs config;
}
