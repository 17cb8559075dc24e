/*
 * Builds JSON parameter objects for several named MTop APIs, sends them through BusinessMTopDao
 * with the device UUID, and turns the replies into data objects or an MTopException. Paged video
 * groups and the top-N map are parsed with the shared BaseDNSDao Gson against a Result wrapper,
 * where an empty ret array counts as a data error. Recommend data is instead judged by a success
 * marker in the raw text and then handed to a caller-supplied Processer. The two error uploads
 * return the reply object, or null when no reply came back. A private helper relabels a program's
 * enhance or type-9 video group as a plain episode list.
 */
package com.yunos.tv.detail.source;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.BaseDNSDao;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.detail.utils.Processer;
import com.yunos.tv.entity.EnhanceVideoType;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.entity.Result;
import com.yunos.tv.entity.SequenceRBO;
import com.yunos.tv.entity.VideoEnum;
import com.yunos.tv.entity.VideoGroup;
import com.yunos.tv.error.ErrorCodes;
import com.yunos.tv.exception.MTopException;
import com.yunos.tv.utils.SystemProUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class SourceMTopDao {
    public final static String TAG = "SourceMTopDao";
    /**
     * API names passed as the first argument to the BusinessMTopDao calls below.
     */
    public static String DEATIL_COMPONENT_API = "mtop.wenyu.video.show.detail.component";
    public static String APT_YINGSHI_DETAIL_RBO_GET_EXTRA = "mtop.tvdesktop.v5video.detail.detailDrawerData";
    public static String API_YINGSHI_DETAIL_RBO_DYNAMIC = "mtop.wenyu.video.show.detail.dynamic";
    public static String API_YINGSHI_DETAIL_PAGE_GET = "mtop.wenyu.videogroup.page.get";

    public static String API_PLAY_ERROR = "mtop.yunos.tvmaterial.error.program.put";
    public static String API_ITEM_ERROR = "mtop.yunos.tvmaterial.error.item.put";


    private static final boolean USE_FASTJSON = false;

    /**
     * The show id is sent as programId and the system info is sent as a string; extVideoId is
     * added only when videoId is non-empty.
     */
    public static VideoGroup getVideoByPage(String showId, int pageNo, int pageSize, int groupType, long groupId, String videoId) throws Exception {
        JSONObject jParam = new JSONObject();
        jParam.put("pageNo", pageNo);
        jParam.put("pageSize", pageSize);
        jParam.put("programId", showId);
        jParam.put("groupType", groupType);
        jParam.put("groupId", groupId);
        jParam.put("systemInfo", BusinessConfig.getSystemInfo(true).toString());
        if (!TextUtils.isEmpty(videoId)) {
            jParam.put("extVideoId", videoId);
        }
        Reader reader = BusinessMTopDao.requestJSONObjectStream(API_YINGSHI_DETAIL_PAGE_GET,
        											"1.0",
        											SystemProUtils.getUUID(),
        											jParam,
        											true);
        Result<VideoGroup> result = null;
        // The reader is closed in finally, so the stream is released even if Gson throws while
        // parsing.
        try {
        	Type typeVrlist = new TypeToken<Result<VideoGroup>>(){}.getType();
        	result = BaseDNSDao.gson.fromJson(reader, typeVrlist);
        } finally {
        	reader.close();
        }
        // A reply with an empty ret array is a data error even before its success flag is read.
        if (result == null || result.ret.length <= 0) {
            throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        }
        if (!result.isRequestSuccess()) {
            throw new MTopException(result.errorToMtopErrorCode());
        }
        return result.data;
    }

    //综艺、电影等没有摘要节目（例如30、31、32、33集）情况，需要判断是否只有增强视频并变成General普通类型
    private static void handleOnlyEnhanceVideoSituation(ProgramRBO program) {
        // Does anything only when the program has neither general nor surround video; it then
        // promotes at most one group to groupType 1 with the GENERAL title.
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "handleOnlyEnhanceVideoSituation() called with: program = [" + program + "]");
        }
        if (program == null) {
            return;
        }
        if (!program.hasVideoGeneral() && !program.hasVideoSurround()) {
            // Types are tried in enum declaration order, skipping ORIGIN, and the first with a
            // non-null list wins because of the return below.
            EnhanceVideoType[] values = EnhanceVideoType.values();
            for (EnhanceVideoType type : values) {
                if (type == EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN) {
                    continue;
                }
                //查找增强视频（节目单）
                VideoGroup videoGroup = program.getVideoSequenceRBO_Enhance(type);
                // An empty but non-null list still qualifies here, unlike the group-9 fallback,
                // which needs at least one entry.
                if (videoGroup != null && videoGroup.video != null && videoGroup.video.data != null) {
                    for (SequenceRBO sequenceRBO : videoGroup.video.data) {
                        if (sequenceRBO != null) {
                            // Each sequence keeps its enhance type and its group's original
                            // groupType, which must be copied before groupType is overwritten with
                            // 1 below.
                            sequenceRBO.setEnhanceVideoType(type);
                            sequenceRBO.setGroupType(videoGroup.groupType);

                        }
                    }
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "handleOnlyEnhanceVideoSituation() add enhanceVideo type=" + type + " to general video. enhanceList.size=" + videoGroup.video.data.size());
                    }
                    //逐集
                    videoGroup.groupType = 1;
                    videoGroup.groupName = VideoEnum.GENERAL.getTitle();
                    return;
                }
            }
            //查找分组类型9
            VideoGroup videoGroup = program.getVideoGroup(9);
            if (videoGroup != null && videoGroup.video != null && videoGroup.video.data != null && videoGroup.video.data.size() > 0) {
                for (SequenceRBO sequenceRBO : videoGroup.video.data) {
                    if (sequenceRBO != null) {
                        sequenceRBO.setGroupType(videoGroup.groupType);
                    }
                }
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "handleOnlyEnhanceVideoSituation: vrlist size=" + videoGroup.video.data.size());
                }
                //逐集
                videoGroup.groupType = 1;
                videoGroup.groupName = VideoEnum.GENERAL.getTitle();
            }

        }
    }

    /**
     * Page number and size are sent as strings; the raw reply is checked for the success text and
     * then converted by the given processer, whose result is returned unchanged.
     */
    public static Object getYingshiV5DetailRecommendData(String showId, int pageNo, int pageSize,Processer processer) throws Exception {
        JSONObject jParam = new JSONObject();
        jParam.put("show_id", showId);
        jParam.put("page_no", String.valueOf(pageNo));
        jParam.put("page_size", String.valueOf(pageSize));
        String jsonStr = BusinessMTopDao.requestJSONObjectStringNew(DEATIL_COMPONENT_API,
                "1.0",
                SystemProUtils.getUUID(),
                jParam, true);
        if(TextUtils.isEmpty(jsonStr)) {
            throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        }else{
            String retri = "SUCCESS::调用成功";
            // A plain substring test anywhere in the body; if it fails, MTOP_MESSAGE_FAIL carries
            // the whole reply text.
            if(!jsonStr.contains(retri)){
                throw new MTopException(ErrorCodes.MTOP_MESSAGE_FAIL,jsonStr);
            }
        }
        return processer.process(jsonStr);
    }

    /**
     * Returns null when BusinessMTopDao gives no object; throws MTOP_SERVER_FAIL when the object
     * has no keys; otherwise returns it.
     */
    public static JSONObject uploadMtopPlayError(String program_id, String fileId, String error_code)
            throws Exception {

        JSONObject jParam = new JSONObject();

        jParam.put("program_id", program_id);

        jParam.put("file_id", fileId);

        jParam.put("error_code", error_code);

        JSONObject objectJson = null;
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
        	LogProviderProxy.d(TAG, "uploadMtopPlayError =");
        }
        objectJson = BusinessMTopDao.requestJSONObject(
            API_PLAY_ERROR,
            BusinessConfig.API_VERSION_1,
            SystemProUtils.getUUID(), jParam);
        if (objectJson != null) {
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG, "=uploadMtopPlayError=objectJson==" + objectJson.toString());
            }
            // length() counts top-level keys, so a reply of {} is treated as a server failure.
            if(objectJson.length() <= 0) {
                throw new MTopException(ErrorCodes.MTOP_SERVER_FAIL);
            }
            return objectJson;
        }

        return null;
    }

    /**
     * Same request and result handling as uploadMtopPlayError, sending location and value to the
     * item error API.
     */
    public static JSONObject uploadMtopItemError(String location, String value)
            throws Exception {

        JSONObject jParam = new JSONObject();

        jParam.put("location", location);

        jParam.put("value", value);

        JSONObject objectJson = null;
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
        	LogProviderProxy.d(TAG, "uploadMtopItemError =");
        }
        objectJson = BusinessMTopDao.requestJSONObject(
            API_ITEM_ERROR,
            BusinessConfig.API_VERSION_1,
            SystemProUtils.getUUID(), jParam);
        if (objectJson != null) {
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG, "=uploadMtopItemError=objectJson==" + objectJson.toString());
            }
            if(objectJson.length() <= 0) {
                throw new MTopException(ErrorCodes.MTOP_SERVER_FAIL);
            }
            return objectJson;
        }

        return null;
    }
    
    /**
     * Sends an empty parameter object and parses the reply string into a map of strings.
     */
    public static HashMap<String, String> getHotProgramTopN() throws Exception {
        String API_MT_HOT_PROGRAM_TOPN = "mtop.wenyu.video.show.topn"; 
        
        JSONObject jParam = new JSONObject();
        Result<HashMap<String, String>> result = null;
        String objectString = BusinessMTopDao.requestJSONObjectStringNew(API_MT_HOT_PROGRAM_TOPN, "1.0", SystemProUtils.getUUID(),
                jParam, true);
        Type typeVrlist = new TypeToken<Result<HashMap<String, String>>>(){}.getType();
        result = BaseDNSDao.gson.fromJson(objectString, typeVrlist);
        // A null result or an empty ret array ends in MTOP_DATA_ERROR; a failed request ends in
        // the error code mapped from the result.
        if (result != null && result.ret.length > 0) {
            if (!result.isRequestSuccess()) {
                throw new MTopException(result.errorToMtopErrorCode());
            }
            return result.data;
        }
        else {
        	throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        }
    }
}
