/*
 * Binds a list of monitored devices to rows showing a name and a camera picture, and sends user
 * actions back through the Handler given at construction. getView fills a ViewHolder-backed row
 * for each MonitorInfo item, taking the picture from a memory cache keyed by device id or decoding
 * it from a file under the app's files directory. A tap on the picture of an online device posts
 * message 4098 with the MonitorInfo. A long press opens a confirm dialog whose delete button posts
 * message 4097 with the item. The list reference is shared with the caller and read again at click
 * time, not copied.
 */
package com.yunos.tvhelper.ui.homemonitor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tvhelper.ui.homemonitor.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorInfo;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;

import java.util.LinkedList;

/**
 * T is not constrained; only elements that are MonitorInfo get a bound row.
 */
public class MonitorDevListViewAdapter<T> extends BaseAdapter {
	static class ViewHolder{
        public TextView itemname;
        public ImageView maskview;
        public ImageView imageview;
    }
    private String TAG;
    private Context mContext;
	private LinkedList<T> monitorList;
	private Handler mAdapterHandler;

    public MonitorDevListViewAdapter(Context context, LinkedList<T> list, Handler handler) {
    	TAG = MonitorDevListViewAdapter.class.getSimpleName();
        mContext = context;
        monitorList = list;
        mAdapterHandler = handler;
    }

    public void setList(LinkedList<T> list) {
    	monitorList = list;
    }

    public LinkedList<T> getList() {
    	return monitorList;
    }

    /**
     * Shows at most 50 rows: a list of 80 items reports 50, and a null list reports 0.
     */
    public int getCount() {
        int size = 0;
        if (monitorList != null) {
            size = monitorList.size();
            if (size > 50) {
                size = 50;
            }
        }
        return size;
    }

    /**
     * Positions at or past getCount() return null, so items beyond the 50th are never returned
     * here.
     */
    public Object getItem(int position) {
        return (monitorList != null && position >= 0 && position < getCount()) ?
        		monitorList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final int pos = position;
    	// Only MonitorInfo items are inflated and bound. Any other item returns convertView as it
    	// was passed in, or an empty view when none was passed in.
    	if (getItem(position) instanceof MonitorInfo) {
    		MonitorInfo item = (MonitorInfo)this.getItem(position);
	        ViewHolder viewHolder = null;
	        // A recycled view is reused only if its tag holds this adapter's ViewHolder; any other
	        // view, including an empty one from a non-MonitorInfo row, is replaced by a newly
	        // inflated layout.
	        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
	            convertView = LayoutInflater.from(mContext).inflate(
	            		R.layout.monitor_list_item_point, null);
	            viewHolder = new ViewHolder();
	            viewHolder.itemname = (TextView) convertView
	                    .findViewById(R.id.ItemMonitorName);
	            viewHolder.itemname = (TextView) convertView
	                    .findViewById(R.id.ItemMonitorName);
	            viewHolder.maskview = (ImageView) convertView.findViewById(R.id.ItemMask);
	            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.ItemCamera);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
    		viewHolder.itemname.setText(item.getDisplayName());

	        // When this check is true, the picture comes from the cache or from the device's file;
	        // when it is false, the default drawable is shown.
	        if (Util.hasPicChange(mContext, item.getDeviceId())) {
	        	String dir = mContext.getFilesDir().getPath() + "/" + item.getDeviceId();
	        	Bitmap bmp;
	        	// On a cache miss the file is decoded at full size, and it is cached and shown
	        	// only if the device id and the decoded bitmap are both non-null.
	        	if (Util.getBitmapFromMemCache(item.getDeviceId()) == null) {
	        		BitmapFactory.Options opts = new BitmapFactory.Options();
	        		opts.inJustDecodeBounds = false;
	        		bmp = BitmapFactory.decodeFile(dir, opts);
	        		if (item.getDeviceId() != null && bmp != null) {
	        			Util.addBitmapToMemoryCache(item.getDeviceId(), bmp);
	        			viewHolder.imageview.setImageBitmap(bmp);
	        		} else {
	        			Log.e(TAG, " has no MemCache" + item.getDisplayName() +
	        					" id " + item.getDeviceId() + " bmp " + bmp);
	        		}
	        	} else {
	        		Log.i(TAG, " has MemCache" + item.getDisplayName());
	        		viewHolder.imageview.setImageBitmap(Util.getBitmapFromMemCache(item.getDeviceId()));
	        	}
	        	viewHolder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	        	viewHolder.imageview.setImageResource(R.drawable.monitor_default_img);
	        	viewHolder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        }

	        // The listeners are set again on every bind and capture pos, so a recycled row always
	        // acts for the position it was last bound to.
	        viewHolder.imageview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The item is looked up when the long press happens, from the list held at
					// that moment.
					showUnbindDevdialog(getItem(pos));
					return true;
				}
			});

	        viewHolder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.v(TAG, "monitorEntry on click");
					UserTrackSafehome.onButtonClick("Phone_Btn_EnterMonitor");
					LinkedList<T> list = getList();
					// Bounds are checked against the current list size, not the 50-row cap, and
					// the item is cast to MonitorInfo without an instanceof check.
					if (list != null && pos >= 0 && pos < list.size()) {
						MonitorInfo btn = (MonitorInfo)list.get(pos);
						boolean isOnline = btn.getDevStatus() == MonitorInfo.DevStatus.ONLINE.getInt();
						// Taps on devices whose status is not ONLINE are ignored.
						if (isOnline) {
							Message msg = mAdapterHandler.obtainMessage();
							msg.what = 4098;
							msg.obj = btn;
							mAdapterHandler.sendMessage(msg);
						}
					}
				}

			});
    	} else if (convertView == null) {
    		convertView = new View(mContext);
    	}
        return convertView;
    }

    /**
     * Does nothing unless obj is a MonitorInfo; the delete button posts the same object that was
     * passed in.
     */
    private void showUnbindDevdialog(final Object obj) {
    	if (obj instanceof MonitorInfo) {
			MonitorInfo item = (MonitorInfo)obj;
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    		dialog.setMessage("您确定要删除设备" + item.getDisplayName() + " ?");
    		dialog.setTitle("提示");
    		dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				Message msg = mAdapterHandler.obtainMessage();
    				msg.what = 4097;
    				msg.obj = obj;
    				mAdapterHandler.sendMessage(msg);
    				dialog.dismiss();
    			}
    		});
    		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		dialog.create().show();
		}
	}
}
