/*
 * Wraps a single, lazily created MediaPlayerProxy for looping video playback onto a SurfaceHolder.
 * The first playVideo call builds the proxy and attaches its listeners. Every call then sets the
 * display, audio stream, data source and looping, and starts asynchronous preparation; when
 * preparation finishes, playback starts. After stopVideoAndRelease the control methods do nothing
 * until playVideo runs again. Most methods catch exceptions and only print them.
 */
package com.youku.phone.homecms.guide;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.draralor.utils.Profile;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnPreparedListener;
import com.youku.uplayer.OnRealVideoStartListener;

public class AdMediaPlayer {
	private static final String TAG = "YKLogin.AdMediaPlayer";
	private MediaPlayerProxy mMediaPlayerProxy;

	/**
	 * Initialises the native player profile from Profile's tag, user agent and context before any
	 * proxy exists.
	 */
	public AdMediaPlayer() {
		com.youku.nativeplayer.Profile.initProfile(Profile.TAG,
				Profile.User_Agent, Profile.mContext);
	}

	public boolean isPlaying() {
		try {
			if (mMediaPlayerProxy != null) {
				return mMediaPlayerProxy.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also false when there is no proxy or the query throws.
		return false;
	}

	/**
	 * Prepares the existing proxy again without setting a data source; the prepared callback
	 * attached in playVideo then starts it. Does nothing before playVideo or after
	 * stopVideoAndRelease.
	 */
	public void replay() {
		if (mMediaPlayerProxy != null) {
			mMediaPlayerProxy.setScreenOnWhilePlaying(true);
			mMediaPlayerProxy.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayerProxy.switchPlayerMode(1, 0);
			mMediaPlayerProxy.prepareAsync();
		}
	}

	public void playVideo(SurfaceHolder surfaceHolder, String videoPath,
			final MediaPlayer.OnPreparedListener preparedListener,
			final MediaPlayer.OnCompletionListener completionListener,
			final MediaPlayer.OnErrorListener errorListener,
			OnRealVideoStartListener onRealVideoStartListener,
			boolean isUseBlackBackground) {
		try {
			// Listeners are attached only when the proxy is created, so the listener arguments of
			// later calls are ignored while that proxy lives.
			if (mMediaPlayerProxy == null) {
				mMediaPlayerProxy = new MediaPlayerProxy();
				mMediaPlayerProxy
						.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(
									MediaPlayerProxy mediaPlayerProxy) {
								// the proxy callback has no MediaPlayer to pass on
								if (preparedListener != null) {
									preparedListener.onPrepared(null);
								}
								// Playback begins as soon as preparation ends, after the caller's
								// listener has run.
								mediaPlayerProxy.start();
							}
						});

				mMediaPlayerProxy
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (completionListener != null) {
									completionListener.onCompletion(mp);
								}
							}
						});
				mMediaPlayerProxy
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								if (errorListener != null) {
									errorListener.onError(mp, what, extra);
								}
								// Reports the error to the proxy as not handled.
								return false;
							}
						});

				mMediaPlayerProxy
						.setOnRealVideoStartListener(onRealVideoStartListener);
			}
			// Display, stream type and source are set again on every call, even when the proxy
			// already existed.
			mMediaPlayerProxy.setDisplay(surfaceHolder);
			mMediaPlayerProxy.setScreenOnWhilePlaying(true);
			mMediaPlayerProxy.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayerProxy.switchPlayerMode(1, 0);
			mMediaPlayerProxy.setDataSource(videoPath);
			mMediaPlayerProxy.setIsLoopPlay(true);
			mMediaPlayerProxy.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVideoAndRelease() {
		try {
			if (mMediaPlayerProxy != null) {
				if (mMediaPlayerProxy.isPlaying()) {
					mMediaPlayerProxy.stop();
				}
				// Stops first only if playing, then releases and clears the field, so the next
				// playVideo builds a fresh proxy with new listeners.
				mMediaPlayerProxy.release();
				mMediaPlayerProxy = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVoiceEnabled(boolean isVoiceEnabled) {
		if (mMediaPlayerProxy != null) {
			// enableVoice takes 1 to turn sound on and 0 to mute.
			mMediaPlayerProxy.enableVoice(isVoiceEnabled ? (short) 1
					: (short) 0);
		}
	}

	public void startVideo() {
		try {
			if (mMediaPlayerProxy != null) {
				mMediaPlayerProxy.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseVideo() {
		try {
			if (mMediaPlayerProxy != null) {
				mMediaPlayerProxy.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
