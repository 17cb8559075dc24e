package com.yunos.tvhelper.ui.trunk.tts.data;

/**
 * The statements recorded in this session, one Record per statement id, and which one is
 * current (the one played back and whose upload url is set).
 */
public interface LocalRepository {

    void addRecord(Record record);

    boolean haveRecordById(String id);

    void setCurrentRecord(Record record);

    void setCurrentRecordById(String id);

    Record getCurrentRecord();

    /**
     * All records, ordered by statement id, as a JSON array: the audio info sent for training.
     */
    String getRecords();
}
