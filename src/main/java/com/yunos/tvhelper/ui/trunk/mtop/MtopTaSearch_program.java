/*
 * One program hit of the combined search; its check always passes, so id, name or picUrl may be
 * missing.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * A program (video) hit: its id opens the video detail.
 */
public class MtopTaSearch_program implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // -----------------------
    public String id;
    public String name;
    public String picUrl;
}
