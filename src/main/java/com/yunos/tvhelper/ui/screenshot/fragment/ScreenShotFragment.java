/*
 * Takes TV screenshots over the inter-device connection: a tap sends one capture request, and
 * holding the button sends a request every 300 ms until a count limit or release. Each response's
 * image bytes are saved to a file, the path becomes a page in the preview ViewPager, the titlebar
 * album button briefly shows the image, and the media scanner is told. Shot and finish counters,
 * the mode and the long-press flag are shared by the click listeners, the response handler and the
 * runnables posted to one Handler. A connection listener switches among disconnect,
 * update-required and shoot layers and cancels pending work on disconnect.
 */
package com.yunos.tvhelper.ui.screenshot.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.screenshot.R;
import com.yunos.tvhelper.ui.screenshot.dialog.AlbumDialog;
import com.yunos.tvhelper.ui.screenshot.guide.ShotGuideManager;
import com.yunos.tvhelper.ui.screenshot.preview.PreviewAdapter;
import com.yunos.tvhelper.ui.screenshot.preview.PreviewFragment;
import com.yunos.tvhelper.ui.screenshot.util.PhotoSaveUtil;
import com.yunos.tvhelper.ui.screenshot.util.ScreenShotCfg;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

public class ScreenShotFragment extends PageFragment {

    private LayerLayout mLayerlayout;
    /**
     * Indexes of the three layers in the shot_layer LayerLayout; showOneLayer displays exactly one
     * of them.
     */
    private static final int LAYER_DISCONNECT = 0;
    private static final int LAYER_UPDATE = 1;
    private static final int LAYER_SHOT = 2;

    private ImageView mScreenshotBtn;
    private WeakReference<Context> mContextReference;
    /**
     * Built in initData; the implicit Handler() constructor binds it to the looper of the thread
     * running onViewCreated, so every posted runnable runs there.
     */
    private ScreenshotHandler mScreenHandler;

    private PreviewAdapter adapter;
    private ViewPager mPreviewPager;
    /**
     * Set by the long click and cleared by the next click; while true, a click ends the burst
     * instead of shooting, and completion is judged against SCREENSHOT_MAX_NUM rather than
     * mShotCount.
     */
    private boolean isLongPress;
    private TextView mShotProgress;

    private String TAG = LogEx.tag(this);

    /**
     * mShotCount counts requests sent since the last reset, mFinishCount counts responses handled;
     * both return to 0 in resetShot and when updateShotShowInfo sees a round complete.
     */
    private int mShotCount = 0;
    private int mFinishCount = 0;
    private ScreenshotMode mShotMode = ScreenshotMode.SINGLE;
    /**
     * Saved image paths in arrival order without duplicates; updatePreview makes one pager page
     * per entry.
     */
    private ArrayList<String> mPreviewList = new ArrayList<>();

    public static ScreenShotFragment create() {
        return new ScreenShotFragment();
    }

    /**
     * Converts point (0,0) of the shot button into the coordinates of the window's content view
     * and anchors the guide there.
     */
    private Runnable mGuideRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips the guide if the view was torn down before the 500 ms delay ended.
            if(!stat().haveView()) {
                return;
            }

            Point pos = new Point(0, 0);
            pos = ViewUtil.convertViewCoordinate_up(pos, mScreenshotBtn, (ViewGroup) getActivity().getWindow().findViewById(android.R.id.content));
            new ShotGuideManager(getActivity(), pos).show();

        }
    };

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.TV_SCREENSHOT;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.screen_shoot_main, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initData();
        // The guide is posted to mScreenHandler, so initData must run before this call or the
        // handler would still be null.
        checkShowGuide();
        // Registered after initUI so the layers and button exist before any connection callback
        // arrives; onDestroyView unregisters it.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        // Removes pending single-shot, burst and titlebar-reset runnables so none of them touches
        // views after they are destroyed.
        mScreenHandler.removeCallbacks(mScreenshotRunnable);
        mScreenHandler.removeCallbacks(mScreenshotMutilRunnable);
        mScreenHandler.removeCallbacks(mTitlebarShotRunnable);
    }

    private void initUI(View view) {
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
        .setElemAt(new TitleElem_title() ,TitlebarDef.TitlebarRoomId.CENTER)
        .setElemAt(new TitleElem_imgbtn() ,TitlebarDef.TitlebarRoomId.RIGHT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.screenshot_tv));
        titlebar().r1(TitleElem_imgbtn.class).setImg(R.drawable.titlebar_shot_selector);
        titlebar().r1(TitleElem_imgbtn.class).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a gallery app through the APP_GALLERY category; if none exists,
                // startActivity throws ActivityNotFoundException and the AlbumDialog popup is
                // shown instead.
                uploadClickEvent("相册", 0);
                try
                {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory("android.intent.category.APP_GALLERY");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException localActivityNotFoundException)
                {
                    AlbumDialog pl = new AlbumDialog();
                    pl.setCaller(getActivity());
                    pl.prepare();
                    pl.showAsPopup();
                }
            }
        });

        mLayerlayout = (LayerLayout) view.findViewById(R.id.shot_layer);
        mScreenshotBtn = (ImageView) view.findViewById(R.id.screenshot_btn);
        mShotProgress = (TextView) view.findViewById(R.id.shot_progress_info);
        mPreviewPager = (ViewPager) view.findViewById(R.id.preview_viewpager);
        mScreenshotBtn.setOnClickListener(mScreenShotClickListener);
        mScreenshotBtn.setOnLongClickListener(mScreenShotLongClickListener);

        // Connected with device version at least SCREENSHOT_RCS_VER shows the shot layer;
        // connected with an older version shows the update layer; not connected shows the
        // disconnect layer and enables the button so a tap opens the device picker.
        if(IdcApiBu.api().idcComm().isEstablished()) {
            if(IdcApiBu.api().idcComm().getEstablishedDevInfo().mVer >= ScreenShotCfg.SCREENSHOT_RCS_VER) {
                mLayerlayout.showOneLayer(LAYER_SHOT);
                mScreenshotBtn.setEnabled(true);
            } else {
                mLayerlayout.showOneLayer(LAYER_UPDATE);
            }
        } else {
            mLayerlayout.showOneLayer(LAYER_DISCONNECT);
            mScreenshotBtn.setEnabled(true);
        }
    }

    private void checkShowGuide() {
        // The guide is scheduled only while this persistent flag is false or absent.
        if(SpMgr.getInst().foreverSp().getBoolean(ScreenShotCfg.SP_SHOT_GUIDE_SHOW, false)) {
            return;
        }

        mScreenHandler.postDelayed(mGuideRunnable, 500);
    }

    private void initData() {
        mContextReference = new WeakReference<>(getContext());
        mScreenHandler = new ScreenshotHandler(mContextReference.get());
    }

    /**
     * On a valid saved path the titlebar button shows the image at the size of the titlebar_shot_n
     * icon, and any pending reset is replaced by one 300 ms later, so during a burst the button
     * reverts 300 ms after the newest image.
     */
    IdcPublic.IIdcCmdRespHandler mCmdRespHandler = new IdcPublic.IIdcCmdRespHandler() {
        public void onResp(IdcPacket_CmdRespBase resp) {
            if(resp instanceof IdcPacket_Cmd_ScreenShot_Resp) {
                IdcPacket_Cmd_ScreenShot_Resp screenResp = (IdcPacket_Cmd_ScreenShot_Resp)resp;
                String path = PhotoSaveUtil.saveToImgByBytes(getContext(), screenResp.mImgData);
                if(StrUtil.isValidStr(path)) {
                    Drawable drawable = LegoApp.ctx().getResources().getDrawable(R.mipmap.titlebar_shot_n);
                    if(drawable != null) {
                        titlebar().r1(TitleElem_imgbtn.class).setImg(path, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }

                    mScreenHandler.removeCallbacks(mTitlebarShotRunnable);
                    mScreenHandler.postDelayed(mTitlebarShotRunnable, 300);
                }

                // In burst mode each response raises mFinishCount and appends its path; in single
                // mode the list is cleared and the count set to 1, so the pager holds only the
                // newest image.
                if(mShotMode == ScreenshotMode.MULTI) {
                    mFinishCount++;
                    addPreviewPath(path);
                }
                else {
                    mPreviewList.clear();
                    mFinishCount = 1;
                    addPreviewPath(path);
                }

                updatePreview();
                updateShotShowInfo();
                notifyFileSystemChanged(path);
            }
        };
    };

    private Runnable mTitlebarShotRunnable = new Runnable() {

        @Override
        public void run() {
            // Guards against the right slot having lost its element before the delayed run.
            if(titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                titlebar().r1(TitleElem_imgbtn.class).setImg(R.drawable.titlebar_shot_selector);
            }
        }
    };

    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {
        public void onEstablished() {
            // A new connection to a device below SCREENSHOT_RCS_VER disables the button and shows
            // the update layer.
            if(IdcApiBu.api().idcComm().getEstablishedDevInfo().mVer >= ScreenShotCfg.SCREENSHOT_RCS_VER) {
                mScreenshotBtn.setEnabled(true);
                mLayerlayout.showOneLayer(LAYER_SHOT);
            } else {
                mScreenshotBtn.setEnabled(false);
                mLayerlayout.showOneLayer(LAYER_UPDATE);
            }
        }

        // Shows the disconnect layer, cancels the outstanding response handler when the command
        // API is available, stops pending single or burst shots, hides progress and enables the
        // button so a tap opens the device picker.
        public void onDisconnected() {
            if(mLayerlayout != null) mLayerlayout.showOneLayer(LAYER_DISCONNECT);
            if(IdcApiBu.api().isIdcCmdsAvailable()){
                IdcApiBu.api().idcCmds().cancelReqIf(mCmdRespHandler);
            }
            mScreenHandler.removeCallbacks(mScreenshotRunnable);
            mScreenHandler.removeCallbacks(mScreenshotMutilRunnable);
            mShotProgress.setVisibility(View.INVISIBLE);
            mScreenshotBtn.setEnabled(true);
        }
    };

    private void addPreviewPath(String path) {
        // A path already listed is skipped, so one saved file never gets two pages.
        if(mPreviewList.contains(path)) {
            return;
        }

        mPreviewList.add(path);
    }

    private void updateShotShowInfo() {
        LogEx.i(TAG, "finish count:" + mFinishCount + " totalCount:" + mShotCount);
        // A round is complete when every request from a tap has been answered, or during a hold
        // when SCREENSHOT_MAX_NUM responses have arrived; e.g. a released burst with mShotCount 4
        // completes when mFinishCount reaches 4. Completion zeroes both counters, rescans the
        // whole store directory and re-enables the button a release may have disabled.
        if((!isLongPress && (mFinishCount == mShotCount)) || (isLongPress && (mFinishCount == ScreenShotCfg.SCREENSHOT_MAX_NUM))) {
            mFinishCount = 0;
            mShotCount = 0;
            notifyFileSystemChanged(PhotoSaveUtil.getScreenShootStorePath());
            mScreenshotBtn.setEnabled(true);
        }
        // The progress label is disabled once the burst has sent its maximum number of requests.
        if(mShotCount == ScreenShotCfg.SCREENSHOT_MAX_NUM) {
            mShotProgress.setEnabled(false);
        }
        else {
            mShotProgress.setEnabled(true);
        }

        // The label reads finished/sent, e.g. 3/5, only in burst mode while mShotCount is
        // positive; after completion mShotCount is 0 and the label hides.
        if(mShotCount > 0 && mShotMode == ScreenshotMode.MULTI) {
            mShotProgress.setText(mFinishCount + "/" + mShotCount);
            mShotProgress.setVisibility(View.VISIBLE);
        } else{
            mShotProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counters and the list are cleared before the first request is posted, so counts from an
     * earlier round never mix into this one.
     */
    private synchronized void screenshotMutil() {
        resetShot();
        mShotMode = ScreenshotMode.MULTI;
        mScreenHandler.post(mScreenshotMutilRunnable);
    }

    private void resetShot() {
        mPreviewList.clear();
        mShotCount = 0;
        mFinishCount = 0;
    }

    private synchronized void screenshotOne() {
        resetShot();
        mShotMode = ScreenshotMode.SINGLE;
        mScreenHandler.post(mScreenshotRunnable);
    }

    private void screenshot() {
        // With no connection nothing is sent and mShotCount stays the same.
        if(!IdcApiBu.api().idcComm().isEstablished()) {
            return;
        }

        // Asks the TV for a 1280x720 image at compression quality 90; the request counts toward
        // mShotCount as soon as it is sent.
        IdcPacket_Cmd_ScreenShot_Req req = new IdcPacket_Cmd_ScreenShot_Req();
        req.mResizeW = 1280;
        req.mResizeH = 720;
        req.mCompressQuality = 90;
        IdcApiBu.api().idcCmds().sendCmdReq(req, mCmdRespHandler);
        mShotCount++;
        LogEx.i(TAG, "need shot count:" + mShotCount);
    }

    private void notifyFileSystemChanged(String path) {
        File file = new File(path);
        // From API 19 the path is handed to MediaScannerConnection; older versions broadcast
        // instead, a mount broadcast to the media provider's receiver for a directory and a
        // scan-file broadcast for a single file.
        if (Build.VERSION.SDK_INT >= 19) {
            String[] paths = new String[]{path};
            MediaScannerConnection.scanFile(LegoApp.ctx(), paths, null, null);
        } else {
            Intent intent;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(file));
                LogEx.i(TAG, "directory changed, send broadcast:" + intent.toString());
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                LogEx.i(TAG, "file changed, send broadcast:" + intent.toString());
            }

            getContext().sendBroadcast(intent);
        }
    }

    private synchronized void updatePreview() {
        // Rebuilds one PreviewFragment per stored path, reuses the adapter after the first call,
        // and selects the last page so the newest image is shown.
        ArrayList<PreviewFragment> fragments = new ArrayList<>();

        for (String path : mPreviewList) {
            fragments.add(PreviewFragment.create(path));
        }

        // The list is non-empty here because the only caller has just added the path or found it
        // already present.
        PreviewFragment fragment = fragments.get(fragments.size() - 1);
        String path = fragment.getArguments().getString("path");
        LogEx.v(TAG, " fragment.getArguments().getString(path):" + path);

        if (adapter == null) {
            adapter = new PreviewAdapter(getChildFragmentManager(), fragments);
        } else {
            adapter.setFragments(fragments);
        }

        mPreviewPager.setAdapter(adapter);
        mPreviewPager.setCurrentItem(fragments.size() - 1);
    }

    private View.OnClickListener mScreenShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click with no connection and no burst running opens the device picker instead of
            // shooting.
            if(!isLongPress && mScreenshotBtn.isEnabled() && !IdcApiBu.api().idcComm().isEstablished()) {
                // not connected to a TV yet: open the device picker
                UiApiBu.trunk().openDevpicker(getActivity());
            }
            else {
                // A click after a long press ends the burst: no further requests are posted, and
                // if answers are still outstanding the button stays disabled until
                // updateShotShowInfo counts them all.
                if(isLongPress) {
                    isLongPress = false;
                    mScreenHandler.removeCallbacks(mScreenshotMutilRunnable);
                    if(mFinishCount < mShotCount) {
                        mScreenshotBtn.setEnabled(false);
                    }

                    uploadClickEvent("长按截屏", mShotCount);
                }
                else {
                    screenshotOne();

                    uploadClickEvent("单击截屏", 1);
                }
            }
        }
    };

    private View.OnLongClickListener mScreenShotLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed, so Android still performs a click
            // when the finger lifts; that click sees isLongPress and ends the burst, so shots
            // repeat only while the button is held.
            screenshotMutil();
            LogEx.v(TAG, "onLongClick screenshot");
            isLongPress = true;
            return false;
        }
    };

    private Runnable mScreenshotMutilRunnable = new Runnable() {
        @Override
        public void run() {
            screenshot();

            // Reposts itself every 300 ms until mShotCount reaches SCREENSHOT_MAX_NUM; a release
            // or disconnect removes the pending post sooner.
            if (mShotCount < ScreenShotCfg.SCREENSHOT_MAX_NUM) {
                mScreenHandler.postDelayed(mScreenshotMutilRunnable, 300);
            }
        }
    };

    private Runnable mScreenshotRunnable = new Runnable() {
        @Override
        public void run() {
            screenshot();
        }
    };

    private enum ScreenshotMode {
        SINGLE, MULTI
    }

    /**
     * Sends every click under one event id; shot_cnt is attached only when positive, so the album
     * click, which passes 0, sends just the name.
     */
    public void uploadClickEvent(String name, int screenshot_cnt) {
        Properties p = new Properties();
        p.put("name", name);
        if(screenshot_cnt > 0) {
            p.put("shot_cnt", screenshot_cnt);
        }
        SupportApiBu.api().ut().ctrlClicked("Click_TV_Screenshot", p);
    }

    /**
     * Handler with no overrides; it only queues the fragment's runnables.
     */
    public static class ScreenshotHandler extends Handler{
        private Context mCtx;

        public ScreenshotHandler(Context context) {
            this.mCtx = context;
        }
    }

}
