/*
 * Response to the global-program-info request: a global-program flag, program id, current sequence
 * and an optional nested program. It is valid unless the nested program is present and fails its
 * own check. ImktNowplaying treats isGlobalProgram 1 with a program present as playable.
 */
package com.yunos.tvhelper.interactivemarketing.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetGlobalProgramInfoResp implements MtopPublic.IMtopDo
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    public int isGlobalProgram;
    public String programId;
    public String sequenceCurr;
    public MtopProgramDo program;
    ////////////////////////////// OVERRIDE, IMtopDo ////////////////
    @Override
    public boolean checkValidMtopDo()
    {
        boolean bSucc = false;
        do {
            // program may be absent; validate it only when present
            if (null != program) {
                if (! program.checkValidMtopDo()) {
                    break;
                }
            }
            bSucc = true;
        } while(false);
        return bSucc;
    }
    ////////////////////////////// OVERRIDE, Object /////////////////
    @Override
    public String toString()
    {
        // A missing program is printed as NULL instead of throwing.
        String programDesc = (null == program) ? "NULL" : program.toString();
        return "is global: " + isGlobalProgram + ", prog: " + programId + ", seq: " + sequenceCurr + ", program: " + programDesc;
    }
}
