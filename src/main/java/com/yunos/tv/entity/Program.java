/*
 * Carries a programme's catalogue facts, price, episode list and last-play state as public fields,
 * moved between screens and tables through Java serialization. Uri is not Serializable, so drmUri
 * is transient, and the custom writeObject and readObject carry it as text after the default
 * fields. Both methods must write and read that extra value in the same order and at the same
 * point, or reading fails.
 */
package com.yunos.tv.entity;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A programme as kept in the favourite and last-play tables and handed between the play, detail and
 * history screens.
 */
public class Program implements Serializable {
    public String id;
    public String name;
    public String picUrl;
    public String picHorizontal;
    public String description;
    public String rateType;
    public int showType;
    public int playType;
    public String viewPoint;
    public int viewType;
    public String viewTag;
    public int fileCount;
    public boolean isDynCount;
    public int lastSequence;
    public int from;
    /** time the row was added or last changed, in ms */
    public long dbDate;
    public boolean isOld;
    public boolean isPrevue;
    public long price;
    public long primeCost;
    public String mark;
    public String score;
    public long duration;
    /**
     * tag, source, httpDns, drmToken and user start as empty strings and isShow starts true only
     * for new objects; deserialization runs no initializers and takes every value from the stream.
     */
    public String tag = "";
    public String source = "";
    public int promoType;
    public String belong;
    public String region;
    public String director;
    public String actor;
    public String presenter;
    public int year;
    public String seqRate;
    public String viewCount;
    public int breakEndTime;
    public String tipString;

    public Charge charge;
    public int chargeType;
    public boolean commentsOpen;
    public boolean danmuOpen;
    public ArrayList<String> moduleSort;
    public ArrayList<ProgramJujiInfo> sequence;
    public DoubanComments doubanComments;
    /**
     * An instance field serialized with the rest; it is not static, so each object carries its own
     * value, 20 unless changed.
     */
    public int JUJI_GROUP_NUM = 20;

    public int huazhiIndex;
    public String lastplayFileName;
    public int lastplayPosition;
    public String lastFileId;
    public String lastTsInfo;
    public String fileId;
    public String[] videoUrls;
    public boolean isZhuijuUpdate;
    public String httpDns = "";
    public String drmToken = "";
    public transient Uri drmUri;
    public boolean isTrial;
    public long startTime;
    public long endTime;
    public boolean isUpdate;
    public boolean isDelete;
    public boolean isShow = true;
    public int retry;
    public String user = "";
    public long playStartTime;
    public long playEndTime;
    public int retryCount;
    public String strJson;
    public String languageCode;
    public String languageVid;
    public String mHaveUpdate;

    public String reserve1;
    public String reserve2;
    public String reserve3;
    public String reserve4;
    public String reserve5;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Always writes one object, the Uri's text or null, so readObject always has a value to
        // read after the defaults.
        out.writeObject(drmUri == null ? null : drmUri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Uri.parse rebuilds the Uri from the text written above; a stored null gives back a null
        // drmUri.
        String uri = (String) in.readObject();
        drmUri = uri == null ? null : Uri.parse(uri);
    }
}
