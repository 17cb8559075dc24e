/*
 * Holds the session's records in a HashMap keyed by record id, plus a separate reference to the
 * current record. getRecords copies the map's values, sorts them by their id read as an integer
 * and serializes the list with fastjson.
 */
package com.yunos.tvhelper.ui.trunk.tts.data;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the records in memory; recording a statement again replaces its record.
 */
public class LocalRepositoryImpl implements LocalRepository {

    private final HashMap<String, Record> mRecords = new HashMap<>();
    private Record mCurrentRecord;

    @Override
    public void addRecord(Record record) {
        mRecords.put(record.id, record);
    }

    @Override
    public boolean haveRecordById(String id) {
        return mRecords.containsKey(id);
    }

    @Override
    public void setCurrentRecord(Record record) {
        mCurrentRecord = record;
    }

    @Override
    public void setCurrentRecordById(String id) {
        // An id that is not in the map sets the current record to null.
        mCurrentRecord = mRecords.get(id);
    }

    @Override
    public Record getCurrentRecord() {
        return mCurrentRecord;
    }

    @Override
    public String getRecords() {
        List<Record> list = new ArrayList<>(mRecords.values());
        Collections.sort(list, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                // Compares numerically, so "2" sorts before "10", although text order would put
                // "10" first.
                return toInt(a.id) - toInt(b.id);
            }
        });
        return JSON.toJSONString(list);
    }

    private static int toInt(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // Ids that are not decimal integers, null included, sort as 0.
            return 0;
        }
    }
}
