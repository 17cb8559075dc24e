/*
 * Tracks what a remote video player module is playing and passes that state on to registered
 * listeners. After the device manager reports a successful connection, it opens the "immersive"
 * IDC category. Each module that comes online is recorded by package name, and its
 * virtual-connection packets are parsed as JSON into the current-video fields. A change of program
 * or sequence, a change of play state and each position update fire separate callbacks to basic
 * listeners, while module online/offline events and set-media replies go to advanced listeners.
 * Picture URLs are cached per program id, either taken from the packet or fetched over HTTP, and
 * outgoing player commands reach only modules recorded in the package-to-key map.
 */
package com.yunos.lib.tvhelperengine.immersive;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.idc.IdcRemoteModule;
import com.yunos.lib.tvhelperengine.usertack.UserTracker;
import com.yunos.tv.lib.ali_tvsharelib.all.http.HttpTask;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 沉浸式管理类,<br>
 * 本类为沉浸式功能的入口类。<br>
 * 沉浸式会和特定的应用通信，
 * 提供单例模式，通过getInst获得本管理类实例。<br>
 * 获得本管理类实例后，可以查询yunos进程是否在线，注册查询yunos进程在线状态回调，
 * 注册播放状态变化回调等。
 */
class ImmersiveMgrImpl extends ImmersiveMgr{

    /**
     * Category opened on connect and released on disconnect; both calls must use this same name.
     */
    public final static String CATEGORY_NAME = "immersive";
    // yunos进程的包名
    public final static String GPLAYER_PACKAGE_NAME = "com.yunos.tv.gplayer";
    public final static int MIN_CATEGORY_IDC_VERSION = 2100200300; // 允许打开category的最低idc版本

    /**
     * The single instance: createInst sets it, getInst reads it and freeInstIf clears it.
     */
    private static ImmersiveMgrImpl mInst = null;


    /**
     * HashSet makes add return false for a listener already present, which the register methods
     * turn into an exception. The notifiers iterate over a toArray snapshot, so a listener may
     * unregister itself inside a callback.
     */
    private Set<ImmersiveMgr.IImmersiveBasicListener> mImmersiveBasicListenerSet = new HashSet<ImmersiveMgr.IImmersiveBasicListener>();
    private Set<ImmersiveMgr.IImmersiveAdvancedListener> mImmersiveAdvancedListenerSet = new HashSet<ImmersiveMgr.IImmersiveAdvancedListener>();

    /**
     * Current-video state from the active player; resetVideoPlayInfo restores every field to these
     * initial values.
     */
    private String mCurVideoTitle = "";
    private String mCurProgramId = "";
    private String mCurSequenceId = "";
    /**
     * Only values above 0 count as playing; 0 or less is treated as idle or error and is never
     * stored by onRecvPacket.
     */
    private int mCurPlayState = 0;
    private int mCurPlayPositon = 0;
    private int mCurVideoDuration = 0;
    private int mCurVideoType = 0;
    private boolean mCurHasVideoDetail = true;
    private int mCurVideoFrom = 0;

    /**
     * Program id to picture URL cache, filled from packets and HTTP replies; resets and reconnects
     * leave it intact, so a replayed program reuses its URL without a new fetch.
     */
    private HashMap<String, String> mPicUrlMap = new HashMap<String, String>();
    /**
     * Package name to IDC module key, added when a module comes online, removed when it goes
     * offline, and cleared on connect and disconnect; it decides which modules can be addressed.
     */
    private HashMap<String, IdcCommon.IdcModuleKey> mPackageModuleKeyMap = new HashMap<String, IdcCommon.IdcModuleKey>();
    /**
     * Package of the app whose videoInfo last set the current state; idle and offline events cause
     * an exit only when they come from this package.
     */
    private String mActivedPackageName = "";

    /**
     * The only picture request in flight; it is cancelled before a new one starts and on
     * disconnect.
     */
    private HttpTask mHttpTask;
    /**
     * The program id is appended to this prefix as-is, without URL encoding.
     */
    public final static String YUNOS_VIDEO_IFNO_URL = "http://video.example/video/tavideo/program/info.js?id="; //响应字段:"data":{"program":{"picUrl": , "id":}

    /**
     * Set once tryOpenCategory has been called, so the category listener is removed only if it was
     * added.
     */
    private boolean mHasOpenCategory = false;

    /**
     * The device manager listener stays registered until closeObj runs, so the instance must be
     * released through freeInstIf.
     */
    private ImmersiveMgrImpl(){
        DevMgr.getBasicDevMgrInterface().registerListener(mDevMgrListener);
    }

    private static String tag() {
        return "ImmersiveMgr";
    }

    /**
     * 内部关闭函数
     */
    private void closeObj() {
        // Category, module map and HTTP request are released before the device listener is
        // removed.
        handleDevDisconnectedIf();
        DevMgr.getBasicDevMgrInterface().unregisterListener(mDevMgrListener); // 一定添加对DevMgrInterface的关闭
    }

    /**
     * 创建单例
     */
    public static void createInst(){
        // Checks that no instance exists yet; a second call without freeInstIf breaks that check.
        AssertEx.logic(mInst == null);
        mInst = new ImmersiveMgrImpl();
    }

    /**
     * Does nothing when no instance exists, so it can be called more than once.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            mInst.closeObj();
            mInst = null;
        }
    }

    public static ImmersiveMgr getInst(){
        // createInst must have run first.
        AssertEx.logic(mInst != null);
        return mInst;
    }


    /**
     * 注册播放信息回调，包括播放开始，退出和进度变化。<br>
     * 已有播放信息时立即通知该监听器
     * @param listener 要注册的监听器
     */
    @Override
    public void registerBasicListener(ImmersiveMgr.IImmersiveBasicListener listener){
        // Registering the same listener twice throws instead of causing duplicate callbacks.
        boolean bRet = mImmersiveBasicListenerSet.add(listener);
        if(!bRet){
            throw new RuntimeException("duplicated register listener");
        }
        // A late registrant gets the current video at once, but only when a program id is known;
        // the callee also requires a positive play state.
        if(mCurProgramId.length() > 0){
            notifyNewVideoInfoByListener(listener);
        }
    }

    @Override
    public void unregisterBasicListener(ImmersiveMgr.IImmersiveBasicListener listener){
        mImmersiveBasicListenerSet.remove(listener);

    }

    @Override
    public void registerAdvancedListener(ImmersiveMgr.IImmersiveAdvancedListener listener) {
        // Unlike basic listeners, advanced listeners receive no replay of state already known.
        boolean bRet = mImmersiveAdvancedListenerSet.add(listener);
        if(!bRet){
            throw new RuntimeException("duplicated register listener");
        }
    }

    @Override
    public void unregisterAdvancedListener(ImmersiveMgr.IImmersiveAdvancedListener listener) {
        mImmersiveAdvancedListenerSet.remove(listener);
    }

    /**
     * 向指定的listener通知当前播放信息
     * @param listener 通知的目标监听器
     */
    private void notifyNewVideoInfoByListener(ImmersiveMgr.IImmersiveBasicListener listener){
        // Sends video info first and then play state, so the listener knows which video the state
        // belongs to.
        if(mCurPlayState > 0){
            BaseVideoInfo videoInfo = new ImmersiveMgr.BaseVideoInfo();
            videoInfo.mModulePackageName = mActivedPackageName;
            videoInfo.mVideoTitle = mCurVideoTitle;
            videoInfo.mProgramId = mCurProgramId;
            videoInfo.mSequenceId = mCurSequenceId;
            videoInfo.mDuration = mCurVideoDuration;
            videoInfo.mPosition = mCurPlayPositon;
            videoInfo.mVideoType = mCurVideoType;
            videoInfo.mHasVideoDetail = mCurHasVideoDetail;
            videoInfo.mVideoFrom = mCurVideoFrom;

            listener.onNewVideoInfo(videoInfo);
            listener.onPlayingStateChanged(ImmersiveMgr.VideoPlayerStateEnum.fromValue(mCurPlayState));
            if(mPicUrlMap.containsKey(mCurProgramId)){
                String picUrl = mPicUrlMap.get(mCurProgramId);
                notifyVideoImageUrl(picUrl);
            }
        }
        else{
            LogEx.i(tag(), "idle or error state, ignore notifyNewVideoInfo.");
        }
    }

    private void notifyNewVideoInfo(){
        // The snapshot keeps iteration valid if a callback registers or unregisters listeners.
        Object[] tmpListenerArr = mImmersiveBasicListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveBasicListener item = (IImmersiveBasicListener) obj;
            notifyNewVideoInfoByListener(item);
        }

        // for user tracker
        UserTracker.getInst().notify_nowPlayingExpose("video");
    }

    private void notifyVideoImageUrl(String imageUrl){
        Object[] tmpListenerArr = mImmersiveBasicListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveBasicListener item = (IImmersiveBasicListener) obj;
            item.onUpdateVideoImageUrl(imageUrl);
        }
    }

    private void notifyPlayingStateChanged(int playState){
        Object[] tmpListenerArr = mImmersiveBasicListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveBasicListener item = (IImmersiveBasicListener) obj;
            item.onPlayingStateChanged(ImmersiveMgr.VideoPlayerStateEnum.fromValue(playState));
        }
        LogEx.i(tag(), "notifyPlayingStateChanged, playState:" + playState);
    }

    private void notifyVideoPositionChanged(int duration, int position){
        Object[] tmpListenerArr = mImmersiveBasicListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveBasicListener item = (IImmersiveBasicListener) obj;
            item.onUpdateVideoPosition(duration, position);
        }
        LogEx.i(tag(), "notifyVideoPositionChanged, position:" + position);
    }

    /**
     * 向所有注册者发送退出播放消息。
     */
    private void notifyExitPlaying(){
        // State is reset before the callbacks, so getNowplayingProgramId and
        // getActivedPlayerPackageName return empty strings inside onExitPlaying.
        resetVideoPlayInfo();
        Object[] tmpListenerArr = mImmersiveBasicListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveBasicListener item = (IImmersiveBasicListener) obj;
            item.onExitPlaying();
        }

        LogEx.i(tag(), "notifyExitPlaying");
    }

    // 模块上线，或下线消息
    private void notifyModuleOnlineState(String modulePackageName, int moduleVer, boolean bOnline) {

        // A single list serves both events; bOnline chooses the callback, and the version is
        // passed only when a module comes online.
        Object[] tmpListenerArr = mImmersiveAdvancedListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveAdvancedListener item = (IImmersiveAdvancedListener) obj;
            if (bOnline) {
                item.onImmersiveModuleOnline(modulePackageName, moduleVer);
            }
            else {
                item.onImmersiveModuleOffline(modulePackageName);
            }
        }

        LogEx.i(tag(), "notifyModuleOnlineState");
    }

    // 设置player数据的回包
    private void notifySetMediaDataResult(String modulePackageName, String resultData) {
        Object[] tmpListenerArr = mImmersiveAdvancedListenerSet.toArray();
        for(Object obj : tmpListenerArr){
            ImmersiveMgr.IImmersiveAdvancedListener item = (IImmersiveAdvancedListener) obj;
            item.onSetMediaDataResult(modulePackageName, resultData);
        }

        LogEx.i(tag(), "notifySetMediaDataResult");
    }

    /**
     * DevMgr的查询结果回调
     */
    private DevMgr.BasicDevMgrListener mDevMgrListener = new DevMgr.BasicDevMgrListener() {

        @Override
        public void onStartConnecting(DevInfo dev) {
            //ignore
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            // A failed connection is ignored here; only a later success opens the category.
            if(bSucc){
                handleDevConnected();
            }
        }

        @Override
        public void onConnectionError() {
            // Listeners are told playback ended before the category and module map are torn down.
            notifyExitPlaying();

            handleDevDisconnectedIf();
        }
    };

    private void handleDevConnected(){
        // Module keys from an earlier connection are dropped; the online callbacks that follow
        // tryOpenCategory repopulate the map.
        resetVideoPlayInfo();
        mPackageModuleKeyMap.clear();

        // The server version is used only in the log line below.
        int idcVer = IDC.getInst().getServerVersion();
        IDC.getInst().tryOpenCategory(CATEGORY_NAME, mCategoryModuleAvailableListener);
        mHasOpenCategory = true;
        LogEx.i(tag(), "tryOpenCategory " + CATEGORY_NAME + ", idc ver:" + idcVer);
    }

    private void handleDevDisconnectedIf(){
        // haveInst guards against calling into IDC after its instance has already been freed.
        if(IDC.haveInst() && mHasOpenCategory){
            IDC.getInst().removeCateogryListenerIf(CATEGORY_NAME);
            mHasOpenCategory = false;
        }

        mPackageModuleKeyMap.clear();

        if(mHttpTask != null){
            // A pending picture fetch is cancelled so its reply does not arrive after disconnect.
            mHttpTask.new_cancel(true);
            mHttpTask = null;
        }
    }

    private void resetVideoPlayInfo(){
        mCurVideoTitle = "";
        mCurProgramId = "";
        mCurSequenceId = "";
        mActivedPackageName = "";
        mCurPlayState = 0;
        mCurPlayPositon = 0;
        mCurVideoDuration = 0;
        mCurVideoType = 0;
        mCurHasVideoDetail = true;
        mCurVideoFrom = 0;
    }

    private void fetchVideoInfoById(String programId) {
        if(mHttpTask != null){ // 保证只有一个任务在运行
            mHttpTask.new_cancel(true);
            mHttpTask = null;
        }

        // A fresh GET per program id; its reply is handled in mHttpTaskListener.
        mHttpTask = new HttpTask(HttpTask.HttpReqType.GET);
        mHttpTask.setUrl(YUNOS_VIDEO_IFNO_URL + programId);
        mHttpTask.setTaskListener(mHttpTaskListener);
        mHttpTask.execute();
    }

    /**
     * IDC模块的上下线监听器
     */
    private IDC.IIdcModuleAvailabilityListener mCategoryModuleAvailableListener = new IDC.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcCommon.IdcModuleKey mkey, int moduleVer) {
            // The key's name is used directly as the package name.
            String modulePackageName = getModulePackageNameFromModuleKey(mkey);
            // A null name leaves the module out of the map, but its data listener is still
            // registered below.
            if(modulePackageName != null){
                mPackageModuleKeyMap.put(modulePackageName, mkey);
                notifyModuleOnlineState(modulePackageName, moduleVer, true);
            }

            // 上线时，一定要获取远端模块对象，并监听其数据
            IdcRemoteModule module = IDC.getInst().acquireModule(mkey);
            // From now on, each packet from this module arrives in
            // mCategoryDataListener.onRecvPacket.
            module.registerVConnListener(mCategoryDataListener);

        }

        @Override
        public void onModuleOffline(IdcCommon.IdcModuleKey mkey, IDC.IdcModuleOfflineReason emOfflineReason) {
            String modulePackageName = getModulePackageNameFromModuleKey(mkey);
            if(modulePackageName != null){
                // Once removed, commands to this package are dropped by sendImmersivePacket.
                mPackageModuleKeyMap.remove(modulePackageName);
                notifyModuleOnlineState(modulePackageName, 0, false);
                // Losing the active player ends playback for listeners; case is ignored in the
                // comparison.
                if (modulePackageName.equalsIgnoreCase(mActivedPackageName))
                    notifyExitPlaying();
            }
        }
    };

    /**
     * 接收Idc数据监听器
     */
    private IdcCommon.IIdcVConnListener mCategoryDataListener = new IdcCommon.IIdcVConnListener() {
        @Override
        public void onRecvPacket(byte[] buf) {
            try {
                // Decoded with the platform default charset.
                String strData = new String(buf);

                boolean needCheckForExitNowplaying = false;
                JSONObject json = new JSONObject(strData);
                // messageType and appPackageName are required in every packet; if either is
                // missing a JSONException is thrown and the packet is only logged.
                String messageType = json.getString("messageType");
                String messagePackageName = json.getString("appPackageName");

                if(messageType.equalsIgnoreCase("videoInfo")){ // 如果是视频信息，将保存信息记录
                    // playState and programId are read before the branch, so a videoInfo packet
                    // missing either is dropped entirely.
                    int curPlayState = json.getInt("playState");
                    String lastProgramId = mCurProgramId;
                    String curProgramId = json.getString("programId");
                    // Only a positive state updates the stored video; otherwise the packet can at
                    // most trigger an exit check.
                    if(curPlayState > 0){
                        String lastSequenceId = mCurSequenceId;
                        int lastPlayState = mCurPlayState;
                        mCurPlayState = curPlayState;
                        mCurProgramId = curProgramId;
                        mCurVideoTitle = json.getString("videoTitle");
                        mCurVideoType = json.getInt("videoType");
                        mCurVideoFrom = json.getInt("from");
                        // Without videoDetail the previous value is kept; 1 means true and any
                        // other number false.
                        if(json.has("videoDetail")){
                            int videoDetailValue = json.getInt("videoDetail");
                            mCurHasVideoDetail = (videoDetailValue == 1);
                        }
                        // Without sequenceId the previous sequence is kept, so it can carry over
                        // from an earlier program.
                        if(json.has("sequenceId")){
                            mCurSequenceId = json.getString("sequenceId");
                        }

                        mActivedPackageName = json.getString("appPackageName");

                        // Unlike videoDetail and sequenceId, a missing duration or position resets
                        // to 0 instead of keeping the old value.
                        if(json.has("duration")){
                            mCurVideoDuration = json.getInt("duration");
                        }
                        else{
                            mCurVideoDuration = 0;
                        }
                        if(json.has("position")){
                            mCurPlayPositon = json.getInt("position");
                        }
                        else{
                            mCurPlayPositon = 0;
                        }

                        // The picture is looked up only while the program has no cached URL: a URL
                        // in the packet is cached directly, otherwise an HTTP fetch runs, but only
                        // when the video has detail.
                        if(!mPicUrlMap.containsKey(mCurProgramId)){
                            if(json.has("videoImage")){
                                String strVideoImage = json.getString("videoImage");
                                mPicUrlMap.put(mCurProgramId, strVideoImage);
                            }
                            else{
                                if(mCurHasVideoDetail){
                                    fetchVideoInfoById(mCurProgramId); //根据programId拉取到视频信息，包括图片地址
                                    // 回调到 mHttpTaskListener
                                }
                            }
                        }

                        // Comparison ignores case, so a change from "abc" to "ABC" is not treated
                        // as a new video. An episode change within one program also counts as a
                        // switch.
                        if(!mCurProgramId.equalsIgnoreCase(lastProgramId) || !mCurSequenceId.equalsIgnoreCase(lastSequenceId)){ // 切换了视频
                            notifyNewVideoInfo();
                        }
                        // The state callback is independent of the video switch, so a new video in
                        // the same state fires only onNewVideoInfo.
                        if(lastPlayState != mCurPlayState){ // 状态有变化
                            notifyPlayingStateChanged(mCurPlayState);
                        }
                        if(mCurPlayPositon >= 0 && mCurPlayPositon >= 0){ // 进度有效
                            notifyVideoPositionChanged(mCurVideoDuration, mCurPlayPositon);
                        }
                    }
                    else{
                        // A non-positive state ends playback only when it refers to the program
                        // currently stored; idle reports for other programs are ignored.
                        if(lastProgramId.equalsIgnoreCase(curProgramId)) // 正在播放的视频变成idle或者error，检查是否退出播放
                            needCheckForExitNowplaying = true;
                    }
                } else if(messageType.equalsIgnoreCase("appState")) { // 如果是app的状态，则检查是否退出
                    int appState = json.getInt("appState");
                    // Only appState 0 starts an exit check; other values are ignored.
                    if(appState == 0){ // idle状态
                        needCheckForExitNowplaying = true;
                    }
                } else if(messageType.equalsIgnoreCase("setMedia")) {
                    // A setMedia reply without resultData reaches no listener.
                    if (json.has("resultData")) {
                        String resultData = json.getString("resultData");
                        notifySetMediaDataResult(messagePackageName, resultData);
                    }
                }

                if(needCheckForExitNowplaying){ // 检测是否退出播放
                    // Compared with the stored active package, so an idle report from a background
                    // app does not end the current session.
                    if(messagePackageName.equalsIgnoreCase(mActivedPackageName)){ // 当是正在播放的应用才触发退出
                        LogEx.i(tag(), "received player idle message.");
                        notifyExitPlaying();
                    }
                    else{
                        LogEx.i(tag(), "ignore idle message, activePackageName:" + mActivedPackageName + ", curPackageName:"+ messagePackageName);
                    }
                }

                LogEx.i(tag(), strData);
            }
            catch (JSONException ex){
                // A malformed packet is logged and dropped; listeners are not told.
                LogEx.e(tag(), "JSONException: " + ex.toString());
            }
        }
    };

    private HttpTask.HttpTaskListener mHttpTaskListener = new HttpTask.HttpTaskListener() {
        @Override
        public void onTaskResult(HttpTask task, byte[] buf) {
            AssertEx.logic(task != null);

            // A null body is only logged; no listener hears about the failed fetch.
            if(buf == null){
                LogEx.i(tag(), "onTaskResult, buf is null.");
            } else{
                String strData = new String(buf);
                try {
                    JSONObject respJson = new JSONObject(strData);
                    // The program id is read from the response rather than from the request, so
                    // the URL is cached under the id the server returns.
                    if(respJson.has("data")){
                        JSONObject programObj = respJson.getJSONObject("data").getJSONObject("program");
                        String picUrl = programObj.getString("picUrl");
                        String programId = programObj.getString("id");
                        if(picUrl != null){
                            String smallPicUrl = picUrl;
                            mPicUrlMap.put(programId, smallPicUrl);
                            LogEx.i(tag(), "Get picurl success:" + smallPicUrl);
                            // A reply for a program that is no longer current is still cached but
                            // not broadcast.
                            if(programId.equalsIgnoreCase(mCurProgramId)){
                                notifyVideoImageUrl(smallPicUrl);
                            }
                        }
                    }
                }
                catch(JSONException e){
                    LogEx.v(tag(), "JSONException: " + e);
                }
            }
        }
    };

    @Override
    public boolean isImmersiveModuleOnline(String modulePackageName){
        // True from the module's online event until its offline event or the next connect or
        // disconnect.
        return mPackageModuleKeyMap.containsKey(modulePackageName);
    }

    /**
     * 根据远端模块键获取其对应的包名
     */
    String getModulePackageNameFromModuleKey(IdcCommon.IdcModuleKey mkey){
        // The key name is the package name used by mPackageModuleKeyMap and the listeners.
        return mkey.getName();
    }

    @Override
    public void setPlayerMediaData(String modulePackageName, String mediaData) {
        ImmersiveMessagePacket packet = ImmersiveMessagePacket.createSetMediaMessagePacket(mediaData);
        // Nothing is sent when the factory returns null.
        if(packet != null){
            sendImmersivePacket(modulePackageName, packet);
        }
    }

    @Override
    public void sendPlayerAction(String modulePackageName, int actionType, int position) {
        ImmersiveMessagePacket packet = ImmersiveMessagePacket.createPlayerActionMessagePacket(actionType, position);
        if(packet != null){
            sendImmersivePacket(modulePackageName, packet);
            LogEx.i(tag(), "sendPlayerAction,action:" + actionType + ", position:" + position);
        }
    }

    private void sendImmersivePacket(String modulePackageName, ImmersiveMessagePacket packet){
        // Packets for packages not in the map are dropped without notice.
        if(mPackageModuleKeyMap.containsKey(modulePackageName)){
            IdcCommon.IdcModuleKey mkey = mPackageModuleKeyMap.get(modulePackageName);
            IdcRemoteModule idcModule = IDC.getInst().acquireModule(mkey);
            // acquireModule may return null here, unlike in onModuleOnline, where its result is
            // used directly.
            if(idcModule != null){
                idcModule.sendVConnPacket(packet);
            }
        }
    }

    @Override
    public String getActivedPlayerPackageName()
    {
        // Empty string when nothing is playing or after an exit.
        return mActivedPackageName;
    }

    @Override
    public String getNowplayingProgramId()
    {
        // Empty string until a videoInfo packet with a positive state arrives.
        return mCurProgramId;
    }
}
