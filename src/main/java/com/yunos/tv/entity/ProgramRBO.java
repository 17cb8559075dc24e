/*
 * Wraps one program's detail record (the inherited charge, paras, show and videoGroup) with
 * client-side play state and episode lists built from it. The episode lists are built lazily from
 * videoGroup. getVideo returns the data of the first group with a given groupType, and the GENERAL
 * and AROUND caches hold groups 1 and 2. getVideoSequenceRBO_ALL merges them into
 * mVideoListJujiAll; for variety shows it instead merges one selected episode with that episode's
 * own around list from mZongyiArounds. Appending a page, changing the variety index or changing
 * the sub-category clears and rebuilds that merged list through recreateGeneralAndJujiAll.
 * Enhanced-version lookups map EnhanceVideoType to fixed group types, the need*Buy and need*Login
 * checks read charge play-set maps keyed by the show's from code, and getProgram, copy and the
 * Parcelable methods convert or transport the record.
 */
package com.yunos.tv.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.def.VideoPlayType;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.utils.VideoTypeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Of the fields declared here, only free4k, try4k and source are non-transient, so Java
 * serialization drops all other client state declared in this class. Parcel transport keeps even
 * less: only charge, paras, show and videoGroup.
 */
public class ProgramRBO extends ProgramRBOFromServer implements Serializable, Parcelable, BaseProgram{
    private final static String TAG = "ProgramRBO";
    private static final boolean SHOW_SCG = false;

    /**
     * Passed into the share URI built by createShareJsonData, and copied by copy().
     */
    public transient String scm;

    public transient String mSrcType;

    public transient boolean isNeedVipAtmosphere;

    public boolean free4k;
    public int try4k;


    private transient int year;
    public transient String firstPlay;
    /**
     * Instance field despite its constant-style name, so each program can carry its own value; it
     * starts at 20 and is passed on by copy() and getProgram().
     */
    public transient int JUJI_GROUP_NUM = 20;

    /**
     * When non-null, getVideoSequenceRBO_ALL puts the around videos before the main episodes
     * instead of after them.
     */
    public transient CompetitionInfo competitionInfo;
    public transient String lastTsInfo;

    public transient DoubanComments doubanComments;//豆瓣短评

    public transient boolean isUpdate = false;
    public transient boolean isDelete = false;
    public transient boolean isShow = true;

    public transient int retry = 0;
    public transient String user = "";
    public transient long playStartTime = 0;
    public transient long playEndTime = 0;
    public transient String tag = "";
    public transient int retryCount = 0;

    public transient String strJson; // 自定义信息，json展示
    /**
     * Starts as ORIGIN; the getter also maps a null value back to ORIGIN, so callers never see
     * null.
     */
    private transient EnhanceVideoType currentEnhanceVideoType = EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN;

    /**
     * Starts at -1 and is carried over by copy(); nothing in this class reads it.
     */
    public transient int severLimitHuazhiIndex = -1;
    public transient int huazhiIndex;
    public transient String lastplayFileName;
    public transient int lastplayPosition = 0;
    public transient String lastFileId;
    public transient long dbDate;
    public transient String[] videoUrls;
    public transient boolean isZhuijuUpdate = false;
    public String source = "";
    public transient String httpDns = "";
    public transient String drmToken = "";
    public transient Uri drmUri = null;
    public transient boolean isTrial = false;
    public transient boolean isFavorite = false;
    public transient long startTime = 0;
    public transient long endTime = 0;
    public transient long price;
    public transient long primeCost;
    public transient String fileId;
    public transient long duration = 0;

    /**
     * Static and non-final, so a change here affects every ProgramRBO instance.
     */
    public transient static int PAGE_SIZE_AROUND = 8;

    public final static int AUTO_INDEX = 5;

    /**
     * Lazily filled by getVideoSequenceRBO_GENERAL and reassigned on every merged-list rebuild, so
     * a value set through setVideoListGeneral lasts only until the next rebuild.
     */
    private transient List<SequenceRBO> mVideoListGeneral = null;
    /**
     * Merged display list; null means "not built yet". recreateGeneralAndJujiAll sets it back to
     * null to force a rebuild.
     */
    private transient List<SequenceRBO> mVideoListJujiAll = null;
    /**
     * Set only by non-variety rebuilds or the first getVideoSequenceRBO_AROUND call; a rebuild
     * with no usable group 2 resets it to null.
     */
    private transient List<SequenceRBO> mVideoListAround = null;

    /**
     * Built once by getAroundAndScgVideoGroup and never invalidated here, so later videoGroup
     * changes are not reflected unless the setter replaces it.
     */
    private transient List<VideoGroup> mAroundAndScgVideoGroup = null;

    // 综艺
    private transient int mZongyiJujiSize = 0; // 综艺展示一期及周边的集数
    /**
     * Also selects which entry of mZongyiArounds is merged, so it must match the key used in
     * setZongyiData.
     */
    private transient int mZongyiIndex; // 综艺展示哪一期index(从0开始)
    /**
     * Keyed by episode index; each value holds the paged around list for that episode and grows as
     * later pages are appended.
     */
    private transient SparseArray<VideoGroup> mZongyiArounds;

    /**
     * 0 means no sub-category is selected; getShow_showCategory returns this value instead of the
     * show's category whenever it is above 0.
     */
    private transient int mSubShowCategory = 0;// 子频道id

    /**
     * Reads the same four values, in the same order, that writeToParcel writes. Any change to one
     * side must be mirrored in the other, or the fields will be read out of step.
     */
    protected ProgramRBO(Parcel in) {
        this.charge = in.readParcelable(Charge.class.getClassLoader());
        this.paras = in.readParcelable(DetailParasRBO.class.getClassLoader());
        this.show = in.readParcelable(ShowFullRBO.class.getClassLoader());
        in.readList(this.videoGroup, VideoGroup.class.getClassLoader());
    }

    public ProgramRBO() {
        super();
    }

    /**
     * Starts from toProgramRBO() and then assigns the client-side fields one by one. Lists,
     * arrays, the SparseArray and doubanComments are assigned by reference, so the copy shares
     * them with the original.
     */
    public ProgramRBO copy(){
        ProgramRBO programRBO = toProgramRBO();

        programRBO.source                   = source;
        programRBO.isUpdate                 = isUpdate;
        programRBO.isDelete                 = isDelete;
        programRBO.isShow                   = isShow;
        programRBO.retry                    = retry;
        programRBO.user                     = user;
        programRBO.playStartTime            = playStartTime;
        programRBO.playEndTime              = playEndTime;
        programRBO.tag                      = tag;
        programRBO.retryCount               = retryCount;
        programRBO.strJson                  = strJson;
        programRBO.doubanComments           = doubanComments;
        programRBO.currentEnhanceVideoType  = currentEnhanceVideoType;
        programRBO.JUJI_GROUP_NUM           = JUJI_GROUP_NUM;
        programRBO.severLimitHuazhiIndex    = severLimitHuazhiIndex;
        programRBO.huazhiIndex              = huazhiIndex;
        programRBO.lastplayFileName         = lastplayFileName;
        programRBO.lastplayPosition         = lastplayPosition;
        programRBO.lastFileId               = lastFileId;
        programRBO.dbDate                   = dbDate;
        programRBO.videoUrls                = videoUrls;
        programRBO.isZhuijuUpdate           = isZhuijuUpdate;
        programRBO.httpDns                  = httpDns;
        programRBO.drmToken                 = drmToken;
        programRBO.drmUri                   = drmUri;
        programRBO.isTrial                  = isTrial;
        programRBO.isFavorite               = isFavorite;
        programRBO.startTime                = startTime;
        programRBO.endTime                  = endTime;
        programRBO.price                    = price;
        programRBO.primeCost                = primeCost;
        programRBO.fileId                   = fileId;
        programRBO.duration                 = duration;
        programRBO.mVideoListGeneral        = mVideoListGeneral;
        programRBO.mVideoListJujiAll        = mVideoListJujiAll;
        programRBO.mVideoListAround         = mVideoListAround;
        programRBO.mAroundAndScgVideoGroup  = mAroundAndScgVideoGroup;
        programRBO.mZongyiJujiSize          = mZongyiJujiSize;
        programRBO.mZongyiArounds           = mZongyiArounds;
        programRBO.mZongyiIndex             = mZongyiIndex;
        programRBO.mSubShowCategory         = mSubShowCategory;
        programRBO.year                     = year;
        programRBO.scm                      = scm;
        programRBO.lastTsInfo               = lastTsInfo;
        return programRBO;
    }

    /**
     * 当前子频道id
     * @return
     */
    public int getSubShowCategory() {
        return mSubShowCategory;
    }

    /**
     * Accepts only a sub-category listed in show.showSubcateList. Any other value, or a missing
     * show or list, falls back to 0. The merged list is rebuilt only when the stored value
     * actually changes.
     */
    public void setSubShowCategory(int subShowCategory) {
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "setSubShowCategory mSubShowCategory:"
                    + mSubShowCategory + " subShowCategory:" + subShowCategory);
        }
        // contains() is called with an int that autoboxes to Integer, so it matches by the list's
        // Integer values, not by position.
        if (show != null && show.showSubcateList != null
                && show.showSubcateList.contains(subShowCategory)) {
            if (mSubShowCategory != subShowCategory) {
                mSubShowCategory = subShowCategory;
                // 刷新总集合和剧集合集
                recreateGeneralAndJujiAll();
            }
        } else {
            // Resets an earlier valid choice when the new one is rejected. For example, going from
            // 5 to an unlisted 9 stores 0 and rebuilds the list.
            if (mSubShowCategory != 0) {
                mSubShowCategory = 0;
                // 刷新总集合和剧集合集
                recreateGeneralAndJujiAll();
            }
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG, "setSubShowCategory showSubcateList not contains!");
            }
        }
    }

    public SparseArray<VideoGroup> getZongyiArounds() {
        return mZongyiArounds;
    }

    public int getZongyiJujiSize() {
        return mZongyiJujiSize;
    }

    public int getZongyiIndex() {
        return mZongyiIndex;
    }

    /**
     * Creates the SparseArray on first use, because addZongyiAround does nothing while it is null.
     * It then stores the group and rebuilds the merged list for the new index.
     */
    public void setZongyiData(int index, VideoGroup videoGroup) {
        mZongyiIndex = index;
        if (mZongyiArounds == null) {
            mZongyiArounds = new SparseArray<VideoGroup>();
        }
        addZongyiAround(index, videoGroup);
        recreateGeneralAndJujiAll();
    }

    /**
     * Returns where the new around items start in the merged variety list, or -1 when nothing
     * usable was added, when the page was already seen, or when index is not the currently shown
     * episode.
     */
    public int addZongyiAround(int index, VideoGroup videoGroup) {
        int result = -1;
        boolean repeat = false;

        if (videoGroup != null && mZongyiArounds != null) {
            VideoGroup oldVg = mZongyiArounds.get(index);
            // The default of 1 fits a fresh group: in the variety merged list, the selected main
            // episode sits at position 0 and its around items follow it from position 1.
            int insert_position = 1;
            if (oldVg != null) {
                if (oldVg.video != null && videoGroup.video != null) {
                    // A page number not greater than the stored one is treated as a repeat and
                    // appended nowhere. Only a later page is merged, which keeps the same page
                    // from being added twice.
                    if (oldVg.video.pageNo < videoGroup.video.pageNo) {
                        oldVg.video.pageNo = videoGroup.video.pageNo;
                        oldVg.video.hasNext = videoGroup.video.hasNext;

                        if (oldVg.video.data != null
                                && videoGroup.video.data != null) {
                            // With 10 around items already stored at positions 1 to 10, the first
                            // item of the new page lands at 11, so the result is 10 + 1.
                            insert_position = oldVg.video.data.size() + 1;
                            oldVg.video.data.addAll(videoGroup.video.data);
                        } else {
                            insert_position = -1;
                        }
                    } else {
                        // Flagged only so that the error log below can print both page numbers
                        // with a stack trace.
                        repeat = true;
                        insert_position = -1;
                    }
                } else {
                    insert_position = -1;
                }
            } else {
                // An index with no stored group simply takes the new one, and insert_position
                // stays at 1.
                mZongyiArounds.put(index, videoGroup);
            }

            if (repeat && LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "addZongyiAround Repeat old:"
                        + oldVg.video.pageNo + " new:" + videoGroup.video.pageNo + " "
                        + Log.getStackTraceString(new Exception()));
            }

            // The merged list only contains the arounds of the selected episode, so a rebuild and
            // a meaningful position are only needed for that index.
            if (getZongyiIndex() == index) {
                recreateGeneralAndJujiAll();
                result = insert_position;
            }
        }
        return result;
    }


    /**
     * This and the show getters below return a fixed fallback instead of failing when show is
     * null: 0, null, "", 1 or -1, depending on the getter.
     */
    public int getShow_lastSequence() {
        if (show != null) {
            return show.getLastSequence();
        } else {
            return 0;
        }
    }

    public int getShow_episodeTotal() {
        if (show != null) {
            return show.getEpisodeTotal();
        } else {
            return 0;
        }
    }

    public String getShow_updateNotice() {
        if (show != null && !TextUtils.isEmpty(show.getUpdateNotice())) {
            return show.getUpdateNotice();
        }
        return null;
    }

    public String getShow_showStrId() {
        if (show != null) {
            return show.showStrId;
        }
        return null;
    }

    public int getShow_subscribe() {
        if (show != null) {
            return show.subscribe;
        }
        return 0;
    }

    public void setTopicId(String topicId) {
        if (show != null) {
            show.setTopicId(topicId);
        }
    }

    public void setTopicName(String topicName) {
        if (show != null) {
            show.setTopicName(topicName);
        }
    }

    public String getShow_topicId() {
        if (show != null) {
            return show.topicId;
        }
        return null;
    }

    public String getShow_topicName() {
        if (show != null) {
            return show.topicName;
        }
        return null;
    }

    /**
     * Does nothing if no charge is set yet. Otherwise it replaces charge with c, marks the login
     * state, and copies currentPrice into price and the charge's price into primeCost.
     */
    public void updateCharge(Charge c, boolean isLogin) {
        if (charge != null) {
            charge = c;
            charge.isLogin = isLogin;
            price = charge.currentPrice;
            primeCost = charge.price;
        }
    }

    /**
     * Refreshes price and primeCost from the existing charge and marks the login state; it has no
     * effect when charge is null.
     */
    public void updateCharge(boolean isLogin) {
        if (charge != null) {
            price = charge.currentPrice;
            primeCost = charge.price;
            charge.isLogin = isLogin;
        }
    }

    /**
     * Caches the release year in the first call that finds a release date; it stays 0 while no
     * date exists, so later calls check again.
     */
    public int getYear() {
        if (year <= 0) {
            if (show.getReleaseDate() != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(show.getReleaseDate());
                year = c.get(Calendar.YEAR);
            }
        }
        return year;
    }

    public int getChargeType() {
        int type = 0;
        if (charge != null){
            type = charge.chargeType;
        }
        return type;
    }

    /**
     * Flattens this record into a Program. Show fields are copied when show exists, the GENERAL
     * episodes become ProgramJujiInfo entries, the client play state is copied over, and extra
     * values are then read from strJson.
     */
    public Program getProgram(){
        Program program = new Program();

        program.charge = this.charge;
        if(charge != null){
            program.chargeType  = charge.chargeType;
        }

        if(paras != null){
            program.commentsOpen = paras.commentsOpen;
            program.danmuOpen = paras.danmuOpen;
            program.moduleSort = paras.getModuleSort();
        }

        if(show != null){
            program.id = show.getProgramId();
            program.name        = show.getShowName();
            program.picHorizontal= show.getShowThumbUrl();
            program.picUrl = show.getShowVthumbUrl();
            program.description = show.getShowDesc();
            program.duration    = show.getShowLength();
            program.showType = show.getShowType();
            program.viewTag = show.getViewTag();

            // Only the value 1 counts as dynamic; any other value gives false.
            program.isDynCount  = (show.getIsDynTotal() == 1);
            program.mark = show.mark;
            program.lastSequence = show.lastSequence;
            program.viewPoint = show.showSubtitle;

            // List fields are written in Arrays.toString form, so a director list of "A" and "B"
            // becomes the single string "[A, B]".
            if(show.getArea()!=null){
                program.region = Arrays.toString(show.getArea().toArray());
            }

            program.seqRate = show.getUpdateNotice();
            program.fileCount = show.getEpisodeTotal();

            if(show.getDirector()!=null){
                program.director = Arrays.toString(show.getDirector().toArray());
            }

            if(show.getPerformer()!=null){
                program.actor = Arrays.toString(show.getPerformer().toArray());
            }
            if(show.getDirector()!=null){
                program.director = Arrays.toString(show.getDirector().toArray());
            }
            if(show.getHost()!=null){
                program.presenter = Arrays.toString(show.getHost().toArray());
            }

            if(show.getReleaseDate() != null){
                Calendar c = Calendar.getInstance();
                c.setTime(show.getReleaseDate());
                program.year = c.get(Calendar.YEAR);
            }
            // Goes through this class's getters rather than show directly, so their null fallbacks
            // apply, and the view count is turned into text.
            program.score = getShow_Score();
            program.viewCount = ""+getShow_showTotalVv();
            program.breakEndTime = getShow_skipTail();
            program.from = show.getFrom();
            program.tipString = show.getTips();
            program.belong = String.valueOf(show.getBelong());
        }
        // Each episode gets exactly one ProgramSource. The source carries the head and tail times
        // as start and end, the video id, the length in seconds, and a rate of 0.
        if(getVideoSequenceRBO_GENERAL() != null){
            ArrayList<ProgramJujiInfo> sequence = new ArrayList<>();

            // Any exception stops the loop silently; the entries built so far are still assigned
            // to program.sequence.
            try {
                for(SequenceRBO rbo : getVideoSequenceRBO_GENERAL()){
                    ProgramJujiInfo b = new ProgramJujiInfo();
                    b.around        = rbo.key;
                    b.fileName      = ""+rbo.sequence;
                    b.value         = rbo.sequence;
                    b.isAround      = rbo.isAround;
                    b.watchPoint    = rbo.title;
                    b.needLogin     = rbo.needLogin;
                    ArrayList<ProgramSource> source = new ArrayList<>();
                    ProgramSource s = new ProgramSource();
                    s.startTime = rbo.head;
                    s.endTime = rbo.tail;
                    s.fileId = rbo.getVideoId();
                    s.length = rbo.seconds;
                    s.rate = 0;
                    source.add(s);
                    b.source = source;
                    sequence.add(b);
                }
            } catch (Exception e) {
            }

            program.sequence = sequence;
        }
        program.JUJI_GROUP_NUM = this.JUJI_GROUP_NUM;
        program.huazhiIndex = this.huazhiIndex;
        program.lastplayFileName = this.lastplayFileName;
        program.lastplayPosition = this.lastplayPosition;
        program.lastFileId = this.lastFileId;
        program.dbDate = this.dbDate;
        program.videoUrls = this.videoUrls;
        program.isZhuijuUpdate = this.isZhuijuUpdate;
        program.httpDns = this.httpDns;
        program.drmToken = this.drmToken;
        program.drmUri = this.drmUri;
        program.isTrial = this.isTrial;
        program.startTime = this.startTime;
        program.endTime = this.endTime;
        program.price = this.price;
        program.primeCost = this.primeCost;
        program.fileId = this.fileId;
        program.duration = this.duration;
        program.isUpdate = this.isUpdate;
        program.isDelete = this.isDelete;
        program.isShow = this.isShow;
        program.retry = this.retry;
        program.user = this.user;
        program.playStartTime = this.playStartTime;
        program.playEndTime = this.playEndTime;
        program.source = this.source;
        program.tag = this.tag;
        program.retryCount = this.retryCount;
        program.strJson = this.strJson;

        // Keys are read with optString, so a missing key gives "" for those without a default.
        // When strJson is set, picHorizontal therefore always overwrites the show thumbnail, even
        // with "".
        try {
            if(!TextUtils.isEmpty(strJson)) {
                JSONObject object = new JSONObject(strJson);
                program.languageCode = object.optString("languageCode", "");
                program.languageVid = object.optString("languageVid", "");
                program.mHaveUpdate = object.optString("haveUpdate");
                program.picHorizontal = object.optString("picHorizontal");
            }
        } catch (Exception e) {
        }
        program.doubanComments = this.doubanComments;
        program.lastTsInfo = lastTsInfo;

        return program;
    }

    /**
     * Same rule as in getProgram: dynamic only when the flag equals 1, and false when show is
     * null.
     */
    public boolean isShow_isDynTotal() {
        if (show != null) {
            return (show.getIsDynTotal() == 1);
        } else {
            return false;
        }
    }

    /**
     * True only when the merged list has more than one entry. A null or single-entry list counts
     * as a single video.
     */
    public boolean isMovieSequence() {
        if (getVideoSequenceRBO_ALL() != null
                && getVideoSequenceRBO_ALL().size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isVip() {
        return charge != null && charge.isVip;
    }

    public boolean isVipVideo() {
        return charge != null && charge.isBelongTBO;
    }

    public boolean isChargeProgram() {
        if(charge != null){
            return charge.isPay;
        }
        return false;
    }

    /**
     * Requires both a paid program and a completed purchase; a free program is never in the bought
     * state.
     */
    public boolean isBoughtState() {
        if(charge != null){
            if(charge.isPay && charge.isPurchased) {
                return true;
            }
        }
        return false;
    }

    public String getShow_showId() {
        if (show != null) {
            return show.getShowId();
        } else {
            return null;
        }
    }

    public String getshow_showLongId(){
        if(show != null){
            return show.getShowLongId();
        } else {
            return null;
        }
    }

    public String getShow_extShowId(){
        if(show != null){
            return show.getExtShowId();
        } else {
            return null;
        }
    }

    public String getProgramId() {
        if (show != null) {
            return show.getProgramId();
        } else {
            return "";
        }
    }

    public String getViewTag() {
        if (show != null) {
            return show.getViewTag();
        } else {
            return "";
        }
    }

    /**
     * Returns 1 as the default when there is no show.
     */
    public int getShow_skipTail() {
        if (show != null) {
            return show.getSkipTail();
        } else {
            return 1;
        }
    }

    public int getBelong() {
        if (show != null) {
            return show.getBelong();
        } else {
            return 1;
        }
    }

    public String getShow_recReason(){
        if(show != null){
            return show.getRecReason();
        } else {
            return "";
        }
    }

    public String getShow_recTopicId() {
        if (show != null) {
            return show.getRecTopicId();
        } else {
            return "";
        }
    }

    public String getShow_recReasonSam() {
        if (show != null) {
            return show.getRecReasonSam();
        } else {
            return "";
        }
    }

    public List<EActor> getShow_persons() {
        if (show != null) {
            return show.getPersons();
        }
        return null;
    }

    public boolean isParas_commentsOpen() {
        if (paras != null) {
            return paras.commentsOpen;
        } else {
            return false;
        }
    }

    public boolean isParas_danmuOpen() {
        if (paras != null) {
            return paras.danmuOpen;
        } else {
            return false;
        }
    }

    @Deprecated
    public boolean is3D() {
        if (getVideoSequenceRBO_ALL() != null) {
            return getVideoSequenceRBO_ALL().contains(
                    VideoEnum.V3D.getTitle());
        } else {
            return false;
        }
    }

    @Deprecated
    public boolean isVR() {
        if (show != null) {
            VideoPlaySetDescription sub = new VideoPlaySetDescription(show.getPlaySet());
            return sub.supportPandorama();
        } else {
            return false;
        }
    }

    /**
     * Template for the paid-version checks that follow. Each one looks up the paid play-set entry
     * for the show's from code, asks VideoPlaySetDescription about one capability, and treats any
     * exception as false.
     */
    public boolean needDolbyBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDolby();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDtsBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDts();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean need3DBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportThreeDimensional();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * The 60-frame check passes when either of its two variants, with or without DRM, is
     * supported.
     */
    public boolean need60FBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportFrcDrm() || sub.supportFrcNoneDrm();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEF4KBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEF4K();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFFLUENCYBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEFFLUENCY();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFHIGHBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEFHIGH();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFNORMALBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEFNORMAL();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFSUPERBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEFSUPER();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFFHDBuy() {
        try{
            if(charge != null && charge.getPaidPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEFFHD();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }


    /**
     * Template for the login-version checks that follow. They mirror the paid checks but read
     * getLoginPlaySetMap instead.
     */
    public boolean needDolbyLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDolby();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDtsLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDts();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean need3DLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportThreeDimensional();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean need60FLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportFrcDrm() || sub.supportFrcNoneDrm();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEF4KLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEF4K();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFFLUENCYLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEFFLUENCY();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFHIGHLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEFHIGH();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFNORMALLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEFNORMAL();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFSUPERLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEFSUPER();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean needDEFFHDLogin() {
        try{
            if(charge != null && charge.getLoginPlaySetMap() != null){
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEFFHD();
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }



    /**
     * Same login-map pattern, applied to the two HDR definitions.
     */
    public boolean needDEF1080HDRLogin() {
        try {
            if (charge != null && charge.getLoginPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEF1080HDR();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean needDEF4KHDRLogin() {
        try {
            if (charge != null && charge.getLoginPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getLoginPlaySetMap().get(getShow_from()));
                return sub.supportDEF4KHDR();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Same paid-map pattern, applied to the two HDR definitions.
     */
    public boolean needDEF1080HDRBuy() {
        try {
            if (charge != null && charge.getPaidPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEF1080HDR();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean needDEF4KHDRBuy() {
        try {
            if (charge != null && charge.getPaidPlaySetMap() != null) {
                VideoPlaySetDescription sub = new VideoPlaySetDescription(charge.getPaidPlaySetMap().get(getShow_from()));
                return sub.supportDEF4KHDR();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    public String getShow_CopyrightText() {
        if (null != show) {
            return show.getCopyrightText();
        }
        return "";
    }

// 是否是优酷视频
    public boolean isYouku(){
        // Matches from codes 7 and 9 only; with no show, getShow_from gives -1, so this returns
        // false.
        return (getShow_from() == 7) || (getShow_from() == 9);
    }

    public boolean isGolive() {
        return (getShow_from() == 10);
    }

    public boolean isMango() {
        return (getShow_from() == 11);
    }

    public void setTeachers(List<PersonRBO> teachers) {
        this.teachers = teachers;
    }

    /**
     * An empty list is reported as null, so callers only need a null check.
     */
    public List<PersonRBO> getTeachers(){
        if ( teachers != null && teachers.size() > 0){
            return teachers;
        }
        return null;
    }

    /**
     * Returns null when videoGroup is not set or no group has the given type.
     */
    public VideoGroup getVideoGroup(int type) {
        // Returns the first group with a matching groupType; later groups of the same type are
        // never reached by this lookup.
        if (videoGroup == null) {
            return null;
        }
        for(VideoGroup g : videoGroup){
            if (g.groupType == type) {
                return g;
            }
        }
        return null;
    }

    /**
     * Built once and cached. It collects every group of type 2 for non-variety shows and stays an
     * empty list for variety shows. An exception is printed and leaves whatever was collected so
     * far.
     */
    public List<VideoGroup> getAroundAndScgVideoGroup(){
        if (mAroundAndScgVideoGroup == null) {
            mAroundAndScgVideoGroup = new ArrayList<VideoGroup>();

            try {
                // 将周边的VideoGroup集合提取出来
                if (videoGroup != null) {
                    boolean isZongyi = VideoTypeUtils.isZongyi(this);

                    for (VideoGroup g : videoGroup) {
                        // 综艺不提取周边
                        if (!isZongyi && g.groupType == 2) {
                            mAroundAndScgVideoGroup.add(g);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAroundAndScgVideoGroup;
    }

    /**
     * Only the first group of the requested type is examined. If that group has no video object,
     * the loop stops and null is returned, even when a later group of the same type has data.
     */
    public List<SequenceRBO> getVideo(int type){
        if(videoGroup != null){
            for(VideoGroup g : videoGroup){
                if (g.groupType == type) {
                    if(g.video != null){
                        return g.video.data;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Only the merged list is cleared; the call to getVideoSequenceRBO_ALL then rebuilds it and
     * reassigns the general and around caches along the way.
     */
    public void recreateGeneralAndJujiAll() {
        this.mVideoListJujiAll = null;
        getVideoSequenceRBO_ALL();
    }

    /**
     * Cached after the first non-null lookup. A null result is not cached, so the lookup runs
     * again on the next call.
     */
    public List<SequenceRBO> getVideoSequenceRBO_GENERAL(){
        if(mVideoListGeneral == null){
            mVideoListGeneral = getVideo(1);
        }
        return mVideoListGeneral;
    }

    public List<SequenceRBO> getVideoSequenceRBO_AROUND() {
        if (mVideoListAround == null) {
            mVideoListAround = getVideo(2);
        }
        return mVideoListAround;
    }

    /**
     * An empty list counts the same as a missing one.
     */
    public boolean hasVideo(int type) {
        List<SequenceRBO> l = getVideo(type);
        if (l != null && l.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return 剧集, 综艺 正片分集和周边展示在一起
     */
    public List<SequenceRBO> getVideoSequenceRBO_ALL() {
        // With no videoGroup there is nothing to merge, and nothing is cached.
        if (null == videoGroup) {
            return null;
        }

        if (mVideoListJujiAll == null) {
            mVideoListJujiAll = new ArrayList<SequenceRBO>();

            // The general list is re-read from the groups on each rebuild, so pages appended
            // through addSequenceByPage are included.
            mVideoListGeneral = getVideo(1);
            // Variety layout: the episode at mZongyiIndex comes first, then that episode's around
            // items. mZongyiJujiSize counts them, so with one episode and 6 arounds it becomes 7.
            if (VideoTypeUtils.isZongyi(this)) {
                mZongyiJujiSize = 0;
                // If the general list is shorter than the index, no main episode is added, and the
                // arounds then start at position 0 instead of the 1 that addZongyiAround reports.
                if (mVideoListGeneral != null
                        && mVideoListGeneral.size() > mZongyiIndex) {
                    mVideoListJujiAll.add(mVideoListGeneral.get(mZongyiIndex));
                    mZongyiJujiSize++;
                }

                if (mZongyiArounds != null) {
                    VideoGroup vg = mZongyiArounds.get(mZongyiIndex);
                    if (vg != null && vg.video != null
                            && vg.video.data != null) {
                        mVideoListJujiAll.addAll(vg.video.data);
                        mZongyiJujiSize += vg.video.data.size();
                        // Each around item is tagged with its group name and marked as around, so
                        // later consumers can tell it apart from main episodes.
                        for (SequenceRBO seq : vg.video.data) {
                            seq.key = vg.groupName;
                            seq.isAround = true;
                        }
                    }
                }
            } else {
                // 非竞技视频，正片在周边之前添加
                if (competitionInfo == null && mVideoListGeneral != null) {
                    // Normal layout: main episodes first, then the around group.
                    mVideoListJujiAll.addAll(mVideoListGeneral);
                }

                VideoGroup videoGroup = getVideoGroup(2);
                if (videoGroup != null && videoGroup.video != null
                        && videoGroup.video.data != null) {
                    // Records where the around items begin in the merged list. With 30 main
                    // episodes this is 30, so the arounds take positions 30 to 34 when there are 5
                    // of them. addSequenceByPage relies on this value.
                    videoGroup.startPosition = mVideoListJujiAll.size();
                    mVideoListAround = videoGroup.video.data;
                    mVideoListJujiAll.addAll(mVideoListAround);
                    for (SequenceRBO seq : mVideoListAround) {
                        seq.key = videoGroup.groupName;
                        seq.isAround = true;
                    }
                } else {
                    mVideoListAround = null;
                }

                // 竞技视频，正片在周边之后添加
                if (competitionInfo != null && mVideoListGeneral != null) {
                    // Competition layout: the around items come first (startPosition 0) and the
                    // main episodes after them.
                    mVideoListJujiAll.addAll(mVideoListGeneral);
                }
            }
        }

        // An empty merged list is reported as null, but it stays cached, so later calls return
        // null without rebuilding until the list is cleared.
        if (mVideoListJujiAll.size() == 0) {
            return null;
        }

        return mVideoListJujiAll;
    }

    /**
     * Group type 10 is the extra group; getSequenceRBO(String) falls back to it only when no other
     * group matches.
     */
    public List<SequenceRBO> getVideoSequenceRBO_EXTRA(){
        return getVideo(10);
    }

    public boolean hasVideoSurround() {
        return hasVideo(2);
    }

    public boolean hasVideoGeneral() {
        return hasVideo(1);
    }

    public List<String> getModultSortList(){
        List<String> sortList = null;
        if(paras != null){
            sortList = paras.getModuleSort();
        }
        return sortList;
    }

    /**
     * Maps each enhanced type to its fixed group type: 7, 4, 6 and 8. ORIGIN has no group and
     * returns null without logging; any other type is logged as unknown.
     */
    public VideoGroup getVideoSequenceRBO_Enhance(EnhanceVideoType type) {
        if (type == EnhanceVideoType.ENHANCE_VIDEO_TYPE_DOLBY) {
            return getVideoGroup(7);
        } else if (type == EnhanceVideoType.ENHANCE_VIDEO_TYPE_DTS) {
            return getVideoGroup(4);
        } else if (type == EnhanceVideoType.ENHANCE_VIDEO_TYPE_3D) {
            return getVideoGroup(6);
        } else if (type == EnhanceVideoType.ENHANCE_VIDEO_TYPE_60FPS) {
            return getVideoGroup(8);
        } else if (type != EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "unknown EnhanceVideoType"
                        + EnhanceVideoType.values());
            }
        }

        return null;
    }

    public VideoGroup getVideoSequenceRBO_Dolby() {
        return getVideoSequenceRBO_Enhance(EnhanceVideoType.ENHANCE_VIDEO_TYPE_DOLBY);
    }

    public VideoGroup getVideoSequenceRBO_DTS() {
        return getVideoSequenceRBO_Enhance(EnhanceVideoType.ENHANCE_VIDEO_TYPE_DTS);
    }

    public VideoGroup getVideoSequenceRBO_3D() {
        return getVideoSequenceRBO_Enhance(EnhanceVideoType.ENHANCE_VIDEO_TYPE_3D);
    }

    public VideoGroup getVideoSequenceRBO_60fps() {
        return getVideoSequenceRBO_Enhance(EnhanceVideoType.ENHANCE_VIDEO_TYPE_60FPS);
    }

    /**
     * 是否是杜比视频
     * @return
     */
    public boolean hasDolby(){
        // This and the three checks below count an enhanced version as present only when its group
        // exists and holds at least one entry.
        VideoGroup videoGroup = getVideoSequenceRBO_Dolby();
        if(videoGroup != null && videoGroup.video != null && videoGroup.video.data != null && videoGroup.video.data.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 是否是DTS视频
     * @return
     */
    public boolean hasDTS(){
        VideoGroup videoGroup = getVideoSequenceRBO_DTS();
        if(videoGroup != null && videoGroup.video != null && videoGroup.video.data != null && videoGroup.video.data.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 是否是3D视频
     * @return
     */
    public boolean has3D(){
        VideoGroup videoGroup = getVideoSequenceRBO_3D();
        if(videoGroup != null && videoGroup.video != null && videoGroup.video.data != null && videoGroup.video.data.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 是否是60fps视频
     * @return
     */
    public boolean has60FPS(){
        VideoGroup videoGroup = getVideoSequenceRBO_60fps();
        if(videoGroup != null && videoGroup.video != null && videoGroup.video.data != null && videoGroup.video.data.size() > 0){
            return true;
        }
        return false;
    }

    public List<SequenceRBO> getVideoSequenceRBO_VALID() {
        // 显示界面的
        return getVideoSequenceRBO_GENERAL();
    }


    /**
     * -1 means no show; the play-set lookups and the source checks all key off this code.
     */
    public int getShow_from(){
        if(show != null){
            return show.getFrom();
        } else {
            return -1;
        }
    }

    public String getShow_Score(){
        if(show != null){
            return show.getScore();
        } else {
            return "0";
        }
    }

    public long getShow_showTotalVv(){
        if(show != null){
            return show.getShowTotalVv();
        } else {
            return 0;
        }
    }

    public int getShow_AgeMonthMin() {
    	if (show != null) {
    		return show.ageMonthMin;
    	} else {
    		return -1;
    	}
    }

    public int getShow_AgeMonthMax() {
        if (show != null) {
            return show.ageMonthMax;
        } else {
            return -1;
        }
    }

    public List<String> getShow_performer(){
        if(show != null && show.getPerformer() != null && show.getPerformer().size() > 0)
            return show.getPerformer();
        else
            return null;
    }

    public List<String> getShow_guest(){
        if(show != null && show.getGuest() != null && show.getGuest().size() > 0)
            return show.getGuest();
        else
            return null;
    }

    public List<String> getShow_director(){
        if(show != null && show.getDirector() != null && show.getDirector().size() > 0)
            return show.getDirector();
        else
            return null;
    }

    public List<String> getShow_host(){
        if(show != null && show.getHost() != null && show.getHost().size() > 0)
            return show.getHost();
        else
            return null;
    }

    public List<String> getShow_area(){
        if(show != null && show.getArea() != null && show.getArea().size() > 0)
            return show.getArea();
        else
            return null;
    }

    public String getShow_audiolang(){
        if(show != null ){
            return show.getAudiolang();
        } else{
            return null;
        }

    }

    public Date getShow_releaseDate(){
        if(show != null && show.getReleaseDate() != null)
            return show.getReleaseDate();
        else
            return null;
    }

    /**
     * Works out the year each time it is called, without caching, and returns 0 when there is no
     * release date.
     */
    public int getShow_releaseDate_Year(){
        if (getShow_releaseDate() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(getShow_releaseDate());
            return c.get(Calendar.YEAR);
        } else {
            return 0;
        }
    }

    public List<String> getShow_genre(){
        if(show != null && show.getGenre() != null && show.getGenre().size() > 0)
            return show.getGenre();
        else
            return null;
    }


    /** @return 横图 */
    public String getShow_showThumbUrl(){
        if(show != null){
            return show.getShowThumbUrl();
        } else {
            return null;
        }
    }

    public String getShow_showDesc(){
        if(show != null){
            return show.getShowDesc();
        } else {
            return null;
        }
    }

    /** @return 竖图 */
    public String getShow_showVthumbUrl(){
        if(show != null){
            return show.getShowVthumbUrl();
        } else {
            return null;
        }
    }

    /**
     * A selected sub-category takes priority over the show's own category. Without either, 1 is
     * returned.
     */
    public int getShow_showCategory() {
        if (mSubShowCategory > 0) {
            return mSubShowCategory;
        } else if (show != null) {
            return show.getShowCategory();
        } else {
            return 1;
        }
    }

    /**
     * @return int 视频类型
     */
    public int getShow_showType(){
        // Type codes used across this class: 1 for movies, 3 for series and 4 for variety shows.
        if(show != null){
            return show.getShowType();
        } else {
            return -1;
        }
    }

    public String getShow_showName(){
        if(show != null){
            return show.getShowName();
        } else {
            return null;
        }
    }

    public List<EnhanceSequence> getOrderedEnhanceVideo(final int sequence) {
        // Builds the list of available versions for the episode at this index in the GENERAL list.
        // It returns null for bad input or when no enhanced version applies.
        if (sequence < 0 || videoGroup == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getOrderedEnhanceVideo: sequence=" + sequence + ",videoGroup==null=" + (videoGroup == null));
            }
            return null;
        }

        List<EnhanceSequence> list = null;

        List<SequenceRBO> videoList = getVideoSequenceRBO_VALID();
        // The index is checked against the GENERAL list, not the merged list, so around positions
        // from getVideoSequenceRBO_ALL are not valid input here.
        if (videoList == null || sequence > videoList.size() - 1
                || videoList.get(sequence) == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG,
                        "getOrderedEnhanceVideo: sequence invalid, sequence="
                                + sequence + ",videoList.size()="
                                + (videoList != null ? videoList.size() : 0));
            }
            return null;
        }

        // Entries are added in the declaration order of EnhanceVideoType. ORIGIN is skipped by the
        // group lookup, so it appears only as the leading entry added below.
        final EnhanceVideoType[] enhanceType = EnhanceVideoType.values();
        SequenceRBO sequenceRbo;
        // Turns the list index into the episode's sequence number, because enhanced groups are
        // matched by number and not by position.
        int sequenceName = getSequenceName(sequence);
        // A movie matches any non-empty enhanced group and takes that group's first entry,
        // whatever the index.
        if (getShow_showType() == 1) {// 电影
            SequenceRBO enhanceSequenceRbo;
            for (EnhanceVideoType enhance : enhanceType) {
                VideoGroup enhanceSequence = getVideoSequenceRBO_Enhance(enhance);
                if (enhanceSequence == null || enhanceSequence.video == null) {
                    continue;
                }

                List<SequenceRBO> enhanceVideo = enhanceSequence.video.data;

                // 增强视频没有文件源时跳过
                if (enhanceVideo == null || enhanceVideo.size() <= 0) {
                    continue;
                }

                // The list is only created once some enhanced version exists. The original is then
                // put first, but only if its own type is ORIGIN.
                if (list == null) {
                    list = new ArrayList<EnhanceSequence>();
                    // 获取正片
                    sequenceRbo = videoList.get(sequence);
                    if (sequenceRbo != null
                            && sequenceRbo.getEnhanceVideoType() == EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN) {
                        list.add(new EnhanceSequence(
                                EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN,
                                sequenceRbo));
                    }
                }

                enhanceSequenceRbo = enhanceSequence.video.data.get(0);
                list.add(new EnhanceSequence(enhance, enhanceSequenceRbo));
            }
        } else if (videoGroup != null && getShow_showType() == 3 || getShow_showType() == 4) {// 电视剧和综艺。
            // For series and variety shows, an enhanced group counts only if it contains the same
            // sequence number. For example, index 2 holding sequence 3 matches only entries
            // numbered 3.
            for (EnhanceVideoType enhance : enhanceType) {
                VideoGroup enhanceSequence = getVideoSequenceRBO_Enhance(enhance);
                if (enhanceSequence == null || enhanceSequence.video == null) {
                    continue;
                }

                List<SequenceRBO> enhanceVideo = enhanceSequence.video.data;
                if (!containThisSequence(enhanceVideo, sequenceName)) {
                    continue;
                }

                // Unlike the movie branch, the original entry is added without checking its own
                // enhanced type.
                if (list == null) {
                    list = new ArrayList<EnhanceSequence>();
                    list.add(new EnhanceSequence(
                            EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN, videoList.get(sequence)));
                }

                list.add(new EnhanceSequence(enhance,
                        getEnhanceVideoBySequenceName(enhanceVideo, sequenceName)));
            }
        }

        return list;
    }

    /**
     * Returns the entry of the requested type from the ordered list, or null when that type is not
     * available for this index.
     */
    public SequenceRBO getEnhanceSequenceRBO(final EnhanceVideoType enhanceType,
            int sequence) {
        List<EnhanceSequence> list = getOrderedEnhanceVideo(sequence);
        EnhanceSequence enhanceSequence;
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                enhanceSequence = list.get(i);
                if (enhanceSequence == null) {
                    continue;
                }

                if (enhanceSequence.getEnhanceVideoType().equals(enhanceType)) {
                    return enhanceSequence.getSequenceRBO();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first entry whose sequence number matches, or null when none does.
     */
    private SequenceRBO getEnhanceVideoBySequenceName(List<SequenceRBO> enhanceVideo, int sequenceName) {
        if (enhanceVideo == null) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,
                        "getEnhanceVideoBySequence: enhanceVideo= "
                                + enhanceVideo + ",sequenceName="
                                + sequenceName);
            }
            return null;
        }

        int count = enhanceVideo.size();
        for (int i = 0; i < count; i++) {
            if (sequenceName == enhanceVideo.get(i).sequence) {
                return enhanceVideo.get(i);
            }
        }

        return null;
    }

    /**
     * Applies the same type rules as getOrderedEnhanceVideo but stops at the first hit without
     * building a list.
     */
    public boolean hasEnhanceVideo(int sequence) {
        if (videoGroup == null) {
            return false;
        }

        List<SequenceRBO> videoList = getVideoSequenceRBO_VALID();
        if (videoList == null || sequence < 0
                || sequence > videoList.size() - 1
                || videoList.get(sequence) == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG,
                        "getOrderedEnhanceVideo: sequence invalid, sequence="
                                + sequence);
            }
            return false;
        }

        int sequenceName = getSequenceName(sequence);
        for (EnhanceVideoType enhance : EnhanceVideoType.values()) {
            VideoGroup enhanceSequence = getVideoSequenceRBO_Enhance(enhance);
            // Series and variety shows: true as soon as any enhanced group holds the same sequence
            // number.
            if (getShow_showType() == 3 || getShow_showType() == 4) {// 电视剧和综艺
                // 如果存在这一集
                if (enhanceSequence != null && enhanceSequence.video != null) {
                    if (containThisSequence(enhanceSequence.video.data, sequenceName)) {
                        return true;
                    }
                }
            } else if (getShow_showType() == 1) {// 电影
                // Movies: a non-empty enhanced group counts only when the main entry is not itself
                // of that enhanced type.
                SequenceRBO sequenceRbo = videoList.get(sequence);
                if (enhanceSequence != null && enhanceSequence.video != null
                        && enhanceSequence.video.data != null && enhanceSequence.video.data.size() > 0
                        && sequenceRbo != null
                        && sequenceRbo.getEnhanceVideoType() != enhance) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares sequence numbers only; list entries are assumed to be non-null.
     */
    public boolean containThisSequence(List<SequenceRBO> enhanceVideo, int sequenceName) {
        if (enhanceVideo == null) {
            return false;
        }

        int count = enhanceVideo.size();
        for (int i = 0; i < count; i++) {
            if (sequenceName == enhanceVideo.get(i).sequence) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes the merged list, so positions here include the around items, unlike getSequenceName
     * and the enhanced lookups.
     */
    public SequenceRBO getSequenceRBO(int sequence) {
        List<SequenceRBO> videoList = getVideoSequenceRBO_ALL();
        if (videoList == null) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG,
                        "getSequenceRBO: getVideoSequenceRBO_ALL()=null.");
            }
            return null;
        } else {
            int sequenceSzie = videoList.size();
            if (sequence < 0 || sequence > sequenceSzie - 1) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG,
                            "getSequenceRBO: sequenceIndex=" + sequence
                                    + ",sequenceSzie=" + sequenceSzie);
                }
                return null;
            }
            return videoList.get(sequence);
        }
    }

    /**
     *
     * @param videoList
     * @param sequenceIndex 集数， 下标从0开始
     * @return 排序号
     */
    public int getSequenceName(List<SequenceRBO> videoList, int sequenceIndex) {
        // Maps a 0-based index into the sequence number stored on that entry, and returns -1 for a
        // negative index, a missing list, an index past the end, or a null entry.
        if (sequenceIndex < 0) {
            return -1;
        }

        if (videoList == null || sequenceIndex >= videoList.size()) {
            return -1;
        }

        if (videoList.get(sequenceIndex) != null) {
            return videoList.get(sequenceIndex).sequence;
        } else {
            return -1;
        }
    }

    /**
     * Uses the GENERAL list, so the index refers to main episodes only.
     */
    public int getSequenceName(int sequenceIndex) {
        if (sequenceIndex < 0) {
            return -1;
        }
        return getSequenceName(getVideoSequenceRBO_VALID(), sequenceIndex);
    }

    public EnhanceVideoType getCurrentEnhanceVideoType() {
        if (null == currentEnhanceVideoType) {
            return EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN;
        }
        return currentEnhanceVideoType;
    }

    public void setCurrentEnhanceVideoType(
            EnhanceVideoType currentEnhanceVideoType) {
        this.currentEnhanceVideoType = currentEnhanceVideoType;
    }

    public void resetCurrentEnhanceVideoType() {
        this.currentEnhanceVideoType = EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN;
    }

    /**
     * Required by the Parcelable contract; it delegates to the Parcel constructor, which restores
     * only the four server objects.
     */
    public static final Creator<ProgramRBO> CREATOR = new Creator<ProgramRBO>() {
        @Override
        public ProgramRBO createFromParcel(Parcel in) {
            return new ProgramRBO(in);
        }

        @Override
        public ProgramRBO[] newArray(int size) {
            return new ProgramRBO[size];
        }
    };

    /**
     * Builds a minimal record from a Program: just fileId and a new show holding the id, name and
     * picUrl. Everything else keeps its defaults.
     */
    public static ProgramRBO toProgramRBO(Program program) {
        if (program == null) {
            return null;
        }

        ProgramRBO programRBO = new ProgramRBO();
        programRBO.fileId = program.fileId;
        programRBO.show = new ShowFullRBO();
        programRBO.show.setProgramId(program.id);
        programRBO.show.setShowName(program.name);
        programRBO.show.setShowThumbUrl(program.picUrl);

        return programRBO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes charge, paras, show and videoGroup in this exact order. All transient client state is
     * left out and must be rebuilt after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.charge, flags);
        dest.writeParcelable(this.paras, flags);
        dest.writeParcelable(this.show, flags);
        dest.writeList(this.videoGroup);
    }

    /**
     * Appends a loaded page to the group matching both type and id, copies its paging state, and
     * rebuilds the merged list. The return value is the merged-list position of the first new
     * item, or -1.
     */
    public int addSequenceByPage(SequenceRBOWrapper sequences, int groupType, long groupId) {
        int insert_position = -1;
        if(videoGroup != null && sequences != null){
            for(VideoGroup g : videoGroup){
                if (g.groupType == groupType && g.groupId == groupId) {
                    if (g.video != null) {
                        // With startPosition 30 and 5 items already loaded, the new items begin at
                        // 35.
                        insert_position = g.startPosition + g.video.data.size();
                        g.video.data.addAll(sequences.data);
                        g.video.hasNext = sequences.hasNext;
                        g.video.pageNo = sequences.pageNo;
                        g.video.pageSize = sequences.pageSize;
                        g.video.totalCount = sequences.totalCount;
                    }
                    break;
                }
            }
            // The merged list is rebuilt even when no group matched, as long as both videoGroup
            // and sequences are present.
            recreateGeneralAndJujiAll();
        }
        return insert_position;
    }

    public boolean isVideoGroupHasNext(int type) {
        VideoGroup g = getVideoGroup(type);
        // This group getter and the next two report false or -1 when the group or its video is
        // missing, so -1 is never a real page number or count.
        return (g != null && g.video != null && g.video.hasNext);
    }

    public int getVideoGroupPageNo(int type) {
        VideoGroup g = getVideoGroup(type);
        return (g != null && g.video != null) ? g.video.pageNo : -1;
    }

    public int getVideoGroupTotalCount(int type) {
        VideoGroup g = getVideoGroup(type);
        return (g != null && g.video != null) ? g.video.totalCount : -1;
    }

    public boolean isGeneralHasNext() {
        return isVideoGroupHasNext(1);
    }

    public int getGeneralPageNo() {
        return getVideoGroupPageNo(1);
    }

    public int getGeneralTotalCount() {
        return getVideoGroupTotalCount(1);
    }

    public boolean isAroundHasNext() {
        return isVideoGroupHasNext(2);
    }

    public int getAroundPageNo() {
        return getVideoGroupPageNo(2);
    }

    /**
     * Maps show types 1, 3 and 4 to their play types; anything else, including a missing show
     * (-1), gives none.
     */
    public VideoPlayType getVideoPlayType() {
        VideoPlayType type = VideoPlayType.none;
        switch (getShow_showType()) {
            case 1:
                // 电影
                type = VideoPlayType.dianying;
                break;
            case 3:
                // 电视剧
                type = VideoPlayType.dianshiju;
                break;
            case 4:
                // 综艺
                type = VideoPlayType.zongyi;
                break;
            default:
                type = VideoPlayType.none;
                break;
        }

        return type;
    }

    /**
     * This and the next five checks look up the entry by video id across all groups and compare
     * its videoType code: 9, 6, 7, 4, 8 and 1 respectively. An unknown id gives false.
     */
    public boolean isVR(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 9;
    }

    public boolean is3D(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 6;
    }

    public boolean isDolby(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 7;
    }

    public boolean isDTS(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 4;
    }

    public boolean is60FPS(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 8;
    }

    public boolean isGENERAL(String videoId) {
        SequenceRBO sequenceRBO = getSequenceRBO(videoId);
        if (null == sequenceRBO)
            return false;

        return sequenceRBO.getVideoType() == 1;
    }

    /**
     * Matches video ids case-insensitively across every group. A side effect is that the matched
     * entry's group type is set to the group it was found in.
     */
    public SequenceRBO getSequenceRBO(String videoId) {

        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        if (videoGroup == null) {
            return null;
        }
        int count = videoGroup.size();
        SequenceRBO lastSequenceRBO = null;
        VideoGroup vg = null;
        // Groups are scanned in list order, so the first match in a non-extra group wins over any
        // later one.
        for (int i = 0; i < count; i++) {
            vg = videoGroup.get(i);
            if (vg == null || vg.video == null || vg.video.data == null) {
                continue;
            }

            ArrayList<SequenceRBO> videos = vg.video.data;
            int size = videos.size();
            if (size < 1) {
                continue;
            }

            for (int j = 0; j < size; j++) {
                SequenceRBO sequence = videos.get(j);
                if (sequence == null) {
                    continue;
                }

                if (videoId.equalsIgnoreCase(sequence.getVideoId())) {
                    // A match in a regular group returns at once.
                    if (10 != vg.groupType) {
                        updateSequenceRBOGroupType(vg, sequence);
                        return sequence;
                    } else {
                        //如果id相等并且属于额外分组(10)，则先记下该sequence，其他分组都没有匹配时再返回该值。
                        sequence.setGroupType(vg.groupType);
                        // A match in the extra group is only kept as a fallback; if several extra
                        // entries match, the last one scanned is returned.
                        lastSequenceRBO = sequence;
                    }

                }
            }
        }

        // Null when the id matched nothing; otherwise the extra-group match found during the scan.
        return lastSequenceRBO;
    }

    /**
     * A null group gives type 1; otherwise the entry takes the group's own type.
     */
    private void updateSequenceRBOGroupType(VideoGroup vg, SequenceRBO sequenceRBO) {
        if (null == sequenceRBO) {
            return;
        }

        if (null == vg) {
            sequenceRBO.setGroupType(1);
            return;
        }

        sequenceRBO.setGroupType(vg.groupType);
    }

    /**
     * Overwritten by the next rebuild of the merged list, which re-reads group 1.
     */
    public void setVideoListGeneral(List<SequenceRBO> videoListGeneral) {
        this.mVideoListGeneral = videoListGeneral;
    }

    public void setAroundAndScgVideoGroup(List<VideoGroup> aroundAndScgVideoGroup) {
        this.mAroundAndScgVideoGroup = aroundAndScgVideoGroup;
    }


    /**
     * Builds a JSON string describing the show for sharing. It returns null if building fails.
     */
    public String createShareJsonData(String subItem) {
        String jsonStr = null;
        try {
            JSONObject json = new JSONObject();
            if (null != show) {
                json.put("name", show.getShowName());
                json.put("description", show.getShowDesc());
                json.put("picUrl", show.getShowVthumbUrl());
                json.put("showType", show.getShowType());
                json.put("from", show.getFrom());

                json.put("id", show.getProgramId());
                // A placeholder value; it is replaced by the computed URI below.
                json.put("URI", "");

                json.put("score", show.getScore());
                if (show.getDirector() != null) {
                    json.put("director", Arrays.toString(show.getDirector().toArray()));
                }
                if (show.getPerformer() != null) {
                    json.put("actor", Arrays.toString(show.getPerformer().toArray()));
                }
            }

            String uri = "";
            // Movies, or a missing or empty subItem, get a URI with only id, show type and scm.
            // Series and variety shows with a subItem also carry it. Any other show type leaves
            // the URI empty.
            if (getShow_showType() == 1 || null == subItem || subItem.isEmpty()) {
                uri = String.format(AliTvConfig.getInstance().getAppScheme() + "://yingshi_detail/?id=%s&showType=%s&scm=%s", getProgramId(), getShow_showType(), scm);
            } else if (getShow_showType() == 3 || getShow_showType() == 4) {
                json.put("subItem", subItem);
                uri = String.format(AliTvConfig.getInstance().getAppScheme() + "://yingshi_detail/?id=%s&showType=%s&subItem=%s&scem=%s", getProgramId(), getShow_showType(), subItem, scm);
            }
            // Stored under the same key as the earlier placeholder, so this value replaces it.
            json.put("URI", uri);
            jsonStr = json.toString();
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e("program", "create share josn data exception.");
            }
            e.printStackTrace();
        }
        return jsonStr;
    }

}
