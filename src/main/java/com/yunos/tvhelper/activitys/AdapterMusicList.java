/*
 * Lists MediaStore music from external storage and turns each row on demand into a DIDL MusicTrack
 * that is registered in ContentTree under audio container "2". requestCursor queries the music
 * rows, sorted by title descending, on the base class's worker thread and starts a background scan
 * that maps album ids to existing album-art files. getContentNodeItem creates a row's node the
 * first time it is asked for and on later calls only rewrites its resource URL from mNetAddress.
 * Playback state (position, MediaStore _ID and resource URI) is set by setCurrentPlayPos, matched
 * against a renderer's URI in checkPlayingMediaURI, and stepped by getNextPlayPos and
 * getPrevPlayPos, which skip rows whose file no longer exists.
 */
package com.yunos.tvhelper.activitys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentTree;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class AdapterMusicList extends AdapterMediaBase {

    /**
     * Passed to the base class as mBaseNum, the offset subtracted from row checkbox tags.
     */
    private static int MUSIC_BASETAG_NUM = 600000;
    private String TAG = "AdapterMusicList";
    /**
     * -1 means nothing is playing; clearCurrentPlayPos resets both this and mCurMusicDBId.
     */
    private int mCurrentPlayPos = -1;
    /**
     * MediaStore _ID of the playing row. bindView uses it to find the row again when the same
     * track is bound at another position.
     */
    private long mCurMusicDBId = -1;
    /**
     * Resource URL of the playing track, compared case-insensitively in checkPlayingMediaURI.
     */
    private String mCurrentPlayURI = "";
    private OnPlayChangedListener mOnPlayChangedListener = null;
    /**
     * Album id to album-art file path. It is null until the first scan finishes and is replaced
     * only on the Handler's thread.
     */
    private HashMap<Long, String> mAlbumPathMap;

    public AdapterMusicList(Context context) {
        super(context, R.layout.fragment_multimedia_music_dummy_item, MUSIC_BASETAG_NUM);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageButton playBtn = (ImageButton)view.findViewById(R.id.imageButton_musicitem_control);
        TextView textview_title = (TextView)view
                .findViewById(R.id.textView_musicitem_title);

        long cursorId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        // mPosition was set by the base getView just before this bindView call. If the playing
        // track's _ID shows up at a different position, for example after new rows shift the list,
        // the play position moves to that row.
        checkSelectedItem(cursorId, mPosition);

        playBtn.setVisibility(View.GONE);

        String strTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        textview_title.setText(strTitle);
        textview_title.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public ContentNode getContentNodeItem(int position) {
        Container audioContainer = getContentTreeContainer();
        Cursor cur = (Cursor)getItem(position);
        if (cur == null) {
            Log.w(TAG, "[AdapterMusicList] getContentNodeItem error cur == null :" + position);
            return null;
        }

        // Images and Audio share the "_id" column name from BaseColumns. A null return here means
        // the cursor has no id column.
        int index = cur.getColumnIndex(MediaStore.Images.Media._ID);
        if (index == -1) {
            return null;
        }

        long id = cur.getLong(index);
        String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));

        String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
        long size = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
        // MediaStore stores the duration in milliseconds; it is read as an int and widened to
        // long.
        long duration = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
        String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));

        String strID = "audio-item-" + id;
        String address = "";
        if (mNetAddress != null) {
            address = "http://" + mNetAddress + "/" + strID;
        }

        ContentNode node = null;
        // The node is built and registered only once per id. Later calls reuse it and only refresh
        // the URL, so a new mNetAddress takes effect on the next lookup.
        if (!ContentTree.hasNode(strID)) {
            // res
            int split = -1;
            // "audio/mpeg" splits into type "audio" and subtype "mpeg"; a value without '/'
            // becomes the type with a null subtype, and a null MIME type stays null.
            if (mimeType != null) {
                split = mimeType.indexOf('/');
            }
            String type = mimeType;
            String subtype = null;
            if (split != -1) {
                type = mimeType.substring(0, split);
                subtype = mimeType.substring(split + 1);
            }
            Res res = new Res(new MimeType(type, subtype), size, address);
            res.setDuration(profile.getInstance().stringForTime((int)duration));

            // Parent id "2" ties the track to the audio container; the artist is used both as
            // creator and as the "Performer" role.
            MusicTrack musicTrack = new MusicTrack(strID,
                    "2",
                    title,
                    artist,
                    album,
                    new PersonWithRole(artist, "Performer"),
                    null,
                    res);

            audioContainer.addItem(musicTrack);
            node = new ContentNode(strID, musicTrack, filePath);

            // Keeps the container's child count in step with each newly added track.
            audioContainer.setChildCount(audioContainer.getChildCount().intValue() + 1);
            ContentTree.addNode(strID, node);
        } else {
            node = ContentTree.getNode(strID);
            MusicTrack musicTrack = (MusicTrack)node.getItem();
            Res res = musicTrack.getResources().get(0);
            res.setValue(address);
        }

        return node;
    }

    /**
     * Creates container "2" under root "0" on first use, registers it and bumps the root's child
     * count; later calls return the registered container.
     */
    public Container getContentTreeContainer() {

        ContentNode rootNode = ContentTree.getRootNode();

        Container audioContainer;
        if (ContentTree.hasNode("2") == false) {
            audioContainer = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class(
                    "object.container"), 0);
            audioContainer.setRestricted(true);
            audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

            rootNode.getContainer().addContainer(audioContainer);
            rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);

            ContentTree.addNode("2", new ContentNode("2", audioContainer));
        } else {
            audioContainer = ContentTree.getNode("2").getContainer();
        }

        return audioContainer;

    }

    /**
     * Returns -1 when no row is available at the position.
     */
    public long getAlbumId(int position) {
        Cursor cur = (Cursor)getItem(position);
        if (cur != null) {
            return cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        }
        return -1;
    }

    @Override
    public Cursor requestCursor() {
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = mContext
                .getContentResolver()
                .query(musicUri,
                        new String[] {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ALBUM_ID
                        },
                        MediaStore.Audio.Media.IS_MUSIC + "=1 and "
                                + MediaStore.Audio.Media.DATA + " is not null",
                        null,
                        "title desc"
                );
        scanAlbumPath();
        return cur;

    }

    /**
     * Null before the first scan completes and for albums with no existing art file.
     */
    public String getAlbumPath(long albumId) {
        if (mAlbumPathMap != null) {
            return mAlbumPathMap.get(albumId);
        }
        return null;
    }

    public void setAlbumURI(int position) {
        ContentNode node = getContentNodeItem(position);
        if (node == null) {
            Log.w(TAG, "[AdapterMusicList] setAlbumURI error node == null :" + position);
            return;
        }

        MusicTrack musicTrack = (MusicTrack)node.getItem();
        long album_id = getAlbumId(position);
        String albumPath = getAlbumPath(album_id);
        String address = "";
        if (musicTrack != null && albumPath != null) {
            if (mNetAddress != null) {
                address = "http://" + mNetAddress + "/" + albumPath;
            }
            try {
                musicTrack.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(
                        address)));

                Log.i(TAG, "setAlbumURI address=" + address);
            } catch (URISyntaxException e) {
                Log.e(TAG, "musicTrack replaceFirstProperty error e=" + e);
            }
        }
    }

    private void checkSelectedItem(long id, int pos) {
        MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext);

        // Only moves the play position when this row holds the playing track at a different
        // position, so rebinding the same row does not fire onPlayChanged again.
        if (mCurMusicDBId == id && mCurrentPlayPos != pos) {
            setCurrentPlayPos(pos);
        }
    }

    /**
     * Scans on a new thread and hands the map over on the Handler's thread. A null result leaves
     * the previous map in place.
     */
    private void scanAlbumPath() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final HashMap<Long, String> albumPathMap = getAudioAlbumArtPath();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (albumPathMap != null) {
                            mAlbumPathMap = albumPathMap;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only albums whose ALBUM_ART file exists on disk get an entry. The result is null when the
     * query returns null or no rows, or when an exception is caught.
     */
    private HashMap<Long, String> getAudioAlbumArtPath() {
        HashMap<Long, String> albumPathMap = null;
        Cursor cursor = null;
        String albumPath = null;
        try {
            String[] mediaColumns = new String[] {
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM
            };
            cursor = mContext.getContentResolver()
                    .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mediaColumns, null,
                            null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int albumColumnPath = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    int albumColumnId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                    albumPathMap = new HashMap<Long, String>();
                    do {
                        albumPath = cursor.getString(albumColumnPath);
                        if (albumPath != null) {
                            File album = new File(albumPath);
                            if (album.exists()) {
                                Long albumId = cursor.getLong(albumColumnId);
                                albumPathMap.put(albumId, albumPath);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAudioAlbumArtPath error e = " + e);
        }
        return albumPathMap;
    }

    /**
     * Records the position, the row's _ID from getItemId and the first resource URL, or "" when no
     * node can be built, then notifies the listener.
     */
    public void setCurrentPlayPos(int pos) {
        mCurrentPlayPos = pos;
        mCurMusicDBId = getItemId(pos);

        ContentNode node = getContentNodeItem(pos);
        if (node != null) {
            MusicTrack musicItem = (MusicTrack)node.getItem();
            mCurrentPlayURI = musicItem.getFirstResource().getValue();
        } else {
            mCurrentPlayURI = "";
        }

        if (mOnPlayChangedListener != null) {
            mOnPlayChangedListener.onPlayChanged();
        }
    }

    public void clearCurrentPlayPos() {
        mCurrentPlayPos = -1;
        mCurMusicDBId = -1;
    }

    public int getCurrentPlayPos() {
        return mCurrentPlayPos;
    }

    /**
     * Returns -1 when nothing is playing and the same position at the end of the list. Otherwise
     * it returns the first later row whose file exists, or the last row if none does. Example: 5
     * rows, current 1, rows 2 and 3 missing, row 4 present gives 4.
     */
    public int getNextPlayPos() {
        int nNextPos = -1;
        if (mCurrentPlayPos == -1) {
            return nNextPos;
        }

        int LastPos = getCount() - 1;
        if (mCurrentPlayPos == LastPos) {
            return mCurrentPlayPos;
        } else {
            nNextPos = mCurrentPlayPos + 1;
            for (; nNextPos <= LastPos; ++nNextPos) {
                ContentNode node = getContentNodeItem(nNextPos);
                String path = node.getFullPath();
                if (path != null) {
                    File f = new File(node.getFullPath());
                    if (f.exists()) {
                        break;
                    }
                }
            }
            if (nNextPos > LastPos) {
                nNextPos = LastPos;
            }
        }

        return nNextPos;
    }

    /**
     * Mirror of getNextPlayPos: returns -1 when idle, stays at 0, and otherwise scans backward for
     * an existing file, clamping to 0 if none is found.
     */
    public int getPrevPlayPos() {
        int nPrevPos = -1;
        if (mCurrentPlayPos == -1) {
            return nPrevPos;
        }
        if (mCurrentPlayPos == 0) {
            return 0;
        } else {
            nPrevPos = mCurrentPlayPos - 1;
            for (; nPrevPos >= 0; --nPrevPos) {
                ContentNode node = getContentNodeItem(nPrevPos);
                File f = new File(node.getFullPath());
                if (f.exists()) {
                    break;
                }
            }
            if (nPrevPos < 0) {
                nPrevPos = 0;
            }
        }

        return nPrevPos;
    }

    /**
     * The result Bundle holds "ret" (whether the URI maps to a row) and "urichange" (whether the
     * play position moved). A URI equal to the current one returns at once with true and false.
     */
    public Bundle checkPlayingMediaURI(String strPlayURI) {
        Bundle ret = new Bundle();
        ret.putBoolean("ret", true);
        ret.putBoolean("urichange", false);
        if (!mCurrentPlayURI.equalsIgnoreCase(strPlayURI)) {
            // The search wraps around: with 10 rows and current position 7 it checks 7..9, then
            // 0..6.
            int findPos = (mCurrentPlayPos == -1) ? 0 : mCurrentPlayPos;
            int count = getCount();
            for (int i = findPos; i < count; ++i) {
                ContentNode node = getContentNodeItem(i);
                if (node != null) {

                    MusicTrack musicItem = (MusicTrack)node.getItem();
                    String tvURI = musicItem.getFirstResource().getValue();
                    if (tvURI.equalsIgnoreCase(strPlayURI)) {
                        setCurrentPlayPos(i);
                        ret.putBoolean("urichange", true);
                        return ret;
                    }
                }

            }
            for (int i = 0; i < findPos; ++i) {
                ContentNode node = getContentNodeItem(i);
                if (node != null) {

                    MusicTrack musicItem = (MusicTrack)node.getItem();
                    String tvURI = musicItem.getFirstResource().getValue();
                    if (tvURI.equalsIgnoreCase(strPlayURI)) {
                        setCurrentPlayPos(i);
                        ret.putBoolean("urichange", true);
                        return ret;
                    }
                }
            }

            // No row carries the URI, so the listener is told to leave projection play and "ret"
            // becomes false.
            if (mOnPlayChangedListener != null) {
                mOnPlayChangedListener.exitProjectionPlay();
            }
            ret.putBoolean("ret", false);
        }
        return ret;
    }

    /**
     * 
     * @param position
     * @return null if error
     *         or the URI path
     * 
     */
    public String getMediaURI(int position) {
        // URL of the row's first resource, which carries mNetAddress from the latest lookup.
        ContentNode node = getContentNodeItem(position);
        if (node == null) {
            return null;
        }

        MusicTrack musicItem = (MusicTrack)node.getItem();
        return musicItem.getFirstResource().getValue();
    }

    /**
     * Wraps the single track in DIDLContent and serializes it with DIDLParser. On failure it shows
     * a status message and returns null.
     */
    public String getMediaData(int position) {
        ContentNode node = getContentNodeItem(position);
        if (node == null) {
            return null;
        }

        MusicTrack musicItem = (MusicTrack)node.getItem();

        DIDLContent didl = new DIDLContent();
        didl.addItem(musicItem);

        String metaData = null;
        try {
            DIDLParser parser = new DIDLParser();
            metaData = parser.generate(didl);

        } catch (Exception e) {
            profile.getInstance().showStatusInfo(R.string.tv_projection_error, mContext);
            Log.e(TAG, "music get DIDLContent failed:" + e.toString());
            e.printStackTrace();
        }

        return metaData;
    }

    public void setOnPlayChangedListener(OnPlayChangedListener l) {
        mOnPlayChangedListener = l;
    }

    /**
     * onPlayChanged fires after each setCurrentPlayPos; exitProjectionPlay fires when
     * checkPlayingMediaURI finds no row for the URI.
     */
    public interface OnPlayChangedListener {
        abstract public void onPlayChanged();

        abstract public void exitProjectionPlay();
    }

    /**
     * Toggles the shared music player: pauses it if playing, otherwise plays the current position,
     * or row 0 when nothing is selected, and swaps the button icon to match.
     */
    View.OnClickListener mPlayBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageButton playBtn = (ImageButton)v;

            int curSelectItemPos = mCurrentPlayPos;
            if (curSelectItemPos == -1) {
                curSelectItemPos = 0;
            }

            if (MutilMediaProfile.getInstance()
                    .getMusicPlayerCenter(mContext)
                    .isMusicPlaying()) {
                MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext).pause();
                playBtn.setImageResource(R.drawable.ic_playlist_play_button_selector);
            } else {
                MutilMediaProfile.getInstance().getMusicPlayerCenter(mContext)
                        .playMusic(curSelectItemPos);
                playBtn.setImageResource(R.drawable.ic_playlist_pause_button_selector);
            }
        }
    };

}
