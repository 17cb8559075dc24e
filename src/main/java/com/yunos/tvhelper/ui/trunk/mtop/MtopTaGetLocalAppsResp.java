/*
 * Response of the local-apps query, checked as one whole: a single bad cell in any list, or a list
 * set to null, rejects the entire answer.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;
import java.util.List;

/**
 * Local apps: result for the personal center; banner, nav and list for the main page. A list the
 * answer leaves out stays empty.
 */
public class MtopTaGetLocalAppsResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Valid when every app of every list passes its own check.
     */
    @Override
    public boolean checkValidMtopDo() {
        // The four lists are gathered so one loop checks them alike; their order only decides
        // which problem is found first.
        List<List<MtopTaLocalApp>> all = new ArrayList<>();
        all.add(result);
        all.add(banner);
        all.add(nav);
        all.add(list);
        for (List<MtopTaLocalApp> apps : all) {
            // Each list starts as an empty list, so it is null only if the answer set it so; an
            // empty list passes.
            if (null == apps) {
                LogEx.e(tag(), "null list");
                return false;
            }
            // A null entry fails the same way as a cell whose own check fails, and neither is
            // logged here.
            for (MtopTaLocalApp app : apps) {
                if (null == app || !app.checkValidMtopDo()) {
                    return false;
                }
            }
        }
        return true;
    }

    // -----------------------
    public List<MtopTaLocalApp> result = new ArrayList<>();
    public List<MtopTaLocalApp> banner = new ArrayList<>();
    public List<MtopTaLocalApp> nav = new ArrayList<>();
    public List<MtopTaLocalApp> list = new ArrayList<>();
    /**
     * Not part of the validity check; it stays 0 unless the answer sets it.
     */
    public float banner_img_ratio;
}
