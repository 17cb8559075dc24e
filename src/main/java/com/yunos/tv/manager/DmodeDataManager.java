/*
 * Broadcasts favorite and watch-history changes to other apps when AliTvConfig.isDModeType() is
 * true; otherwise every send method returns without sending. Each send builds one Intent. When
 * isTCLDmode() holds it takes the DATA_* action with a srcApp extra; otherwise it takes the
 * DATA_ALI_* action with a detail uri. It then adds the video fields and sends through the
 * application. History start and stop share sendHisData and differ only in the state extra, and
 * start is gated by a config switch. Exceptions are printed and swallowed, so callers get no
 * failure signal.
 */
package com.yunos.tv.manager;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.entity.ShowFullRBO;
import com.yunos.tv.utils.SystemProUtils;

import org.json.JSONObject;

public class DmodeDataManager {
	private static final String TAG = "DmodeDataManager";
	private static String detail_uri  = "://yingshi_detail/?id=";
	/**
	 * Actions used when isTCLDmode() is true; the DATA_ALI_* set below is used on other D-mode
	 * devices.
	 */
	public static String DATA_FAV_ADD = "com.tv.favorite.add";
	public static String DATA_HIS_ADD = "com.tv.history.add";
	public static String DATA_FAV_DEL_LAUNCHER = "com.tv.favorite.del.tolauncher";
	public static String DATA_HIS_DEL_LAUNCHER = "com.tv.history.del.tolauncher";
	public static String srcApp = "com.tv.yingshi.detail";
	
	public static String DATA_ALI_FAV_ADD = "com.tv.ali.favorite.add";
	public static String DATA_ALI_HIS_ADD = "com.tv.ali.history.add";
	public static String DATA_ALI_FAV_DEL_LAUNCHER = "com.tv.ali.favorite.del.tolauncher";
	public static String DATA_ALI_HIS_DEL_LAUNCHER = "com.tv.ali.history.del.tolauncher";
	
	
	/**
	 * The holder defers creating the instance until getInstance first runs, and class
	 * initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static final DmodeDataManager INSTANCE = new DmodeDataManager();
	}

	public static DmodeDataManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public boolean isTCLDmode(){
		if(AliTvConfig.getInstance().isTCLConvertDeviceMode()){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the non-isTCLDmode branch adds uri, horizontal image, position and duration, and the
	 * cast narrows duration to int.
	 */
	public void sendFavAdd(Program program) {
		Log.i(TAG,"===sendFavAdd=====");
		try {
			if(program == null){
				Log.i(TAG,"===sendFavAdd=return null====");
				return;
			}
			if(!AliTvConfig.getInstance().isDModeType()){
				Log.i(TAG,"===sendFavAdd=return no dmode====");
				return;
			}
			Intent intent = new Intent();
			if(isTCLDmode()){
				Log.i(TAG,"===sendFavAdd= tcl====");
				intent.setAction(DATA_FAV_ADD);
				intent.putExtra("srcApp", srcApp);
			}else{	
				Log.i(TAG,"===sendFavAdd= all====");
				intent.setAction(DATA_ALI_FAV_ADD);
				intent.putExtra("uri", AliTvConfig.getInstance().getAppScheme() + detail_uri + program.id);	
				intent.putExtra("videoHImgUrl", program.picHorizontal);
				intent.putExtra("currentPosition", program.lastplayPosition);
				intent.putExtra("duration", (int)program.duration);
			}
			intent.putExtra("videoId", program.id);
			intent.putExtra("videoName", program.name);
			intent.putExtra("videoImgUrl", program.picUrl);
			if(Build.VERSION.SDK_INT >= 12) {
				// FLAG_INCLUDE_STOPPED_PACKAGES, added in API 12, lets receivers in stopped apps get
				// the broadcast.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			BusinessConfig.getApplication().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same broadcast as the Program overload, with fields taken from ProgramRBO getters:
	 * getShow_showVthumbUrl as videoImgUrl and getShow_showThumbUrl as the horizontal image.
	 */
	public void sendFavAdd(ProgramRBO program) {
		Log.i(TAG,"===sendFavAdd=====");
		try {
			if(program == null){
				Log.i(TAG,"===sendFavAdd=return null====");
				return;
			}
			if(!AliTvConfig.getInstance().isDModeType()){
				Log.i(TAG,"===sendFavAdd=return no dmode====");
				return;
			}
			Intent intent = new Intent();
			if(isTCLDmode()){
				Log.i(TAG,"===sendFavAdd= tcl====");
				intent.setAction(DATA_FAV_ADD);
				intent.putExtra("srcApp", srcApp);
			}else{	
				Log.i(TAG,"===sendFavAdd= all====");
				intent.setAction(DATA_ALI_FAV_ADD);
				intent.putExtra("uri", AliTvConfig.getInstance().getAppScheme() + detail_uri + program.getProgramId());	
				intent.putExtra("videoHImgUrl", program.getShow_showThumbUrl());
				intent.putExtra("currentPosition", program.lastplayPosition);
				intent.putExtra("duration", (int)program.duration);
			}
			intent.putExtra("videoId", program.getProgramId());
			intent.putExtra("videoName", program.getShow_showName());
			intent.putExtra("videoImgUrl", program.getShow_showVthumbUrl());
			if(Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			BusinessConfig.getApplication().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends a "start" record only when openSendHisStart finds the switch set; sendHisAdd sends
	 * "stop" with no such gate.
	 */
	public void sendHisStart(ProgramRBO program) {
		boolean start = openSendHisStart();
		Log.i(TAG,"===sendHisStart====="+start);
		if(start){
			sendHisData(program,"start");
		}
	}
	
	public void sendHisAdd(ProgramRBO program) {
		Log.i(TAG,"===sendHisAdd=====");
		sendHisData(program,"stop");
	}
	
	/**
	 * Builds the shared history intent, and msg becomes its state extra; program and program.show
	 * must both be non-null, or nothing is sent.
	 */
	private void sendHisData(ProgramRBO program,String msg) {
		try {
			if(program == null || program.show == null){
				Log.i(TAG,"===sendHisData=return null====");
				return;
			}
			if(!AliTvConfig.getInstance().isDModeType()){
				Log.i(TAG,"===sendHisData=return no dmode====");
				return;
			}
			
			Intent intent = new Intent();
			// In this branch cmdInfo carries the JSON string {"isFull":true} and episodeId is
			// lastplayFileName; otherwise episodeId is the file id from getProgram().
			if(isTCLDmode()){
				Log.i(TAG,"===sendHisData=tcl====");
				intent.setAction(DATA_HIS_ADD);
				intent.putExtra("srcApp", srcApp);
				JSONObject jo = new JSONObject();
				jo.put("isFull", true);
				intent.putExtra("cmdInfo", jo.toString());
				intent.putExtra("episodeId", program.lastplayFileName);
			}else{	
				Log.i(TAG,"===sendHisData=all====");
				intent.setAction(DATA_ALI_HIS_ADD);
				intent.putExtra("uri", AliTvConfig.getInstance().getAppScheme() + detail_uri + program.getProgramId());
				intent.putExtra("videoHImgUrl", program.getShow_showThumbUrl());
				intent.putExtra("episodeId", program.getProgram().fileId);
			}
			
			ShowFullRBO show = program.show;
			intent.putExtra("videoId", program.getProgramId());
			intent.putExtra("videoName", program.getShow_showName());
			intent.putExtra("videoImgUrl", program.getShow_showVthumbUrl());
			
			intent.putExtra("currentPosition", program.lastplayPosition);
			intent.putExtra("duration", (int)program.duration);
			intent.putExtra("currentPlayCount", program.lastplayFileName);
			intent.putExtra("fileCount", program.getShow_episodeTotal());
			intent.putExtra("tips", show.getTips());
			
			intent.putExtra("lastSequence", show.lastSequence);
			intent.putExtra("showType", show.showCategory);
			if(show != null && show.getGenre()!=null && show.getGenre().size()>0){
				String genres = show.getGenre().toString();
				if(BusinessConfig.DEBUG)Log.i(TAG,"===sendHisData==getGenre==="+genres);
				intent.putExtra("showTag",  genres);
			}
			intent.putExtra("episodeName", program.getProgram().lastplayFileName);
			intent.putExtra("videoType", String.valueOf(show.showCategory));
			intent.putExtra("episodeCount", program.getProgram().fileCount);
			// Preview is flagged only for paid, unpurchased content with positive duration and
			// showType 1, and previewRange is duration/1000, for example 90000 gives 90; otherwise
			// preview is "0" with range 0.
			if(program.charge != null && program.charge.isPay && !program.charge.isPurchased 
					&& program.duration > 0 && show.showType == 1){
				if(BusinessConfig.DEBUG)Log.i(TAG,"===sendHisData==p previewRang,previewRange=="+(int)(program.duration / 1000));
				intent.putExtra("preview", "1");
				intent.putExtra("previewRange", (int)(program.duration / 1000));
			}else{
				intent.putExtra("preview", "0");
				intent.putExtra("previewRange", 0);
			}
			String vipVideo = "0";
			// chargeType 5 sets vipVideo to "1"; any other type or a null charge leaves "0".
			if(program.charge != null && program.charge.chargeType ==5){
				vipVideo = "1";
			}
			intent.putExtra("vipVideo", vipVideo);
			intent.putExtra("state", msg);
			// The broadcast goes out only for a positive duration; a zero or negative duration is
			// logged and the record dropped.
			if(program.duration > 0){
				Log.i(TAG,program.lastplayPosition+"===sendHisData==p==="+(int)program.duration+",state="+msg);
				if(BusinessConfig.DEBUG)Log.i(TAG,program.lastplayFileName+"===sendHisData==p filecount==="+show.episodeTotal+",tip=="+show.tips+",showtype="+show.showType+",showCategory="+show.showCategory+",vipVideo="+vipVideo);
				if(Build.VERSION.SDK_INT >= 12) {
					intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				BusinessConfig.getApplication().sendBroadcast(intent);
			}else{
				Log.i(TAG,"===sendHisData==duration < 0==="+program.duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A delete carries only videoId and a source; the non-isTCLDmode branch uses the lowercase key
	 * "srcapp" with this app's package name, while the other branch uses "srcApp" with the fixed
	 * srcApp value.
	 */
	public void sendFavDel(String pid) {
		Log.i(TAG,"===sendFavDel=====");
		try {
			if(!AliTvConfig.getInstance().isDModeType()){
				Log.i(TAG,"===sendFavDel=return no dmode====");
				return;
			}
			Intent intent = new Intent();
			if(isTCLDmode()){
				Log.i(TAG,"===sendFavDel=tcl====");
				intent.setAction(DATA_FAV_DEL_LAUNCHER);
				intent.putExtra("srcApp", srcApp);
			}else{	
				Log.i(TAG,"===sendFavDel=all====");
				intent.setAction(DATA_ALI_FAV_DEL_LAUNCHER);
				intent.putExtra("srcapp", BusinessConfig.getApplication().getPackageName());
			}
			intent.putExtra("videoId", pid);
			if(Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			BusinessConfig.getApplication().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows sendFavDel step for step, using the history-delete actions.
	 */
	public void sendHisDel(String pid) {
		Log.i(TAG,"===sendHisDel=====");
		try {
			if(!AliTvConfig.getInstance().isDModeType()){
				Log.i(TAG,"===sendHisDel=return no dmode====");
				return;
			}
			Intent intent = new Intent();
			if(isTCLDmode()){
				Log.i(TAG,"===sendHisDel=tcl====");
				intent.setAction(DATA_HIS_DEL_LAUNCHER);
				intent.putExtra("srcApp", srcApp);
			}else{	
				Log.i(TAG,"===sendHisDel=all====");
				intent.setAction(DATA_ALI_HIS_DEL_LAUNCHER);
				intent.putExtra("srcapp", BusinessConfig.getApplication().getPackageName());
			}
			intent.putExtra("videoId", pid);
			if(Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			BusinessConfig.getApplication().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when open_send_his_start holds any non-empty value, read from compliance system
	 * properties first and from OrangeConfig only if that is empty. The value is not parsed, so
	 * even "0" enables it, and any exception yields false.
	 */
	private static boolean openSendHisStart() {
		try {
			if (BusinessConfig.DEBUG) {
				Log.d(TAG, "openSendHisStart() debug==");
			}
			String prior = "open_send_his_start";
			String data = SystemProUtils.getComplianceSystemProperties(prior, "");
			if (TextUtils.isEmpty(data)) {
				data = OrangeConfig.getInstance().getOrangeConfValue(prior, "");
			}
			if (!TextUtils.isEmpty(data)) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
