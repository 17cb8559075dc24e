/*
 * A camera scanning page that feeds preview frames into a barcode decoder and hands each decoded
 * string to a processor chosen for it. surfaceCreated opens the camera, starts preview, syncs the
 * torch and asks for preview frames; onPreviewFrame wraps each frame in a YuvImage for the decode
 * manager; decodeSuccess starts a processor, while a failed or rejected decode only asks for
 * frames again. mCurQrcodeProcessor is the shared state that allows one processor at a time and
 * pauses frame requests until it reports back. Teardown runs in reverse order: frame delivery
 * stopped, torch off, preview stopped, driver closed, decode tasks cancelled.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.annotation.SuppressLint;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.decode.BarcodeCallback;
import com.cyrarex.kakalib.decode.BarcodeDecodeManager;
import com.google.zxing.client.android.camera.CameraManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_flashlight;

import java.io.IOException;
import java.util.Properties;

public class QrcodeFragment extends PageFragment {

////////////////////////////////////////
// intent|arguments params

    private static final String EXTRA_FOR_IDC_DIAG = "for_idc_diag";
    /**
     * The flag goes into the arguments bundle and is read back in onViewCreated to decide whether
     * the diagnosis link is shown.
     */
    public static QrcodeFragment create(boolean forIdcDiag) {
        QrcodeFragment instance = new QrcodeFragment();

        Bundle args = instance.getArgumentsEx(true);
        args.putBoolean(EXTRA_FOR_IDC_DIAG, forIdcDiag);

        return instance;
    }

    private String tag() {
        return LogEx.tag(this);
    }

////////////////////////////////////////
// data

    private CameraManager mCamMgr = new CameraManager(LegoApp.ctx());
    /**
     * Decode tasks submitted from onPreviewFrame report through mDecodeCb; all of them are
     * cancelled in surfaceDestroyed.
     */
    private BarcodeDecodeManager mDecodeMgr = new BarcodeDecodeManager();

////////////////////////////////////////
// view

    private View.OnClickListener mFlashlightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!stat().haveView()) {
                return;
            }

            // The torch can only be set on an open camera, so clicks before open or after an open
            // failure do nothing.
            if (!mCamMgr.isOpen()) {
                return;
            }

            // The button state is flipped first and then read back, so the camera torch follows
            // the UI; if setTorch throws, the button stays toggled and the failure is only logged.
            titlebar().r1(TitleElem_flashlight.class).toggle();

            try {
                mCamMgr.setTorch(titlebar().r1(TitleElem_flashlight.class).isOn());
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException, set torch failed: " + e);
            }
        }
    };

    private SurfaceView mSurfaceView;
    /**
     * Ties the camera's lifetime to the preview surface: opened when the surface exists, closed
     * when it goes away.
     */
    private SurfaceHolder.Callback mSurfaceHolderCb = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AssertEx.logic(ThreadUtil.isMainThread());
            if (!stat().haveView()) {
                return;
            }
            LogEx.i(tag(), "hit");

            try {
                // The holder is passed so the camera renders its preview into this SurfaceView.
                mCamMgr.openDriver(mSurfaceView.getHolder());
                mCamMgr.startPreview();

                // do this each time preview started
                // init torch on/off as freshman, easy to understand
                try {
                    mCamMgr.setTorch(titlebar().r1(TitleElem_flashlight.class).isOn());
                } catch (RuntimeException e) {
                    LogEx.e(tag(), "RuntimeException, set torch failed: " + e);
                }

                // Starts the frame, decode, frame loop that continueCameraPreview keeps going.
                mCamMgr.requestPreviewFrame(mCamPreviewCb);
            } catch (IOException e) {
                LogEx.e(tag(), "IOException, open cam failed: " + e);
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException: " + e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogEx.d(tag(), "size: " + width + " * " + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AssertEx.logic(ThreadUtil.isMainThread());

            LogEx.i(tag(), "hit");

            try {
                // Frame delivery is cut first so no frame is handed over while the camera is being
                // torn down.
                mCamMgr.requestPreviewFrame(null);

                try {
                    mCamMgr.setTorch(false); // reset cam torch stat to off
                } catch (RuntimeException e) {
                    LogEx.e(tag(), "RuntimeException, set torch failed: " + e);
                }

                mCamMgr.stopPreview();
                mCamMgr.closeDriver();
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException: " + e);
            }

            // Outside the try, so decode tasks are cancelled even when camera teardown throws.
            mDecodeMgr.cancelAllDecodeTask(); // cancel all decode task when surface is destroyed.
        }
    };

    private Camera.PreviewCallback mCamPreviewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            AssertEx.logic(ThreadUtil.isMainThread());

            // A frame can reach this callback after the camera was closed; such frames are
            // dropped.
            if (!mCamMgr.isOpen()) {
                LogEx.w(tag(), "camera is not available now");
                return;
            }

            try {
                // Size and format come from the camera's current parameters so YuvImage reads the
                // byte buffer with the right layout; the null strides let YuvImage work them out
                // from the width.
                Camera.Size size = camera.getParameters().getPreviewSize();
                YuvImage img = new YuvImage(data,
                        camera.getParameters().getPreviewFormat(), size.width, size.height,
                        null);

                mDecodeMgr.decodeYuvImage(img, null, mDecodeCb);
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException: " + e);
            }
        }
    };

    private BarcodeCallback<DecodeResult> mDecodeCb = new BarcodeCallback<DecodeResult>() {
        @Override
        public void decodeStart() {
            // nothing to do
        }

        @SuppressLint("MissingPermission")
        @Override
        public void decodeSuccess(DecodeResult dr) {
            AssertEx.logic(ThreadUtil.isMainThread());
            AssertEx.logic(dr != null);

            // Three cases reject a result: no view, an empty code string, or a processor already
            // running; each goes to decodeFailed(null), which only asks for frames again.
            boolean ok = true;
            if (!stat().haveView()) {
                ok = false;
                LogEx.w(tag(), "invalid fragment stat: " + stat());
            } else if (!StrUtil.isValidStr(dr.strCode)) {
                ok = false;
                LogEx.w(tag(), "null qrcode");
            } else if (null != mCurQrcodeProcessor) {
                ok = false;
                LogEx.w(tag(), "overlapped qrcode decode");
            }

            if (ok) {
                // From here until onQrcodeProcessed clears it, the non-null field makes any
                // further result count as overlapped, and no new frames are requested on this
                // path.
                mCurQrcodeProcessor = QrcodeProcessorMgr.getInst().getProcessor(dr.strCode);

                LogEx.i(tag(), "qrcode: " + dr.strCode
                        + " will be processed by " + mCurQrcodeProcessor);

                // An analytics event records the code and the simple class name of the chosen
                // processor.
                Properties props = new Properties();
                props.setProperty("qrcode", dr.strCode);
                props.setProperty("type", mCurQrcodeProcessor.getClass().getSimpleName());
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_SCAN,
                        props);

                // A 100 ms vibration tells the user a code was read.
                VibratorCfg.vibrator().vibrate(100L);
                mCurQrcodeProcessor.start(activity(), mQrcodeProcessorListener);
            } else {
                decodeFailed(null);
            }
        }

        @Override
        public void decodeFailed(Exception e) {
            AssertEx.logic(ThreadUtil.isMainThread());

            // we have to turn on the camera preview next scan
            continueCameraPreview();
        }
    };

    private UiAppDef.IOnQrcodeProcessed mQrcodeProcessorListener = new UiAppDef.IOnQrcodeProcessed() {
        @Override
        public void onQrcodeProcessed(BaseQrcodeProcessor processor,
                                      boolean finishActivity) {
            LogEx.i(tag(), "hit: " + processor);

            // The callback must come from the processor this fragment started; clearing it reopens
            // decoding.
            AssertEx.logic(mCurQrcodeProcessor == processor);
            mCurQrcodeProcessor = null;

            // Either close the page, if the activity is still attached, or resume asking for
            // frames, if the view still exists; in any other case nothing more happens.
            if (finishActivity) {
                if (stat().isActivityAttached()) {
                    activity().finish();
                }
            } else {
                if (stat().haveView()) {
                    continueCameraPreview();
                }
            }
        }
    };

////////////////////////////////////////
// business

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!stat().haveView()) {
                return;
            }

            int id = view.getId();
            // Only the diagnosis view registers this listener, so any other id trips the
            // assertion.
            if (R.id.qrcode_idc_diag == id) {
                UiApiBu.h5().openBrowser(activity(),
                        new UiH5Public.UiH5Opt("https://h5.m.taobao.com/yuntv/scanlinkintro.html").
                                setUtPage(UtPublic.UtPage.IDC_DIAG_GUIDE));
            } else {
                AssertEx.logic(false);
            }
        }
    };

////////////////////////////////////////
// executor & processor

    private BaseQrcodeProcessor mCurQrcodeProcessor;

////////////////////////////////////////
// override methods

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back button on the left, flashlight toggle on the right; the toggle's clicks go to
        // mFlashlightClickListener.
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                .setElemAt(new TitleElem_flashlight(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        titlebar().l1(TitleElem_back.class)
                .requestBg();
        titlebar().r1(TitleElem_flashlight.class)
                .requestBg();
        titlebar().r1(TitleElem_flashlight.class)
                .setClickListener(mFlashlightClickListener);

        mSurfaceView = (SurfaceView) view().findViewById(R.id.qrcode_surfaceview);
        // The camera is not opened here; opening waits until the surface exists and surfaceCreated
        // fires.
        mSurfaceView.getHolder().addCallback(mSurfaceHolderCb);

        View diagView = view().findViewById(R.id.qrcode_idc_diag);
        boolean needTranslate = getArgumentsEx(false).getBoolean(EXTRA_FOR_IDC_DIAG);
        // The diagnosis link shows only for pages created with forIdcDiag true.
        if (needTranslate) {
            diagView.setVisibility(View.VISIBLE);
            diagView.setOnClickListener(mOnClickListener);
        } else {
            diagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A processor still running is cancelled and dropped together with the view.
        if (null != mCurQrcodeProcessor) {
            mCurQrcodeProcessor.cancel();
            mCurQrcodeProcessor = null;
        }

        if (mSurfaceView != null) {
            // The surface may outlive the view, so the camera is closed here while it is still open.
            if (mCamMgr.isOpen()) {
                mSurfaceHolderCb.surfaceDestroyed(mSurfaceView.getHolder());
            }
            // Removing the callback keeps later surface events from reaching a fragment that no
            // longer has a view.
            mSurfaceView.getHolder().removeCallback(mSurfaceHolderCb);
            mSurfaceView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // keep the torch in sync with the torch button UI state

        if (mCamMgr.isOpen()) {
            try {
                mCamMgr.setTorch(titlebar().r1(TitleElem_flashlight.class).isOn());
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException, set torch failed: " + e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the torch is switched off here; closing the camera is left to surfaceDestroyed and
        // onDestroyView.
        if (mCamMgr.isOpen()) {
            try {
                mCamMgr.setTorch(false);
            } catch (RuntimeException e) {
                LogEx.e(tag(), "RuntimeException, set torch failed: " + e);
            }
        }
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        // The page layout is inflated into the container that the page framework supplies.
        inflater.inflate(R.layout.fragment_qrcode, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.QRCODE;
    }

////////////////////////////////////////
// private methods

    private void continueCameraPreview() {
        // Does nothing when the camera is closed, for example after an open failure or teardown.
        if (mCamMgr.isOpen()) {
            mCamMgr.requestPreviewFrame(mCamPreviewCb);
        }
    }

}
