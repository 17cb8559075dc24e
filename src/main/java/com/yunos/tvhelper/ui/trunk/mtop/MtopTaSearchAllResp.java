/*
 * Response of the combined search, one list per category. Its check always passes and looks at no
 * list or hit, so each reader has to test for null itself.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

/**
 * Search results per category; a category with no hits may be null or empty.
 */
public class MtopTaSearchAllResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // -----------------------
    public List<MtopTaSearch_program> programList;
    public List<MtopTaSearch_game> gameList;
    public List<MtopTaSearch_app> appList;
}
