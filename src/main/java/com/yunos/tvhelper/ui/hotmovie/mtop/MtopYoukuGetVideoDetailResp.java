/*
 * Show-detail response whose validation step picks one episode list out of the video map and
 * normalises each episode's stream types. mSeqList is set by checkValidMtopDo from video, so read
 * it only after that call.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.DetailArtistDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailRecommendDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailShowDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MtopYoukuGetVideoDetailResp implements MtopPublic.IMtopDo {
    public ArrayList<DetailArtistDO> artist;

    public DetailShowDO show;

    public HashMap<String, ArrayList<DetailVideoSeqDO>> video;

    public ArrayList<DetailVideoSeqDO> mSeqList;

    public ArrayList<DetailRecommendDO> recommend;

    @Override
    public boolean checkValidMtopDo() {
        // mSeqList stays null when video is null or has no 正片 key, and the loop below is then
        // skipped.
        if (this.video != null) {
            this.mSeqList = this.video.get("正片");
        }

        if (this.mSeqList != null) {
            // 仅保留 flvhd / hd / hd2 / hd3，若没有 hd4 则增加一个
            for (final DetailVideoSeqDO des : this.mSeqList) {
                if (des.streamTypes == null) {
                    continue;
                }

                // retainAll also drops hd4, since definitionList lacks it, so hd4 is always
                // re-added at the end, in place: [mp4, hd, hd4] becomes [hd], then [hd, hd4].
                des.streamTypes.retainAll(definitionList);
                if (!des.streamTypes.contains("hd4")) {
                    des.streamTypes.add("hd4");
                }
            }
        }

        return true;
    }

    /**
     * Static and shared across all instances; it is only read, through retainAll.
     */
    private static final ArrayList<String> definitionList = new ArrayList<String>(
            Arrays.asList("flvhd", "hd", "hd2", "hd3"));
}
