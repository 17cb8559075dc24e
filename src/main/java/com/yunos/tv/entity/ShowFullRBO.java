/*
 * Extends the base programme record with detail-page fields and carries part of them through a
 * Parcel. writeToParcel writes the base fields first and then its own in a fixed order, and the
 * Parcel constructor reads in exactly that order, so a field added to one must go at the same
 * place in the other. Fields not written (persons, skipTail, recReason, audiolang,
 * showSubcateList, subscribe, age range and others) come back at their defaults after a round
 * trip.
 */
package com.yunos.tv.entity;

import android.os.Parcel;

import java.util.List;

/**
 * The full record of a programme on its detail page: the base facts plus the description, cast,
 * release, playable versions (playSet mask), topic and audience age range.
 */
public class ShowFullRBO extends ShowBaseRBO {
    public String programId;
    public String showDesc;
    public long showLength;
    public String viewTag;
    public java.util.List<String> area;
    public java.util.List<String> director;
    public java.util.List<String> performer;
    public java.util.List<String> host;
    public java.util.List<String> genre;
    public java.util.List<String> guest;
    public java.util.Date releaseDate;
    public String updateNotice;
    public String tips;
    public int skipTail;
    public long showTotalVv;
    public String recReason;
    public String recReasonSam;
    public String recTopicId;
    public String extShowId;
    public String audiolang;
    public java.util.List<EActor> persons;
    public Long playSet;
    public String topicId;
    public String topicName;
    public List<Integer> showSubcateList;
    public int subscribe;
    public int ageMonthMin;
    public int ageMonthMax;

    public ShowFullRBO() {
    }

    /** Reads the base fields, then the ones written after them by writeToParcel. */
    protected ShowFullRBO(Parcel in) {
        super(in);
        programId = in.readString();
        showDesc = in.readString();
        showLength = in.readLong();
        viewTag = in.readString();
        tips = in.readString();
        updateNotice = in.readString();
        topicId = in.readString();
        topicName = in.readString();
        long pl = in.readLong();
        playSet = pl < 0 ? null : pl;
        // Any negative value, including the -1 written for a null date, reads back as null.
        long rd = in.readLong();
        releaseDate = rd < 0 ? null : new java.util.Date(rd);
        // createStringArrayList gives null where writeStringList was given null, so whether each
        // list was null survives the round trip.
        area = in.createStringArrayList();
        director = in.createStringArrayList();
        performer = in.createStringArrayList();
        host = in.createStringArrayList();
        genre = in.createStringArrayList();
        guest = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because the Parcel constructor calls super(in) before reading the
        // fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(programId);
        dest.writeString(showDesc);
        dest.writeLong(showLength);
        dest.writeString(viewTag);
        dest.writeString(tips);
        dest.writeString(updateNotice);
        dest.writeString(topicId);
        dest.writeString(topicName);
        // A mask of 260 is written as 260 and read back as Long 260; null is written as -1 and
        // read back as null.
        dest.writeLong(playSet == null ? -1 : playSet);
        dest.writeLong(releaseDate == null ? -1 : releaseDate.getTime());
        dest.writeStringList(area);
        dest.writeStringList(director);
        dest.writeStringList(performer);
        dest.writeStringList(host);
        dest.writeStringList(genre);
        dest.writeStringList(guest);
    }

    /**
     * Runs the full Parcel constructor, which reads the base fields and then this class's own.
     */
    public static final Creator<ShowFullRBO> CREATOR = new Creator<ShowFullRBO>() {
        @Override
        public ShowFullRBO createFromParcel(Parcel in) {
            return new ShowFullRBO(in);
        }

        @Override
        public ShowFullRBO[] newArray(int size) {
            return new ShowFullRBO[size];
        }
    };

    /**
     * Returns the showCategory field inherited from ShowBaseRBO.
     */
    public int getShowCategory() {
        return showCategory;
    }

    public String getProgramId() {
        return programId;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public long getShowLength() {
        return showLength;
    }

    public String getViewTag() {
        return viewTag;
    }

    /**
     * Returns the list itself, possibly null; neither this getter nor the other list getters make
     * a copy.
     */
    public java.util.List<String> getArea() {
        return area;
    }

    public java.util.List<String> getDirector() {
        return director;
    }

    public java.util.List<String> getPerformer() {
        return performer;
    }

    public java.util.List<String> getHost() {
        return host;
    }

    public java.util.List<String> getGenre() {
        return genre;
    }

    public java.util.List<String> getGuest() {
        return guest;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this record.
     */
    public java.util.Date getReleaseDate() {
        return releaseDate;
    }

    public String getUpdateNotice() {
        return updateNotice;
    }

    public String getTips() {
        return tips;
    }

    public int getSkipTail() {
        return skipTail;
    }

    public long getShowTotalVv() {
        return showTotalVv;
    }

    public String getRecReason() {
        return recReason;
    }

    public String getRecReasonSam() {
        return recReasonSam;
    }

    public String getRecTopicId() {
        return recTopicId;
    }

    public String getExtShowId() {
        return extShowId;
    }

    public String getAudiolang() {
        return audiolang;
    }

    public java.util.List<EActor> getPersons() {
        return persons;
    }

    /**
     * Null when no mask was set; VideoPlaySetDescription treats null as offering nothing.
     */
    public Long getPlaySet() {
        return playSet;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
