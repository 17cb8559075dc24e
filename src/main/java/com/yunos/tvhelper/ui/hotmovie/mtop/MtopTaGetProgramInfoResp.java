/*
 * Response with a program, its extended video, episode sequence, recommended programs, artists and
 * ad items, unpacked into the data classes of this package.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.AdverDO;
import com.yunos.tvhelper.ui.hotmovie.data.ArtistDO;
import com.yunos.tvhelper.ui.hotmovie.data.ExtendVideoDO;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.SequenceDO;

import java.util.List;

public class MtopTaGetProgramInfoResp implements MtopPublic.IMtopDo {
    public ProgramDO program;
    public ExtendVideoDO extendVideo;
    public List<SequenceDO> sequence;
    public List<ProgramDO> recommend;
    public List<ArtistDO> artist;
    public List<AdverDO> adverItems;

    @Override
    public boolean checkValidMtopDo() {
        // The response counts as valid only when program is non-null; the lists are not checked,
        // so readers must handle null or empty lists.
        return null != program;
    }
}
