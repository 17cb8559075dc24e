/*
 * Shows a remote-control keypad for the paired dongle and keeps it in step with playback on the
 * other end. Five-way pad presses come in as key down/up callbacks and go out through RcUtil, and
 * the back button goes out as a click. The remote controller is built in onActivityCreated, after
 * onViewCreated has bound the views, and it reports play state, current video text and link state
 * back through the PlayCallBack methods. Those callbacks only touch views that are already bound.
 * onDestroy releases the controller.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IRemoteController;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.PairControllerFactory;
import com.yunos.tvhelper.ui.dongle.utils.RcUtil;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayImg;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayView;

import java.util.Properties;

/**
 * Listens to its own buttons, to the five-way pad and to the remote controller, so every user and
 * playback event for this page arrives here.
 */
public class DongleRemoteControlFragment extends PageFragment implements View.OnClickListener
    , RcFivewayView.IRcKeyEventListener, IRemoteController.PlayCallBack {

    private RcFivewayImg rcFivewayImg;
    private IRemoteController remoteController;
    private TextView viewInfoTV;
    private View disconnectTipsLL;

    private static final String TAG = "RemoteControlFragment";
    private String tag() {
        return LogEx.tag(this);
    }

    public static DongleRemoteControlFragment create() {
        return new DongleRemoteControlFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_dongle_remote_control, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back and settings both route to onClick, which tells them apart by view id.
        view().findViewById(R.id.rc_keypad_back).setOnClickListener(this);
        view().findViewById(R.id.rc_keypad_setting).setOnClickListener(this);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_rc_entry));

        viewInfoTV = (TextView) view().findViewById(R.id.video_info);
        rcFivewayImg = (RcFivewayImg)view().findViewById(R.id.rc_keypad_fiveway);
        disconnectTipsLL = view().findViewById(R.id.disconnect_tips_layout);
        // The disconnect tip is clickable so the user can jump straight to the device picker from
        // it.
        disconnectTipsLL.setOnClickListener(this);

        // Pad presses arrive as separate onKeyDown and onKeyUp calls rather than through onClick.
        rcFivewayImg.setKeyEventListener(this);
        viewInfoTV.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, after onViewCreated, so callbacks that arrive once the play callback is
        // set find the views already bound.
        remoteController = PairControllerFactory.createRemoteController();
        remoteController.setPlayCallBack(this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the IDC link is up and the dongle is still not connected does the page close
        // itself; with no IDC link it stays open.
        if(IdcApiBu.api().idcComm().isEstablished()){
            if(!UiApiBu.dongle().isDongleConnect(getActivity())){
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rc_keypad_back) {
            // Sent as one click event using the view id, not as a separate down and up pair like
            // the pad keys.
            RcUtil.getInst().sendKeyClickEventIf(id, true);
        } else if (id == R.id.rc_keypad_setting) {
            Intent intent = new Intent("com.yunos.intent.action.DONGLE_SETTING");
            startActivity(intent);
        } else if(id == R.id.video_info){
            Properties properties = new Properties();
            ImmersivePublic.ImmersivePlayerSnapshot snapshot = remoteController.getCurrentSnapShot();
            // With no snapshot there is nothing to show, so the tap does nothing.
            if(snapshot == null){
                return;
            }
            properties.setProperty("movieId",snapshot.mProgramId);
            // Opens the detail page only when the snapshot says a detail exists; otherwise it
            // shows a toast built from the video title.
            if(snapshot.mHasVideoDetail){
                UiApiBu.hotmovie().openDetail((Activity) getContext(),snapshot.mProgramId,"");
            }else{
                Toast.makeText(getContext(),
                        getResources().getString(R.string.dongle_rc_video_detail,snapshot.mVideoTitle),
                        Toast.LENGTH_SHORT).show();
            }
        } else if(id == R.id.disconnect_tips_layout){
            UiApiBu.trunk().openDevpicker(getActivity());
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        Log.i(TAG, "onKeyDown " + keyCode);
        // Passes true for the down flag, and onKeyUp passes false, so each press reaches the far
        // end as a matching down/up pair.
        RcUtil.getInst().sendKeyEventIf(keyCode, true, true);
    }

    @Override
    public void onKeyUp(int keyCode) {
        Log.i(TAG, "onKeyUp " + keyCode);
        RcUtil.getInst().sendKeyEventIf(keyCode, false, true);
    }

    @Override
    public void onPlayStateChange(boolean isPlay) {
        Log.i(TAG, "onPlayStateChange : " + isPlay);
        if(rcFivewayImg != null){
            // While playing, the pad centre shows the pause image, so its icon always offers the
            // opposite action.
            rcFivewayImg.setCenterImgRcs(isPlay ? R.drawable.rc_keypad_pause_selector: R.drawable.rc_keypad_play_selector);
        }

    }

    @Override
    public void onPlaySnapshot() {
        if(viewInfoTV != null){
            String videoName = remoteController.getPlayMsg();
            // An empty or null message clears the label; any other text is shown with its outer
            // whitespace trimmed.
            if(TextUtils.isEmpty(videoName)){
                viewInfoTV.setText(null);
            }else{
                viewInfoTV.setText(videoName.trim());
            }
        }
    }

    @Override
    public void onConnectStateChange(boolean isConnect) {
        if(disconnectTipsLL != null){
            // INVISIBLE keeps the tip's space in the layout, so the rest of the page does not move
            // when the link comes back.
            disconnectTipsLL.setVisibility(isConnect ? View.INVISIBLE: View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(remoteController != null){
            remoteController.destroy();
        }

    }
}
