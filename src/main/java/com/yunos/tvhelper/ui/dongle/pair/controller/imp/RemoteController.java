/*
 * Tracks whether a player app with a fixed package name is reachable through the IDC link, and
 * relays its playback state to a PlayCallBack on the main thread. Connecting takes two stages.
 * Once the link is established, the controller listens for package availability. Only when that
 * package is available and the immersive service is usable does it mark itself connected and
 * subscribe to now-playing updates. A link drop or the package becoming unavailable undoes this.
 * Player snapshots are cached for getPlayMsg and getCurrentSnapShot and turned into play/pause
 * notifications. Those notifications fire only when the paused state flips.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.ui.dongle.pair.controller.IRemoteController;
import com.yunos.tvhelper.ui.dongle.utils.RcUtil;

public class RemoteController implements IRemoteController {

	private static final String TAG = "RemoteController";
	private static String RC_PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
	private ImmersivePublic.ImmersivePlayerSnapshot currentSnapshot;
	private IRemoteController.PlayCallBack playCallBack;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null means no playback state has been reported yet, so the first snapshot always triggers
	 * onPlayStateChange.
	 */
	private Boolean isCurrentPaused;
	
	public RemoteController() {
		IdcApiBu.api().idcComm().registerCommListener(mCommListener);
		// The initial value reflects only whether the link is already up, before any package
		// check.
		isConnect = IdcApiBu.api().idcComm().isEstablished();
	}

	@Override
	public void setPlayCallBack(IRemoteController.PlayCallBack playCallBack) {
		this.playCallBack = playCallBack;
		// Setting a callback immediately posts the current connect state, so a callback set late
		// still learns it.
		notifyConnectStateChange(isConnect);
	}

	/**
	 * 监听连接状态信息
	 */
	private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

		@Override
		public void onDisconnected() {
			Log.i(TAG, "onDisconnected");

			// The availability listener is removed on every disconnect. The now-playing listener
			// and the state notification apply only if the controller was connected.
			ImmersiveApiBu.api().imsv().unregisterAvailListenerIf(iImmersiveAvailListener);
			if (isConnect) {
				isConnect = false;
				ImmersiveApiBu.api().imsv()
						.unregisterNowplayingListenerIf(immersiveNowplayingListener);
				notifyConnectStateChange(false);
			}
		}

		@Override
		public void onEstablished() {
			Log.i(TAG, "onEstablished");
			ImmersiveApiBu.api().imsv().registerAvailListener(iImmersiveAvailListener);
		}
	};

	/**
	 * 监听遥控器安装状态信息
	 */
	private ImmersivePublic.IImmersiveAvailListener iImmersiveAvailListener = new ImmersivePublic.IImmersiveAvailListener() {

		@Override
		public void onAvailable(String pkg) {

			// Other packages are ignored. Even the right package marks the controller connected
			// only if the immersive service reports it is available.
			if (RC_PACKAGE_NAME.equals(pkg)) {
				if (ImmersiveApiBu.api().isImsvAvailable()) {
					isConnect = true;
					ImmersiveApiBu.api().imsv()
							.registerNowplayingListener(immersiveNowplayingListener);
					notifyConnectStateChange(true);
				}
			}
			Log.i(TAG, "onAvailable : " + pkg + " enabled : " + isConnect);
		}

		@Override
		public void onUnavailable(String pkg) {
			Log.i(TAG, "onUnavailable : " + pkg);
			if (RC_PACKAGE_NAME.equals(pkg)) {
				isConnect = false;
				ImmersiveApiBu.api().imsv()
						.unregisterNowplayingListenerIf(immersiveNowplayingListener);
				notifyConnectStateChange(false);
			}
		}
	};

	private boolean isConnect;

	private ImmersivePublic.IImmersiveNowplayingListener immersiveNowplayingListener = new ImmersivePublic.IImmersiveNowplayingListener() {

		@Override
		public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo info) {
			Log.i(TAG, "onStartPlaying : " + info);
		}

		@Override
		public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
			Log.i(TAG, "onVideoDetail : " + detail);
		}

		@Override
		public void onPlayerSnapshot(final ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
			// Cached on the listener's thread before the post, so getPlayMsg sees it at once.
			currentSnapshot = snapshot;
			Log.i(TAG, "onPlayerSnapshot : " + snapshot.mStat);
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(playCallBack != null){
						// Both paused and completed count as paused. For example, snapshots
						// PLAYING, PLAYING, PAUSED give onPlayStateChange(true), then no call,
						// then onPlayStateChange(false), while onPlaySnapshot fires all three
						// times.
						boolean paused = (snapshot.mStat == ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED || 
								snapshot.mStat == ImmersivePublic.ImmersivePlayerStat.STATE_PLAYBACK_COMPLETED);
						if (isCurrentPaused == null || !isCurrentPaused.equals(paused)) {
							isCurrentPaused = paused;
							playCallBack.onPlayStateChange(!isCurrentPaused);
						}
						playCallBack.onPlaySnapshot();
					}
				}
			});
		}

		@Override
		public void onDanmakuToggle(boolean on) {
			Log.i(TAG, "onDanmakuToggle : " + on);
		}

		@Override
		public void onExitPlaying() {
			currentSnapshot = null;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					if(playCallBack != null){
						playCallBack.onPlaySnapshot();
						playCallBack.onPlayStateChange(false);
						// Marking the state as paused means the next playing snapshot reports a
						// change, while a paused one does not repeat false.
						isCurrentPaused = true;
					}
				}
			});
		}
	};

	@Override
	public boolean isConnect() {
		return isConnect;
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	@Override
	public String getPlayMsg() {
		// Returns null with no snapshot. Otherwise it returns the state description alone when the
		// title is empty, or "description:title" when a title exists.
		if (currentSnapshot == null) {
			return null;
		}
		if (TextUtils.isEmpty(currentSnapshot.mVideoTitle)) {
			return RcUtil.getPlayerStateDesc(currentSnapshot.mStat);
		}
		return RcUtil.getPlayerStateDesc(currentSnapshot.mStat) + ":" + currentSnapshot.mVideoTitle;
	}

	@Override
	public ImmersivePublic.ImmersivePlayerSnapshot getCurrentSnapShot() {
		return currentSnapshot;
	}

	private void notifyConnectStateChange(final boolean connect) {
		// Skips posting when there is no callback. The check is repeated inside run because the
		// callback may change before the post executes.
		if (playCallBack == null) {
			return;
		}
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if(playCallBack != null){
					playCallBack.onConnectStateChange(connect);
				}
			}
		});
	}

	@Override
	public void destroy() {
		// Removes only the IDC link listener registered in the constructor.
		IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
	}
}
