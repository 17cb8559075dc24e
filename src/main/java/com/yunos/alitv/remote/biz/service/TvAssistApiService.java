/*
 * Remote API for a user's play history and followed programs. Every call takes a flat
 * string-to-string map of parameters, returns a Result wrapper, and is marked @MtopAuth.
 */
package com.yunos.alitv.remote.biz.service;

import com.taobao.mtop.common.Result;
import com.yunos.alitv.remote.biz.annotation.MtopAuth;
import com.yunos.alitv.remote.biz.rbo.tavideo.ProgramPlayLogBo;
import com.yunos.alitv.remote.biz.rbo.tavideo.ProgramTraceBo;

import java.util.List;
import java.util.Map;

public interface TvAssistApiService {

    @MtopAuth
    Result<List<ProgramPlayLogBo>> getUserPlayLog(Map<String, String> param);

    @MtopAuth
    Result<Integer> addOrUpdatePlayLog(Map<String, String> param);

    @MtopAuth
    Result<List<ProgramTraceBo>> getProgramTraceList(Map<String, String> param);

    @MtopAuth
    Result<Integer> traceProgram(Map<String, String> param);

    @MtopAuth
    Result<Integer> unTraceProgram(Map<String, String> param);

    /**
     * The traced state comes back as an Integer, not a Boolean, so callers must read a numeric
     * value.
     */
    @MtopAuth
    Result<Integer> isProgramTraced(Map<String, String> param);

    @MtopAuth
    Result<Integer> clearUserPlayLog(Map<String, String> param);

    /**
     * Returns a count inside a Result, like the write operations, which also report through
     * Result<Integer>.
     */
    @MtopAuth
    Result<Integer> getTraceProgramUpdateCount(Map<String, String> param);

    @MtopAuth
    Result<Integer> accessTraceProgram(Map<String, String> param);

    @MtopAuth
    Result<Integer> uploadLocalPlayLog(Map<String, String> param);
}
