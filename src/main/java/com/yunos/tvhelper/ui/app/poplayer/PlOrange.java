/*
 * Maps a PopLayer domain to its Orange namespace and fetches that namespace's raw config.
 * poplayer_layer does the same for the layer-manager namespace.
 */
package com.yunos.tvhelper.ui.app.poplayer;

import com.alibaba.poplayer.Domain;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ocfg.ORawCfg;

class PlOrange {

    static ORawCfg poplayer(int aDomain) {
        // Stays null for a domain outside the three handled ones, in which case the logic
        // assertion below fails.
        OrangePublic.OrangeNamespace ns = null;

        // poplayer domains: 2 = page, 1 = app, 3 = view
        if (Domain.PAGE == aDomain) {
            ns = OrangePublic.OrangeNamespace.POPLAYER_PAGE;
        } else if (Domain.APP == aDomain) {
            ns = OrangePublic.OrangeNamespace.POPLAYER_APP;
        } else if (Domain.VIEW == aDomain) {
            ns = OrangePublic.OrangeNamespace.POPLAYER_VIEW;
        } else {
            AssertEx.logic(false);
        }

        return SupportApiBu.api().orange().cfg(ns, ORawCfg.class);
    }

    static ORawCfg poplayer_layer() {
        return SupportApiBu.api().orange().cfg(OrangePublic.OrangeNamespace.POPLAYER_LAYER, ORawCfg.class);
    }

}
