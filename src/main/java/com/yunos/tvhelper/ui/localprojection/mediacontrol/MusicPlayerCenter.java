/*
 * Plays tracks from the shared music list held by the MusicDataMgr singleton, either on the device
 * or on a TV through the music player's projection player. The current track index lives in
 * MusicDataMgr, and mPlayLocal records which mode is in effect. playNextMusic picks a wrapped
 * index and calls playMusic. playMusic either resumes the same track or records the new index,
 * sets up TV playback if asked, and then loads and starts the track's file path on the music
 * player. InitMusicPlayserUI hands the projection player and controller to the music player.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.media.MediaPlayer;

import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;

public class MusicPlayerCenter {

    private static String TAG = "tvhelper";
    private Context mContext;
    private TVMusicPlayer mMusicPlayer;
    /**
     * True for on-device playback. It becomes false only after the TV accepts a URI in playMusic,
     * and reset and destroy set it back to true.
     */
    private boolean mPlayLocal = true;
    /**
     * Direction of the most recent skip, so the error listener keeps skipping the same way past
     * unplayable tracks.
     */
    private boolean mPlayNextMusic = true;

    /**
     * Only what-code CANNOT_PLAY is acted on: it skips in the direction of the last skip
     * (mPlayNextMusic), so a failing track is passed over going either forwards or backwards.
     * Returning false reports every error as not handled.
     */
    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (what == TVMusicPlayer.CANNOT_PLAY) {
                // 尝试播放下一首
                playNextMusic(mPlayNextMusic);
            }
            return false;
        }
    };

    public MusicPlayerCenter(Context ctx) {
        this.mContext = ctx;
        mMusicPlayer = new TVMusicPlayer(this.mContext);
        mMusicPlayer.setOnErrorListener(mErrorListener);
    }

    public void destroy() {
        // Because the index becomes 0, a later playMusic(0) in the same mode without force takes
        // the resume path and does not reload the track.
        MusicDataMgr.getInst().setCurPlayPos(0);
        mPlayLocal = true;
    }

    public void setMusicOnCompletionListener(
            final MediaPlayer.OnCompletionListener l) {
        mMusicPlayer.setOnCompletionListener(l);
    }

    public boolean isPlayingInTV() {
        return !mPlayLocal;
    }

    public boolean isMusicPlaying() {
        return mMusicPlayer.isPlaying();
    }

    public void pause() {
        mMusicPlayer.pause();
    }

    /**
     * Only acts in TV mode. The callback is cleared before stopping, so the projection player no
     * longer reports back to the music player.
     */
    public void stop() {
        // 通知stop投屏播放
        if (isPlayingInTV()) {
            TVProjectionPlayer player = mMusicPlayer.getTVProjectionPlayer();
            if (player != null) {
                if (player.isTVMode()) {
                    player.setCallBack(null);
                    player.stop();
                }
            }
        }
    }

    public void reset() {
        if (mPlayLocal) {
            // Only local playback is paused here. In TV mode just the flag is switched back to
            // local.
            mMusicPlayer.pause();
        }
        mPlayLocal = true;
    }

    public int playNextMusic(boolean next) {
        int nextPos;
        if (next) {
            nextPos = MusicDataMgr.getInst().getCurPlayPos() + 1;
            mPlayNextMusic = true;
        } else {
            nextPos = MusicDataMgr.getInst().getCurPlayPos() - 1;
            mPlayNextMusic = false;
        }
        // Wraps around the list, e.g. with 5 tracks, next from 4 gives 5 and becomes 0, and
        // previous from 0 gives -1 and becomes 4.
        if (nextPos < 0)
            nextPos = MusicDataMgr.getInst().getMusicList().size() - 1;
        else if (nextPos >= MusicDataMgr.getInst().getMusicList().size())
            nextPos = 0;

        // Covers an empty list, where the wrap above yields -1, so the index falls back to 0.
        if (nextPos < 0 || nextPos >= MusicDataMgr.getInst().getMusicList().size())
            nextPos = 0;

        playMusic(nextPos);
        return nextPos;
    }

    public void playMusic(int pos) {
        playMusic(pos, mPlayLocal, false);
    }

    public void playMusic(int pos, boolean playLocal, boolean force) {
        String playUrl;
        TVProjectionPlayer projectPlayer = mMusicPlayer.getTVProjectionPlayer();

        // Same track, same mode and not forced means resume without reloading. In TV mode the
        // callback is reattached first.
        if (MusicDataMgr.getInst().getCurPlayPos() == pos
                && mPlayLocal == playLocal && !force) {
            if (!mPlayLocal) {
                // 的确在TV端播放，一开始还是需要setCallBack
                if (projectPlayer != null) {
                    projectPlayer.setCallBack(mMusicPlayer);
                }
            }
            mMusicPlayer.start();
            return;
        }

        // The index is stored before any loading, so it changes even if the TV rejects the URI or
        // the path is empty.
        MusicDataMgr.getInst().setCurPlayPos(pos);

        if (!playLocal) {
            if (projectPlayer != null && mMusicPlayer != null) {
                MediaItem mediaITem = MusicDataMgr.getInst().getMusicList().get(pos);
                String musicId = "audio-item-" + mediaITem.getId();
                playUrl = "http://" + MusicDataMgr.getInst().getServerHostAndIp() + "/" + musicId;
                MusicDataMgr.getInst().addMediaNode(mediaITem);
                projectPlayer.setCallBack(mMusicPlayer);
                projectPlayer.setTVMode(true);
                // If the TV rejects the URI, TV mode is turned off and nothing is started, with
                // mPlayLocal left as it was.
                if(projectPlayer.setMultimediaURI(playUrl, mediaITem, TVProjectionPlayer.MEDIATYPEID_MUSIC) == false){
                    projectPlayer.setTVMode(false);
                    return;
                }
                mMusicPlayer.disableGetMediaInfo();
                mPlayLocal = false;
            }
        } else {
            mPlayLocal = true;
        }
        if (mPlayLocal && projectPlayer != null) {
            projectPlayer.setTVMode(false);
        }
        // Reached in both modes, so the music player is given the local path and started even
        // after a TV switch. An out-of-range index or an empty path returns before starting.
        String musicPath = getMusicFullPath(pos);
        if (musicPath == null || musicPath.isEmpty()) {
            return;
        }
        mMusicPlayer.setMusicPath(musicPath);
        mMusicPlayer.start();
    }

    public void InitMusicPlayserUI(TVProjectionPlayer player,
                                   final TVMKMediaController controller) {
        mMusicPlayer.setTVProjectionPlayer(player);
        mMusicPlayer.setMediaController(controller);

    }

    private String getMusicFullPath(int pos) {
        String path = null;
        // Valid indices are 0 to size-1. Anything else gives null, which playMusic treats as
        // nothing to play.
        if (pos >= 0 && pos <= MusicDataMgr.getInst().getMusicList().size() - 1) {
            MediaItem mediaITem = MusicDataMgr.getInst().getMusicList().get(pos);
            path = mediaITem.getFullPath();
        }

        return path;
    }

    public void setTVPlayerObserver(final TVPlayerObserver ob) {
        mMusicPlayer.setTVPlayerObserver(ob);
    }
}
