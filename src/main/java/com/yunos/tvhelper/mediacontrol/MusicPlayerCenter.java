/*
 * Decides whether music plays on the phone or is projected to a TV, and keeps the shared music
 * list adapter's current position in step with what is playing. Playback goes through one
 * TVMusicPlayer, which holds the TV projection player and media controller given to
 * InitMusicPlayserUI. mPlayLocal records the mode. playMusic picks the mode, records the new
 * position in the adapter and then sets the path and starts the player. The error listener reacts
 * to CANNOT_PLAY by moving on to another track.
 */
package com.yunos.tvhelper.mediacontrol;

import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVMKMediaController;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activitys.AdapterMusicList;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.usertrack.UiUserTracker;

public class MusicPlayerCenter {

	private static String TAG = "tvhelper";
	private Context mContext = null;
	private boolean mPlayLocal = true;
	/**
	 * Direction of the last playNextMusic call; the error listener reuses it, so a failing track
	 * is skipped in the same direction the user was moving.
	 */
	private boolean mPlayNextMusic = true;
	private TVMusicPlayer mMusicPlayer;
	private AdapterMusicList mAdapterMusicList;
	
	public MusicPlayerCenter(Context context){
		mContext = context;
		mMusicPlayer = new TVMusicPlayer(mContext);
		mMusicPlayer.setOnErrorListener(mErrorListener);
		mAdapterMusicList =MutilMediaProfile.getInstance().getAdapterMusic();
		
	}
	
	public void destroy(){
		// Clears the adapter's current position and returns to local mode; the player itself is
		// not touched here.
		mAdapterMusicList.clearCurrentPlayPos();
		mPlayLocal = true;
	}
	
	public void setMusicOnCompletionListener(MediaPlayer.OnCompletionListener MusicCompletionListener){
			mMusicPlayer.setOnCompletionListener(MusicCompletionListener);
	}
	
	public boolean isPlayingInTV() {
	    // true means the tv playback is alive
	    // false means the tv playback may or may not alive
		return !mPlayLocal;
	}
	
	public boolean isMusicPlaying() {
        return mMusicPlayer.isPlaying();
	}
	
	public void pause(){
	    mMusicPlayer.pause();
	}
	
	public void stop() {
		// Only acts in TV mode with the projection player still in TV mode; the callback (set to
		// mMusicPlayer when projecting) is cleared first so mMusicPlayer no longer gets TV player
		// callbacks.
		if(isPlayingInTV()) {
			TVProjectionPlayer tvp = mMusicPlayer.getTVProjectionPlayer();
			if (tvp != null && tvp.isTVMode() == true) {
				tvp.setCallBack(null);
				tvp.stop();
			}
		}
	}
	
	public void reset() {
	    // The local player is paused only in local mode; in TV mode only the position and mode are
	    // reset.
	    if (mPlayLocal) {
	        mMusicPlayer.pause();
	    }
	    
	    mAdapterMusicList.clearCurrentPlayPos();
        mPlayLocal = true;
	}
	
	public int playNextMusic(boolean bNextMusic) {
		int iFilePos = -1;
		if (bNextMusic) {
			iFilePos = mAdapterMusicList.getNextPlayPos();
			mPlayNextMusic = true;
		} else {
			iFilePos = mAdapterMusicList.getPrevPlayPos();
			mPlayNextMusic = false;
		}
		
		// -1 means there is no next or previous track. A result equal to the current position is
		// also not replayed, but either value is still returned to the caller.
		if (mAdapterMusicList.getCurrentPlayPos() != iFilePos 
				&& iFilePos != -1) {
			playMusic(iFilePos);
		}
		
		return iFilePos;
	}
	
	public void playMusic(int iFile) {
	    // Keeps the current mode and treats the list as unchanged, so asking again for the playing
	    // track just resumes it.
	    playMusic(iFile, mPlayLocal, false);
	}
	
	public void playMusic(int iFile, boolean bPlayLocalMusic, boolean bMusicListChanged)
	{
		if (!bPlayLocalMusic) {
			UiUserTracker.onButtonClick("MusicProjectionCount");
		}
		TVProjectionPlayer tv = mMusicPlayer.getTVProjectionPlayer();
		// Same track, same mode and unchanged list means resume. For example, with position 3
		// playing locally, playMusic(3, true, false) only calls start(); in TV mode the callback
		// is reattached first.
		if (mAdapterMusicList.getCurrentPlayPos() == iFile && mPlayLocal == bPlayLocalMusic && bMusicListChanged == false) {
			if (mPlayLocal == false) {		//投影
				if(tv != null) {
					tv.setCallBack(mMusicPlayer);			//set call back
				}
			}
			mMusicPlayer.start();
			return;
		} 
		// The projection branch needs a TV projection player from InitMusicPlayserUI. Without one,
		// it falls through with mPlayLocal unchanged, so the track plays in whatever mode was
		// already active.
		if (bPlayLocalMusic == false) {
			if (tv != null && mMusicPlayer != null) {
				mAdapterMusicList.setAlbumURI(iFile);		//设置专辑uri
				String tvURI = mAdapterMusicList.getMediaURI(iFile);	//投影URI
				String metaData = mAdapterMusicList.getMediaData(iFile);		//投影MetaData
				// Neither the current position nor mPlayLocal is set yet, so this return keeps the
				// previous track and mode.
				if(null == tvURI || null == metaData) {
	                Log.w(TAG, "[MusicPlayerCenter] playMusic failed");
	                return;
	            }
				tv.setCallBack(mMusicPlayer);
				tv.setTVMode(true);			//设置电视模式
				//开始投影
				if(!tv.setMultimediaURI(tvURI, metaData, TVProjectionPlayer.MEDIATYPEID_MUSIC)) {
					tv.setTVMode(false);		//保证tv模式出现错误时，可以正常播放
					profile.getInstance().showStatusInfo(R.string.tv_projection_error, mContext);
					return;
				}
				//保证media control正常
				mMusicPlayer.disableGetMediaInfo();
				mPlayLocal = false;
			}
		} else {
			mPlayLocal = true;
		}
		// The position is recorded only after the mode is settled; the early returns above leave
		// both position and mode as they were.
		mAdapterMusicList.setCurrentPlayPos(iFile);
		
		// Switching to local turns TV mode off so the projection player stops being driven.
		if(mPlayLocal) {
			if(tv != null) {			//本地的时候需要退出投影
				tv.setTVMode(false);
			}
		} 
		
		// The path is set and started in both modes. A null or empty path shows the file-not-found
		// message instead.
		String strFilePath = getMusicFullPath(iFile);
		if (strFilePath != null && strFilePath.isEmpty() == false) {
			mMusicPlayer.setMusicPath(strFilePath);
			mMusicPlayer.start();
		} else {
			profile.getInstance().showStatusInfo(R.string.play_error_notfindfile,mContext);
		}
	}
	
	public void InitMusicPlayserUI(TVProjectionPlayer TVPlayer, TVMKMediaController controller)
	{
		mMusicPlayer.setTVProjectionPlayer(TVPlayer);
		mMusicPlayer.setMediaController(controller);
	}
	
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Only CANNOT_PLAY triggers skipping; other error codes are just passed through with
			// false.
			if(TVMusicPlayer.CANNOT_PLAY == what) {
            	playNextMusic(mPlayNextMusic);
            }
	        return false;
		}
	};
	
	/**
	 * Returns null when the adapter has no node at that position or the lookup throws, and callers
	 * treat null like a missing file.
	 */
	private String getMusicFullPath(int iFile) {
	    String strFilePath = null;
		try {
			ContentNode node = mAdapterMusicList.getContentNodeItem(iFile);
        	if(null == node) {
    			Log.w(TAG, "[MusicPlayerCenter] getMusicFullPath not find node :"+iFile);
    		} else {
    			strFilePath = node.getFullPath();
    		}
		} catch(Exception e) {
			Log.e(TAG, "MusicPlayerCenter getMusicFullPath in exception:" + e.toString());
			e.printStackTrace();
		}
		return strFilePath;
	}
}
