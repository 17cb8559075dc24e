/*
 * Empty response of the taid-uuid pairing; its check always passes because there are no fields to
 * read.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * The pairing answer carries nothing the app reads.
 */
public class MtopTaTaidUuidResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
