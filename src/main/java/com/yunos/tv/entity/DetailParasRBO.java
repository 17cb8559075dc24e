/*
 * Holds detail-page settings: comment and danmu switches, a snapshot switch, an app package name,
 * a qrcode object and a module order list. readFromReader and the Parcel methods cover only
 * commentsOpen, danmuOpen and moduleSort, so the other fields keep their initial values, with
 * snapshotOpen true, in every instance made here.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.yunos.tv.utils.GsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 含有详情页配置相关属性的对象
 */
public class DetailParasRBO implements Parcelable, Serializable {
	
	
	/**
	 * Reads in the order writeToParcel writes: two ints, then the string list; a null list comes
	 * back empty.
	 */
	protected DetailParasRBO(Parcel in){
		commentsOpen = (in.readInt()>0);
		danmuOpen = (in.readInt()>0);
		moduleSort = new ArrayList<>();
		in.readStringList(moduleSort);
	}
	public static final Creator<DetailParasRBO> CREATOR = new Creator<DetailParasRBO>() {
		@Override
		public DetailParasRBO createFromParcel(Parcel in) {
			return new DetailParasRBO(in);
		}
		
		@Override
		public DetailParasRBO[] newArray(int size) {
			return new DetailParasRBO[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public boolean snapshotOpen = true;
	/**
	 * Private, so instances come only from readFromReader or from a Parcel.
	 */
	private DetailParasRBO(){}
	/*
	 * 评论开关
	 */
	public boolean commentsOpen;
	
	/*
	 * 弹幕开关
	 */
	public boolean danmuOpen;
	
	public String apppkgName;
	
	public com.yunos.tv.entity.DetailQrcode qrcode;
	
	/*
	 * 主页面模组排序，还有合集内模组排序
	 */
	public ArrayList<String> moduleSort;
	
	/**
	 * Unknown names are skipped whole; moduleSort stays null when the stream has no "moduleSort"
	 * name.
	 */
	public static DetailParasRBO readFromReader(com.google.gson.stream.JsonReader reader) throws IOException{
		DetailParasRBO data=new DetailParasRBO();
		reader.beginObject();
		while(reader.hasNext()){
			String name=reader.nextName();
			switch (name){
				case "commentsOpen":
					data.commentsOpen=GsonUtil.parseBoolean(reader,data.commentsOpen);
					break;
				case "danmuOpen":
					data.danmuOpen=GsonUtil.parseBoolean(reader,data.danmuOpen);
					break;
				case "moduleSort":
					data.moduleSort=new ArrayList<>();
					reader.beginArray();
					while(reader.hasNext()){
						data.moduleSort.add(reader.nextString());
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		return data;
	}
	public ArrayList<String> getModuleSort() {
		return moduleSort;
	}
	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeInt(this.commentsOpen?1:0);
		dest.writeInt(this.danmuOpen?1:0);
		dest.writeStringList(moduleSort);
	}
}
