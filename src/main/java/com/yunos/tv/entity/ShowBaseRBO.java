/*
 * Holds the common metadata of a program: ids, name and subtitle, type, thumbnails, episode
 * counts, score and the tracking strings scm and spm. readFromReader walks a JSON object and hands
 * each name to the static readBaseMember. That method can also be called from any loop that
 * consumes names itself and wants these fields filled on a ShowBaseRBO it already holds. Parcel
 * transport uses the Parcel constructor and writeToParcel, which must keep the same field order.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.yunos.tv.utils.GsonUtil;

import java.io.IOException;
import java.io.Serializable;

public class ShowBaseRBO implements Serializable, Parcelable {
	
    /**
     * Kept as text: readBaseMember takes it with nextString, so a JSON 8.5 is stored as "8.5".
     */
    public String score;
    
    /**
     * Not read from JSON and not parcelled, so it is only set through setScmInfo, and a Parcel
     * copy has it null.
     */
    private String scmInfo;
    /**
     * 标志位
     */
    public String mark;
    /**
     * 是否是动态总集数
     */
    public int isDynTotal;
    /**
     * 所属视频网站
     */
    public int belong;
    /**
     * 节目id
     */
    public String showId;

    /**
     * Both ids are read with nextString, which returns a JSON number's literal text, so a large
     * numeric id keeps every digit.
     */
    public String showStrId;

    public String showLongId;

    public String copyrightText;
    /**
     * 当前节目最新期数
     */
    public int lastSequence;
    /**
     * 节目名称
     */
    public String showName;
    /**
     * 节目副标题
     */
    public String showSubtitle;

    public int episodeTotal;

    public String scm;
    /**
     * 来源id
     */
    public int from;

    public String spm;

    /**
     * 节目类型
     */
    public int showType;

    /**
     * 竖版缩略图的URL
     */
    public String showVthumbUrl;
    /**
     * 缩略图的URL
     */
    public String showThumbUrl;

    /**
     * Parcelled but absent from readBaseMember, so after JSON parsing it stays 0 unless assigned
     * directly.
     */
    public int showCategory;

    /**
     * The caller must already have consumed the name with nextName, leaving the reader on its
     * value. Every branch consumes exactly one value, the default branch by skipping, so the
     * caller's hasNext loop stays aligned. String fields use nextString, which turns showId 123
     * into "123" but throws on a JSON null.
     */
    public static void readBaseMember(ShowBaseRBO current, String name, JsonReader reader) throws IOException {
        switch (name) {
            case "showId":
                current.showId = reader.nextString();
                break;
            case "showName":
                current.showName = reader.nextString();
                break;
            case "showType":
                current.showType = GsonUtil.parseInt(reader);
                break;
            case "showSubtitle":
                current.showSubtitle = reader.nextString();
                break;
            case "showThumbUrl":
                current.showThumbUrl = reader.nextString();
                break;
            case "showVthumbUrl":
                current.showVthumbUrl = reader.nextString();
                break;
            case "isDynTotal":
                current.isDynTotal = GsonUtil.parseInt(reader);
                break;
            case "lastSequence":
                current.lastSequence = GsonUtil.parseInt(reader);
                break;
            case "episodeTotal":
                current.episodeTotal = GsonUtil.parseInt(reader);
                break;
            case "score":
                current.score = reader.nextString();
                break;
            case "mark":
                current.mark = reader.nextString();
                break;
            case "belong":
                current.belong = GsonUtil.parseInt(reader);
                break;
            case "scm":
                current.scm = reader.nextString();
                break;
            case "spm":
                current.spm = reader.nextString();
                break;
            case "copyrightText":
                current.copyrightText = reader.nextString();
                break;
            case "showLongId":
                current.showLongId = reader.nextString();
                break;
            case "showStrId":
                current.showStrId = reader.nextString();
                break;
            case "from":
                current.from = GsonUtil.parseInt(reader);
                break;
            // Unknown keys, plus showCategory and scmInfo, land here and are skipped.
            default:
                reader.skipValue();
                break;
            }
    }

    public static ShowBaseRBO readFromReader(JsonReader reader)
            throws IOException {
        // Expects the reader at the start of an object and consumes through its closing brace. An
        // empty object {} yields null strings and zero ints.
        ShowBaseRBO ret = new ShowBaseRBO();
        String name;
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            readBaseMember(ret, name, reader);
        }
        reader.endObject();
        return ret;
    }
    
    public String getScmInfo() {
        return scmInfo;
    }
    
    public void setScmInfo(String scmInfo) {
        this.scmInfo = scmInfo;
    }
    
    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowThumbUrl(String showThumbUrl) {
        this.showThumbUrl = showThumbUrl;
    }

    public String getShowVthumbUrl() {
        return showVthumbUrl;
    }
    
    public String getShowId() {
        return this.showId;
    }
    
    public String getShowLongId() {
        return showLongId;
    }
    
    public String getShowName() {
        return this.showName;
    }
    
    public int getShowType() {
        return this.showType;
    }
    
    public String getShowSubtitle() {
        return this.showSubtitle;
    }
    
    public String getScm() {
        return this.scm;
    }
    
    public String getMark() {
        return this.mark;
    }
    
    public String getScore() {
        return this.score;
    }
    
    public String getShowThumbUrl() {
        return this.showThumbUrl;
    }
    
    public int getIsDynTotal() {
        return this.isDynTotal;
    }
    
    public int getLastSequence() {
        return this.lastSequence;
    }
    
    public int getEpisodeTotal() {
        return this.episodeTotal;
    }
    
    public int getBelong() {
        return this.belong;
    }
    
    public String getCopyrightText() {
        return this.copyrightText;
    }
    
    public String getSpm() {
        return this.spm;
    }
    
    public void setSpm(String spm) {
        this.spm = spm;
    }
    
    public String getShowStrId() {
        return this.showStrId;
    }
    
    public int getFrom() {
        return this.from;
    }

    /**
     * Package-private, so new ShowBaseRBO() compiles only inside com.yunos.tv.entity;
     * readFromReader uses it to start from default values.
     */
    ShowBaseRBO() {
    }

    /**
     * Mirrors writeToParcel field for field, with showCategory last in both. A Parcel holds no
     * field names, so any mismatch puts values into the wrong fields.
     */
    protected ShowBaseRBO(Parcel in) {
        showId = in.readString();
        showName = in.readString();
        showType = in.readInt();
        showSubtitle = in.readString();
        scm = in.readString();
        spm = in.readString();
        mark = in.readString();
        score = in.readString();
        showThumbUrl = in.readString();
        showVthumbUrl = in.readString();
        isDynTotal = in.readInt();
        lastSequence = in.readInt();
        episodeTotal = in.readInt();
        belong = in.readInt();
        copyrightText = in.readString();
        showLongId = in.readString();
        showStrId = in.readString();
        from = in.readInt();
        showCategory = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ShowBaseRBO> CREATOR = new Creator<ShowBaseRBO>() {
        @Override
        public ShowBaseRBO createFromParcel(Parcel in) {
            return new ShowBaseRBO(in);
        }

        @Override
        public ShowBaseRBO[] newArray(int size) {
            return new ShowBaseRBO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes nineteen values, strings and ints interleaved exactly as the Parcel constructor reads
     * them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showId);
        dest.writeString(showName);
        dest.writeInt(showType);
        dest.writeString(showSubtitle);
        dest.writeString(scm);
        dest.writeString(spm);
        dest.writeString(mark);
        dest.writeString(score);
        dest.writeString(showThumbUrl);
        dest.writeString(showVthumbUrl);
        dest.writeInt(isDynTotal);
        dest.writeInt(lastSequence);
        dest.writeInt(episodeTotal);
        dest.writeInt(belong);
        dest.writeString(copyrightText);
        dest.writeString(showLongId);
        dest.writeString(showStrId);
        dest.writeInt(from);
        dest.writeInt(showCategory);
    }
}
