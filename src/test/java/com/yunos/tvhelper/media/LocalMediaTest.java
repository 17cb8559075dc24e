/*
 * These tests check what the media store listing and the media server do with rows and files each
 * test makes. Before each test MediaStoreFake is registered as the "media" provider, and rows are
 * inserted whose paths point at files written into a temporary folder. Each test then loads
 * UiLocalProjectionBu through MediaTestUtil and sends media broadcasts to start scans, and waitFor
 * polls until the VideoDataMgr, MusicDataMgr and PhotoHelper singletons hold the expected lists.
 * Tests then serve a listed video over HTTP, filter photos, overlap two rescans, scan after the
 * photos are freed, or tap a video row; tearDown unloads the bundles after each one.
 */
package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.localprojection.activity.VideoPlayActivity;
import com.yunos.tvhelper.ui.localprojection.adapter.VideoAdapter;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaServer;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local media: UiLocalProjectionBu lists the photos, videos and music of the media store (a test
 * double filled with files this run makes) and the media server hands a listed file out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * JUnit deletes this folder and every file made by file() after each test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // The MediaStore content URIs used below all use the "media" authority, so they resolve to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        mResolver = LegoApp.ctx().getContentResolver();
    }

    @After
    public void tearDown() {
        // Unloads whatever bundles the test loaded, so the singletons it filled are released
        // before the next test.
        MediaTestUtil.unloadBundles();
    }

    /**
     * Writes size zero bytes, so the file's real length matches the size asked for; addPhoto
     * stores that length as _size, e.g. file("tiny.jpg", 1000) yields _size 1000.
     */
    private File file(String name, int size) throws Exception {
        File f = mTmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Every row gets the album name "Camera", so albums differ only by bucket_id, which is also
     * the key of getAlbumMapList().
     */
    private void addPhoto(File f, String mime, String bucket) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        v.put("_size", f.length());
        v.put("mime_type", mime);
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", "Camera");
        v.put("date_modified", 1);
        mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private void startBundleAndScanPhotos() {
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
        // Each media broadcast starts a photo scan, as the rescan test shows by counting two scans
        // for two broadcasts.
        LegoApp.ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
    }

    @Test
    public void mediaOfTheStoreIsListedAndServed() throws Exception {
        File video = file("trip.mp4", 2000);
        ContentValues v = new ContentValues();
        v.put("_data", video.getPath());
        v.put("title", "trip");
        v.put("mime_type", "video/mp4");
        // Duration is in milliseconds: 65000 ms is 65 s, or 1 min 5 s, shown below as "00:01:05".
        v.put("duration", 65000);
        mResolver.insert(MediaStore.Video.Media.getContentUri("external"), v);
        ContentValues a = new ContentValues();
        a.put("_data", file("song.mp3", 100).getPath());
        a.put("title", "song");
        // The store's "<unknown>" artist is expected to come back as "Unknown artist".
        a.put("artist", "<unknown>");
        a.put("mime_type", "audio/mpeg");
        a.put("is_music", 1);
        mResolver.insert(MediaStore.Audio.Media.getContentUri("external"), a);
        addPhoto(file("p1.jpg", 20000), "image/jpeg", "b1");

        startBundleAndScanPhotos();
        // The lists are filled asynchronously, so the test polls until all three have their one
        // entry.
        waitFor(() -> VideoDataMgr.getInst().getVideoList().size() == 1
                && MusicDataMgr.getInst().getMusicList().size() == 1
                && PhotoHelper.getInst().getAlbumList().size() == 1);

        MediaItem item = VideoDataMgr.getInst().getVideoList().get(0);
        assertEquals("trip", item.getTitle());
        assertEquals("00:01:05", item.getDuration());
        assertEquals("Unknown artist", MusicDataMgr.getInst().getMusicList().get(0).getArtist());
        PhotoAlbum album = PhotoHelper.getInst().getAlbumList().get(0);
        assertEquals("Camera", album.mName);
        assertEquals(1, album.mCount);

        MediaServer server = new MediaServer();
        try {
            VideoDataMgr.getInst().setServerHostAndIp("127.0.0.1:" + server.getHttpPort());
            VideoDataMgr.getInst().addVideoNode(item);
            assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/video-item-" + item.getId(), item.getUrl());

            HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            assertEquals(200, conn.getResponseCode());
            assertEquals("video/mp4", conn.getContentType());
            // 2000 is the size of trip.mp4 as written above, so the full file was served.
            assertEquals(2000, readAll(conn.getInputStream()));
        } finally {
            // Stops the server even when an assertion fails, so its port and thread are not kept
            // past the test.
            server.stopHttpServer();
        }
    }

    @Test
    public void smallPicturesAndGifsStayOutOfTheAlbums() throws Exception {
        // Kept: a 20000-byte JPEG in bucket b1.
        addPhoto(file("big.jpg", 20000), "image/jpeg", "b1");
        // Same bucket as big.jpg but only 1000 bytes, so it is expected to be dropped and b1 to
        // count 1.
        addPhoto(file("tiny.jpg", 1000), "image/jpeg", "b1");
        // A GIF in its own bucket is expected to be dropped, leaving no album b2.
        addPhoto(file("anim.gif", 20000), "image/gif", "b2");
        // A 16000-byte PNG is expected to be kept, which makes b3 the second of the two albums.
        addPhoto(file("other.png", 16000), "image/png", "b3");

        startBundleAndScanPhotos();
        waitFor(() -> PhotoHelper.getInst().getAlbumList().size() == 2);

        ArrayList<String> names = new ArrayList<>();
        for (PhotoAlbum album : PhotoHelper.getInst().getAlbumList()) {
            assertEquals(1, album.mCount);
            names.add(album.mItemList.get(0).mName);
        }
        // The album order is not asserted, so the names are sorted into natural order before they
        // are compared.
        names.sort(null);
        assertEquals("[big.jpg, other.png]", names.toString());
        assertNotNull(PhotoHelper.getInst().getAlbumMapList().get("b3"));
    }

    @Test
    public void twoRescansCloseTogetherListEachPhotoOnceAndCloseTheirCursors() throws Exception {
        // Replaces the provider registered in setUp, for this test only, with one that holds photo
        // queries back and keeps their cursors.
        Robolectric.setupContentProvider(CursorKeepingStore.class, "media");
        addPhoto(file("p1.jpg", 20000), "image/jpeg", "b1");
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
        AtomicInteger scans = new AtomicInteger();
        // The listener counts finished scans; waitFor below waits for both broadcasts to be
        // served.
        PhotoHelper.getInst().registerAlbumListener(scans::incrementAndGet);

        // the storage is mounted and the media scanner finishes right after
        LegoApp.ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        LegoApp.ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        waitFor(() -> scans.get() == 2);
        PhotoAlbum album = PhotoHelper.getInst().getAlbumList().get(0);
        assertEquals(1, album.mCount);
        assertEquals(1, album.mItemList.size());
        // Two cursors means each scan queried once; with one album of one item, the second scan
        // did not add the photo again.
        assertEquals(2, CursorKeepingStore.PHOTOS.size());
        for (Cursor c : CursorKeepingStore.PHOTOS) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void aScanThatRunsAfterThePhotosAreFreedEndsQuietly() throws Exception {
        addPhoto(file("p1.jpg", 20000), "image/jpeg", "b1");
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
        PhotoHelper photos = PhotoHelper.getInst();
        // The helper is kept in photos, so the scan below runs on an instance whose photos were
        // freed.
        MediaTestUtil.unloadBundles(); // frees the photos, as the app does on exit

        // The test passes as long as this call returns without throwing.
        photos.photoScanTask();
    }

    /**
     * The media store double, keeping the photo cursors it hands out; it answers a photo query once
     * a second one has come, or after a second, as a busy store may.
     */
    public static class CursorKeepingStore extends MediaStoreFake {
        /**
         * Every images cursor handed out, in query order, so the test can check that each was
         * closed.
         */
        static final List<Cursor> PHOTOS = new CopyOnWriteArrayList<>();
        /**
         * The first photo query waits here until a second query arrives or one second passes, so
         * two scans close together overlap in the store.
         */
        static final CountDownLatch TWO_ASKED = new CountDownLatch(2);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Video and audio queries pass straight through without waiting.
            if (!uri.getPath().contains("images")) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            TWO_ASKED.countDown();
            try {
                TWO_ASKED.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // query cannot throw checked exceptions, so the interrupt is wrapped.
                throw new IllegalStateException(e);
            }
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            PHOTOS.add(c);
            return c;
        }
    }

    @Test
    public void tappingAVideoWithoutTitleOpensThePlayer() throws Exception {
        ContentValues v = new ContentValues();
        // A fixed _id and no title: the row must still be listed and open the player when tapped.
        v.put("_id", 77);
        v.put("_data", file("untitled.mp4", 2000).getPath());
        v.put("mime_type", "video/mp4");
        mResolver.insert(MediaStore.Video.Media.getContentUri("external"), v);
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.utils.UtilsBu",
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
        waitFor(() -> VideoDataMgr.getInst().getVideoList().size() == 1);

        // A plain Activity hosts the adapter, so any activity the click starts is recorded by its
        // shadow.
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoAdapter adapter = new VideoAdapter(host, VideoDataMgr.getInst().getVideoList());
        VideoAdapter.VideoViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        // Clicking the row bound at position 0 should start the player for the one listed video.
        row.itemView.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Counts the bytes until read reports end of stream, then closes the stream; the count is what
     * gets compared with the file size.
     */
    static int readAll(InputStream in) throws Exception {
        int n = 0;
        byte[] buf = new byte[4096];
        int r;
        while ((r = in.read(buf)) > 0) {
            n += r;
        }
        in.close();
        return n;
    }
}
