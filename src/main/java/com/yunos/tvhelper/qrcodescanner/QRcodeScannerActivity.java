/*
 * Runs a camera scanner that decodes QR codes and acts on the decoded text. onResume creates the
 * CameraManager and registers surfaceHolderCallback, and surfaceCreated calls
 * startBarcodePreviewMode, which opens the camera, starts the preview and requests a frame.
 * previewCallback sends each frame to BarcodeDecodeManager; barcodeCallback requests another frame
 * on failure and passes a success to handleDecodeResult. That method starts a TV login, sends the
 * user to LoginActivity first, or shows an install or open dialog. mCamScanLock guards
 * mCameraManager, which onDestroy sets to null while frame and decode callbacks may still arrive.
 */
package com.yunos.tvhelper.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.decode.BarcodeCallback;
import com.cyrarex.kakalib.decode.BarcodeDecodeManager;
import com.google.zxing.client.android.camera.CameraManager;
import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.popup.DialogBase;
import com.yunos.tvhelper.popupwd.AppStorePacketAction;
import com.yunos.tvhelper.util.NetUtil;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.io.IOException;

public final class QRcodeScannerActivity extends TvhelperActivity {

    private final static String TAG = QRcodeScannerActivity.class.getSimpleName(); 

    /**
     * Applied to both the left and right channels in initBeepSound, so the beep plays at a tenth
     * of full player volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds; it only takes effect when mVibrate is true, and onResume
     * always sets mVibrate to false.
     */
    private static final long VIBRATE_DURATION = 200L;

    private BarcodeDecodeManager mBarcodeDecodeManager;
    /**
     * Last non-null decode result, kept so onActivityResult can re-check the scanned code after
     * LoginActivity returns.
     */
    private DecodeResult mDecodeResult;
    /**
     * Created lazily in onResume and set to null in onDestroy; every read and write of it in this
     * class is inside mCamScanLock.
     */
    private CameraManager mCameraManager;
    private NewScannerView mCameraView;
    private InactivityTimer mInactivityTimer;
    private boolean mPlayBeep;
    private boolean mVibrate;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mPreviewView;
    /**
     * Only MODE_BAR_CODE_DECODE is ever tested, and nothing here changes this field, so every
     * preview frame is decoded.
     */
    private PreviewMode mCurrentPreviewMode = PreviewMode.MODE_BAR_CODE_DECODE;
    /**
     * Request code sent with the LoginActivity intent and matched in onActivityResult.
     */
    private int mRequestCode = 1;

    /**
     * True between onPause and the next onResume; loginTVFailed checks it so it does not toast or
     * restart the camera while the activity is in the background.
     */
    private boolean mIsExit;
    
    /**
     * Start time for the elapsed-time log written by mLoginTVListener; it is set on resume and
     * reset after each login result.
     */
    private long mScanStartTime;
    private Object mCamScanLock = new Object();
    
    private TaobaoScanLogin mTaobaoScanLogin;
    
    /**
     * Keeps a second Taobao login from starting while one is running: it is cleared when one
     * starts, on pause and on success, and set again on create, resume and failure.
     */
    private boolean mAllowedScanLogin;
    
    /**
     * Code scanned while the user was not logged in; onResume passes it to loginTVByScanCode after
     * LoginActivity returns. handleDecodeResult clears it first, and each login result clears it
     * too.
     */
    private String mValidScanLoginCode;
    
    private enum PreviewMode {
        MODE_PREVIEW, MODE_BAR_CODE_DECODE, MODE_POSTER_DECODE, MODE_FILE_PICK_DECODE
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Keeps the display awake while the user aims the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTvhelperContentView(R.layout.activity_camera_scan,
            new TvhelperActivity.TvhelperContentCfg().requestTitleBar());
        titlebar().setTitle(getString(R.string.mainmenu_scan));
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(this);
        
        mPreviewView = (SurfaceView) findViewById(R.id.camerascan_preview_view);
        mCameraView = (NewScannerView) findViewById(R.id.camera_view);
        mCameraView.setCameraWork(true);
        mBarcodeDecodeManager = new BarcodeDecodeManager();
        mInactivityTimer = new InactivityTimer(this);
        // mLoginTVListener is a field initializer, so it is already set when onCreate runs.
        // TaobaoScanLogin and LoginTV both report through it, so all login types finish the same
        // way.
        mTaobaoScanLogin = new TaobaoScanLogin(this.mLoginTVListener);
        
        mAllowedScanLogin = true;
    }

    private void onBack() {
        finish();
    }

    private boolean isLogin() {
        return TokenManager.isLogin(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsExit = false;
        
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camerascan_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // The manager outlives pause and resume, because onPause only closes the driver; a new one
        // is only needed after onDestroy set it to null.
        synchronized (mCamScanLock) {
            if (mCameraManager == null) {
                mCameraManager = new CameraManager(getApplicationContext());
            }
        }

        Log.i(TAG, "------onResume");

        // The preview does not start here; it starts from surfaceCreated, once the surface exists
        // for openDriver to draw into.
        surfaceHolder.addCallback(surfaceHolderCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        mAllowedScanLogin = true;
        mPlayBeep = true;
        mVibrate = false;
        // Builds the beep player only on the first resume, because initBeepSound skips its work
        // when mMediaPlayer is already set.
        initBeepSound();
        
        mScanStartTime = System.currentTimeMillis();
        
        // Retries a code that was scanned before LoginActivity was shown. onActivityResult runs
        // before onResume, and for origin codes it clears this field, so that code is not sent
        // twice.
        if (null != mValidScanLoginCode) {
            loginTVByScanCode(mValidScanLoginCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsExit = true;
        mAllowedScanLogin = false;

        Log.i(TAG, "------onPause");

        synchronized (mCamScanLock) {
            // Clears the frame callback before stopping and closing, so no frame is delivered to a
            // camera that is being released.
            mCameraManager.requestPreviewFrame(null);
            mCameraManager.stopPreview();
            Log.i(TAG, "------stopPreview end");
            Log.i(TAG, "------MobclickAgent.onPause end");
            mCameraManager.closeDriver();
        }

        Log.i(TAG, "------cameraManager.closeDriver end");

        // Removing the callback stops surfaceCreated from restarting the preview while paused;
        // onResume adds it again.
        SurfaceHolder surfaceHolder = mPreviewView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHolderCallback);

            Log.i(TAG, "------surfaceHolder.removeCallback(surfaceHolderCallback)");
        }

        Log.i(TAG, "------onPause end");
    }

    @Override
    protected void onDestroy() {
        synchronized (mCamScanLock) {
            // Set to null under the lock so that late frame and decode callbacks see null and
            // return, instead of using a released camera.
            mCameraManager = null;
        }
        mInactivityTimer.shutdown();
        Log.i(TAG, "------onDestroy");
        super.onDestroy();

        // Drops any decodes still queued, so their callbacks do not act on a destroyed activity.
        mBarcodeDecodeManager.cancelAllDecodeTask();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "QRcodeScanner";
    }

    NewScannerView getViewfinderView() {
        return mCameraView;
    }

    private void handleDecodeResult(DecodeResult result) {
        // 检查二维码类型：登录二维码、安装包链接、网页链接
        // 登录二维码：已登录则登录电视，未登录则先跳转登录页面
        // 其他：提示不支持并退出
        
        mValidScanLoginCode = null;

        // The tests run in this order and the first one that accepts strCode wins. A string that
        // matches a login format and also isValidUrl is handled as a login. None of the login
        // branches requests a new frame, so scanning stays stopped until a login fails.
        if (result != null && result.strCode != null && LoginTV.isValidOldQRCode(result.strCode)) {
            playBeepSoundAndVibrate();

            LogEx.i(tag(), "LoginTV.isValidOldQRCode");

            // Without a connection, login cannot succeed, so the user gets a toast and the scanner
            // closes.
            if (!NetUtil.detectNetworkConnected(this)) {
                Toast.makeText(getApplicationContext(), R.string.camera_scan_network_error,
                        Toast.LENGTH_LONG).show();
                onBack();
            } else {
                if (isLogin()) {
                    loginTV(result.strCode);
                } else {
                    // After LoginActivity returns, the stored code is handled by onActivityResult
                    // or by onResume.
                    loginTVHelper();
                    
                    mValidScanLoginCode = result.strCode;
                }
            }
        } else if (result != null && result.strCode != null
                && LoginTV.isValidOriginQRCode(result.strCode)) {
            LogEx.i(tag(), "LoginTV.isValidOriginQRCode");

            playBeepSoundAndVibrate();

            if (!NetUtil.detectNetworkConnected(this)) {
                Toast.makeText(getApplicationContext(), R.string.camera_scan_network_error,
                        Toast.LENGTH_LONG).show();
                onBack();
            } else {
                if (isLogin()) {
                    loginWithOriginLoginParams(result.strCode);
                } else {
                    loginTVHelper();
                    
                    mValidScanLoginCode = result.strCode;
                }
            }
        } else if (result != null && result.strCode != null
                && TaobaoScanLogin.isValidTaobaoOriginQRCode(result.strCode)) {
            playBeepSoundAndVibrate();

            LogEx.i(tag(), "LoginTV.isValidTaobaoOriginQRCode");
            
            if (!NetUtil.detectNetworkConnected(this)) {
                Toast.makeText(getApplicationContext(), R.string.camera_scan_network_error,
                        Toast.LENGTH_LONG).show();
                onBack();
            } else {
                if (isLogin()) {
                    // Blocks repeat scans of the same Taobao code while the first login is still
                    // pending; the flag is reset in loginTVFailed.
                    if (mAllowedScanLogin) {
                        mAllowedScanLogin = false;
                    
                        mTaobaoScanLogin.startLogin(result.strCode);
                    }
                } else {
                    loginTVHelper();
                    
                    mValidScanLoginCode = result.strCode;
                }
            }
        } else if (result != null && result.strCode != null
                && LoginTV.isValidExtApkUrl(result.strCode)) {
            // Install-mode dialog: confirming pushes the package and closes the scanner, and any
            // other dismissal restarts scanning.
            TipDialog tipDialog = new TipDialog(QRcodeScannerActivity.this, result.strCode, null);
            tipDialog.setType(TipDialog.TYPE_INSTALL);
            tipDialog.show();
        } else if (result != null && result.strCode != null
                && LoginTV.isValidUrl(result.strCode)) {
            // Confirming opens the link; cancelling restarts scanning through onDismiss.
            OpenDialog dialog = new OpenDialog(QRcodeScannerActivity.this, result.strCode);
            dialog.show();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.camera_scan_login_qrcode_support_error) + ": "
                            + result.strCode, Toast.LENGTH_LONG).show();
            onBack();
        }
    }

    /**
     * Takes the login parameters out of an origin QR code. If none can be found, it goes back to
     * scanning rather than calling loginTV.
     */
    private void loginWithOriginLoginParams(String str) {
        String params;
        params = LoginTV.getOriginLoginKeyParams(str);
        if (params != null) {
            loginTV(params);
        } else {
            startBarcodePreviewMode();
        }
    }

    /**
     * Logs in with the saved token's access_token. If no token is saved, nothing happens and no
     * new frame is requested.
     */
    private void loginTV(String codeParams) {
        Token curToken = TokenManager.getSavedToken(this);
        if (curToken != null) {
            String strtToken = curToken.access_token;

            LoginActivity.getLoginAccount();

            // A new LoginTV is made for each attempt, and it reports to mLoginTVListener.
            new LoginTV(this, mLoginTVListener).checkAutoLoginResult(codeParams, strtToken, null);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each beep, so the next start() plays the sound from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Prepares the beep player synchronously from a raw resource. The descriptor is closed once
     * setDataSource has it. On IOException the player is dropped, so playBeepSoundAndVibrate stays
     * silent.
     */
    private void initBeepSound() {
        if (mPlayBeep && mMediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                mMediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    // -------------------------------------------------------------------------------------------------
    // 扫描条形码部分

    /**
     * Opens the camera driver and initializes the hardware parameters.
     * 
     * @param surfaceHolder
     *            The surface object which the camera will draw camera preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Called while mCamScanLock is already held by startBarcodePreviewMode; the nested
        // synchronized works because Java monitors are reentrant.
        Log.w(TAG, "------initCamera() called");
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        synchronized (mCamScanLock) {
            if (mCameraManager != null) {
                if (mCameraManager.isOpen()) {
                    Log.w(TAG, "------initCamera() while already open -- late SurfaceView callback?");
                    return;
                }
                // If opening fails, the error is only logged; isOpen then stays false, and
                // startBarcodePreviewMode skips startPreview.
                try {
                    mCameraManager.openDriver(surfaceHolder);
                } catch (IOException ioe) {
                    Log.w(TAG, ioe);
                    return;
                } catch (RuntimeException e) {
                    Log.w(TAG, "Unexpected error initializing camera", e);
                    return;
                }
            }
        }
    }

    /**
     * Builds a YuvImage from the raw frame using the camera's current preview size and format, and
     * gives it to the decode manager, which reports through barcodeCallback. The lock only covers
     * the state checks, so it is not held while the frame is decoded.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mCurrentPreviewMode == PreviewMode.MODE_BAR_CODE_DECODE) {
                synchronized (mCamScanLock) {
                    if (mCameraManager == null) {
                        return;
                    }

                    if (!mCameraManager.isOpen()) {
                        return;
                    }
                }

                Log.i(TAG, "------ onPreviewFrame");

                try {
                    Camera.Size s = camera.getParameters().getPreviewSize();
                    // YuvImage accepts only NV21 and YUY2; any other preview format throws, and
                    // the catch below discards that frame.
                    YuvImage yuv = new YuvImage(data, camera.getParameters().getPreviewFormat(),
                            s.width, s.height, null);
                    mBarcodeDecodeManager.decodeYuvImage(yuv, null, barcodeCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BarcodeCallback<DecodeResult> barcodeCallback = new BarcodeCallback<DecodeResult>() {

        @Override
        public void decodeSuccess(DecodeResult result) {
            Log.i(TAG, "decodeSuccess" + result);
            if (result != null) {
                // Stored before it is handled, so onActivityResult can still see the code if
                // handling sends the user to LoginActivity.
                mDecodeResult = result;
                handleDecodeResult(mDecodeResult);
            } else {
                startBarcodePreviewMode();
            }
        }

        @Override
        public void decodeStart() {
            Log.i(TAG, "decodeStart");
        }

        // Refreshes the display holder and requests the next frame, so frames are decoded one
        // after another until one succeeds.
        @Override
        public void decodeFailed(Exception exception) {
            // reset decode
            // parameters
            try {
                synchronized (mCamScanLock) {
                    if (mCameraManager == null)
                        return;
                    mCameraManager.updatePreviewDisplayHolder(mPreviewView.getHolder());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (mCamScanLock) {
                mCameraManager.requestPreviewFrame(previewCallback);

            }
        }
    };

    /**
     * Common way back into scanning, used by surfaceCreated, dialog dismissal, login failure and
     * origin codes that cannot be parsed. It opens the camera if needed, starts the preview and
     * requests one frame for decoding.
     */
    private void startBarcodePreviewMode() {
        synchronized (mCamScanLock) {
            if (null != mCameraManager) {
    
                // 还要初始化Camera
                initCamera(mPreviewView.getHolder());
    
                if (mCameraManager.isOpen()) {
                    try {
                        mCameraManager.startPreview();
                        mCameraManager.requestPreviewFrame(previewCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "startBarcodePreviewMode() failed");
                    }
                }
            }
        }
    }

    /**
     * Confirm dialog for an APK link. The only caller passes a null account, so the message is
     * built from the URL.
     */
    public class TipDialog extends DialogBase {
        private String mUrl;
        public final static int TYPE_INSTALL = 0;
        public final static int TYPE_OPEN = 1;
        /**
         * Starts at 0, which equals TYPE_INSTALL, so a dialog whose setType is never called still
         * acts as an install prompt.
         */
        private int type = 0;
        private boolean mConfirmClicked = false;

        public TipDialog(Activity caller, String url, String account) {
            super(caller);
            prepare();
            mUrl = url;
            setTitleText(QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_title));
            addBtn(QRcodeScannerActivity.this.getString(R.string.logout_confirm), 1);
            addBtn(QRcodeScannerActivity.this.getString(R.string.logout_cancel), 0);
            if (account == null || account.length() == 0) {
                String msg = QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_msg3) + url
                        + QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_msg4);
                setMsgText(msg);

            } else {
                setMsgText(account);
            }
        }

        public void setType(int tp) {
            type = tp;
        }

        @Override
        public void onBtnClicked(int arg) {
            // arg is the id given to addBtn: 1 for confirm and 0 for cancel.
            if (arg == 1) {
                if (type == TYPE_INSTALL) {
                    Log.w(TAG, "Tv install push start.");
                    AppStorePacketAction.checkTVAppstoreVersion(mUrl);
                    // Set before finishing, so onDismiss does not restart the camera on an
                    // activity that is closing.
                    mConfirmClicked = true;
                    QRcodeScannerActivity.this.finish();
                }
                if (type == TYPE_OPEN) {

                }
            }
            dismiss();
        }

        @Override
        protected void onDismiss(int arg) {
            super.onDismiss(arg);
            if (!mConfirmClicked)
                startBarcodePreviewMode();
        }
    }

    /**
     * Confirm dialog for a web link: confirming opens the URL in a new task and closes the
     * scanner, and cancelling returns to scanning.
     */
    public class OpenDialog extends DialogBase {
        private String mUrl;
        private boolean mConfirmClicked = false;

        public OpenDialog(Activity caller, String url) {
            super(caller);
            prepare();
            mUrl = url;
            setTitleText(QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_title));
            addBtn(QRcodeScannerActivity.this.getString(R.string.logout_confirm), 1);
            addBtn(QRcodeScannerActivity.this.getString(R.string.logout_cancel), 0);
            String msg = QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_msg1) + url
                    + QRcodeScannerActivity.this.getString(R.string.camera_scan_dialog_msg2);
            setMsgText(msg);
        }

        @Override
        public void onBtnClicked(int arg) {
            if (arg == 1) {
                Uri uri = Uri.parse(mUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no activity can handle the URI, the exception is ignored and the scanner
                // still finishes.
                try {
                    QRcodeScannerActivity.this.startActivity(it);
                } catch (Exception e) {
                }
                mConfirmClicked = true;
                QRcodeScannerActivity.this.finish();
            }
            dismiss();

        }

        @Override
        protected void onDismiss(int arg) {
            super.onDismiss(arg);
            if (!mConfirmClicked)
                startBarcodePreviewMode();
        }

    }
    
    private void loginTVHelper() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // 打开Activity
        startActivityForResult(loginIntent, mRequestCode);
    }

    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        // Runs only for the LoginActivity request and only if the user is now logged in;
        // resultCode is not checked. Old codes are handled here. Origin codes are also handled
        // here, after clearing mValidScanLoginCode. Taobao codes are left for onResume.
        if (requestCode == mRequestCode && isLogin()) {
            if (null != mDecodeResult && null != mDecodeResult.strCode && LoginTV.isValidOldQRCode(mDecodeResult.strCode)) {
                loginTV(mDecodeResult.strCode);
            }
            else if (null != mDecodeResult && null != mDecodeResult.strCode && LoginTV.isValidOriginQRCode(mDecodeResult.strCode)) {
                mValidScanLoginCode = null;
                loginWithOriginLoginParams(mDecodeResult.strCode);
            }
        }
    }
    
    private boolean loginTVByScanCode(String code) {
        if (null == code || !isLogin()) {
            return false;
        }
        else if (LoginTV.isValidOriginQRCode(code)) {
            loginWithOriginLoginParams(code);
        }
        else if (TaobaoScanLogin.isValidTaobaoOriginQRCode(code)) {
            mTaobaoScanLogin.startLogin(code);
        }
        
        return false;
    }
    
    private void showToastFromNoneLooper(final String msg) {
        
        // Toasts need a Looper thread, so the message is posted to the main-thread handler; this
        // lets login callbacks call it from any thread.
        GLB.mMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(QRcodeScannerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private LoginTVListener mLoginTVListener = new LoginTVListener() {

        // On success it shows a toast, closes the scanner and logs the time since scanning
        // started, e.g. started at 1000 ms and finished at 3500 ms gives 2500ms.
        @Override
        public void loginTVSuccess() {
            
            showToastFromNoneLooper(getString(R.string.qrcode_upload_success));
            onBack();
            
            long scanLoginFinishedTime = System.currentTimeMillis();
            LogEx.i(tag(), "Performance analyze, scanLogin, " + (scanLoginFinishedTime - mScanStartTime) + "ms, scanLogin result: success.");
            mScanStartTime = System.currentTimeMillis();
            mValidScanLoginCode = null;
            mAllowedScanLogin = false;
        }

        @Override
        public void loginTVFailed() {
            
            // Retries only in the foreground: it allows Taobao login again, shows a toast and
            // restarts scanning.
            if (!mIsExit) {
                mAllowedScanLogin = true;
                
                showToastFromNoneLooper(getString(R.string.qrcode_upload_failed));
                startBarcodePreviewMode();
            }
            
            long scanLoginFinishedTime = System.currentTimeMillis();
            LogEx.i(tag(), "Performance analyze, scanLogin, " + (scanLoginFinishedTime - mScanStartTime) + "ms, scanLogin result: failed.");
            mScanStartTime = System.currentTimeMillis();
            mValidScanLoginCode = null;
        }
        
    };

    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Log.i(TAG, "------ WARNING *** surfaceCreated() ");

            if (holder != null) {
                startBarcodePreviewMode();
            } else {
                Log.e(TAG,
                        "----- WARNING *** surfaceCreated() gave us a null surface!");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
        }
    };
}
