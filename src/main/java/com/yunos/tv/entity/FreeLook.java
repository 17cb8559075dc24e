/*
 * Carries a list of sequence strings plus a tag type and tag text, filled from a Gson JsonReader
 * stream or from an Android Parcel. The Parcel constructor must read the list and the two strings
 * in the same order that writeToParcel writes them.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class FreeLook implements Parcelable, Serializable {

	public ArrayList<String> freeSequences; // freeSequences 字符串数组
	public String   tagType     ;  // string tagType	 	  标签类型
	public String   tagText     ;  // string tagText 	  标签文案

	public FreeLook() {
	}

	public static final Creator<FreeLook> CREATOR = new Creator<FreeLook>() {
		@Override
		public FreeLook createFromParcel(Parcel in) {
			return new FreeLook(in);
		}

		@Override
		public FreeLook[] newArray(int size) {
			return new FreeLook[size];
		}
	};

	/**
	 * freeSequences is created only when the array yields its first element, so a missing key or
	 * an empty array leaves it null. For example, [] keeps it null, while ["1","2"] gives a
	 * two-item list.
	 */
	public static FreeLook readFromReader(JsonReader reader) throws IOException {
		FreeLook model = new FreeLook();
		reader.beginObject();
		while(reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
				case "freeSequences":
					reader.beginArray();
					while (reader.hasNext()) {
						String sequence = reader.nextString();
						if (model.freeSequences == null) {
							model.freeSequences = new ArrayList<String>();
						}
						model.freeSequences.add(sequence);
					}
					reader.endArray();
					break;
				case "tagType":
					model.tagType = reader.nextString();
					break;
				case "tagText":
					model.tagText = reader.nextString();
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return model;
	}

	/**
	 * createStringArrayList returns null when writeStringList was given null, so a null list
	 * survives the round trip as null.
	 */
	protected FreeLook(Parcel in) {
		freeSequences = in.createStringArrayList();
		tagType = in.readString();
		tagText = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(freeSequences);
		dest.writeString(tagType);
		dest.writeString(tagText);
	}
}
