/*
 * Keeps an in-memory cache of dial records for one account id, loaded from DialRecordDB, with
 * nicknames filled in from ContactManager. Every add, update and delete changes the cache at once
 * and sends the matching database write to a background thread through ThreadUtils.runOnSubThread.
 * initData must run first for an id: it resets the cache when the id changes or is empty, loads
 * once and marks the cache as loaded. appendData pages in more rows only for that same id.
 * getRecordData hands out the live list, so callers see every later change.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Singleton: the constructor is private and the only instance comes from getInstance.
 */
public class DialRecordManager {

    private static String TAG = "DialRecordManager";

    /**
     * Cached records for mYtid. initData replaces it with whatever the database call returns,
     * which is why the other methods check it for null before use.
     */
    private ArrayList<ContactRecord> mDialRecordData = new ArrayList<ContactRecord>();

    /**
     * Set by initData before the load and cleared by clear. While it is true, initData for the
     * same id returns the cache without reading the database.
     */
    private boolean hasInit = false;

    /**
     * Starts empty, so the first non-empty id given to initData always differs from it and
     * triggers clear.
     */
    private String mYtid = "";

    // 比较器
    private RecordSortComparator mComparator = new RecordSortComparator();

    private DialRecordManager() {
    }

    /**
     * Returns the cache itself, not a copy. Changes made through it by a caller change the
     * manager's state.
     */
    public ArrayList<ContactRecord> getRecordData() {
        return mDialRecordData;
    }


    public boolean checkInit() {
         return hasInit;
    }

    /**
     * Empties the list in place, so lists already handed out by getRecordData become empty too.
     * mYtid is left as it was.
     */
    public void clear() {
        VCLog.d(TAG, "clear");
        hasInit = false;
        if (null != mDialRecordData) {
            mDialRecordData.clear();
        }
    }

    /**
     * A count of -1 loads every stored row; any other value is passed to the database as a row
     * limit. For example, initData("a", 20) twice reads the database once. A later initData("b",
     * 20) clears the cache and loads again for "b".
     */
    public ArrayList<ContactRecord> initData(String ytid, int count) {
        if (TextUtils.isEmpty(ytid)) {
            clear();
        }
        // An id different from the cached one drops the previous account's records before the load
        // below.
        if (!TextUtils.isEmpty(ytid)) {
            if (!ytid.equals(mYtid)) {
                clear();
            }
        }

        VCLog.d(TAG, "initData ytid:" + ytid);
        // Stored even when empty. appendData ignores an empty id, so no paging can follow an empty
        // id.
        mYtid = ytid;
        if (hasInit) {
            // 已初始化过
            return mDialRecordData;
        }

        // Set before loading. A second call for the same id returns whatever this load produced,
        // null included, until clear runs.
        hasInit = true;
        mDialRecordData = getDialRecordData(ytid, count);

        if (null != mDialRecordData) {
            for (ContactRecord record : mDialRecordData) {
                if (null == record) {
                    continue;
                }
                // A contact's nickname overrides the stored one only when it is non-empty.
                // Otherwise the record keeps its own.
                ContactRecord contactRecord = ContactManager.getInstance().getContactInfoByPhone(record.phoneNo);
                if (null != contactRecord && !TextUtils.isEmpty(contactRecord.nickName)){
                    record.nickName = contactRecord.nickName;
                }
            }
        }
        return mDialRecordData;
    }

    /**
     * Loads count rows starting at startIndex and adds them to the end of the cache, with no
     * sorting and no duplicate check. The call is ignored unless ytid equals the id last passed to
     * initData.
     */
    public void appendData(String ytid, int startIndex, int count) {
        if (TextUtils.isEmpty(ytid)) {
            return;
        }
        if (!TextUtils.isEmpty(ytid)) {
            if (!ytid.equals(mYtid)) {
                return;
            }
        }

        ArrayList<ContactRecord> dialRecords = getDialRecordData(ytid, startIndex, count);

        if (null != dialRecords) {
            VCLog.d(TAG, "appendData list:" + dialRecords.size());
            for (ContactRecord record : dialRecords) {
                if (null == record) {
                    continue;
                }
                ContactRecord contactRecord = ContactManager.getInstance().getContactInfoByPhone(record.phoneNo);
                if (null != contactRecord && !TextUtils.isEmpty(contactRecord.nickName)){
                    record.nickName = contactRecord.nickName;
                }
            }
            // Recreates the cache if initData's load left it null, so addAll has a target.
            if (null == mDialRecordData) {
                mDialRecordData = new ArrayList<ContactRecord>();
            }
            mDialRecordData.addAll(dialRecords);
        }
    }

    private ArrayList<ContactRecord> getDialRecordData(String ytid, int count) {

        ArrayList<ContactRecord> list;

        if (count == -1) {
            list = DialRecordDB.getRecordFromDB(ytid);
        } else {
            list = DialRecordDB.getRecordFromDB(ytid, count);
        }
        return list;
    }

    /**
     * Paged read used only by appendData. Its index and count are passed to the database
     * unchanged.
     */
    private ArrayList<ContactRecord> getDialRecordData(String ytid, int startIndex, int count) {
        return DialRecordDB.getRecordFromDB(ytid, startIndex, count);
    }

    /**
     * Matches on phoneDate, the per-record key addRecord builds as phoneNo, "_" and a millisecond
     * time. Returns false for an empty cache, a missing key or no match.
     */
    public boolean deleteRecord(String ytid, final ContactRecord dialRecord) {

        VCLog.d(TAG, "deleteRecord dialRecord : " + DialUtils.printInfo(dialRecord));
        if (null == mDialRecordData || mDialRecordData.size() <= 0) {
            return false;
        }

        if (null == dialRecord || TextUtils.isEmpty(dialRecord.phoneDate)) {
            return false;
        }

        for (Iterator<ContactRecord> it = mDialRecordData.iterator(); it.hasNext();) {
            final ContactRecord contactRecord = it.next();

            if (!TextUtils.isEmpty(dialRecord.phoneDate)) {
                if (null != contactRecord && dialRecord.phoneDate.equals(contactRecord.phoneDate)) {
                    // Removal goes through the iterator so the loop stays valid. The immediate
                    // return means at most one record is removed and one database delete is
                    // queued.
                    it.remove();
                    deleteRecordFromDB(ytid, contactRecord);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns null for a null or multi-party record, or for an empty cache. Otherwise the cache is
     * sorted newest first by RecordSortComparator. If the newest record has the same phoneNo and
     * the same calendar day as the new call, it is removed from the cache and returned so that
     * addRecord can update it and add it back.
     */
    private ContactRecord recordIsExist(ContactRecord dialRecord) {
        ContactRecord lastContactRecord = null;
        if (null == dialRecord) {
            VCLog.d(TAG, "recordIsExist dialRecord is null");
            return lastContactRecord;
        } else if (dialRecord.checkMultiRecord()) {
            VCLog.d(TAG, "recordIsExist dialRecord is multi");
            return lastContactRecord;
        }

        if (mDialRecordData.isEmpty()) {
            VCLog.d(TAG, "recordIsExist mDialRecordData is isEmpty");
            return lastContactRecord;
        } else {
            // The sort stays in effect: after this call the whole cache is ordered by dialDate,
            // newest first.
            Collections.sort(mDialRecordData, mComparator);
            lastContactRecord = mDialRecordData.get(0);

            VCLog.d(TAG, "recordIsExist dialRecord : " + DialUtils.printInfo(dialRecord));
            VCLog.d(TAG, "recordIsExist lastContactRecord : " + DialUtils.printInfo(lastContactRecord));

            if (lastContactRecord != null && !TextUtils.isEmpty(lastContactRecord.phoneNo)) {
                // Example: the newest cached record is number N, dialled earlier today, and a new
                // call to N comes in today, so it is merged. If the last call to N was yesterday,
                // or the newest record is another number, this returns null and a new record is
                // made.
                if (lastContactRecord.phoneNo.equals(dialRecord.phoneNo) && DialUtils.checkSameDay(lastContactRecord.dialDate, dialRecord.dialDate)) {
                    // 已经存在
                    lastContactRecord = mDialRecordData.remove(0);
                    VCLog.d(TAG, "recordIsExist delete : " + lastContactRecord);
                } else {
                    lastContactRecord = null;
                }
            } else {
                lastContactRecord = null;
            }
            return lastContactRecord;
        }
    }

    /**
     * Finds the first cached record whose dialDate equals the argument's and copies only the
     * nickname across. The phoneNo check is a guard only; matching is by dialDate.
     */
    public boolean updateRecordFromContact(String ytid, ContactRecord dialRecord) {
        VCLog.d(TAG, "updateRecord dialRecord : " + DialUtils.printInfo(dialRecord));
        if (null == mDialRecordData) {
            return false;
        }

        if (null == dialRecord || TextUtils.isEmpty(dialRecord.phoneNo)) {
            return false;
        }

        for (ContactRecord contactRecord : mDialRecordData) {
            if (null != contactRecord && dialRecord.dialDate.equals(contactRecord.dialDate)) {
                contactRecord.nickName = dialRecord.nickName;
                updateRecordToDB(ytid, contactRecord);
                return true;
            }
        }
        return false;
    }

    /**
     * A one-element list is a single call, merged into today's newest record for that number when
     * possible. A longer list becomes one combined multi-party record. A null or empty list is
     * logged and ignored.
     */
    public void addRecord(String ytid, final ArrayList<ContactRecord> list) {
        if (null == list || list.size() <= 0) {
            VCLog.e(TAG, "addRecord list is null. ");
            return;
        }

        if (list.size() == 1) {
            ContactRecord dialRecord = list.get(0);

            VCLog.d(TAG, "addRecord dialRecord : " + DialUtils.printInfo(dialRecord));

            if (null == mDialRecordData) {
                return;
            }

            if (null == dialRecord || TextUtils.isEmpty(dialRecord.phoneNo)) {
                return;
            }

            // When this is not null, recordIsExist has already taken the record out of the cache,
            // so the add below does not duplicate it.
            ContactRecord contactRecord = recordIsExist(dialRecord);

            if (contactRecord != null) {
                // 已经存在
                contactRecord.count = String.valueOf(DialUtils.strToInt(contactRecord.count, 0) + 1);
                // Falls back to the current time in milliseconds when the incoming call has no
                // dialDate.
                contactRecord.dialDate = !TextUtils.isEmpty(dialRecord.dialDate) ? dialRecord.dialDate : String.valueOf(System.currentTimeMillis());
                contactRecord.dialLength = dialRecord.dialLength;
                contactRecord.nickName = dialRecord.nickName;
                contactRecord.address = dialRecord.address;
                contactRecord.city = dialRecord.city;
                contactRecord.province = dialRecord.province;
                contactRecord.dialStatus = dialRecord.dialStatus;
                contactRecord.dialOut = dialRecord.dialOut;
                // An existing phoneDate is kept so that deleteRecord's key does not change across
                // merges.
                if (TextUtils.isEmpty(contactRecord.phoneDate)) {
                    contactRecord.phoneDate = dialRecord.phoneNo + "_" + System.currentTimeMillis();
                }
                updateRecordToDB(ytid, contactRecord);
                // Added back at the end, not the front. The order is restored only when
                // recordIsExist sorts again.
                mDialRecordData.add(contactRecord);
            } else {
                // A record that matched nothing starts a new entry with count "0" and gets its own
                // phoneDate key when it lacks one.
                dialRecord.count = "0";
                if (TextUtils.isEmpty(dialRecord.phoneDate)) {
                    dialRecord.phoneDate = dialRecord.phoneNo + "_" + System.currentTimeMillis();
                }
                mDialRecordData.add(dialRecord);
                addRecordToDB(ytid, dialRecord);
            }
        } else if (list.size() > 1) {
            // Joins the members' phone numbers, avatar URLs (query string after "?" removed) and
            // ids with "_". The last member's phone number and id get no trailing "_", but every
            // avatar does. Example: phones A and B, avatars "x?s=1" and "y" give "A_B", "x_y_" and
            // "idA_idB".
            StringBuilder phoneBuilder = new StringBuilder();
            StringBuilder avatarBuilder = new StringBuilder();
            StringBuilder idBuilder = new StringBuilder();
            int listSize = list.size();
            String dialDate = "";
            String maxDialTime = "0";
            for (int i = 0; i < listSize; i++) {
                ContactRecord dialRecord = list.get(i);
                if (null == dialRecord) {
                    continue;
                }
                if (i < listSize - 1) {
                    phoneBuilder.append(dialRecord.phoneNo);
                    phoneBuilder.append("_");

                    if (dialRecord.avatarUrl.contains("?")) {
                        int endIndex = dialRecord.avatarUrl.indexOf("?");
                        String avatarUrl = dialRecord.avatarUrl.substring(0, endIndex);
                        avatarBuilder.append(avatarUrl);
                        avatarBuilder.append("_");
                    } else {
                        avatarBuilder.append(dialRecord.avatarUrl);
                        avatarBuilder.append("_");
                    }
                    idBuilder.append(dialRecord.id);
                    idBuilder.append("_");
                } else {
                    phoneBuilder.append(dialRecord.phoneNo);

                    if (dialRecord.avatarUrl.contains("?")) {
                        int endIndex = dialRecord.avatarUrl.indexOf("?");
                        String avatarUrl = dialRecord.avatarUrl.substring(0, endIndex);
                        avatarBuilder.append(avatarUrl);
                        avatarBuilder.append("_");
                    } else {
                        avatarBuilder.append(dialRecord.avatarUrl);
                        avatarBuilder.append("_");
                    }
                    idBuilder.append(dialRecord.id);

                }
                // Ends up as the dialDate of the last non-null member. Without one, the current
                // time is used below.
                dialDate = dialRecord.dialDate;

                // Keeps the longest dialLength, compared as integers with unparsable values
                // counted as 0. For example, "30" and "95" give "95".
                if (DialUtils.strToInt(dialRecord.dialLength, 0) > DialUtils.strToInt(maxDialTime, 0)) {
                    maxDialTime = dialRecord.dialLength;
                }
            }
            VCLog.d("addRecord", "addRecord : avatarUrls.toString() " + avatarBuilder.toString());
            ContactRecord contactRecord = new ContactRecord(phoneBuilder.toString());
            contactRecord.userName = "多人通话";
            contactRecord.nickName = "多人通话";
            contactRecord.phoneNo = phoneBuilder.toString();
            contactRecord.id = idBuilder.toString();
            contactRecord.avatarUrl = avatarBuilder.toString();
            // The count is the list size, null entries included.
            contactRecord.count = String.valueOf(list.size());
            contactRecord.multi = "1";
            contactRecord.dialDate = TextUtils.isEmpty(dialDate) ? String.valueOf(System.currentTimeMillis()) : dialDate;
            contactRecord.dialLength = maxDialTime;

            // recordIsExist is not called on this path, so multi-party calls are never merged;
            // each one adds a new entry.
            mDialRecordData.add(contactRecord);
            addRecordToDB(ytid, contactRecord);
        }
    }

    /**
     * The cache has already changed when this runs. The database catches up later on a background
     * thread.
     */
    private void deleteRecordFromDB(final String ytid, final ContactRecord dialRecord) {
        VCLog.d(TAG, "deleteRecordFromDB dialRecord : " + DialUtils.printInfo(dialRecord));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DialRecordDB.deleteRecord(dialRecord, ytid);
            }
        };
        ThreadUtils.runOnSubThread(runnable);
    }

    private void addRecordToDB(final String ytid, final ContactRecord dialRecord) {
        VCLog.d(TAG, "addRecordToDB dialRecord : " + DialUtils.printInfo(dialRecord));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Records without a phone number are not written.
                if (dialRecord != null && !TextUtils.isEmpty(dialRecord.phoneNo)) {
                    DialRecordDB.append(dialRecord, ytid);
                }
            }
        };
        ThreadUtils.runOnSubThread(runnable);
    }

    private void updateRecordToDB(final String ytid, final ContactRecord addContactRecord) {
        VCLog.d(TAG, "updateRecordToDB addContactRecord : " + DialUtils.printInfo(addContactRecord));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The update is skipped when dialDate is empty.
                if (addContactRecord != null && !TextUtils.isEmpty(addContactRecord.dialDate)) {
                    DialRecordDB.updateDB(addContactRecord, ytid);
                }
            }
        };
        ThreadUtils.runOnSubThread(runnable);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches SingleHolder,
     * with no explicit locking.
     */
    private static class SingleHolder {
        private final static DialRecordManager INSTANCE = new DialRecordManager();
    }

    public static DialRecordManager getInstance() {
        return SingleHolder.INSTANCE;
    }
}
