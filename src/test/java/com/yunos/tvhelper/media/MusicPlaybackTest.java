/*
 * Drives MusicPlayActivity against MediaStoreFake and Robolectric's ShadowMediaPlayer. setUp
 * registers the fake under the media authority and loads the base bundles. The test inserts one
 * song row and registers play info for its file, then loads the local-projection UI bundle and
 * waits until MusicDataMgr lists exactly that song. Only then does it open the screen at position
 * 0 and poll the player center until it reports playing.
 */
package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.localprojection.activity.MusicPlayActivity;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Music playback with no TV connected: the music screen plays the chosen song of the media store on
 * the phone's own player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private ActivityController<MusicPlayActivity> mAct;

    @Before
    public void setUp() {
        // Registered before any bundle loads, so every query against the media authority reaches
        // the fake.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        // The local-projection UI bundle is left out of this list and loaded inside the test,
        // after the song row exists.
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.utils.UtilsBu",
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.idc.api.IdcApiBu",
                "com.yunos.tvhelper.idc.biz.IdcBizBu",
                "com.yunos.tvhelper.immersive.api.ImmersiveApiBu",
                "com.yunos.tvhelper.immersive.biz.ImmersiveBizBu",
                "com.yunos.tvhelper.remoteaccount.api.RacctApiBu",
                "com.yunos.tvhelper.remoteaccount.biz.RacctBizBu",
                "com.yunos.tvhelper.ui.app.UiAppBu",
                "com.yunos.tvhelper.localprojection.api.LprojApiBu",
                "com.yunos.tvhelper.localprojection.biz.LprojBizBu");
    }

    @After
    public void tearDown() {
        if (mAct != null) {
            // The activity runs through pause, stop and destroy in lifecycle order before the
            // bundles it uses are unloaded.
            mAct.pause().stop().destroy();
        }
        MediaTestUtil.unloadBundles();
    }

    private String addSong(String title) throws Exception {
        File f = mTmp.newFile(title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The 1000 zero bytes only make the file exist; the shadow player takes its play info
            // from addMediaInfo, not from the content.
            out.write(new byte[1000]);
        }
        ContentValues a = new ContentValues();
        a.put("_data", f.getPath());
        a.put("title", title);
        a.put("artist", "band");
        a.put("mime_type", "audio/mpeg");
        a.put("is_music", 1);
        // The external audio URI's second path segment is audio, so the row lands in the fake's
        // audio table, and SQLite assigns its _id.
        LegoApp.ctx().getContentResolver().insert(MediaStore.Audio.Media.getContentUri("external"), a);
        return f.getPath();
    }

    @Test
    public void chosenSongPlaysOnThePhone() throws Exception {
        String path = addSong("song");
        // ShadowMediaPlayer prepares only sources it has info for; the source is built from the
        // same path the row holds, with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LegoApp.ctx(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Loading this bundle after the insert lets the music list it builds already contain the
        // song.
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
        // The wait passes only when exactly one song is listed: the one just added.
        waitFor(() -> MusicDataMgr.getInst().getMusicList().size() == 1);

        // The pos extra of 0 is the index into MusicDataMgr's list, and the final assertion checks
        // it became the current position.
        mAct = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent(LegoApp.ctx(), MusicPlayActivity.class).putExtra("pos", 0)).setup();
        // Playback starts asynchronously, so the test polls the player center rather than
        // asserting right after setup.
        waitFor(() -> MutilMediaProfile.getInstance().getMusicPlayerCenter(mAct.get()).isMusicPlaying());

        assertEquals(0, MusicDataMgr.getInst().getCurPlayPos());
    }
}
