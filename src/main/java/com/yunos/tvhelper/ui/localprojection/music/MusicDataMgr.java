/*
 * Keeps a single shared list of music tracks read from the external MediaStore audio table, plus a
 * map from album id to album-art file path. Building the instance starts a background thread. It
 * queries the tracks, swaps the finished list in under mLock, then fills the album-art map.
 * addMediaNode publishes a track into ContentTree as "audio-item-<id>", using a URL built from the
 * stored server host and port, and adds a thumbnail URL when art is known. It also holds the
 * current play position and notifies registered MusicPlayListeners when that changes.
 */
package com.yunos.tvhelper.ui.localprojection.music;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicDataMgr {
	
	private static MusicDataMgr mInst;
	private Object mLock = new Object();
	private String mServerHostAndIp;
	private int mCurPos = 0;
	
	/**
	 * Builds the instance only when none exists, so a second call keeps the current instance and
	 * its scan.
	 */
	public static void create() {
		if (mInst == null) {
			mInst = new MusicDataMgr();
		}
	}
	
	public static MusicDataMgr getInst() {
		return mInst;
	}
	
	/**
	 * Clears the static reference before emptying the lists, so getInst returns null from that
	 * point on.
	 */
	public static void freeInst() {
		if (mInst != null) {
			MusicDataMgr obj = mInst;
			mInst = null;
			obj.closeObj();
		}
	}
	
	/**
	 * Stores the position, then calls onPlayChanged on each registered listener on the caller's
	 * thread.
	 */
	public synchronized void setCurPlayPos(int curPos) {
		mCurPos = curPos;
		notifyMusicPlayChanged();
	}
	
	public int getCurPlayPos() {
		return mCurPos;
	}
	
	private void closeObj() {
		mMusicList.clear();
		mMusicListeners.clear();
	}
	
	/**
	 * Scanning runs on its own thread, so getMusicList is empty until the scan has finished.
	 */
	public MusicDataMgr() {
		
		startMusicTask();
	}
	
	/**
	 * Only rows flagged as music that have a file path are read, sorted by title in descending
	 * order.
	 */
	private static final String MUSIC_SELECTION = "is_music=1 and _data is not null";
	private static final String MUSIC_SORT_ORDER = "title desc";


	/**
	 * Each ordinal must match its position in columns, so COLUMN.DATA.ordinal() is 2, which reads
	 * MediaStore DATA. Adding or reordering entries in only one of the two breaks every read.
	 */
	private enum COLUMN {
		ID, TITLE, DATA, ARTIST, MIME_TYPE, DURATION, ALBUM, ALBUM_ID;
	};
	
	private String[] columns = new String[]{
			  MediaStore.Audio.Media._ID, // 0
			  MediaStore.Audio.Media.TITLE, // 1
			  MediaStore.Audio.Media.DATA, // 2
			  MediaStore.Audio.Media.ARTIST, // 3
			  MediaStore.Audio.Media.MIME_TYPE, // 4
		      MediaStore.Audio.Media.DURATION, // 5
		      MediaStore.Audio.Media.ALBUM, // 6
		      MediaStore.Audio.Media.ALBUM_ID // 7
	         };
	/**
	 * Fills a local list and publishes it only once it is complete. getMusicList therefore returns
	 * either the old list or the whole new one, never a half-filled list.
	 */
	private Runnable MusicScanTask = new Runnable() {
	    @Override
	    public void run() {
	    	ArrayList<MediaItem> musicList = new ArrayList<MediaItem>();

	    	Uri audioUri = MediaStore.Audio.Media.getContentUri("external");
	    	try {
	    	mCursor = LegoApp.ctx().getContentResolver().query(audioUri,
	    			columns, MUSIC_SELECTION, null, MUSIC_SORT_ORDER);
	    	// A null cursor still publishes a new empty list.
	    	if (mCursor == null) {
	    		synchronized (mLock) {
	    			mMusicList = musicList;
	    		}
	       		return;
	       	}
	    	while (mCursor.moveToNext()) {
	    		MediaItem item = new MediaItem();
	    		String id = mCursor.getString(COLUMN.ID.ordinal());
	    		item.setId(id);
	    		String title = mCursor.getString(COLUMN.TITLE.ordinal());
	    		item.setTitle(title);
	    		item.setFullPath(mCursor.getString(COLUMN.DATA.ordinal()));
	    		String artist = mCursor.getString(COLUMN.ARTIST.ordinal());
	    		// A blank artist, or MediaStore's placeholder "<unknown>", is replaced with the
	    		// localized unknown-artist string.
	    		if (StrUtil.isValidStr(artist) && !artist.equals("<unknown>")) {
	    			item.setArtist(artist);
	    		} else {
	    			item.setArtist(LegoApp.ctx().getString(R.string.unkow_artist));
	    		}
	    		item.setMimeType(mCursor.getString(COLUMN.MIME_TYPE.ordinal()));
	    		item.setAlbum(mCursor.getString(COLUMN.ALBUM.ordinal()));
	    		item.setAlbumId(mCursor.getString(COLUMN.ALBUM_ID.ordinal()));
	    		item.setType("2");
	    		musicList.add(item);
	        }
	    	mCursor.close();
	    	synchronized (mLock) {
	    		mMusicList = musicList;
	    	}
    		// Album art is looked up only after the list is published, so getMusicAlbumPic can
    		// return null for tracks that are already listed.
    		tryFetchAlbumPicPath();
	    	} catch (Exception e) {
	    		
	    	}
	    }
	};
	private Cursor mCursor;
	private HashMap<String, String> mAlbumPicMap = new HashMap<String, String>();
	private ArrayList<MediaItem> mMusicList = new ArrayList<MediaItem>();
	private ArrayList<MusicPlayListener> mMusicListeners = new ArrayList<MusicPlayListener>();

	private void startMusicTask() {
		Thread task = new Thread(MusicScanTask);
		task.start();
	}
	
	
	/**
	 * Rebuilds mAlbumPicMap from the Albums table. It keeps only albums whose art path is
	 * non-empty and exists on disk. Keys are the album id written as a decimal string, for example
	 * id 7 becomes "7".
	 */
	private void tryFetchAlbumPicPath() {
		mAlbumPicMap.clear();
		String albumPicPath = MediaStore.Audio.Albums.ALBUM_ART;
		String albumId = MediaStore.Audio.Albums._ID;
		String[] columns = { albumPicPath, albumId };
		try {
			Cursor picCursor = LegoApp.ctx().getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, null,
					null, null);

			if (picCursor == null) {
				return;
			}
			picCursor.moveToFirst();
			int index_albumPath = picCursor.getColumnIndex(albumPicPath);
			int index_albumId = picCursor.getColumnIndex(albumId);
			int columnCount = picCursor.getColumnCount();
			if (columnCount <= index_albumPath
					|| columnCount <= index_albumId) {
				return;
			}
			// moveToFirst has already placed the cursor on the first row, so each pass reads the
			// current row before it advances. The loop ends when moveToNext finds no more rows.
			while (true) {
				String path = picCursor.getString(index_albumPath);
				if (StrUtil.isValidStr(path) && new File(path).exists()) {
					Long id = picCursor.getLong(index_albumId);
					mAlbumPicMap.put(String.valueOf(id), path);
				}
				
				if (!picCursor.moveToNext()) {
					break;
				}
			}
			picCursor.close();
		} catch (Exception e) {
			LogEx.e("MusicDataMgr", "music item album fail");
		}
	}
	
	private void notifyMusicPlayChanged() {
		for (MusicPlayListener listener : mMusicListeners) {
			listener.onPlayChanged();
		}
	}
	
	private void notfiyMusicPlayExited() {
		for (MusicPlayListener listener : mMusicListeners) {
			listener.onPlayExited();
		}
	}
	
	public ArrayList<MediaItem> getMusicList() {
		synchronized (mLock) {
			return mMusicList;
		}
	}
	
	public void addMediaNode(MediaItem item) {
		String id = "audio-item-" + item.getId();
		
		String url = "http://" + MusicDataMgr.getInst().getServerHostAndIp() + "/" + id;
		ContentNode contentNode = null;
		// A node is added only the first time its id is seen. On later calls the existing node's
		// item gets the new URL, so a changed server address is picked up.
		if (!ContentTree.hasNode(id)) {
			item.setUrl(url);
			contentNode = new ContentNode(id, item, item.getFullPath());
			ContentTree.addNode(id, contentNode);
		} else {
			contentNode = ContentTree.getNode(id);
			MediaItem mediaItem = contentNode.getItem();
			if (mediaItem != null) {
				mediaItem.setUrl(url);
			}
		}
		
		String albumPic = getMusicAlbumPic(item.getAlbumId());
		if (StrUtil.isValidStr(albumPic)) {
			
			// The thumbnail URL puts the art file path, as stored in mAlbumPicMap, straight after
			// the host and port.
			String iconUrl = "http://" + MusicDataMgr.getInst().getServerHostAndIp() + "/" + albumPic;
			contentNode.getItem().setThumbnailUrl(iconUrl);
		}

	}
	
	/**
	 * Returns null when the id is empty or when the album has no art file on disk.
	 */
	public String getMusicAlbumPic(String id) {
		String pic = null;
		if (StrUtil.isValidStr(id)) {
			pic = mAlbumPicMap.get(id);
		}
		return pic;
	}
	
	public void setServerHostAndIp(String serverHostAndIp) {
			mServerHostAndIp = serverHostAndIp;
	}
	
	public String getServerHostAndIp() {
		return mServerHostAndIp;
	}
	
	/**
	 * A listener that is already registered is not added again, so it is called once per
	 * notification.
	 */
	public void registerListener(MusicPlayListener listener) {
		if (!mMusicListeners.contains(listener)) {
			mMusicListeners.add(listener);
		}
	}
	
	public void unregisterListener(MusicPlayListener listener) {
		if (mMusicListeners.contains(listener)) {
			mMusicListeners.remove(listener);
		}
	}
}
