/*
 * A full-screen pager over one bucket of local images that can also project the selected image to
 * a TV through TVProjectionPlayer. onCreate reads the bucket, type and start position from the
 * intent extras, builds the pager and registers Wi-Fi, device, content and SD-card observers that
 * onDestroy undoes (the SD-card listener is the exception). Selecting a page, or an optional timed
 * slideshow that moves the pager, calls PlayImageToRemoteDevice. That method sends DIDL metadata
 * and the image URI, and play is issued only from the SET_MULTIMEDIAURI_ACTION result in
 * mProjectionPlayerCallBack. Network loss, an IP change or a projection disconnect stop TV
 * playback.
 */
package com.yunos.tvhelper.activitys;

import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.control.BitmapCache;
import com.yunos.tvhelper.interdevicecommunicator.popup.IdcErrPopup;
import com.yunos.tvhelper.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.util.Date;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.ImageItem;

public class ImagePreviewActivity extends TvhelperActivity {
    /**
     * Values accepted by setMode: 1 stops the slideshow and 2 starts it.
     */
    static final int MODE_NORMAL = 1;
    static final int MODE_SLIDESHOW = MODE_NORMAL + 1;
    
    String TAG = "mike";
    private AdapterImageList mAdapterImageList ;
    private BitmapCache mCache;
    /**
     * Pager position of the shown image; -1 until onCreate copies "pos" from the extras, then kept
     * current by onPageSelected.
     */
    private int mCurrentImageIndexPos =  -1;
    /**
     * Slideshow step interval: 1000 * 6 = 6000 ms between page advances.
     */
    private int SLIDE_TIME  = 1000 * 6;
    /**
     * Slideshow cursor: set to the current position when the slideshow starts and to -1 when it
     * stops.
     */
    private int mSlideShowImageCurrent = 0;
    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private Handler mHandler = new Handler();
    private int mMediaTypeID;
    private Context mContext;
    private TVProjectionPlayer mTvPlayer;
    Date mDate = new Date();
    /**
     * Acquired in onCreate and released in onDestroy, so Wi-Fi is held for the whole life of this
     * screen while images may be streaming to the TV.
     */
    WifiManager.WifiLock mWifiLock = null;
    private ListenSDCardState mListenSDCardState;
    
     @Override
    protected String getActivityNameForUsertrack() {
        return "PhotoProjection";
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         setTvhelperContentView(R.layout.activity_image_preview, new TvhelperActivity.TvhelperContentCfg().requestTitleBar());        
         titlebar().setTitle(getString(R.string.login_taobao_title));
         titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
         ((TitlebarElem_back)titlebar().getLeftView()).setActivity(this);
         
         mContext = this;
         
         Bundle data = getIntent().getExtras();
         int bucket_id = data.getInt("bucket_id");
         // The bucket id selects the shared image list built for that folder; later lookups by
         // position all go through this object.
         mAdapterImageList = MutilMediaProfile.getInstance().getAdapterImage (bucket_id);
         if( data != null){
             mMediaTypeID = data.getInt("typeid");
             mCurrentImageIndexPos = data.getInt("pos");
         }
         
         mTvPlayer = MutilMediaProfile.getInstance().getTVProjectionPlayer();
                 
         // Runs after mTvPlayer is assigned, because the pager setup may project the initial image
         // immediately.
         InitViewPagerControl();
         
         WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
         mWifiLock = wm.createWifiLock("pic");
         // Paired with the release in onDestroy.
         mWifiLock.acquire();
         
         profile.getInstance().getWifiMgr(this).registerObserver(mWIFIIPChangeObserver);
         DevMgr.getAdvancedDevMgrInterface().registerObserver(mDeviceStatusObserver);
         // Lets changes to the shared list refresh the pager count and pages.
         mAdapterImageList.setOnContentChangedListener(mOnContentChangedLisener);
         
         mListenSDCardState = ListenSDCardState.getListenSDCardState(this);
         // Removing or mounting an SD card finishes this screen through mSDCardStateListener.
         mListenSDCardState.setListenSDCardStateListener(mSDCardStateListener);        
     }

     /**
      * True only when a projection device is set, a player exists and the player is in TV mode;
      * all three are needed before projecting makes sense.
      */
     public boolean checkProjectionMode() {
         return (DevMgr.getAdvancedDevMgrInterface().getProjectionDevice() != null) && mTvPlayer != null && mTvPlayer.isTVMode() ;
     }
        
     public ViewPager getViewPage(){
         return this.mPager;
     }
     
     public BitmapCache getBitmapCache() {
         return mCache;
     }
     
     private MultimediaActivity.OnContentChangedListener mOnContentChangedLisener 
     = new MultimediaActivity.OnContentChangedListener() {
        @Override
        public void onContentChanged() {
            LogEx.i(tag(), "onContentChanged");
            
            mAdapter.notifyDataSetChanged();
        }
    };
    
     private void InitViewPagerControl() {
         mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
         mPager = (ViewPager) findViewById(R.id.viewpager_detail);
         mPager.setAdapter(mAdapter);
         mAdapter.notifyDataSetChanged();
         mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
         // Keeps one page on each side alive besides the visible one.
         mPager.setOffscreenPageLimit(1);

         mCache = new BitmapCache(3);
         mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentImageIndexPos = position;
                
                // 切换图片前先让遥控设备变为投射设备
                DeviceItem devItem = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
                if(devItem != null ) {
                    // Promotes the device currently used for remote control to projection target
                    // before projecting, so paging follows whichever TV is being controlled.
                    DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(devItem);
                    // 这里也要记得将投射标志设为true, 否则本地播放而己.
                    if(mTvPlayer != null)
                        mTvPlayer.setTVMode(true);
                }
                
                if(mTvPlayer != null && mTvPlayer.isTVMode()){
                    PlayImageToRemoteDevice(position);  
                }
                // Updates the title for the new page whether or not projection happened.
                showPicNameAndTime(position);
            }

            @Override
            public void onPageScrolled(int positionPixelOffset,
                    float positionOffset, int positionPixelOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
         
        // Position 0 is projected here directly because the pager already starts on item 0, and
        // setting it to the item it already holds does not report a page selection. Any other
        // start position is projected when setCurrentItem below moves the pager and onPageSelected
        // runs.
        if(mTvPlayer != null && mTvPlayer.isTVMode() && mCurrentImageIndexPos == 0) {
            PlayImageToRemoteDevice(mCurrentImageIndexPos);
        }  
        
        mPager.setCurrentItem(mCurrentImageIndexPos);
        showPicNameAndTime(mCurrentImageIndexPos);
    }
     
     /**
      * Shows the title of the image at pos in the title bar; a missing list, node or item only
      * logs a warning and leaves the title unchanged.
      */
     void showPicNameAndTime(int pos) {
         ContentNode node;
         if(mAdapterImageList == null)
          node = null;
         else
          node = mAdapterImageList.getContentNodeItem(pos);
         ImageItem imageItem = null;
         if(node != null) {
             imageItem = (ImageItem)node.getItem();
         }
         if(imageItem == null)
         {
             Log.w(TAG, "[ImagePreviewActivity] show pic name and time error imageItem == null :" + pos);
             return;
         }
         titlebar().setTitle(imageItem.getTitle());
         // Takes the duration string of the item's first resource as a number of seconds and keeps
         // it in mDate as milliseconds, for example "5" becomes 5000; a missing resource or
         // non-numeric text throws here.
         final long nTime = Long.parseLong((imageItem.getResources().get(0)).getDuration());
         mDate.setTime(1000 * nTime);
     }

    @Override
     public void onResume() {
         // The basic listener is registered only while the activity is in the foreground, so
         // connection popups are shown only when this screen is visible.
         super.onResume();
         
         DevMgr.getBasicDevMgrInterface().registerListener(mBasicDevMgrListener);
     }
     
     @Override
     public void onPause() {
         super.onPause();
         
         DevMgr.getBasicDevMgrInterface().unregisterListener(mBasicDevMgrListener);
     }
     
     @Override
     public void onDestroy(){
         super.onDestroy();
         
         // Teardown order: drop cached bitmaps, cancel any pending slideshow step, stop TV
         // playback, then refresh the adapter and drop the observers registered in onCreate.
         mCache.clear();
         mCache = null;
         setMode(MODE_NORMAL);
         stopTVPlaying();
         
         if(mAdapter != null){
             try{
                 mAdapter.notifyDataSetChanged();
             } catch (Exception e){
                 LogEx.i(tag(), "ImagePreviewActivity destroy and adapter data set change exception.");
             }
         }
         // The Wi-Fi observer is removed only when the profile singleton already exists, so
         // getInstance is not reached when there is no instance.
         if(profile.haveInstance()){
             profile.getInstance().getWifiMgr(this).unRegisterObserver(mWIFIIPChangeObserver);
         }
         DevMgr.getAdvancedDevMgrInterface().unRegisterObserver(mDeviceStatusObserver);
         mWifiLock.release();
     }

     DevMgr.DevMgrStatusObserver mDeviceStatusObserver = new DevMgr.DevMgrStatusObserver() {		
		@Override
		public void notify(DevMgr.DeviceMgrStatus status,Object data)
		{
			// 当projection状态断开，只需要关闭电视的播放
			if (status == DevMgr.DeviceMgrStatus.STATUS_PROJECTION_DISCONNECTED ) {
			    if(mTvPlayer != null && mTvPlayer.isTVMode()) {
	                profile.getInstance().showStatusInfo(R.string.network_ischange_stopprojection, ImagePreviewActivity.this);
	                stopTVPlaying();
	            }
			}
		}
     	
     };
     
     wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver(){

		@Override
		public void notify( String curWifiIP,boolean ipChange) {
			if(curWifiIP==null || ipChange )
			{
				if(mTvPlayer!=null && mTvPlayer.isTVMode()){
                    profile.getInstance().showStatusInfo(R.string.network_ischange_stopprojection, ImagePreviewActivity.this);
                        stopTVPlaying();
				}
			}
		}
    };

    Runnable mSlideRunnable = new Runnable() {

         @Override
         public void run() {
            if(mAdapter.getCount() == 1 ) {
                setMode(MODE_NORMAL);
            } else{
                 mSlideShowImageCurrent++;
                 if(mSlideShowImageCurrent >=mAdapter.getCount() )
                     mSlideShowImageCurrent = 0;
                 
                 // Moving the pager triggers onPageSelected, which does the projection for the new
                 // image.
                 mPager.setCurrentItem(mSlideShowImageCurrent);
                 
                 mHandler.postDelayed(mSlideRunnable, SLIDE_TIME);
            }
         }
     };

    /**
     * Clears the callback before stopping, so results from the stopped session do not reach
     * mProjectionPlayerCallBack; does nothing unless the player is in TV mode.
     */
    private void stopTVPlaying(){
        if(mTvPlayer != null && mTvPlayer.isTVMode()){
            mTvPlayer.setCallBack(null);
            mTvPlayer.stop();
        }
    }
    /**
     * Same steps as stopTVPlaying; used when the TV reports the STOPPED transport state.
     */
    private void tvStopPlaying(){
        if(mTvPlayer != null && mTvPlayer.isTVMode()){
            mTvPlayer.setCallBack(null);
            mTvPlayer.stop();
        }
    }

     View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
         @SuppressLint("ClickableViewAccessibility") @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
                 delayedHide(AUTO_HIDE_DELAY_MILLIS);
             return false;
         }
     };

     private static final boolean AUTO_HIDE = true;
     private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
     Handler mHideHandler = new Handler();
     Runnable mHideRunnable = new Runnable() {
         @Override
         public void run() {
         }
     };
     
     
     /**
      * Supplies one ImageDetailFragment per list entry; the state adapter keeps only nearby
      * fragments and rebuilds others from position on demand.
      */
     private class ImagePagerAdapter extends FragmentStatePagerAdapter {

         public ImagePagerAdapter(FragmentManager fm) {
             super(fm);
         }

         @Override
         public int getCount() {
             // Reads the shared list on every call, so the count follows list changes after
             // notifyDataSetChanged.
             return mAdapterImageList.getCount();
         }

         @Override
         public Fragment getItem(int position) {
             ContentNode node;
             if(mAdapterImageList == null)
              node = null;
             else
              node = mAdapterImageList.getContentNodeItem(position);
             String strFullPath = "";
             if(node != null){
                 strFullPath = node.getFullPath();
             }
             else
             {
                 Log.w(TAG, "[ImagePreviewActivity] getItem error node==null:" + position);
             }
             return ImageDetailFragment.newInstance(strFullPath, position);
         }
     }
     
     
    private TVProjectionPlayer.TVProjectionPlayerCallBack mProjectionPlayerCallBack = new TVProjectionPlayer.TVProjectionPlayerCallBack(){      
        @Override
        public void actionResult(int ActionType, boolean bSuccess, String errMsg,
                Object data) {
            String strTipMsg = null;
            switch(ActionType){
            case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION: {
                    if (!bSuccess) {
                        // 401: device needs authorization
                        String needAuthorized = String.valueOf(401);
                        if (errMsg != null && needAuthorized.equalsIgnoreCase(errMsg)) {
                            TVBtnCommonProcess pro = makeTVBtnCommonProcess();
                            pro.justcheckDevice(DevMgr.getAdvancedDevMgrInterface().getProjectionDevice());
                        } else {
                            Log.e(TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
                            // A pairing error triggers a new TV scan and is shown as is; any other
                            // failure clears the projection device and TV mode so later page
                            // changes stay local.
                            if (errMsg != null && errMsg.equals(getString(R.string.pair_error))) {
                                DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
                                strTipMsg = errMsg;
                            } else {
                                strTipMsg = mContext.getString(R.string.tv_projection_error) ;
                                DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                                mTvPlayer.setTVMode(false);
                            }
                        }
                    }else{
                        Log.d(TAG, "SET_MULTIMEDIAURI_ACTION success " );

                        // Success of setting the URI is what starts playback; the TV-mode check
                        // skips play if projection was turned off while the request was pending.
                        if (mTvPlayer != null && mTvPlayer.isTVMode()) {
                            mTvPlayer.play();
                        }
                    }
            }
                break;
            case TVProjectionPlayer.PLAY_ACTION:
                if (!bSuccess) {
                    Log.e(TAG, "PLAY_ACTION failed :" + errMsg);
                    // A failed play is handled like a failed URI set: projection is dropped and
                    // the generic error is shown.
                    strTipMsg = mContext.getString(R.string.tv_projection_error) ;
                    DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                    mTvPlayer.setTVMode(false);
                } else {
                    Log.d(TAG, "PLAY_ACTION success " );
                }
                break;
            // projection status synchronization
            case TVProjectionPlayer.SYNCHRONIZATION_STATUS:
                
                if (bSuccess) {
                    // On success, data carries the TV's transport state; only STOPPED leads to an
                    // action, the other states are logged.
                    TransportState status = (TransportState)data;
                    switch (status) {
                    case PLAYING:
                        Log.d(TAG, "image Syncroniztion status : PLAYING " );
                        break;
                    case TRANSITIONING:
                        Log.d(TAG, "image Syncroniztion status : TRANSITIONING " );
                        break;
                    case PAUSED_PLAYBACK:
                        Log.d(TAG, "image Syncroniztion status : PAUSED_PLAYBACK " );
                        break;
                    case PAUSED_RECORDING:
                        Log.d(TAG, "image Syncroniztion status : PAUSED_RECORDING " );
                        break;
                    case RECORDING:
                        Log.d(TAG, "image Syncroniztion status : RECORDING " );
                        break;
                    case STOPPED:
                        Log.d(TAG, "image Syncroniztion status : STOPPED  " );
                        // The TV stopped on its own, so the local side stops too and detaches the
                        // callback.
                        tvStopPlaying();
                        break;
                    case NO_MEDIA_PRESENT:
                        Log.d(TAG, "image Syncroniztion status : NO_MEDIA_PRESENT " );
                        break;
                    case CUSTOM:
                        Log.d(TAG, "image Syncroniztion status : CUSTOM " );
                        break;
                    default:
                        break;
                    }
                } else{
                    Log.e(TAG, "image Syncroniztion status error : " + errMsg);
                }
                
                break;
            }
            if(strTipMsg != null) {
                profile.getInstance().showStatusInfo(strTipMsg, mContext);
            }
         } 
    };
    
    /**
     * Builds a device-check helper bound to the current position and media type; its playMedia
     * callback either re-projects to the chosen TV or just stops projection.
     */
    TVBtnCommonProcess makeTVBtnCommonProcess() {
        TVBtnCommonProcess pro = new TVBtnCommonProcess(this, mCurrentImageIndexPos,
                mMediaTypeID, new TVBtnCommonProcess.TVBtnCallBack() {
                    @Override
                    public void playMedia(int mediaPos, boolean bPlayDlgInTV,
                            DeviceItem tvDeviceItem) {
                        // Stopping first detaches the old callback and session before the new
                        // projection device is set and the image is sent.
                        if (bPlayDlgInTV) {
                            stopTVPlaying();
                            DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(
                                    tvDeviceItem);
                            PlayImageToRemoteDevice(mediaPos);
                        } else {
                            stopTVPlaying();
                        }
                    }

                    @Override
                    public boolean onMenuItemClick(boolean bCheckSucc) {
                            return false;
                    }
                });

        return pro;
    }
    
    /**
     * MODE_NORMAL cancels the pending slideshow step and resets the cursor; any other mode starts
     * from the current image and schedules the first step after SLIDE_TIME.
     */
    void setMode(int nMode) {
        if(nMode == MODE_NORMAL) {
            mHandler.removeCallbacks(mSlideRunnable);
            mSlideShowImageCurrent = -1;
        } else{
            mSlideShowImageCurrent = mCurrentImageIndexPos;
            mHandler.postDelayed(mSlideRunnable, SLIDE_TIME);
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    /**
     * Removing the runnable first keeps at most one hide pending, so repeated touches push the
     * deadline back instead of stacking.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results whose request code equals the media type id are handled; a returned "pos"
        // other than -1 is projected.
        if(requestCode == mMediaTypeID)
        {
            if(resultCode == RESULT_OK)
            {
                int pos = data.getIntExtra("pos", -1);
                if(pos != -1) {
                    if(mTvPlayer != null)
                        PlayImageToRemoteDevice(pos);
                }
            }
        }
    }
     
    /**
     * Projects the image at position to the TV: resolves the item, builds its DIDL-Lite metadata,
     * sends the first resource URI, then preloads the next image. Missing items return after a
     * warning and metadata errors after a tip, both before the player is touched.
     */
    void PlayImageToRemoteDevice(int position) {
        
        UiUserTracker.onButtonClick("PictureProjectionCount");
        ContentNode node;
        if(mAdapterImageList == null)
         node = null;
        else
         node = mAdapterImageList.getContentNodeItem(position);
        ImageItem imageItem = null;
        if(node != null)
         imageItem = (ImageItem)node.getItem();
        if(imageItem == null) {
            Log.w(TAG, "[ImagePreviewActivity] PlayImageToRemoteDevice node== null :" + position);
            return;
        }
        
        // Start time for the elapsed-time log after the URI request.
        mStartProjection = System.currentTimeMillis();
        
        DIDLContent didl = new DIDLContent();
        didl.addItem(imageItem);
        String metaData;
        try {
            metaData = new DIDLParser().generate(didl);
        } catch (Exception e) {
            profile.getInstance().showStatusInfo(R.string.tv_projection_error, this);
            Log.e(TAG, "image get DIDLContent failed:" + e.toString());
            e.printStackTrace();
            return;
        }

        String tvURI = imageItem.getFirstResource().getValue();
        // The callback must be set before setMultimediaURI; play only follows from the
        // SET_MULTIMEDIAURI_ACTION result in mProjectionPlayerCallBack, not from this return value.
        mTvPlayer.setCallBack(mProjectionPlayerCallBack);
        boolean ret = mTvPlayer.setMultimediaURI(tvURI, metaData, TVProjectionPlayer.MEDIATYPEID_IMAGE);
        // The return value only says the request was accepted; TV mode is set from it, and on
        // refusal the callback is cleared and an error shown.
        if (ret) {
            mTvPlayer.setTVMode(true);
        } else {
            mTvPlayer.setTVMode(false);
            mTvPlayer.setCallBack(null);
            profile.getInstance().showStatusInfo(getString(R.string.tv_projection_error), this);
        }
        
        long tUse = System.currentTimeMillis() - mStartProjection;
        Log.i("Performance analyze", " local proejction, image " + tUse + "ms");
        
        // Preloads only when a next image exists: with 10 images, position 8 preloads 9 and
        // position 9 preloads nothing.
        if(position + 1< mAdapterImageList.getCount()) {
            preloadImage(position + 1);
        }
    }
    
    /**
     * Asks the TV to prefetch the image at position with the same metadata format as projection;
     * no callback is involved and a refusal is only logged.
     */
    void preloadImage(int position) {
        ContentNode node;
        if(mAdapterImageList == null)
         node = null;
        else
         node = mAdapterImageList.getContentNodeItem(position);
        ImageItem imageItem = null;
        if(node != null)
         imageItem = (ImageItem)node.getItem();
        if(imageItem == null) {
            Log.w(TAG, "[ImagePreviewActivity] preloadImage node== null :" + position);
            return;
        }
        
        DIDLContent didl = new DIDLContent();
        didl.addItem(imageItem);
        String metaData;
        try {
            metaData = new DIDLParser().generate(didl);
        } catch (Exception e) {
            profile.getInstance().showStatusInfo(R.string.tv_projection_error, this);
            Log.e(TAG, "preloadImage image get DIDLContent failed:" + e.toString());
            e.printStackTrace();
            return;
        }

        String tvURI = imageItem.getFirstResource().getValue();
        // "image" is passed as the media type string for preload, unlike the numeric
        // MEDIATYPEID_IMAGE used for setMultimediaURI.
        boolean ret = mTvPlayer.preload(tvURI, "image", metaData);
        if (!ret) {
            Log.i(TAG, "preload image:" + tvURI + "failed!");
        }
    }
    /**
     * Set at the start of each projection request and read for the elapsed-time log.
     */
    private long mStartProjection = 0;
    
    private DevMgr.BasicDevMgrListener mBasicDevMgrListener = new DevMgr.BasicDevMgrListener() {

		@Override
		public void onStartConnecting(DevInfo device) {
			
		}

		@Override
		public void onConnectResult(boolean isSuc) {
		    LogEx.i(tag(), "onConnectResult:" + isSuc);
		    if (isSuc) {
		        IdcErrPopup.closeIdcErrPopupIf();
		    } else {
		        IdcErrPopup.showIdcErrPopup(ImagePreviewActivity.this);
		    }
		}

		@Override
		public void onConnectionError() {
		    LogEx.i(tag(), "onConnectionError:");
		    IdcErrPopup.showIdcErrPopup(ImagePreviewActivity.this);
		}
	};
	
	/**
	 * Both SD-card events end this screen with RESULT_OK, since the image list it shows may no
	 * longer match storage.
	 */
	ListenSDCardState.ListenSDCardStateListener mSDCardStateListener = new ListenSDCardState.ListenSDCardStateListener() {

		@Override
		public void onSdCardRemoved() {
		    LogEx.i(tag(), "ImagePreviewActivity onSdCardRemoved()");
		    
		    setResult(RESULT_OK);
		    finish();
		}

		@Override
		public void onSdCardMouted() {
		    LogEx.i(tag(), "ImagePreviewActivity onSdCardMouted()");
		    
		    setResult(RESULT_OK);
		    finish();
		}
	};
    
    /**
     * Log tag derived from this activity.
     */
    private String tag() {
        return LogEx.tag(this);
    }

 }
