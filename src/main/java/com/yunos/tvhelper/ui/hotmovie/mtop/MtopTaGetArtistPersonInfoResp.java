/*
 * Response with an artist's profile fields and related programs. checkValidMtopDo returns true
 * without touching any field, so birthTimeStr and the other strings are left unchanged by this
 * class and any of them may be null.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.ArtistRelateProgramDO;

import java.util.List;

public class MtopTaGetArtistPersonInfoResp implements MtopPublic.IMtopDo {
    public List<ArtistRelateProgramDO> relatePrograms;

    public String name;

    public String area;

    public String image;

    public List<String> personTypeList;

    public String personId;

    public String birthTimeStr;

    public String identify;

    public String nation;

    public String homeplace;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
