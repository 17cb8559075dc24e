/*
 * Holds the two public fields of a getGlobalProgramInfo answer. checkValidMtopDo accepts every
 * instance, even one whose programId is null.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Answer of getGlobalProgramInfo: the program id that a global program id maps to.
 */
public class MtopTaGetGlobalProgramInfoResp implements MtopPublic.IMtopDo {

    public int isGlobalProgram;
    public String programId;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
