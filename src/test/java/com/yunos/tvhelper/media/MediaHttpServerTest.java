package com.yunos.tvhelper.media;

import static org.junit.Assert.assertEquals;

import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The rules of the media server the TV loads files from: byte ranges, unknown ids, album art. */
@RunWith(RobolectricTestRunner.class)
public class MediaHttpServerTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private MediaServer mServer;
    private File mFile;

    @Before
    public void setUp() throws Exception {
        mServer = new MediaServer();
        mFile = mTmp.newFile("clip.mp3");
        // Byte i holds value i, so any slice of the body shows which offsets came back: offsets 10
        // to 19 must read as the values 10 to 19.
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(data);
        }
        // The node id is the URL path the tests request; audio-item-6 is never registered, which
        // the not-found test relies on.
        ContentTree.addNode("audio-item-5", new ContentNode("audio-item-5", new MediaItem(), mFile.getPath()));
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped after every test.
        mServer.stopHttpServer();
    }

    private HttpURLConnection open(String path) throws Exception {
        // The URL uses the port the server reports, so no test depends on a fixed port.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getHttpPort() + path).openConnection();
    }

    @Test
    public void rangeRequestGetsThoseBytes() throws Exception {
        HttpURLConnection conn = open("/audio-item-5");
        // Range ends are inclusive: 10-19 asks for 19 - 10 + 1 = 10 of the 100 bytes.
        conn.setRequestProperty("Range", "bytes=10-19");

        assertEquals(206, conn.getResponseCode());
        // The figure after the slash is the full file length of 100, not the 10-byte slice.
        assertEquals("bytes 10-19/100", conn.getHeaderField("Content-Range"));
        byte[] got = new byte[10];
        assertEquals(10, conn.getInputStream().read(got));
        assertEquals(10, got[0]);
        assertEquals(19, got[9]);
    }

    @Test
    public void rangePastTheEndIsRefused() throws Exception {
        HttpURLConnection conn = open("/audio-item-5");
        // An open-ended range from offset 200 starts wholly past the last offset, 99, so no byte
        // can be returned and the answer must be 416 rather than an empty 206.
        conn.setRequestProperty("Range", "bytes=200-");

        assertEquals(416, conn.getResponseCode());
    }

    @Test
    public void unknownIdIsNotFound() throws Exception {
        assertEquals(404, open("/audio-item-6").getResponseCode());
    }

    @Test
    public void albumArtOfAListedSongIsServedByItsPath() throws Exception {
        // Before any item names it, the file path gets 404 even though the file exists.
        assertEquals(404, open("/" + mFile.getPath()).getResponseCode());
        MediaItem song = new MediaItem("9", "2", "song", null);
        // The thumbnail URL points back at this same server with the file path as its path;
        // registering the song below is what must make that path servable.
        song.setThumbnailUrl("http://127.0.0.1:" + mServer.getHttpPort() + "/" + mFile.getPath());
        ContentTree.addNode("audio-item-9", new ContentNode("audio-item-9", song, mFile.getPath()));

        HttpURLConnection conn = open("/" + mFile.getPath());
        assertEquals(200, conn.getResponseCode());
        assertEquals("audio/mpeg", conn.getContentType());
        // No range was asked, so the count readAll returns must be the whole file's 100 bytes.
        assertEquals(100, LocalMediaTest.readAll(conn.getInputStream()));
    }
}
