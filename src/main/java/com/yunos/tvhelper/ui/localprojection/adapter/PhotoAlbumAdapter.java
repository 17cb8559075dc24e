/*
 * Shows a list of PhotoAlbum objects as cells with the album name, its count, one large preview
 * and up to three small previews loaded through Glide. Each inflated view keeps a ViewHolder in
 * its tag, and the holder also carries the bound album. This lets the single shared click listener
 * find the album when a cell is tapped, open PhotoAlbumFolderActivity for it and report a click
 * statistic. Binding is skipped while a MyGridView parent reports isOnMeasure.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.activity.PhotoAlbumFolderActivity;
import com.yunos.tvhelper.ui.localprojection.photo.MyGridView;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;

import java.util.ArrayList;
import java.util.Properties;

public class PhotoAlbumAdapter extends BaseAdapter {

	private LayoutInflater mInfater;
	private ArrayList<PhotoAlbum> mAlbumList;
	private Context mCtx;
	
	public PhotoAlbumAdapter(Context ctx, ArrayList<PhotoAlbum> list) {
		mAlbumList = list;
		mCtx = ctx;
		mInfater = LayoutInflater.from(mCtx);
	}
	
	/**
	 * Replaces the backing list without notifying the adapter's observers itself.
	 */
	public void setmAlbumList(ArrayList<PhotoAlbum> mAlbumList) {
		this.mAlbumList = mAlbumList;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return (null == mAlbumList) ? 0 : mAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PhotoAlbum at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is created only for a newly inflated view. Recycled views get theirs back from
		// the tag set below.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInfater.inflate(R.layout.photo_album_item, parent, false);
			holder.mAlbumName = (TextView) convertView.findViewById(R.id.album_name);
			holder.mAlbumItemCount = (TextView) convertView.findViewById(R.id.album_item_count);
			
			holder.mLargeImageView = (ImageView) convertView.findViewById(R.id.album_large_item);
			holder.mSmallImageView1 = (ImageView) convertView.findViewById(R.id.album_item_1);
			holder.mSmallImageView2 = (ImageView) convertView.findViewById(R.id.album_item_2);
			holder.mSmallImageView3 = (ImageView) convertView.findViewById(R.id.album_item_3);

			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// During a MyGridView measure pass, the view is returned unbound, so no text is set and no
		// Glide loads start for that call.
		if (!(parent instanceof MyGridView && ((MyGridView) parent).isOnMeasure)) {

			PhotoAlbum album = mAlbumList.get(position);
			holder.mAlbum = album;
			holder.mAlbumName.setText(album.mName);
			holder.mAlbumItemCount.setText("" + album.mCount);
			
			// big image
			if (album.mCount >= 1) {
				Glide.with(mCtx).load(album.mItemList.get(0).mPath).placeholder(R.drawable.image_default).centerCrop().dontAnimate().into(holder.mLargeImageView);
			}
			// small image
			if(album.mCount >= 2)
			{
			    holder.mSmallImageView1.setVisibility(View.VISIBLE);
			    Glide.with(mCtx).load(album.mItemList.get(1).mPath).placeholder(R.drawable.image_default).centerCrop().dontAnimate().into(holder.mSmallImageView1);
			}else {
			    // INVISIBLE rather than GONE keeps the slot's layout space, so cells stay the same
			    // size.
			    holder.mSmallImageView1.setVisibility(View.INVISIBLE);
			}
			if(album.mCount >= 3)
			{
			    holder.mSmallImageView2.setVisibility(View.VISIBLE);
			    Glide.with(mCtx).load(album.mItemList.get(2).mPath).placeholder(R.drawable.image_default).centerCrop().dontAnimate().into(holder.mSmallImageView2);
			}else {
				holder.mSmallImageView2.setVisibility(View.INVISIBLE);
			}
			if(album.mCount >= 4)
			{
			    holder.mSmallImageView3.setVisibility(View.VISIBLE);
			    Glide.with(mCtx).load(album.mItemList.get(3).mPath).placeholder(R.drawable.image_default).centerCrop().dontAnimate().into(holder.mSmallImageView3);
			}else {
			    holder.mSmallImageView3.setVisibility(View.INVISIBLE);
				
			}
			
			
			// One listener instance is shared by all cells; it tells them apart only through each
			// view's tag.
			convertView.setOnClickListener(mAlbumClickListener);

		}

		return convertView;
	}

	/**
	 * Caches a cell's child views and the album last bound to it; it is stored in the cell view's
	 * tag.
	 */
	public static class ViewHolder {
		public TextView mAlbumName;
		public TextView mAlbumItemCount;
		public ImageView mLargeImageView;
		public ImageView mSmallImageView1;
		public ImageView mSmallImageView2;
		public ImageView mSmallImageView3;
		public PhotoAlbum mAlbum;
	}

	/**
	 * Reads the album from the holder set during the last full bind, opens its folder screen, then
	 * reports a click with type "list" and tab "photo".
	 */
	private View.OnClickListener mAlbumClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			PhotoAlbum album = holder.mAlbum;
			PhotoAlbumFolderActivity.open(mCtx, album);
			uploadUT("list", "photo", null);
		}
	};
	
	/**
	 * Always sets "type", and adds "tab" and "name" only when StrUtil accepts them as valid
	 * strings. It then reports the properties as a control click through SupportApiBu.
	 */
	private void uploadUT(String type, String tab, String name) {
		Properties properties = new Properties();
		properties.setProperty("type", type);
		if (StrUtil.isValidStr(tab)) {
			properties.setProperty("tab", tab);
		}

		if (StrUtil.isValidStr(name)) {
			properties.setProperty("name", name);
		}

		SupportApiBu.api().ut().ctrlClicked(" Click_Projection", properties);
	}
}
