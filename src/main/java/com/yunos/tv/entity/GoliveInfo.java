/*
 * Holds schedule strings, a rights flag, ticket, order, uuid and media identifiers, and
 * epoch-millisecond start and end times, filled from an org.json object, a Gson JsonReader stream
 * or an Android Parcel. When start or end is not positive, getStartTime and getEndTime derive it
 * from the matching schedule string and store the result back, so later Parcel writes carry the
 * derived value.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.utils.GsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GoliveInfo implements Parcelable, Serializable {
	public String scheduleStart;
	public String scheduleEnd;
	public boolean rights;
	public String ticket;
	public String orderNo;
	public String uuid;
	public String mediaUrl;
	public long start = 0;
	public long end = 0;

	public static final Creator<GoliveInfo> CREATOR = new Creator<GoliveInfo>() {
		@Override
		public GoliveInfo createFromParcel(Parcel in) {
			return new GoliveInfo(in);
		}

		@Override
		public GoliveInfo[] newArray(int size) {
			return new GoliveInfo[size];
		}
	};

	/**
	 * Private, so outside callers get instances through the JSON constructor, the JsonReader
	 * factory or the Parcel Creator.
	 */
	private GoliveInfo() {
	}

	/**
	 * Field order here must mirror writeToParcel; rights travels as one byte, 1 for true and 0 for
	 * false.
	 */
	protected GoliveInfo(Parcel in) {
		scheduleStart = in.readString();
		scheduleEnd = in.readString();
		rights = in.readByte() != 0;
		ticket = in.readString();
		orderNo = in.readString();
		uuid = in.readString();
		mediaUrl = in.readString();
		start = in.readLong();
		end = in.readLong();
	}

	/**
	 * Sets none of mediaUrl, start or end, so they stay null, 0 and 0; missing string keys become
	 * empty strings through optString.
	 */
	public GoliveInfo(JSONObject obj) {
		scheduleStart = obj.optString("scheduleStart");
		scheduleEnd = obj.optString("scheduleEnd");
		rights = obj.optBoolean("rights");
		ticket = obj.optString("ticket");
		orderNo = obj.optString("orderNo");
		uuid = obj.optString("uuid");
	}

	/**
	 * Unlike the JSON constructor, this path also reads mediaUrl and the numeric start and end;
	 * the current rights value is passed to GsonUtil.parseBoolean together with the reader.
	 */
	public static GoliveInfo readFromReader(JsonReader reader) throws IOException {
		GoliveInfo si = new GoliveInfo();
		reader.beginObject();
		while(reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
				case "scheduleStart":
					si.scheduleStart = reader.nextString();
					break;
				case "scheduleEnd":
					si.scheduleEnd = reader.nextString();
					break;
				case "rights":
					si.rights = GsonUtil.parseBoolean(reader, si.rights);
					break;
				case "ticket":
					si.ticket = reader.nextString();
					break;
				case "orderNo":
					si.orderNo = reader.nextString();
					break;
				case "uuid":
					si.uuid = reader.nextString();
					break;
				case "mediaUrl":
					si.mediaUrl = reader.nextString();
					break;
				case "start":
					si.start = GsonUtil.parseLong(reader);
					break;
				case "end":
					si.end = GsonUtil.parseLong(reader);
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return si;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(scheduleStart);
		dest.writeString(scheduleEnd);
		dest.writeByte((byte) (rights ? 1 : 0));
		dest.writeString(ticket);
		dest.writeString(orderNo);
		dest.writeString(uuid);
		dest.writeString(mediaUrl);
		dest.writeLong(start);
		dest.writeLong(end);
	}

	/**
	 * Parses scheduleStart as yyyy-MM-dd HH:mm:ss in the default time zone and caches the
	 * milliseconds in start. On a ParseException start keeps its value and the next call tries
	 * again; an empty scheduleStart, which the JSON constructor produces for a missing key, fails
	 * this way and returns 0.
	 */
	public long getStartTime() {
		if (start <= 0 && scheduleStart != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(scheduleStart);
				if (LogProviderProxy.isLoggable(Log.DEBUG)) {
					LogProviderProxy.d("GoliveInfo", "scheduleStart="+scheduleStart);
				}
				if (LogProviderProxy.isLoggable(Log.DEBUG)) {
					LogProviderProxy.d("GoliveInfo", "date="+date);
				}
				start = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return start;
	}

	/**
	 * Same lazy parse as getStartTime, applied to scheduleEnd, with the result cached in end.
	 */
	public long getEndTime() {
		if (end <= 0 && scheduleEnd != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(scheduleEnd);
				if (LogProviderProxy.isLoggable(Log.DEBUG)) {
					LogProviderProxy.d("GoliveInfo", "scheduleEnd="+scheduleEnd);
				}
				if (LogProviderProxy.isLoggable(Log.DEBUG)) {
					LogProviderProxy.d("GoliveInfo", "date="+date);
				}
				end = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return end;
	}
}
