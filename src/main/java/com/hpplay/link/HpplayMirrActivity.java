/*
 * Drives the mirroring screen: it connects to a TV device, tracks whether mirroring is on, and
 * turns mirroring on or off from the mirror icon. A device address can come from the launch
 * extras, from ALiSearchDevice.getDeviceIp in onStart or onClick, or from onSetDeviceAdd after a
 * search. Any of these may start a DeviceConnector, which is given this activity as its listener,
 * and onHpplayDevice stores the device it reports. Once castDevice is set, the mirror icon starts
 * or stops an HpplayCast session. Broadcasts about connection loss, mirror start and Wi-Fi changes
 * update the icon and the shared HpplayUtil.isOpenMirr flag.
 */
package com.hpplay.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.hpplaylink.HpplayCast;
import com.hpplay.hpplaylink.bean.HpplayCastDevice;
import com.hpplay.hpplaylink.report.HpplayReporter;
import com.hpplay.hpplaylink.root.RootChecker;
import com.hpplay.hpplaylink.util.HpplayDeviceListener;
import com.hpplay.hpplaylink.util.HpplayLog;
import com.hpplay.hpplaylink.util.HpplayUtil;
import com.hpplay.link.alisdk.R;

public class HpplayMirrActivity extends BaseActivity2 implements View.OnClickListener, HpplayDeviceListener,
        InSideCallBack {

    private DeviceConnector connector;
    private HpplayCast castHelper;
    private ImageView backButton, gameImg, helpImg, mirrImg;
    private TextView gameText, helpText;
    /**
     * Static, so a found device outlives this activity instance and is still set when the screen
     * is opened again. Every mirror toggle in onClick requires it to be non-null.
     */
    private static HpplayCastDevice castDevice;
    private HpplayMirrActivity self;
    private int pendingState = -1;
    private String deviceAddress;
    private String deviceName;
    private String activityAction = null;
    private String deviceMac;
    private Dialog dialog;
    private BroadcastReceiver receiver;
    /**
     * Set by a search request from onClick and cleared by onHpplayDevice. onStart and
     * onSetDeviceAdd only connect while it is true.
     */
    private boolean searching;
    private int devicePort = -1;
    private final int msgOpenGame = 100;
    private final int msgOpenHelp = 101;
    /**
     * Both messages are sent from onClick with a 50 ms delay; any other code is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgOpenGame:
                    openUrl(self, UrlConfig.getGameUrl());
                    break;
                case msgOpenHelp:
                    openUrl(self, UrlConfig.getHelpUrl());
                    break;
                default:
            }
        }
    };

    public void openUrl(Activity mActivity, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(HpplayMirrActivity.this, R.string.open_ext_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hpplay_main_layout);

        // The extras are read inside a try block, so a failure while reading them leaves the
        // fields at their defaults: null strings and port -1.
        try {
            deviceAddress = getIntent().getStringExtra("device_address");
            deviceName = getIntent().getStringExtra("device_name");
            devicePort = getIntent().getIntExtra("device_port", -1);
            deviceMac = getIntent().getStringExtra("device_mac");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activityAction = getIntent().getStringExtra("activity_action");
        } catch (Exception e) {
            e.printStackTrace();
        }

        self = this;

        HpplayLog.log("-------", deviceAddress + "-------------" + (castDevice == null));

        // Connects at once only when a non-empty launch address was given and HpplayUtil reports
        // no connection in progress. The constructor used depends on whether a device name extra
        // was passed.
        if (deviceAddress != null && !"".equals(deviceAddress) && !HpplayUtil.isConnecting) {
            // 代表已经发现电视
            if (deviceName == null) {
                connector = new DeviceConnector(this, deviceAddress, this);
            } else {
                connector = new DeviceConnector(this, deviceAddress, deviceName, this);
            }
            connector.connect();
        }

        // Reporting runs off the main thread: the entry event is sent first and the reporter is
        // initialized after it, in that order.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 进入打点
                HpplayReporter.report(HpplayMirrActivity.this, "2002");
                // 初始化打点sdk
                HpplayReporter.init(getApplicationContext());
            }
        }).start();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // On these actions the icon shows topbar_mirror_on, the image this class uses for
                // the not-mirroring state. The shared flag is cleared and the helper dropped, so
                // the next tap creates a new HpplayCast.
                if ("com.hpplaysdk.happycast.connectfail".equals(action)||"com.hpplaysdk.happycast.connectoccupy".equals(action)||"com.hpplaysdk.happycast.disconnectdevice".equals(action)) {
                    mirrImg.setImageResource(R.mipmap.topbar_mirror_on);
                    HpplayUtil.isOpenMirr = false;
                    castHelper = null;
                }else if ("com.hpplaysdk.happycast.startmirror".equals(action)) {
                    mirrImg.setImageResource(R.mipmap.tabbar_mirror_off);
                    HpplayUtil.isOpenMirr = true;
                }else if ("com.hpplaysdk.happycast.showscreencodedialog".equals(action)) {
                    showScreenCodeDialog();
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    String stringDeviceIp = ALiSearchDevice.getInstance().getDeviceIp();
                    if (("".equals(stringDeviceIp) || stringDeviceIp == null) && HpplayUtil.isOpenMirr) {
                        try {
                            if (castHelper == null) {
                                castHelper = new HpplayCast(HpplayMirrActivity.this, castDevice);
                            }
                            castHelper.stop();
                            mirrImg.setImageResource(R.mipmap.topbar_mirror_on);
                            HpplayUtil.isOpenMirr = false;
                            castHelper = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } 
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        intentFilter.addAction("com.hpplaysdk.happycast.connectoccupy");
        intentFilter.addAction("com.hpplaysdk.happycast.forbidden");
        intentFilter.addAction("com.hpplaysdk.happycast.showscreencodedialog");
        intentFilter.addAction("com.hpplaysdk.happycast.startmirror");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so these broadcasts reach the
        // screen for its whole lifetime, including while it is stopped.
        registerReceiver(receiver, intentFilter);

        backButton = (ImageView) findViewById(R.id.ali_button_back);
        gameImg = (ImageView) findViewById(R.id.hpplay_game_img);
        helpImg = (ImageView) findViewById(R.id.hpplay_help_img);
        mirrImg = (ImageView) findViewById(R.id.hpplay_mirr_img);

        gameText = (TextView) findViewById(R.id.hpplay_game_text);
        helpText = (TextView) findViewById(R.id.hpplay_help_text);

        findViewById(R.id.hpplay_game_layout).setOnClickListener(this);
        findViewById(R.id.hpplay_help_layout).setOnClickListener(this);
        backButton.setOnClickListener(this);
        mirrImg.setOnClickListener(this);
    }

    protected void onStart() {
        super.onStart();
        // The icon is refreshed from the shared flag because the receiver or another screen may
        // have changed it while this activity was hidden.
        if (mirrImg != null) {
            if (HpplayUtil.isOpenMirr) {
                mirrImg.setImageResource(R.mipmap.tabbar_mirror_off);
            } else {
                mirrImg.setImageResource(R.mipmap.topbar_mirror_on);
            }
        }
        
        String stringDeviceIp = ALiSearchDevice.getInstance().getDeviceIp();
        HpplayLog.log("-------", "===onStart===" + stringDeviceIp);

        // An IP from the outside callback is taken only when no address is known yet. A connection
        // starts only if a search was requested from onClick and none is already in progress.
        if (stringDeviceIp != null && !"".equals(stringDeviceIp) && (deviceAddress == null || "".equals(deviceAddress))) {
            // 代表已经发现电视
            deviceAddress = stringDeviceIp;
            if (!HpplayUtil.isConnecting && searching) {
                if (deviceName == null) {
                    connector = new DeviceConnector(this, deviceAddress, this);
                } else {
                    connector = new DeviceConnector(this, deviceAddress, deviceName, this);
                }
                connector.connect();
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 只处理请求码为1且成功返回的结果
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }

        // The result goes to the helper created by the mirror tap; if that helper has since been
        // dropped, the result is discarded.
        if (castHelper != null) {
            castHelper.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    private void showScreenCodeDialog() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final View editLayout = View.inflate(this, R.layout.hpplay_edittext_layout, null);
        final EditText editText = (EditText) editLayout.findViewById(R.id.edit_text);
        // The dialog width is the screen width minus a 30 dp margin on each side, truncated to an
        // int. At 1080 px and density 3 that is 1080 - 90.5*2 = 899 px. The height is a fixed 400.
        dialog = new CustomDialog.Builder(this).setTitle(R.string.hpplay_screen_code_title)
                .setSize((int) (dm.widthPixels - (30 * dm.density + 0.5f) * 2), 400).setView(editLayout)
                .setPositiveButton(R.string.hpplay_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        String password = editText.getText().toString();
                        // An empty code only shows a toast and leaves the dialog open. A non-empty
                        // code is broadcast, limited to this app's own package, with the extra
                        // password; then the field is cleared and the dialog closed.
                        if (password == null || "".equals(password)) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.hpplay_screen_code_title_null), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Intent intent = new Intent("com.hpplaysdk.happycast.replyscreencode");
                            intent.setPackage(getPackageName());
                            intent.putExtra("password", password);
                            sendBroadcast(intent);
                            editText.setText("");
                            dialog.dismiss();
                        }
                    }
                }).create();

        dialog.show();

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hpplay_help_layout) {
            handler.sendEmptyMessageDelayed(msgOpenHelp, 50);
        } else if (id == R.id.hpplay_game_layout) {
            handler.sendEmptyMessageDelayed(msgOpenGame, 50);
        } else if (id == R.id.ali_button_back) {
            finish();
            // finish only schedules the close, so this report still runs after it.
            HpplayReporter.reportEvent("返回到阿里", null);
        } else if (id == R.id.hpplay_mirr_img) {
            HpplayReporter.reportEvent("点击镜像投屏", null);
            String stringDeviceIp = ALiSearchDevice.getInstance().getDeviceIp();
            // With no IP from the outside callback, a tap asks that callback to search if one is
            // registered; if none is registered, the tap only shows a toast.
            if (stringDeviceIp == null || "".equals(stringDeviceIp)) {
                boolean state = ALiSearchDevice.getInstance().getOutSideCallBack();
                if (state) {
                    Toast.makeText(getApplicationContext(), "没有可连接的设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                searching = true;
                ALiSearchDevice.getInstance().setSearchDevice(self, self);
            } else {
                deviceAddress = stringDeviceIp;
                if (deviceAddress == null || "".equals(deviceAddress)) {
                    boolean state = ALiSearchDevice.getInstance().getOutSideCallBack();
                    if (state) {
                        Toast.makeText(getApplicationContext(), "没有可连接的设备", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    searching = true;
                    ALiSearchDevice.getInstance().setSearchDevice(self, self);
                } else {
                    // A tap with a known IP but no device found yet cannot toggle mirroring,
                    // because castDevice is only set by onHpplayDevice.
                    if (castDevice == null) {
                        Toast.makeText(getApplicationContext(), "电视端是否有安装并已开启云帆投屏?", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Mirroring needs API 19 (KITKAT) or newer. Where HpplayUtil.isMirrorSupported
                    // returns false, the device must also be rooted.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(getApplicationContext(), "设备系统版本过低,不支持镜像功能", Toast.LENGTH_LONG).show();
                        return;
                    } else if (!HpplayUtil.isMirrorSupported() && !RootChecker.isRooted()) {
                        Toast.makeText(getApplicationContext(), "设备系统版本过低,需Root才可支持镜像功能", Toast.LENGTH_LONG).show();
                        return;
                    }
                    HpplayLog.debug("------", "---Util.isOpenMirr-----" + HpplayUtil.isOpenMirr);
                    // Turning off: if no helper exists, one is created for castDevice so that stop
                    // can be called. The flag and icon are then reset and the helper dropped.
                    if (HpplayUtil.isOpenMirr) {
                        if (castHelper == null) {
                            castHelper = new HpplayCast(this, castDevice);
                        }
                        castHelper.stop();
                        mirrImg.setImageResource(R.mipmap.topbar_mirror_on);
                        HpplayUtil.isOpenMirr = false;
                        castHelper = null;
                    } else {
                        HpplayLog.debug("------", "---mHpplayCast-----" + (castHelper == null));
                        // Turning on: a new helper is started with start(false), and an existing
                        // one with this activity and the device. This branch does not set the flag
                        // or the icon; the startmirror broadcast handled by the receiver does
                        // that.
                        if (castHelper == null) {
                            castHelper = new HpplayCast(this, castDevice);
                            castHelper.start(false);
                        } else {
                            castHelper.start(this, castDevice);
                        }
                    }
                }
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (connector != null) {
            connector.disconnect();
            connector = null;
        }

        // The reporter is released on a background thread using the application context, which
        // outlives this activity.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HpplayReporter.release(getApplicationContext());
            }
        }).start();

    }

    @Override
    public void onHpplayDevice(HpplayCastDevice castDevice) {
        HpplayLog.log("----onHpplayDevice---", "------1111-------");
        HpplayMirrActivity.castDevice = castDevice;
        searching = false;
    }

    @Override
    public void onSetDeviceAdd(String add) {
        // A null or empty address is ignored. A valid one is always stored, but a connection
        // starts only while searching, with no device found yet and no connection in progress.
        if (add != null && !"".equals(add)) {
            deviceAddress = add;
            if (castDevice == null && !HpplayUtil.isConnecting && searching) {
                if (deviceName == null) {
                    connector = new DeviceConnector(this, deviceAddress, this);
                } else {
                    connector = new DeviceConnector(this, deviceAddress, deviceName, this);
                }
                connector.connect();
            }
        }
    }

}
