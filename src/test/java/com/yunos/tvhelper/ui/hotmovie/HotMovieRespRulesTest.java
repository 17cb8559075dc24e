/*
 * Checks how the response objects reshape themselves inside checkValidMtopDo, with no device or
 * server involved. Each test fills a response's public fields by hand and calls checkValidMtopDo
 * once. It then asserts on the return value and on the same field objects, which the call edits in
 * place. The danmaku test instead builds a DanmakuBean and parses the JSON text from getProperties
 * with fastjson. The node and programs helpers only build inputs, so a row's size is the one thing
 * a test varies.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuBean;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeDO;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeProgramDo;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetVideoOverviewResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicDoubanCommentsResp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the movie screens apply to the cloud answers before showing them: which hot-movie
 * rows stay, which episodes and stream types the detail page offers, how review dates show, and
 * what a bullet comment carries.
 */
public class HotMovieRespRulesTest {

    private static SubNodeDO node(String name) {
        SubNodeDO n = new SubNodeDO();
        n.name = name;
        return n;
    }

    /**
     * Builds a row of count empty ProgramDO entries; only the list's size matters to the overview
     * rule.
     */
    private static SubNodeProgramDo programs(int count) {
        SubNodeProgramDo p = new SubNodeProgramDo();
        p.programList = new ArrayList<ProgramDO>();
        for (int i = 0; i < count; i++) {
            p.programList.add(new ProgramDO());
        }
        return p;
    }

    @Test
    public void overviewDropsRowsWithTooFewPrograms() {
        // Row sizes are 5, 2, 6 and 9: the rows of 5 and 2 are removed and the rows of 6 and 9
        // stay. Of the sizes shown, 6 is therefore the smallest kept, and the names list shrinks
        // in step with the program lists.
        MtopTaGetVideoOverviewResp resp = new MtopTaGetVideoOverviewResp();
        resp.subNodeList = new ArrayList<SubNodeDO>(Arrays.asList(node("a"), node("b"), node("c"), node("d")));
        resp.subNodeProgramList = new ArrayList<SubNodeProgramDo>(
                Arrays.asList(programs(5), programs(2), programs(6), programs(9)));

        assertTrue(resp.checkValidMtopDo());

        // Two short rows in a row are both dropped, and names stay paired with their programs.
        assertEquals(2, resp.subNodeList.size());
        assertEquals("c", resp.subNodeList.get(0).name);
        assertEquals("d", resp.subNodeList.get(1).name);
        assertEquals(6, resp.subNodeProgramList.get(0).programList.size());
        assertEquals(9, resp.subNodeProgramList.get(1).programList.size());
    }

    @Test
    public void overviewWithFewerProgramRowsThanNamesIsRefused() {
        MtopTaGetVideoOverviewResp resp = new MtopTaGetVideoOverviewResp();
        resp.subNodeList = new ArrayList<SubNodeDO>(Arrays.asList(node("a"), node("b")));
        resp.subNodeProgramList = new ArrayList<SubNodeProgramDo>(Arrays.asList(programs(6)));

        // Two names cannot be paired with a single program row, so the whole response is refused
        // instead of trimmed.
        assertFalse(resp.checkValidMtopDo());
    }

    @Test
    public void detailTakesEpisodesOfTheFeatureAndKnownStreamTypes() {
        DetailVideoSeqDO first = new DetailVideoSeqDO();
        first.streamTypes = new ArrayList<String>(Arrays.asList("flvhd", "mp4", "hd2"));
        DetailVideoSeqDO second = new DetailVideoSeqDO();
        second.streamTypes = new ArrayList<String>(Arrays.asList("hd", "hd4"));
        DetailVideoSeqDO noStreams = new DetailVideoSeqDO();
        ArrayList<DetailVideoSeqDO> feature = new ArrayList<DetailVideoSeqDO>(Arrays.asList(first, second, noStreams));

        // Only the list under the "正片" key is taken as the episodes; the one-entry list under the
        // other key is there to show that it is ignored.
        MtopYoukuGetVideoDetailResp resp = new MtopYoukuGetVideoDetailResp();
        resp.video = new HashMap<String, ArrayList<DetailVideoSeqDO>>();
        resp.video.put("正片", feature);
        resp.video.put("预告", new ArrayList<DetailVideoSeqDO>(Arrays.asList(new DetailVideoSeqDO())));

        assertTrue(resp.checkValidMtopDo());

        // assertSame, not assertEquals: mSeqList must be the very list from the map, so the
        // stream-type edits made on its entries are what the detail page gets.
        assertSame(feature, resp.mSeqList);
        // mp4 is removed from the first entry while flvhd and hd2 keep their order. The second
        // entry's hd and hd4 stay untouched, and an entry whose list is null is skipped instead of
        // failing.
        assertEquals(Arrays.asList("flvhd", "hd2", "hd4"), first.streamTypes);
        assertEquals(Arrays.asList("hd", "hd4"), second.streamTypes);
        assertNull(noStreams.streamTypes);
    }

    @Test
    public void detailWithoutFeatureHasNoEpisodes() {
        // A response with no video map at all is still valid; it only leaves mSeqList null, as
        // does a map without the "正片" key.
        MtopYoukuGetVideoDetailResp noVideo = new MtopYoukuGetVideoDetailResp();
        assertTrue(noVideo.checkValidMtopDo());
        assertNull(noVideo.mSeqList);

        MtopYoukuGetVideoDetailResp trailersOnly = new MtopYoukuGetVideoDetailResp();
        trailersOnly.video = new HashMap<String, ArrayList<DetailVideoSeqDO>>();
        trailersOnly.video.put("预告", new ArrayList<DetailVideoSeqDO>());
        assertTrue(trailersOnly.checkValidMtopDo());
        assertNull(trailersOnly.mSeqList);
    }

    @Test
    public void commentsShowTheDateAndNeedAList() {
        DoubanCommentDO withTime = new DoubanCommentDO();
        withTime.created_at = "2016-3-7 12:30:00";
        DoubanCommentDO noDate = new DoubanCommentDO();
        noDate.created_at = "yesterday";
        TvPublicDoubanCommentsResp resp = new TvPublicDoubanCommentsResp();
        resp.comments = new ArrayList<DoubanCommentDO>(Arrays.asList(withTime, noDate));

        // A created_at containing a space keeps only the part before it, so the time of day is
        // dropped; one without a space, like "yesterday", is left as it is.
        assertTrue(resp.checkValidMtopDo());
        assertEquals("2016-3-7", withTime.created_at);
        assertEquals("yesterday", noDate.created_at);

        assertFalse(new TvPublicDoubanCommentsResp().checkValidMtopDo());
    }

    @Test
    public void danmakuCarriesOnlyTheChosenPositionAndColour() {
        DanmakuBean both = new DanmakuBean("hi", "0", "16777215");
        JSONObject props = JSON.parseObject(both.getProperties());
        assertEquals("0", props.getString("pos"));
        assertEquals("16777215", props.getString("color"));

        // An empty position and a null colour are both left out, so the properties serialise as an
        // empty JSON object; the content is kept either way.
        DanmakuBean none = new DanmakuBean("hi", "", null);
        assertEquals("{}", none.getProperties());
        assertEquals("hi", none.getContent());
    }
}
