/*
 * Parses local-apps answers with fastjson and checks which ones checkValidMtopDo accepts, using
 * the result, nav and list arrays.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which local-apps answers the personal center and the main page accept: every app needs a title
 * and a known op type, and a list the answer leaves out is empty, not missing.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAppsRespRulesTest {

    @Test
    public void answerWithKnownAppsIsAccepted() {
        MtopTaGetLocalAppsResp resp = JSON.parseObject(
                "{\"result\":[{\"title\":\"Photos\",\"bizType\":\"APP_DETAIL\",\"extra\":\"{}\"}]}",
                MtopTaGetLocalAppsResp.class);
        assertTrue(resp.checkValidMtopDo());
        // banner is absent from the JSON, yet isEmpty is called on it directly, so a left-out list
        // must come back as an empty list.
        assertTrue(resp.banner.isEmpty());
    }

    @Test
    public void unknownOpTypeOrNoTitleRejectsTheAnswer() {
        assertFalse(JSON.parseObject("{\"nav\":[{\"title\":\"X\",\"bizType\":\"NO_SUCH_TYPE\"}]}",
                MtopTaGetLocalAppsResp.class).checkValidMtopDo());
        // An empty title rejects the answer just as an unknown bizType does.
        assertFalse(JSON.parseObject("{\"list\":[{\"title\":\"\",\"bizType\":\"APP_DETAIL\"}]}",
                MtopTaGetLocalAppsResp.class).checkValidMtopDo());
    }
}
