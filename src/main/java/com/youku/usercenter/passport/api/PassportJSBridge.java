/*
 * Exposes account operations to web pages through a WebView JS bridge plugin registered under
 * JS_BRIDGE_ACCOUNT. execute maps each action name to a private method of the same name taking
 * (String, WVCallBackContext), so adding an action means adding such a method. Each handler parses
 * its JSON parameters, checks required fields, delegates to a Passport static call and converts
 * the returned result object to JSON. That JSON is sent to the callback as success or error. Every
 * handler catches Throwable and answers with the JSON of an empty Result, so synchronous failures
 * still reach the page as an error.
 */
package com.youku.usercenter.passport.api;

import android.app.Activity;
import android.os.RemoteException;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;
import android.util.Log;

import com.youku.passport.result.ModifyNicknameResult;
import com.youku.passport.result.UnionTokenInfo;
import com.youku.passport.result.UrlResult;
import com.youku.usercenter.passport.api.callback.IRequestCallback;
import com.youku.usercenter.passport.api.result.BindResult;
import com.youku.usercenter.passport.api.result.Result;
import com.youku.usercenter.passport.api.result.SNSBindInfo;
import com.youku.usercenter.passport.remote.ICallback;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Passport JSBridge接口
 */

public class PassportJSBridge extends WVApiPlugin {

    private static final String TAG = "PassportJSBridge";

    public final static String JS_BRIDGE_ACCOUNT = "WVYoukuAccountJSBridge";



    /**
     * 注册桥协议
     */
    public static void register() {

        // Registration failures, including any Throwable, are printed and swallowed so callers
        // never see an exception; the logged pid shows which process registered the plugin.
        try {
        	Log.d(TAG, "initJSBridge in " + android.os.Process.myPid());
            WVPluginManager.registerPlugin(JS_BRIDGE_ACCOUNT, PassportJSBridge.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行WEBVIEW容器的请求，反射调用同名的 (String, WVCallBackContext) 方法
     * @return 方法是否存在
     */
    @Override
    public boolean execute(String aAction,String aParams,WVCallBackContext aCallback) {
        // Stays true for any action that exists, even if its handler then fails; only an unknown
        // action name produces false.
        boolean rst = true;
        try {
            // getDeclaredMethod finds private methods declared in this class only, and invoking
            // them from within the same class passes the access check, so the handlers can remain
            // private. A name such as "isBoundMobile" resolves because it has parameter types
            // (String, WVCallBackContext); inherited methods or methods with other signatures do
            // not.
            Method action = PassportJSBridge.class.getDeclaredMethod(aAction,
                    String.class,WVCallBackContext.class);
            action.invoke(this,aParams,aCallback);
        } catch (NoSuchMethodException e) {
            rst = false;
            e.printStackTrace();
        } catch (Throwable e) {
            final WVResult result = new WVResult();
            final Result resultObj = new Result();
            result.setData(resultObj.toJson());
            if (aCallback != null) {
                aCallback.error(result);
            }
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 获取指定第三方帐号绑定信息
     *
     * aParams = {
     *     "tlsite": "1",       //必选  String   第三方站点
     *     "usecache": false    //可选  boolean  是否使用缓存
     * }
     * @param aParams
     * @param aCallback
     * @function queryThirdBindStatus
     */
    private void queryThirdBindStatus(String aParams,final WVCallBackContext aCallback){
        // Handlers return early without a reply when there is no callback, so every later branch
        // can use it directly.
        if(aCallback == null) return;
        try {
            JSONObject params = new JSONObject(aParams);
            // optString yields an empty string for a missing key, so an absent key and an empty
            // value both take the -104 branch.
            final String tlsite = params.optString("tlsite");
            if(TextUtils.isEmpty(tlsite)){
                WVResult result = new WVResult();
                SNSBindInfo resultObj = new SNSBindInfo();
                resultObj.setResultCode(-104);
                result.setData(resultObj.toJson());
                aCallback.error(result);
            }else{
                // usecache defaults to false when absent; the flag is passed straight to
                // Passport.getSNSBindInfo along with tlsite.
                boolean useCache = params.optBoolean("usecache",false);
                Passport.getSNSBindInfo(new IRequestCallback<SNSBindInfo>() {
                    @Override
                    public void onSuccess(SNSBindInfo aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.success(result);
                    }

                    @Override
                    public void onFailure(SNSBindInfo aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.error(result);
                    }
                },tlsite,useCache);
            }
        } catch (Throwable e) {
            // Unparseable parameters land here and are answered with an empty SNSBindInfo, the
            // same result type the validation branch uses.
            WVResult result = new WVResult();
            SNSBindInfo resultObj = new SNSBindInfo();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * Binds a third-party account for the site named by tlsite. "source" and "viah5" are optional,
     * defaulting to an empty string and false, and are forwarded to Passport.bindSNS after tlsite.
     */
    private void bindThirdAccount(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try {
            JSONObject params = new JSONObject(aParams);
            final String tlsite = params.optString("tlsite");
            if(TextUtils.isEmpty(tlsite)){
                WVResult result = new WVResult();
                Result resultObj = new Result();
                resultObj.setResultCode(-104);
                result.setData(resultObj.toJson());
                aCallback.error(result);
            }else{
                String source = params.optString("source");
                boolean vipH5 = params.optBoolean("viah5",false);
                Passport.bindSNS(new IRequestCallback<Result>() {
                    @Override
                    public void onSuccess(Result aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.success(result);
                    }

                    @Override
                    public void onFailure(Result aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.error(result);
                    }
                },tlsite,source,vipH5);
            }
        } catch (Throwable e) {
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors bindThirdAccount without the viah5 flag: an empty tlsite gives -104, otherwise
     * Passport.unbindSNS is called with tlsite and source.
     */
    private void unbindThirdAccount(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try {
            JSONObject params = new JSONObject(aParams);
            final String tlsite = params.optString("tlsite");
            if(TextUtils.isEmpty(tlsite)){
                WVResult result = new WVResult();
                Result resultObj = new Result();
                resultObj.setResultCode(-104);
                result.setData(resultObj.toJson());
                aCallback.error(result);
            }else{
                String source = params.optString("source");
                Passport.unbindSNS(new IRequestCallback<Result>() {
                    @Override
                    public void onSuccess(Result aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.success(result);
                    }

                    @Override
                    public void onFailure(Result aT) {
                        WVResult result = new WVResult();
                        result.setData(aT.toJson());
                        aCallback.error(result);
                    }
                },tlsite,source);
            }
        } catch (Throwable e) {
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 通过unitId获取合一token，需要已登录
     *
     * aParams = {
     *     "unitId": "xxx",     //必选  String
     *     "from":  "xxx"       //可选  String  业务名称
     * }
     * @param aParams
     * @param aCallback
     * @function getUnionToken
     */
    private void getUnionToken(String aParams, final WVCallBackContext aCallback) {
        if(aCallback == null) return;
        try {
            JSONObject params = new JSONObject(aParams);
            String unitId = params.optString("unitId");
            String from = params.optString("from");
            // Checks run in order: a missing unitId gives -104 before login is even checked. Only
            // a logged-in user with a unitId reaches the token request; a user who is not logged
            // in gets -106.
            if(TextUtils.isEmpty(unitId)){
                WVResult result = new WVResult();
                Result resultObj = new Result();
                resultObj.setResultCode(-104);
                result.setData(resultObj.toJson());
                aCallback.error(result);
            }else if (!Passport.isLogin()) {
                WVResult result = new WVResult();
                Result resultObj = new Result();
                resultObj.setResultCode(-106);
                result.setData(resultObj.toJson());
                aCallback.error(result);
            }else{
                // An empty "from" selects Passport.getUnionToken with only the unitId; any
                // non-empty value selects getUnionTokenByUnit, which also receives the caller
                // name. For example, {"unitId":"a"} takes the first path and
                // {"unitId":"a","from":"b"} the second.
                if(TextUtils.isEmpty(from)){
                    Passport.getUnionToken(new IRequestCallback<UnionTokenInfo>() {
                        @Override
                        public void onSuccess(UnionTokenInfo aT) {
                            WVResult result = new WVResult();
                            result.setData(aT.toJson());
                            aCallback.success(result);
                        }

                        @Override
                        public void onFailure(UnionTokenInfo aT) {
                            WVResult result = new WVResult();
                            result.setData(aT.toJson());
                            aCallback.error(result);
                        }
                    }, unitId);
                }else{
                    Passport.getUnionTokenByUnit(new IRequestCallback<UnionTokenInfo>() {
                        @Override
                        public void onSuccess(UnionTokenInfo aT) {
                            WVResult result = new WVResult();
                            result.setData(aT.toJson());
                            aCallback.success(result);
                        }

                        @Override
                        public void onFailure(UnionTokenInfo aT) {
                            WVResult result = new WVResult();
                            result.setData(aT.toJson());
                            aCallback.error(result);
                        }
                    }, unitId, from);
                }
            }
        } catch(Throwable e) {
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 弹出登录对话框
     *
     * aParams = {
     *     "from":  "XXXXX"     //可选、String  业务名称
     * }
     * @param aParams
     * @param aCallback
     * @function pullLoginDialog
     */
    private void pullLoginDialog(String aParams, WVCallBackContext aCallback) {
        if(aCallback == null) return;
        try {
            JSONObject params = new JSONObject(aParams);
            String from = params.optString("from");
            // Opens the dialog with the caller name, which is empty if absent. aCallback is called
            // only if parsing or this call throws, so no success reply is ever sent.
            Passport.pullLoginDialog(from);
        } catch (Throwable e) {
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 调用微博登录授权，回传 code 与 message
     *
     * @param aParams
     * @param aCallback
     * @function loginAndAuth
     */
    private void loginAndAuth(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // aParams is not read, and the site is fixed to "sina". The ICallback.Stub receives an
            // int code and a message, which reach the page as string fields; for example, code 0
            // becomes "code":"0". Every outcome is sent through success whatever the code, so the
            // page must inspect "code".
            Passport.loginAndAuthorize(new ICallback.Stub(){
                @Override
                public void onResult(final int code, final String message) throws RemoteException {
                    WVResult result = new WVResult();
                    result.addData("code",""+code);
                    result.addData("message",message);
                    aCallback.success(result);
                }
            },"sina");
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 调用微博绑定，回传 code 与 message
     *
     * @param aParams
     * @param aCallback
     * @function snsBind
     */
    private void snsBind(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // Same reply shape as loginAndAuth: the code is turned into a string, and success is
            // called for every outcome.
            Passport.snsBind(new ICallback.Stub(){
                @Override
                public void onResult(final int code, final String message) throws RemoteException {
                    WVResult result = new WVResult();
                    result.addData("code",""+code);
                    result.addData("message", message);
                    aCallback.success(result);
                }
            }, "sina");
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 获取微博绑定信息，回传 code 与 message
     */
    private void getAccesstoken(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // Queries bind info for the fixed "sina" site with two true flags; the outcome arrives
            // through onResult and is reported in the same code and message form.
            Passport.getSNSBindInfoSync(new ICallback.Stub(){
                @Override
                public void onResult(final int code, final String message) throws RemoteException {
                    WVResult result = new WVResult();
                    result.addData("code",""+code);
                    result.addData("message", message);
                    aCallback.success(result);
                }
            }, "sina",true,true);
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 弹出修改昵称对话框
     *
     * aParams = {
     *     "tips":  "xxx",      //可选  String   提示文字
     *     "from":  "XXXXX"     //可选  String   业务名称
     * }
     * @param aParams
     * @param aCallback
     * @function pullNicknameModify
     */
    private void pullNicknameModify(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            JSONObject params = new JSONObject(aParams);
            String from = params.optString("from");
            String tips = params.optString("tips");

            // Both "from" and "tips" default to an empty string. The nickname result is sent as
            // JSON either way, differing only in whether success or error is called.
            Passport.pullNicknameModify(from,tips,new IRequestCallback<ModifyNicknameResult>(){
                @Override
                public void onSuccess(ModifyNicknameResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.success(result);
                }

                @Override
                public void onFailure(ModifyNicknameResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.error(result);
                }
            });
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    private void getAuthManagerPage(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // Reads nothing from aParams and forwards the UrlResult as JSON.
            Passport.getAuthManagerPage(new IRequestCallback<UrlResult>() {
                @Override
                public void onSuccess(UrlResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.success(result);
                }

                @Override
                public void onFailure(UrlResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.error(result);
                }
            });
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }

    }

    /**
     * 弹出登录页面
     *
     * aParams = {
     *     "needLogout":  "true",      //可选  String   "true"表示先登出
     *     "needClosePage":  "true"    //可选  String   是否需要同时关掉当前页面，"true"表示需要
     * }
     * @param aParams
     * @param aCallback
     * @function showLoginPage
     */
    private void showLoginPage(String aParams,WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            JSONObject params = new JSONObject(aParams);

            String needClosePage = params.optString("needClosePage");
            // Only the string "true" triggers logout; a JSON boolean true also matches because
            // optString renders it as "true", but "TRUE" or "1" do not. Logout runs before the
            // login screen opens, so the screen starts from a signed-out state.
            if(String.valueOf(true).equals(params.optString("needLogout"))){
                Passport.logout();
            }

            // The login screen starts whether or not logout happened; no success reply is sent, so
            // aCallback serves only errors.
            Passport.startLoginActivity();

            // mContext is the plugin's context. The current page is closed only when it is an
            // Activity and the caller asked for it. A failing finish is swallowed by the inner
            // catch, so it never becomes an error reply after login has started.
            if(String.valueOf(true).equals(needClosePage) && mContext != null && mContext instanceof Activity){
                try {
                    ((Activity) mContext).finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 调用绑定手机流程
     *
     * @param aParams
     * @param aCallback
     * @function bindMobile
     */
    private void bindMobile(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // Starts the bind-mobile flow without reading aParams and reports the BindResult as
            // JSON through success or error.
            Passport.bindMobile(new IRequestCallback<BindResult>() {
                @Override
                public void onSuccess(BindResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.success(result);
                }

                @Override
                public void onFailure(BindResult aT) {
                    WVResult result = new WVResult();
                    result.setData(aT.toJson());
                    aCallback.error(result);
                }
            });
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

    /**
     * 查询是否绑定手机
     *
     * Callback Info:
     * {
     * "isBounded": true        #是否绑定手机
     * }
     * @param aParams
     * @param aCallback
     * @function isBoundMobile
     */
    private void isBoundMobile(String aParams,final WVCallBackContext aCallback){
        if(aCallback == null) return;
        try{
            // Answered synchronously, with the value added as a Boolean under "isBounded". The
            // page therefore receives a JSON boolean rather than a string, unlike the code fields
            // of the "sina" handlers.
            boolean isBounded = Passport.isBoundMobile();
            WVResult result = new WVResult();
            result.addData("isBounded",Boolean.valueOf(isBounded));
            aCallback.success(result);
        }catch(Throwable e){
            WVResult result = new WVResult();
            Result resultObj = new Result();
            result.setData(resultObj.toJson());
            aCallback.error(result);
            e.printStackTrace();
        }
    }

}
