/*
 * Response for the program-details call, holding show info, episode lists grouped by key, artists
 * and recommendations.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.DetailArtistDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailRecommendDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailShowDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;

import java.util.ArrayList;
import java.util.HashMap;

public class MtopTvAssistGetProgramInfoByUidResp implements MtopPublic.IMtopDo {
    public DetailShowDO show;
    public HashMap<String, ArrayList<DetailVideoSeqDO>> video;
    public ArrayList<DetailVideoSeqDO> mSeqList;
    public ArrayList<DetailArtistDO> artist;
    public ArrayList<DetailRecommendDO> recommend;

    @Override
    public boolean checkValidMtopDo() {
        // Takes the list stored under the key "正片" as mSeqList, or null when video or that key is
        // absent; the check never rejects a response.
        mSeqList = video != null ? video.get("正片") : null;

        return true;
    }
}
