/*
 * Binds MediaStore music rows to list items. It also turns each row into a ContentNode, cached in
 * ContentTree under "audio-item-<_ID>", with an HTTP URL built from mNetAddress. requestCursor
 * runs the query and then starts a background scan of album-art file paths. The scan result is
 * swapped into mAlbumPathMap on mHandler, where bindView and setAlbumURI read it. Play state
 * (position, row id and URL) changes through setCurrentPlayPos, which notifies the
 * OnPlayChangedListener. Next/previous stepping skips rows whose file no longer exists, and
 * checkPlayingMediaURI re-finds the position for an externally given URI.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;

import java.io.File;
import java.util.HashMap;

public class AdapterMusicList extends AdapterMediaBase {

	private String TAG = AdapterMusicList.class.getSimpleName();

	private static int MUSIC_BASETAG_NUM = 600000;
	/**
	 * Maps album id to album-art file path; null until the first scan delivers a non-null map, and
	 * afterwards replaced as a whole rather than edited.
	 */
	private HashMap<Long, String> mAlbumPathMap;
	
	private int mCurrentPlayPos = -1; // mark if any item is playing
	/**
	 * MediaStore _ID of the playing row, kept so bindView can notice the same track at a different
	 * position; -1 when nothing is playing.
	 */
	private long mCurMusicDBId = -1;
	/**
	 * URL of the playing track as captured by setCurrentPlayPos; checkPlayingMediaURI compares it
	 * ignoring case.
	 */
	private String mCurrentPlayURI = "";
	
	private OnPlayChangedListener mOnPlayChangedListener = null;

	public AdapterMusicList(Context ctx) {
		super(ctx, R.layout.fragment_multimedia_music_dummy_item,
				MUSIC_BASETAG_NUM);
	}

	/**
	 * checkSelectedItem runs first, so a playing track that has moved to a new position gets its
	 * play position updated while its row is bound.
	 */
	@Override
	public void bindView(View v, Context ctx, Cursor cur) {
		
		TextView musicName = (TextView) v.findViewById(R.id.music_item_title);
		long cursor_id = cur.getLong(cur.getColumnIndex(Media._ID));
		checkSelectedItem(cursor_id, mPosition);
		
		String strTitle = cur.getString(cur.getColumnIndex(Media.TITLE));
		musicName.setText(strTitle);
		
		TextView artistName = (TextView) v.findViewById(R.id.music_item_actor);
		ImageView musicPic = (ImageView) v.findViewById(R.id.music_item_pic);
		
		String artist = cur.getString(cur.getColumnIndex(Media.ARTIST));
		// A null artist or the literal "<unknown>" value falls back to the localized
		// unknown-artist string.
		if (artist != null && !artist.equals("<unknown>")) {
			artistName.setText(artist);
		} else {
			artistName.setText(ctx.getString(R.string.unkow_artist));
		}
		
		final long albumId = cur.getLong(cur
				.getColumnIndex(Media.ALBUM_ID));
		
		String albumPath = getAlbumPath(albumId);
		// The default image is set before any load, so a recycled view never keeps the previous
		// row's art. Rows with no art, or rows bound before the scan finishes, keep the default.
		musicPic.setImageResource(R.drawable.music_item_default_s);
		
		if (albumPath != null) {
			Glide.with(mContext).load(albumPath).centerCrop().dontAnimate().into(musicPic);
		} else {
			
			musicPic.setImageResource(R.drawable.music_item_default_s);
		}
	}

	@Override
	public ContentNode getContentNodeItem(int position) {
		Cursor cur = (Cursor) getItem(position);
		if (cur == null) {
			Log.w(TAG, "[AdapterMusicList] getContentNodeItem error cur == null :" + position);
			return null;
		}
		
		int sourceMediaIdIdx = cur.getColumnIndex(Audio.Media._ID);
		
		if (sourceMediaIdIdx == -1) {
			return null;
		}
		
		long sourceMediaId = cur.getLong(sourceMediaIdIdx);
		
		String title = cur.getString(cur.getColumnIndex(Audio.Media.TITLE));
		String filePath = cur.getString(cur.getColumnIndex(Audio.Media.DATA));
		String artist = cur.getString(cur.getColumnIndex(Audio.Media.ARTIST));
		String mimeType = cur.getString(cur.getColumnIndex(Audio.Media.MIME_TYPE));
		long size = cur.getLong(cur.getColumnIndex(Audio.Media.SIZE));
		long duration = cur.getInt(cur.getColumnIndex(Audio.Media.DURATION));

		String album = cur.getString(cur.getColumnIndex(Audio.Media.ALBUM));
		
		String strID = "audio-item-" + sourceMediaId;

		MediaItem track = null;
		ContentNode musicNode = null;
		
		// Without a network address, the item URL is left empty.
		String address = "";
		if (mNetAddress != null) {
			 address = "http://" + mNetAddress + "/" + strID;
		}
		
		// A new id gets a fresh MediaItem and node registered in the shared ContentTree. A known
		// id keeps its node but has its URL rewritten, so a changed mNetAddress reaches cached
		// items.
		if (ContentTree.hasNode(strID) == false) {
			track = new MediaItem(strID, "2", title, address);
			musicNode = new ContentNode(strID, track, filePath);
			ContentTree.addNode(strID, musicNode);
		} else {
			
			musicNode = ContentTree.getNode(strID);
			track = musicNode.getItem();
			if (track != null) {
				track.setUrl(address);
			}
		}
		
		return musicNode;
	}

	/**
	 * Returns -1 when the adapter has no cursor for that position.
	 */
	public long getAlbumId(int position) {
		Cursor cur = (Cursor) AdapterMusicList.this.getItem(position);
		if (cur != null) {
			return cur.getLong(cur.getColumnIndex(Media.ALBUM_ID));
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns only rows flagged as music that have a file path, sorted by title descending. Each
	 * call also starts a new asynchronous art scan, so the cursor can be returned before the art
	 * map is ready.
	 */
	@Override
	public Cursor requestCursor() {
		Uri externalContent = Media.EXTERNAL_CONTENT_URI;
		Cursor cur = mContext.getContentResolver().query(externalContent,
				new String[] { Media._ID, Media.TITLE, Media.DATA,
						Media.ARTIST, Media.MIME_TYPE, Media.SIZE,
						Media.DURATION, Media.ALBUM, Media.ALBUM_ID },
				Media.IS_MUSIC + "=1 and " + Media.DATA + " is not null",
				null,
				Media.TITLE + " desc");

		scanAlbumPath();
		
		return cur;
	}

	/**
	 * Returns null before the first scan completes, and also for albums whose art file was missing
	 * or absent.
	 */
	public String getAlbumPath(long albumId) {
		if (mAlbumPathMap != null) {
			return mAlbumPathMap.get(albumId);
		} else {
			return null;
		}
	}
	
	public void setAlbumURI(int position) {
		// for mediaURI
		ContentNode musicTrack = getContentNodeItem(position);
		if (musicTrack == null) {
			Log.w(TAG, "[AdapterMusicList] setAlbumURI error node == null :" + position);
			return;
		}
		MediaItem item = musicTrack.getItem();
		
		String albumPath = getAlbumPath(getAlbumId(position));
		if (item != null && albumPath != null) {
			String address = "";
			if (mNetAddress != null) {
				address = "http://" + mNetAddress + "/" + albumPath;
			}
			item.setThumbnailUrl(address);
		}
	}

	/**
	 * When the row being bound carries the playing track's _ID at a different position, the play
	 * position follows it. setCurrentPlayPos then notifies the listener again.
	 */
	private void checkSelectedItem(long cursorId, int position) {
		MutilMediaProfile mediaProfile = MutilMediaProfile.getInstance();
		mediaProfile.getMusicPlayerCenter(mContext);
		if (mCurMusicDBId == cursorId && mCurrentPlayPos != position) {
			setCurrentPlayPos(position);
		}
	}
	
	/**
	 * The query runs on a worker thread, and the result is assigned only inside the mHandler post.
	 * A null result (failed query or no albums) leaves the earlier map in place.
	 */
	private void scanAlbumPath() {
	    // 开启线程读取专辑封面数据
	    new Thread(new Runnable() {
	      @Override
	      public void run() {
	        // 读取专辑封面
	    	  final HashMap<Long, String> albumPathMap = getAudioAlbumArtPath();

	        // 读取完成，回到UI线程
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
	 * Returns null when the query yields no cursor, no rows or an exception. Otherwise it returns
	 * a map holding only albums whose art path is non-null and exists on disk.
	 */
	private HashMap<Long, String> getAudioAlbumArtPath() {
		HashMap<Long, String> albumPathMap = null;
		try {
			String[] mediaColumns = {
                AlbumColumns.ALBUM_ART,
                Audio.Albums._ID,
				AlbumColumns.ALBUM };
		
			Cursor cursor = mContext
					.getContentResolver()
					.query(Audio.Albums.EXTERNAL_CONTENT_URI,
							mediaColumns,
							null,
							null,
							null);
			if (cursor != null) {
				if ( cursor.getCount() > 0 && cursor.moveToFirst() ) {
				    int albumArtIndex =
				        cursor.getColumnIndex(AlbumColumns.ALBUM_ART);
				    int albumIdIndex = cursor.getColumnIndex(Audio.Albums._ID);
					albumPathMap = new HashMap<Long, String>();
				    do {
				        String albumArt = cursor.getString(albumArtIndex);
				        if ( albumArt != null ) {
				        	File albumFile = new File(albumArt);
				        	if (!albumFile.exists()) {
				        		// In a do-while, continue jumps to the loop condition, so
				        		// moveToNext still advances past the skipped album.
				        		continue;
				        	}
				        	
							Long albumId = cursor.getLong(albumIdIndex);
							albumPathMap.put(albumId, albumArt);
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
	 * Records the position together with that row's id and current URL, then notifies the
	 * listener. An unresolved node clears the URL.
	 */
	public void setCurrentPlayPos(int pos) {
		mCurrentPlayPos = pos;
		mCurMusicDBId = getItemId(mCurrentPlayPos);
		
		ContentNode contentNode = getContentNodeItem(pos);
		if (contentNode != null) {
			MediaItem musicItem = contentNode.getItem();
			mCurrentPlayURI = musicItem.getUrl();
		} else {
			mCurrentPlayURI = "";
		}
		
		if (mOnPlayChangedListener != null) {
			mOnPlayChangedListener.onPlayChanged();
		}
	}
	
	/**
	 * Resets only the position and row id. mCurrentPlayURI is kept and the listener is not
	 * notified.
	 */
	public void clearCurrentPlayPos() {
		mCurrentPlayPos = -1;
		mCurMusicDBId = -1;
	}
	
	public int getCurrentPlayPos() {
		return mCurrentPlayPos;
	}

	/**
	 * Returns -1 when nothing is playing and stays put on the last row. Otherwise it returns the
	 * first later row whose file exists, falling back to the last index. For example, with 5 rows
	 * and current 2, a missing file at 3 and an existing one at 4 give 4.
	 */
	public int getNextPlayPos() {
		if (mCurrentPlayPos == -1) {
			
			return -1;
		}
		
		int nNextPos = -1;

		int LastPos = getCount() - 1;
		
		if (mCurrentPlayPos == LastPos) {
			
			return mCurrentPlayPos;
		}
		nNextPos = mCurrentPlayPos + 1;
		
		// loop to find first existing file
		for( ; nNextPos <= LastPos; ++nNextPos ) {
			
			ContentNode contentNode = getContentNodeItem(nNextPos);
			
			String fullPath = contentNode.getFullPath();
			// Rows with no stored path are skipped like missing files.
			if (fullPath != null) {
				
				File file = new File(contentNode.getFullPath());
				
				if (file.exists()) {
					break;
				}
			}
			
		}
		
		if (nNextPos > LastPos) {
			
			nNextPos = LastPos;
		}
		return nNextPos;
	}
	
	/**
	 * The mirror of getNextPlayPos. It returns -1 when nothing is playing and 0 at the first row,
	 * and otherwise walks back to the nearest existing file, falling back to 0. For example,
	 * current 3 with row 2 missing and row 1 present gives 1.
	 */
	public int getPrevPlayPos() {
		if (mCurrentPlayPos == -1) {
			
			return -1;
		}
		
		if (mCurrentPlayPos == 0) {
			
			return 0;
		}
		
		int nPrevPos = -1;
		
		nPrevPos = mCurrentPlayPos - 1;
		
		int nLastCursor = getCount();
		
		if (nPrevPos == nLastCursor) {
			
			--nPrevPos;
		}
		
		// loop to find first existing file
		for( ; nPrevPos >= 0; --nPrevPos) {
			
			ContentNode contentNode = getContentNodeItem(nPrevPos);
			
			File file = new File(contentNode.getFullPath());
			
			if (file.exists()) {
				break;
			}
		}
		
		if (nPrevPos < 0) {
			
			nPrevPos = 0;
		}
		return nPrevPos;
	}
	
	/**
	 * The result Bundle has "ret" false only when the URI differs and no row matches, and
	 * "urichange" true when the position moved to a match. The search wraps around. For example,
	 * with 6 rows and current 4 it checks 4 and 5, then 0 through 3. When nothing matches, the
	 * listener's exitProjectionPlay is called.
	 */
	public Bundle checkPlayingMediaURI(String strPlayURI) {
		Bundle result = new Bundle();
		result.putBoolean("ret", true);
		result.putBoolean("urichange", false);
		// A URI equal to the current one, ignoring case, returns ret true and urichange false
		// without searching.
		if (!mCurrentPlayURI.equalsIgnoreCase(strPlayURI)) {
			int nPos;
			if (mCurrentPlayPos == -1) {
				//find from begin
				nPos = 0;
			} else {
				nPos = mCurrentPlayPos;
			}
			// The start index is remembered so the second loop covers exactly the rows the first
			// loop did not.
			int findPos = nPos;
			//find from after cur
			int nLastCursor = getCount();
			for( ; nPos < nLastCursor; ++nPos) {
				ContentNode node = getContentNodeItem(nPos);
				if (node == null) {
					continue;
				}
				MediaItem item = node.getItem();
				if (item == null) {
					continue;
				}
				String tvURI = item.getUrl();
				if (tvURI.equalsIgnoreCase(strPlayURI)) {
					//find
					setCurrentPlayPos(nPos);
					result.putBoolean("urichange", true);
					return result;
				}
				
			}
			//find from first to cur
			for( nPos = 0; nPos < findPos; ++nPos) {
				ContentNode node = getContentNodeItem(nPos);
				if (node == null) {
					continue;
				}
				MediaItem item = node.getItem();
				if (item == null) {
					continue;
				}
				String tvURI = item.getUrl();
				
				if (tvURI.equalsIgnoreCase(strPlayURI)) {
					//find
					setCurrentPlayPos(nPos);
					result.putBoolean("urichange", true);
					return result;
				}
			}
			if (mOnPlayChangedListener != null) {
				
				mOnPlayChangedListener.exitProjectionPlay();
			}
			result.putBoolean("ret", false);
		}
		return result;
	}
	
	/**
	 * Returns null when the node or its item cannot be resolved. Building the node also refreshes
	 * its URL from mNetAddress.
	 */
	public String getMediaURI(int position) {
		
		ContentNode node = getContentNodeItem(position);
		if (node == null) {
			
			return null;
		}
		String uri = null;
		MediaItem item = node.getItem();
		if (item != null) {
		
			uri = item.getUrl();
		}
		return uri;
	}
	
	public MediaItem getMusicItem(int position) {
		
		ContentNode node = getContentNodeItem(position);
		if (node == null) {
			
			return null;
		}
		return node.getItem();
	}
	
	public void setOnPlayChangedListener(OnPlayChangedListener onPlayChangedListener) {
		mOnPlayChangedListener = onPlayChangedListener;
	}
	
	/**
	 * onPlayChanged fires after every setCurrentPlayPos. exitProjectionPlay fires when
	 * checkPlayingMediaURI finds no row for the given URI.
	 */
	public interface OnPlayChangedListener {
		public void onPlayChanged();
		public void exitProjectionPlay();
	}
}
