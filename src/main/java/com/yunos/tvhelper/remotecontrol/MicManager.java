/*
 * Decides whether the TV-side virtual microphone can be used and starts or stops the
 * VirtualAudioModule connection to match. The TV's support comes from module-info messages on the
 * input-boost client, parsed into version, feature and port. The current foreground app's support
 * comes from a cache of AppInfo entries, which is filled by AppSupportSim fetches. Each change of
 * state ends by calling onUpdate on the registered MicListeners. The instance is reached through
 * createInst and getInstance, and its constructor registers the input-boost callback at once.
 */
package com.yunos.tvhelper.remotecontrol;

import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.http.AsHttp_AppSupportSim_Resp;
import com.yunos.tvhelper.appstore.pub.AppSupportSim;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.virtualaudio.VirtualAudioModule;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicManager {
  /**
   * Set by createInst and cleared by freeInst or release; getInstance returns null before
   * createInst.
   */
  static MicManager mInstance = null;

  public final String TAG = "MicManager";

  public interface MicListener {
    public void onUpdate();
  }

  /**
   * Listeners are notified through a toArray() snapshot, so one can unregister itself inside
   * onUpdate while the loop runs.
   */
  private HashSet<MicListener> mMicListenerSet = new HashSet<MicListener>();

  /**
   * AppInfo does not override equals or hashCode, so entries compare by identity and lookups match
   * by name in getAppInfo.
   */
  private HashSet<AppInfo> mAppInfoSet = new HashSet<AppInfo>();
  private InputBoostThreadUtil mInputUitl;
  private boolean bTest = false;

  /**
   * The package reported as current by the input-boost client; fetch results only change the mic
   * state when their package equals this.
   */
  private String mCurApp;

  private InputBoostClient.Callback mInputBoostListener = new InputBoostClient.Callback() {
    @Override
    public void onClientConnect(int errCode) {
      LogEx.i(tag(), "MicManager onClientConnect:" + errCode);
      // Only errCode 1 counts as a successful connect; any other value clears the TV module info,
      // stops the mic and notifies listeners.
      if (1 != errCode) {
        reset();

        boolean bTvMicOpened = VirtualAudioModule.getInstance().isOpened();
        if ( bTvMicOpened ){
            VirtualAudioModule.getInstance().stopConnection();
        }
        bAppSupportMic = false;

        for (Object iter: mMicListenerSet.toArray()) {
          ((MicListener)iter).onUpdate();
        }
      }
    }

    @Override
    public void onClientClose(int errCode) {
      LogEx.i(tag(), "MicManager onClientClose:" + errCode);
      // Unlike a failed connect, a close does not notify listeners here.
      reset();

      boolean bTvMicOpened = VirtualAudioModule.getInstance().isOpened();
      if ( bTvMicOpened ){
          VirtualAudioModule.getInstance().stopConnection();
      }
    }

    @Override
    public void onClientMsg(int type, String msg) {
      // 264: module info message
      if (InputBoostClient.Proto_Rsp_ModuleInfo == type) {
        // After this, isTvSupportMic is true only if the message listed a "virtual_audio_dev"
        // module.
        parse(msg);
        LogEx.i(tag(), "onClientMsg module info");

          for (Object iter : mMicListenerSet.toArray()) {
              ((MicListener) iter).onUpdate();
          }
      }
    }

    @Override
    public void onClientApp(String app) {
      // Stored before the lookup, so that a fetch finishing later can check whether its package is
      // still current.
      mCurApp = app;

      LogEx.i(tag(), "MicManager onClientApp:" + app);

      // On a cache miss, listeners first see "unsupported", and the fetch result decides the final
      // value.
      AppInfo appInfo = getAppInfo(app);
      if (appInfo == null) {
          bAppSupportMic = false;
          for (Object iter: mMicListenerSet.toArray()) {
              ((MicListener)iter).onUpdate();
          }
          fetchAppSupportMic(app);
      } else{
          notfiyAppInfo(appInfo);
      }
    }

    @Override
    public void onClientStatus(int status) {

    }
  };


  private AppSupportSim.IFetchAppSimListener mFetchAppSimListener = new AppSupportSim.IFetchAppSimListener() {
      @Override
      public void onResult(String pkg, AsHttp_AppSupportSim_Resp simList) {
          LogEx.i(tag(), "mFetchAppSimListener:" + pkg);
          // A fresh entry is built for each result; a null simList still caches the package as
          // unsupported, so later lookups hit the cache and do not fetch again.
          AppInfo appInfo = new AppInfo();
          appInfo.setName(pkg);
          if ( simList != null ) {
              for (String iter : simList.simulatorNameList) {
                  LogEx.i(tag(), "simulator  name:" + iter);
                  if (iter.equalsIgnoreCase("virtualmic")) {
                      appInfo.setSupportMic(true);
                  }
              }
          }

          // The mic is only stopped for the current app; results for other packages are just
          // cached.
          if ( !appInfo.isSupportMic() && pkg.equals(mCurApp)) {

              boolean bTvMicOpened = VirtualAudioModule.getInstance().isOpened();

              if (bTvMicOpened) {
                  VirtualAudioModule.getInstance().stopConnection();
              }
          }
          mAppInfoSet.add(appInfo);

          LogEx.i(tag(), "pkg:"+pkg+" mCurApp:" + mCurApp);
          if ( pkg.equals(mCurApp)) {
              bAppSupportMic = appInfo.isSupportMic();
              LogEx.i(tag(), "fetche listener bAppSupportMic:" + bAppSupportMic);

              if (bAppSupportMic) {

                  // The connection goes to the current device's IP on the audio module's own port;
                  // with no device or no IP, bAppSupportMic stays true but no connection starts.
                  DevInfo devInfo = DevMgr.getBasicDevMgrInterface().getCurrentDev();
                  if ( devInfo != null){
                      String ip = DevMgr.getBasicDevMgrInterface().getCurrentDev().getIp();

                      if (ip != null) {
                          VirtualAudioModule.getInstance().startConnection(ip, VirtualAudioModule.getInstance().getmPort(), true);
                      }
                  }
              }
              for (Object iter: mMicListenerSet.toArray()) {
                  ((MicListener)iter).onUpdate();
              }

          }
      }
  };

  private boolean bAppSupportMic;

  MicManager() {
    initModule();
  }

  private String tag() {
    return LogEx.tag(this);
  }

  public static void createInst(){
    mInstance = new MicManager();
  }

  public static void freeInst(){
    mInstance.unRegisterInputBoost();
    mInstance = null;
  }

  private void unRegisterInputBoost() {
    mInputUitl.unRegisterListener(mInputBoostListener);
  }
  public static MicManager getInstance(){
    return mInstance;
  }

  /**
   * A value of -1 means the TV has not reported the module; reset restores all three.
   */
  private int version = -1;
  private int feature = -1;
  private int port = -1;
  public void cancelFetchIf(){
      if ( AppSupportSim.haveInst()) {
          AppSupportSim.getInst().cancelFetchIf(mFetchAppSimListener);
      }
  }

  public boolean isTvMicOpend(){
      return VirtualAudioModule.getInstance().isOpened();
  }
  /**
   * This is true only when the TV has reported its audio module and the current app supports the
   * mic.
   */
  public boolean isTvAppSupportMic() {
    LogEx.i(tag(), "isTvSupprotMic:" + isTvSupportMic());
    boolean bSupportMic = false;
    if ( isTvSupportMic()) {
      LogEx.i(tag(), "isTvAppSupprotMic:" + bAppSupportMic);
     return bAppSupportMic;
    }

    return bSupportMic;
  }

    public boolean isTvSupportMic(){
      boolean bSupport = false;
        // All three values must be reported; for example version 1, feature 3 and port -1 gives
        // false.
        if ( version == -1 || feature == -1 || port == -1 ){
        } else {
            bSupport = true;
        }

      return bSupport;

  }
  public void initModule(){
    // The listener is registered before the current app is read, and the cache is seeded before
    // the first check.
    mInputUitl = InputBoostThreadUtil.getRemoteThreadUtil();
    mInputUitl.registerListener(mInputBoostListener);
    mCurApp = mInputUitl.getCurApp();

    // A hard-coded entry marks this package as mic-capable without any fetch.
    AppInfo audioHelper = new AppInfo();
    audioHelper.setName("com.pocketdigi");
    audioHelper.setSupportMic(true);

    mAppInfoSet.add(audioHelper);

    checkTvAppSupportMic(mCurApp);
  }
  public void upateAppSupportMic(){
      checkTvAppSupportMic(mCurApp);
  }
  public void checkTvAppSupportMic(String appName){
    LogEx.i(tag(), "checkTvAppSupportMic:" + appName);

    AppInfo appInfo = getAppInfo(appName);

   if (appInfo == null){

     LogEx.i(tag(), "app info is null bAppSupportMic= false");
     bAppSupportMic = false;
   }else{
       bAppSupportMic = appInfo.supportMic;
       LogEx.i(tag(), "app info is null bAppSupportMic= " + bAppSupportMic);
   }
    LogEx.i(tag(), "onResult:" + bAppSupportMic);

    for (Object iter: mMicListenerSet.toArray()) {
      ((MicListener)iter).onUpdate();
    }

    // A fetch is started only on a cache miss with a non-empty name; a null or empty name leaves
    // bAppSupportMic false.
    if ( appInfo == null && appName != null && appName.length() > 0 ) {
       fetchAppSupportMic(appName);
    }

  }
  /**
   * Unlike freeInst, this also cancels any pending fetch and empties the cache.
   */
  public void release(){
    mInputUitl.unRegisterListener(mInputBoostListener);
      if ( AppSupportSim.haveInst()) {
          AppSupportSim.getInst().cancelFetchIf(mFetchAppSimListener);
      }

      mAppInfoSet.clear();

    mInstance = null;
  }

  /**
   * Neither notifies listeners nor stops the mic; the callers do that themselves.
   */
  public void reset(){
    version = -1;
    feature = -1;
    port    = -1;
    bAppSupportMic = false;
  }
  public int getVersion() {
    return version;
  }
  public void setVersion(int version) {
    this.version = version;
  }
  public int getFeature() {
    return feature;
  }
  public void setFeature(int feature) {
    this.feature = feature;
  }
  public int getPort() {
    return port;
  }
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * The message is expected to have the form
   * {"modules":[{"name","version","feature","data_port"}]}, and the last matching module wins. Any
   * exception is swallowed, so a missing "feature" can leave a new version next to an old feature
   * and port.
   */
  public void parse(String msg){
    try {
      JSONObject jo = new JSONObject(msg);
      JSONArray modules = jo.getJSONArray("modules");
      if (modules != null) {
        for (int i = 0; i < modules.length();i++){
          JSONObject moduleObj = modules.getJSONObject(i);
          if ( moduleObj != null ){
            String module_name = moduleObj.getString("name");
            Log.i("MicManager", "module_name:" + module_name);
            if ( module_name.equalsIgnoreCase("virtual_audio_dev") ) {
              version = moduleObj.getInt("version");
              feature = moduleObj.getInt("feature");
              port    = moduleObj.getInt("data_port");
            }
          }
        }
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public class AppInfo {
    AppInfo()  {

    }
    public String name = "";

    public boolean supportMic = false;

    public String getName() {
      return name;
    }

    public void setName(String mName) {
      this.name = mName;
    }

    public boolean isSupportMic() {
      return supportMic;
    }

    public void setSupportMic(boolean supportMic) {
      this.supportMic = supportMic;
    }
  }

  public AppInfo getAppInfo(String name) {
    AppInfo matchAppInfo = null;

    // With bTest set, every lookup returns a nameless entry that supports the mic.
    if ( !bTest) {
    for (AppInfo iter : mAppInfoSet) {

      if (iter.name.equals(name)) {
        matchAppInfo = iter;
        break;
      }

    }
    } else {
      AppInfo appInfo = new AppInfo();
      appInfo.setSupportMic(true);
      matchAppInfo = appInfo;
    }

    return  matchAppInfo;
  }

  /**
   * These steps match the fetch listener: stop the mic if the app doesn't support it, connect if
   * it does, then notify.
   */
  public void notfiyAppInfo(AppInfo appInfo){
      if ( !appInfo.isSupportMic()) {

          boolean bTvMicOpened = VirtualAudioModule.getInstance().isOpened();

          if (bTvMicOpened) {
              VirtualAudioModule.getInstance().stopConnection();
          }
      }
      bAppSupportMic = appInfo.isSupportMic();
      LogEx.i(tag(), "notfiyAppInfo bAppSupportMic"+bAppSupportMic);

      if (bAppSupportMic) {

          DevInfo devInfo = DevMgr.getBasicDevMgrInterface().getCurrentDev();

          if ( devInfo != null) {
              String ip = DevMgr.getBasicDevMgrInterface().getCurrentDev().getIp();

              if (ip != null) {
                  VirtualAudioModule.getInstance().startConnection(ip, VirtualAudioModule.getInstance().getmPort(), true);
              }
          }
      }
      for (Object iter: mMicListenerSet.toArray()) {
          ((MicListener)iter).onUpdate();
      }
  }
  public void fetchAppSupportMic(String pkg) {
      LogEx.i(tag(), "fetchAppSupportMic:" + pkg);
      if ( AppSupportSim.haveInst()){
          AppSupportSim.getInst().fetchAppSimulator(pkg, mFetchAppSimListener);
      }

  }

  public void stopConnection(){
    VirtualAudioModule.getInstance().stopConnection();
  }

  public void registerListener(MicListener listener){
    // A listener that is already registered is ignored.
    if (!mMicListenerSet.contains(listener)){
      mMicListenerSet.add(listener);
    }
  }

  public void unReigisterListener(MicListener listener){
    if (mMicListenerSet.contains(listener)){
      mMicListenerSet.remove(listener);
    }
  }

}
