/*
 * Request that links this phone to the connected TV. The constructor fills both ids itself, so the
 * caller only builds and sends it, and the check rejects it when either id is missing.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * Pairs this phone's taid with the uuid of the TV it is connected to. Both are taken when the
 * request is made, so it is made only while a connection is established.
 */
public class MtopTaTaidUuidReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.taidUuid";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String taid;
    public String uuid;

    public MtopTaTaidUuidReq() {
        // The ids are read once, at construction; a connection change after that does not update a
        // request already built.
        taid = SupportApiBu.api().taid().getTaid();
        uuid = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;
    }

    @Override
    public boolean checkValidMtopDo() {
        // Both must be valid strings: a missing taid alone is enough to reject the request.
        return StrUtil.isValidStr(taid) && StrUtil.isValidStr(uuid);
    }
}
