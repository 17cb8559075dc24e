/*
 * Keeps a recent-play history in the persistent SharedPreferences from SpMgr, stored as one JSON
 * string under the key "recent_play_log" that holds a historyProgramList array. saveUpdtaePlayLog
 * reads that string and parses it into PlayLogDO with fastjson. It then updates or appends the
 * program's entry, trims the list to MAX_HISTORY_COUNT and writes the whole list back.
 * getLastPlaySequence reads the same string to look up one program. Both methods are static and
 * share no in-memory state, so the stored string is the only link between them.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tvhelper.ui.hotmovie.data.HistoryProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.PlayLogDO;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Collections;
import java.util.Comparator;

public class HistoryManager {

    /**
     * Upper bound on stored entries; when an append goes past it, the entry with the oldest
     * gmtModified is dropped.
     */
    public static final int MAX_HISTORY_COUNT = 30;

    /**
     * 更新播放记录
     *
     * @param programId 剧集id
     * @param sequenceId 视频id
     * @param programPicUrl 剧集pic
     */
    public static void saveUpdtaePlayLog(String programId, String sequenceId, String programPicUrl,
            String programName) {
        // Set when an existing entry matches programId; it decides between updating in place and
        // appending a new entry.
        boolean doFound = false;
        SharedPreferences sp = SpMgr.getInst().foreverSp();
        SharedPreferences.Editor editor = sp.edit();
        String resJson = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), "recent_play_log", "", false);
        if (resJson != null && !resJson.isEmpty()) {
            PlayLogDO playLog;
            try {
                playLog = JSON.parseObject(resJson, PlayLogDO.class);
            } catch (JSONException e) {
                // A stored string that fails to parse leaves the preference untouched, and nothing
                // is recorded for this call.
                return;
            }
            // The loop does not stop at the first match, so every entry with this programId gets
            // the new sequence and a fresh modification time.
            for (int i = 0; i < playLog.historyProgramList.size(); i++) {
                if (playLog.historyProgramList.get(i).programId.equals(programId)) {
                    doFound = true;
                    playLog.historyProgramList.get(i).lastSequence = sequenceId;
                    playLog.historyProgramList.get(i).gmtModified = "" + System.currentTimeMillis();
                }
            }
            // 播放记录中没找到该剧集，新建并加入列表
            if (!doFound) {
                HistoryProgramDO histroyProgram = new HistoryProgramDO();
                histroyProgram.programId = programId;
                histroyProgram.lastSequence = sequenceId;
                histroyProgram.gmtCreate = "" + System.currentTimeMillis();
                histroyProgram.gmtModified = "" + System.currentTimeMillis();
                histroyProgram.programPicUrl = programPicUrl;
                histroyProgram.programName = programName;
                playLog.historyProgramList.add(histroyProgram);
            }
            // Only one entry can be added per call, so the list holds at most MAX_HISTORY_COUNT +
            // 1 here. Sorting newest-first and removing index 30 drops the oldest. Example: 30
            // stored entries plus one new gives 31; after the sort, index 30 is the least recently
            // modified, leaving 30.
            if (playLog.historyProgramList.size() > MAX_HISTORY_COUNT) {
                ComparatorUser comparer = new ComparatorUser();
                Collections.sort(playLog.historyProgramList, comparer);
                playLog.historyProgramList.remove(MAX_HISTORY_COUNT);
            }
            // Only these six fields per entry and the historyProgramList key are written back to
            // the preference.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < playLog.historyProgramList.size(); i++) {
                JSONObject program = new JSONObject();
                HistoryProgramDO histroyProgram = playLog.historyProgramList.get(i);
                try {
                    program.put("programId", histroyProgram.programId);
                    program.put("lastSequence", histroyProgram.lastSequence);
                    program.put("programPicUrl", histroyProgram.programPicUrl);
                    program.put("programName", histroyProgram.programName);
                    program.put("gmtCreate", histroyProgram.gmtCreate);
                    program.put("gmtModified", histroyProgram.gmtModified);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.add(program);
            }
            try {
                jsonObject.put("historyProgramList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SpMgr.getInst().putString(editor, "recent_play_log", jsonObject.toString(), false);
            // commit writes synchronously here, while the first-save branch uses apply, which
            // writes in the background.
            editor.commit();
        } else {
            // With no stored value, or an empty one, this starts a one-entry list whose create and
            // modify times share the same value.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject program = new JSONObject();
            try {
                program.put("programId", programId);
                program.put("lastSequence", sequenceId);
                program.put("programPicUrl", programPicUrl);
                program.put("programName", programName);
                String creatTime = "" + System.currentTimeMillis();
                program.put("gmtCreate", creatTime);
                program.put("gmtModified", creatTime);
                jsonArray.add(0, program);
                jsonObject.put("historyProgramList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SpMgr.getInst().putString(editor, "recent_play_log", jsonObject.toString(), false);
            editor.apply();
        }
    }

    /**
     * 获取剧集上次播放到的视频id，若没有记录，返回空字符串
     *
     * @param programId 剧集id
     * @return 视频id
     */
    public static String getLastPlaySequence(String programId) {
        String resJson = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), "recent_play_log", "", false);
        String res = "";
        if (resJson == null || resJson.isEmpty()) {
            return res;
        }
        PlayLogDO playLog;
        try {
            playLog = JSON.parseObject(resJson, PlayLogDO.class);
        } catch (JSONException e) {
            // An unparsable stored string is treated like having no record.
            return res;
        }
        // The first entry with a matching programId wins; without a match, res stays the empty
        // string.
        for (int i = 0; i < playLog.historyProgramList.size(); i++) {
            if (playLog.historyProgramList.get(i).programId.equals(programId)) {
                res = playLog.historyProgramList.get(i).lastSequence;
                break;
            }
        }
        return res;
    }

    /**
     * Orders HistoryProgramDO entries by gmtModified descending, newest first, using
     * String.compareTo on the stored timestamps. For decimal digit strings of equal length, that
     * matches numeric order.
     */
    public static class ComparatorUser implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            HistoryProgramDO program0 = (HistoryProgramDO) arg0;
            HistoryProgramDO program1 = (HistoryProgramDO) arg1;
            return program1.gmtModified.compareTo(program0.gmtModified);
        }
    }
}
