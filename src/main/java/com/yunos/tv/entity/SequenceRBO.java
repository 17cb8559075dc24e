/*
 * Describes one episode of a program: position fields (sequence, subStage, from, head, tail,
 * seconds), title, play and thumbnail info, and login and 4K flags. Instances are built from JSON
 * by readFromReader, which the nested Gson TypeAdapter calls for reading only. They move between
 * Android components through a Parcel, where writeToParcel and the Parcel constructor must handle
 * fields in the same order. Equality and hashing depend only on sequence, videoType and subStage.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.yunos.tv.utils.GsonUtil;

import java.io.IOException;
import java.io.Serializable;

public class SequenceRBO implements Parcelable, Serializable {

    public static class SequenceRBOTypeAdapter extends
            TypeAdapter<SequenceRBO> {
        @Override
        public SequenceRBO read(JsonReader in) throws IOException {
            return SequenceRBO.readFromReader(in);
        }

        /**
         * Writing is a no-op, so serializing through this adapter emits nothing for the value;
         * only reading does work.
         */
        @Override
        public void write(JsonWriter out, SequenceRBO value)
                throws IOException {
            // No need for the moment.
        }

    }

    public int from = 0;

    public long head = 0;

    public long seconds = 0;

    public int sequence;

    public long tail = 0;

    public String title;

    public int subStage;

    public String lbTips;

    public PlayInfo playInfo;

    // 是否需要登录标记
    public boolean needLogin;

    public String mark;

    // 节目剧集的缩略图Url
    public String thumbUrl;

    // 节目剧集的缩略图Url
    public String thumbUrlV2;

    public int videoType;

    public String invalid;

    public NeteaseInfo neteaseInfo;
    
    public String cornerMark; // 角标标识，可为空
    
    public int seeTa;
    
    /**
     * Transient, so Java serialization skips it, and it is also absent from the Parcel; a copy
     * made either way has false.
     */
    public transient boolean isAround = false;
    
    public int paid;
    
    /**
     * Transient, so Java deserialization skips field initializers and leaves this null;
     * getEnhanceVideoType puts ORIGIN back in that case.
     */
    private transient EnhanceVideoType enhanceVideoType = EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN;
    
    /**
     * Starts at 1, but a Java-deserialized copy has 0 because transient initializers do not run. A
     * Parcel copy runs the constructor and so has 1 again.
     */
    private transient int groupType = 1;

    public transient String key;

    public int try4k;

    // 免费4k标识，服务器返回
    public boolean free4k;

    public SequenceRBO() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later read. cornerMark, seeTa, isAround, enhanceVideoType, groupType and key are not
     * carried, so they keep their initial values.
     */
    protected SequenceRBO(Parcel in) {
        from = in.readInt();
        head = in.readLong();
        seconds = in.readLong();
        sequence = in.readInt();
        tail = in.readLong();
        title = in.readString();
        playInfo = in.readParcelable(PlayInfo.class.getClassLoader());
        // Booleans travel as ints: 1 for true and 0 for false, and any positive value reads back
        // as true.
        needLogin = in.readInt() > 0;
        thumbUrl = in.readString();
        thumbUrlV2 = in.readString();
        videoType = in.readInt();
        mark = in.readString();
        invalid = in.readString();
        neteaseInfo = in.readParcelable(NeteaseInfo.class.getClassLoader());
        subStage = in.readInt();
        lbTips = in.readString();
        paid = in.readInt();
        try4k = in.readInt();
        free4k = in.readInt() > 0;
    }

    /**
     * Android finds this static field by name to rebuild instances through the Parcel constructor.
     */
    public static final Creator<SequenceRBO> CREATOR = new Creator<SequenceRBO>() {
        @Override
        public SequenceRBO createFromParcel(Parcel in) {
            return new SequenceRBO(in);
        }

        @Override
        public SequenceRBO[] newArray(int size) {
            return new SequenceRBO[size];
        }
    };

    /**
     * 从JsonReader中获取SequenceRBO对象
     *
     * @param reader 节点数据流
     * @return SequenceRBO 节点对象
     * @throws IOException
     */
    public static SequenceRBO readFromReader(JsonReader reader)
            throws IOException {
        // Fields absent from the JSON keep their defaults; for example, head, tail and seconds
        // stay 0. lbTips, paid, seeTa and cornerMark have no case here, so they are skipped even
        // when present.
        SequenceRBO ret = new SequenceRBO();
        String name;
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            switch (name) {
                case "from":
                    ret.from = GsonUtil.parseInt(reader);
                    break;
                case "head":
                    ret.head = GsonUtil.parseLong(reader);
                    break;
                case "seconds":
                    ret.seconds = GsonUtil.parseLong(reader);
                    break;
                case "sequence":
                    ret.sequence = GsonUtil.parseInt(reader);
                    break;
                case "subStage":
                    ret.subStage = GsonUtil.parseInt(reader);
                    break;
                case "tail":
                    ret.tail = GsonUtil.parseLong(reader);
                    break;
                case "title":
                    // nextString accepts a JSON string or number, but throws on a JSON null.
                    ret.title = reader.nextString();
                    break;
                case "playInfo":
                    // Nested objects are handed to their own readFromReader, which must consume
                    // the whole value so the loop resumes at the next name.
                    ret.playInfo = PlayInfo.readFromReader(reader);
                    break;
                case "needLogin":
                    // ret.needLogin is still false unless needLogin appeared earlier in the same
                    // object, so this normally passes the same false that free4k passes.
                    ret.needLogin = GsonUtil.parseBoolean(reader, ret.needLogin);
                    break;
                case "thumbUrl":
                    ret.thumbUrl = reader.nextString();
                    break;
                case "thumbUrlV2":
                    ret.thumbUrlV2 = reader.nextString();
                    break;
                case "videoType":
                    ret.videoType = GsonUtil.parseInt(reader);
                    break;
                case "mark":
                    ret.mark = reader.nextString();
                    break;
                case "invalid":
                    ret.invalid = reader.nextString();
                    break;
                case "neteaseInfo":
                    ret.neteaseInfo = NeteaseInfo.readFromReader(reader);
                    break;
                case "try4k":
                    ret.try4k = GsonUtil.parseInt(reader);
                    break;
                case "free4k":
                    ret.free4k = GsonUtil.parseBoolean(reader, false);
                    break;
                default:
                    // Consumes the unrecognised value, including nested objects or arrays, so the
                    // next hasNext and nextName stay aligned.
                    reader.skipValue();
                    break;
            }
        }

        // Requires every name to have been consumed; the reader then sits after this object in the
        // enclosing structure.
        reader.endObject();
        return ret;
    }
    
    public void setEnhanceVideoType(EnhanceVideoType enhanceVideoType) {
        this.enhanceVideoType = enhanceVideoType;
    }
    
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
    
    public int getGroupType() {
        return this.groupType;
    }
    
    public String getInvalid() {
        return this.invalid;
    }
    
    public EnhanceVideoType getEnhanceVideoType() {
        if (null == enhanceVideoType) {
            enhanceVideoType = EnhanceVideoType.ENHANCE_VIDEO_TYPE_ORIGIN;
        }
        return this.enhanceVideoType;
    }
    
    /**
     * Returns "" rather than null when playInfo is absent. The id can still be null if playInfo
     * holds none.
     */
    public String getVideoId() {
        if (null != playInfo) return playInfo.extVideoStrId;
        return "";
    }
    
    public String getPlayInfo_webUrl() {
        if (null != playInfo) return playInfo.webUrl;
        return "";
    }
    
    public int getVideoType() {
        return this.videoType;
    }
    
    /**
     * playInfo and neteaseInfo go through writeParcelable, which records their class as well, so a
     * null is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(from);
        dest.writeLong(head);
        dest.writeLong(seconds);
        dest.writeInt(sequence);
        dest.writeLong(tail);
        dest.writeString(title);
        dest.writeParcelable(playInfo, flags);
        dest.writeInt(needLogin ? 1 : 0);
        dest.writeString(thumbUrl);
        dest.writeString(thumbUrlV2);
        dest.writeInt(videoType);
        dest.writeString(mark);
        dest.writeString(invalid);
        dest.writeParcelable(neteaseInfo, flags);
        dest.writeInt(subStage);
        dest.writeString(lbTips);
        dest.writeInt(paid);
        dest.writeInt(try4k);
        dest.writeInt(free4k ? 1 : 0);
    }
    
    /**
     * Title, URLs and play info are ignored here. hashCode uses sequence alone, which stays
     * consistent because equal objects share it. For example, sequence 3 with subStage 1 and
     * sequence 3 with subStage 2 hash alike but are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (obj == this) return true;
        if (obj instanceof SequenceRBO) {
            return ((SequenceRBO)obj).sequence == this.sequence 
                    && ((SequenceRBO)obj).videoType == this.videoType 
                    && ((SequenceRBO)obj).subStage == this.subStage;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.sequence;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

}
