/*
 * Holds the in-memory friend list and the signed-in user's own record, and syncs both from a
 * friends-list request. init loads the list from ContactRecordDB and the self record from
 * SharedPreferences on a sub thread, then a Timer refetches every SECOND seconds, and an ACCS
 * friend-list event triggers an extra fetch. Each successful response splits self from friends,
 * saves self, rewrites the database on a sub thread, sorts friends by id and, if the sorted list
 * differs, replaces mContactList and posts "contact_updated_all". mContactList stays null until
 * init2 or removeAll assigns it.
 */
package com.youku.videochatbase.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.utils.CommonUtils;
import com.youku.videochatbase.utils.ContactRecordDB;
import com.youku.videochatsdk.accs.ACCSEventType;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.AliRtcConstants;
import com.youku.videochatsdk.utils.ConsumeTime;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.MtopResponse;

public class ContactManager implements ISubscriber {
    public static String TAG = "ContactManager";
    /**
     * Name of the SharedPreferences file that holds the self record.
     */
    public static String SELF_INFO_PREFERENCE_NAME = "user_device_info";
    private static ContactManager mInstance;
    /**
     * Kept in ContactComparatorById order after each load or sync, since isContactChanged compares
     * it position by position.
     */
    private ArrayList<ContactRecord> mContactList;
    /**
     * Sync period in seconds; 1800 becomes a 30-minute Timer period once multiplied by 1000.
     */
    private static long SECOND = 1800L;
    /**
     * 当前登录的用户信息
     */
    private ContactRecord mSelfInfo;


    /**
     * 私有化只允许构造单例
     */
    private ContactManager() {

    }

    /**
     * Returns the live list, not a copy; after a sync replaces the field, an earlier caller still
     * holds the old list until it calls again.
     */
    public ArrayList<ContactRecord> getContactList() {
        return mContactList;
    }

    /**
     * Lazy creation with double-checked locking; the lock is taken only while no instance exists
     * yet.
     */
    public static ContactManager getInstance() {
        if (mInstance == null) {
            synchronized (ContactManager.class) {
                if (mInstance == null) {
                    mInstance = new ContactManager();
                }
            }
        }
        return mInstance;
    }

    private TimerTask mTimerTask;
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    /**
     * One Timer thread runs every UpdateTimerTask; this class cancels tasks on it but never the
     * Timer itself.
     */
    private Timer mTimer = new Timer();
    private Context mContext;

    /**
     * Loading runs on a sub thread through init2, while the subscription is made at once on the
     * calling thread, so onEvent can run before init2 finishes.
     */
    public void init() {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                init2();
            }
        });
        EventKit.getGlobalInstance()
                .subscribe(this, new String[]{ACCSEventType.ACCS_UPDATE_FRIENDLIST.getEvent()}, 1, true, 5);
    }

    public void init2() {
        ArrayList<ContactRecord> friendList = ContactRecordDB.getRecordFromDB();
        VCLog.v(TAG, "init contact from db:" + friendList.size());
        for (ContactRecord record:friendList) {
            VCLog.v(TAG, record.toString());
        }

        mSelfInfo = getSelfUserInfoPreferences();
        // Sorted before it is published so the held list has the order the sync comparison
        // expects.
        Collections.sort(friendList, new ContactComparatorById());
        mContactList = friendList;

        VCLog.v(TAG,"mSelfInfo" + mSelfInfo);
        VCLog.v(TAG,"friendList:" + mContactList);
        mTimerTask = new UpdateTimerTask();//每隔SECOND秒更新一次通讯录
        // Zero delay starts the first network sync as soon as the database load is done.
        mTimer.schedule(mTimerTask, 0, SECOND * 1000);
    }

    /**
     * Takes a period in seconds and acts only when it differs from the current one and init2 has
     * already created a task. A TimerTask cannot be scheduled twice, so the old one is cancelled
     * and a fresh one scheduled with zero delay, which also fetches immediately.
     */
    public void updateSchudelSyncTime(long value){
        if (value != SECOND && mTimer != null && mTimerTask != null) {
            VCLog.v(TAG, "updateSchudelSyncTime:" + value);
            this.mTimerTask.cancel();
            this.mTimerTask = new UpdateTimerTask();
            SECOND = value;
            this.mTimer.schedule(this.mTimerTask, 0, SECOND * 1000);
        }
    }

    /**
     * Runs on the Timer's thread and starts one scheduled fetch per period.
     */
    class UpdateTimerTask extends TimerTask{

        @Override
        public void run() {
            ayncRequestContactData(RefreshEnum.SCHEDULE_UPDATE);
        }
    }


    /**
     * Tags why a fetch ran; this class passes only SCHEDULE_UPDATE and ACCS_NOTIFY_UPDATE, and the
     * value is only logged.
     */
    public enum RefreshEnum {
        INIT(0),
        LOGIN_CHANGED(1),
        SCHEDULE_UPDATE(2),
        ACCS_NOTIFY_UPDATE(3);
        private int refreshWay;

        public int getRefreshWay() {
            return refreshWay;
        }

        RefreshEnum(int refreshWay) {
            this.refreshWay = refreshWay;
        }
    }

    public void ayncRequestContactData(RefreshEnum refreshEnum){
        VCLog.v(TAG , "ayncRequestContactData begin, type: "+ refreshEnum);
        MTopSDK.getFriendsList("", AliRtcConstants.OTTPID, new MTopSDK.OnMTopCallbackListener() {
            @Override
            public void onSuccess(MtopResponse response) {
                VCLog.v(TAG ,  "ayncRequestContactData end! Request onSuccess");
                mRequesting.set(false);
                if(response == null){
                    VCLog.e(TAG, "onSuccess mtopResponse is null.");
                    return;
                }
                String retCode = response.getRetCode();
                String requestResult ;
                // The raw body bytes are decoded with the platform default charset; without a body
                // the response's toString is used instead.
                if(response.getBytedata() != null){
                    requestResult = new String(response.getBytedata());
                }else{
                    requestResult = response.toString();
                }
                VCLog.v(TAG , "requestResult:" + requestResult);
                // Case-insensitive check of the return code; any other code is only logged and
                // leaves the list and self record unchanged.
                if (retCode.equalsIgnoreCase("SUCCESS")) {
                    JSONObject parseObj = JSON.parseObject(requestResult);
                    JSONObject obj = parseObj.getJSONObject("data");
                    JSONArray array = obj.getJSONArray("result");
                    ArrayList<ContactRecord> friendList = new ArrayList<>();
                    ContactRecord self = new ContactRecord();

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject dataObj = array.getJSONObject(i);
                        String friendId = dataObj.getString("friendId");
                        String name = dataObj.getString("username");
                        String avatar = dataObj.getString("avatar");
                        String province = dataObj.getString("province");
                        String city = dataObj.getString("city");
                        String phone = dataObj.getString("phone");
                        String selfId = dataObj.getString("userId");
                        ContactRecord record = new ContactRecord(friendId, phone, name, avatar, province, city);
                        // The entry whose friendId equals its own userId is the signed-in user; it
                        // is marked with "1" and kept out of the friend list. If no entry matches,
                        // self stays an empty ContactRecord, and that empty record is what gets
                        // saved.
                        if (friendId != null && friendId.equals(selfId)) {
                            record.setMySelfMobile("1");//用于判断当前登录的记录
                            self = record;
                        }else{
                            friendList.add(record);
                        }
                        VCLog.v(TAG, "Record:" + record.toString());
                    }
                    //保存数据到本地
                    saveSelfUserInfoPreferences(self);
                    // Reads back what was just written, only to log it; the getter returns null
                    // unless both the saved id and phone are non-blank.
                    ContactRecord self2 = getSelfUserInfoPreferences();
                    if (self2 != null) {
                        VCLog.v(TAG, "self:" + self2.toString());
                    }
                    mSelfInfo = self;

                    //更新到数据库里面
                    updateDatabase(mContactList, friendList);
                    // Sorted only after updateDatabase has taken its copies, with the held list
                    // still in place as the old side of the diff, and before isContactChanged,
                    // whose positional check needs both lists in id order.
                    Collections.sort(friendList, new ContactComparatorById());
                    ConsumeTime.end(TAG, "Collections.sort");
                    //判断通讯录是否有变更
                    if (isContactChanged(friendList)) {
                        VCLog.v(TAG , "Sync contact changed!");
                        // Replaced only on a real difference, so "contact_updated_all" goes out
                        // once per change, posted on the UI thread.
                        mContactList = friendList;
                        //同步
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventKit.getGlobalInstance().post(new Event("contact_updated_all", null), true);
                            }
                        });
                    }else{
                        VCLog.v(TAG , "Sync contact no changed!");
                    }
                } else {
                    VCLog.v(TAG ,  "ayncRequestContactData end! Request onSuccess but ret = false");
                }
            }

            @Override
            public void onNormalError(MtopResponse response) {
                // Both error callbacks only log; the held list and self record keep their previous
                // values.
                VCLog.e(TAG ,  "ayncRequestContactData end! Request onNormalError: "+response.toString());
                mRequesting.set(false);
            }

            @Override
            public void onSystemError(MtopResponse response) {
                VCLog.e(TAG ,  "ayncRequestContactData end! Request onSystemError: "+response.toString());
                mRequesting.set(false);
            }
        });
    }

    /**
     * 通过电话号码获得联系人
     */
    public ContactRecord getContactInfoByPhone(String phone){
        // Checks the self record first, then returns the first list entry with that phone in id
        // order; blank input gives null.
        if(StringUtils.isEmpty(phone)){
            return null;
        }
        if(mSelfInfo != null && phone.equals(mSelfInfo.getPhoneNo())){
            return mSelfInfo;
        }
        for (ContactRecord record: this.mContactList){
            if(record == null){
                continue;
            }
            if(phone != null && phone.equals(record.getPhoneNo())){
                return record;
            }
        }
        return null;
    }

    /**
     * 通过userId获得联系人
     */
    public ContactRecord getContactInfoByUser(String userId){
        // Same order as the phone lookup: the self record first, then the first list entry with
        // exactly that id; null entries are skipped.
        if(StringUtils.isEmpty(userId)){
            return null;
        }
        if(mSelfInfo != null && userId.equals(mSelfInfo.getId())){
            return mSelfInfo;
        }
        for (ContactRecord record: this.mContactList){
            if(record == null){
                continue;
            }
            if(userId.equals(record.getId())){
                return record;
            }
        }
        return null;
    }

    /**
     * 获得用户自己的信息
     */
    public ContactRecord getSelfInfo() {
        return mSelfInfo;
    }

    /**
     * The self record matches only on an exact nickname, while list entries match when their
     * nickname starts with the text. The first hit in id order wins, so "Li" returns whichever of
     * "Lily" and "Lina" has the lower id.
     */
    public ContactRecord getContactInfoByNameFuzzy(String name){
        if(StringUtils.isEmpty(name)){
            return null;
        }
        if(mSelfInfo != null && name.equals(mSelfInfo.getNickName())){
            return mSelfInfo;
        }
        for (ContactRecord record: this.mContactList){
            String nickName = record.getNickName();
            if(nickName != null && nickName.startsWith(name)){
                return record;
            }
        }
        return null;
    }

    /**
     * Changes only the first in-memory record with the same id; nothing is written to
     * ContactRecordDB, no event is posted and the self record is not searched.
     */
    public void updateDialDate(ContactRecord record){
        if(record == null || StringUtils.isEmpty(record.getId())){
            return;
        }
        for (ContactRecord dbRecord : mContactList){
            if(dbRecord.getId().equals(record.getId())){
                dbRecord.dialDate = record.dialDate;
                break;
            }
        }
    }

    /**
     * 用于更新群组列表的人员昵称
     */
    public boolean updateContact(ContactRecord record){
        // Copies the nickname onto the first list entry with the same id, otherwise onto the self
        // record. An unknown id is appended at the end, not at its sorted place. Any record with
        // an id is then appended to ContactRecordDB, and the update event is posted on the calling
        // thread.
        if(record == null || StringUtils.isEmpty(record.getId())){
            return false;
        }
        boolean hasEqual = false;
        for (ContactRecord dbRecord : mContactList){
            if(dbRecord.getId().equals(record.getId())){
                dbRecord.nickName = record.nickName;
                hasEqual = true;
                break;
            }
        }

        if(!hasEqual){
            if(mSelfInfo != null && record.getId().equals(mSelfInfo.getId())){
                mSelfInfo.nickName = record.nickName;
                hasEqual = true;
            }
        }

        if(!hasEqual){
            mContactList.add(record);
        }
        ContactRecordDB.append(record);
        EventKit.getGlobalInstance().post(new Event("contact_updated_all", null), true);
        return true;
    }

    /**
     * Removes every entry with that id, not just the first, deletes it from ContactRecordDB and
     * posts the event on the calling thread; userId must be non-null since equals is called on it.
     */
    public boolean removeContact(String userId){
        Iterator<ContactRecord> iterator = mContactList.iterator();
        while (iterator.hasNext()){
            ContactRecord record = iterator.next();
            if(userId.equals(record.getId())){
                iterator.remove();
            }
        }
        ContactRecordDB.deleteRecord(userId);
        EventKit.getGlobalInstance().post(new Event("contact_updated_all", null), true);
        return true;
    }

    /**
     *
     * @return 需要删除的数据
     */
    private Set<String> getDeleteData(List<ContactRecord> oldList, List<ContactRecord> newList){
        // Set difference of ids: old {1, 2, 3} and new {2, 3, 4} give {1}, the ids to delete from
        // the database.
        Set<String> oldSet = new HashSet<>();
        for(ContactRecord record : oldList){
            oldSet.add(record.getId());
        }
        VCLog.v(TAG , "oldSet:" + oldSet.toString());
        Set<String> newSet = new HashSet<>();
        for(ContactRecord record : newList){
            newSet.add(record.getId());
        }
        VCLog.v(TAG , "newSet:" + newSet.toString());
        oldSet.removeAll(newSet);
        VCLog.v(TAG , "result:" + oldSet.toString());
        return oldSet;
    }

    private boolean updateDatabase(List<ContactRecord> oldList, List<ContactRecord> newList){
        // Copies are taken now on the calling thread, and the sub thread works only on them, not
        // on the lists passed in.
        List<ContactRecord> copyOldList = CommonUtils.deepCopy(oldList);
        List<ContactRecord> copyNewList = CommonUtils.deepCopy(newList);
        VCLog.v(TAG , "copyOldList:" + copyOldList.toString());
        VCLog.v(TAG , "copyNewList:" + copyNewList.toString());
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                //删除
                Set<String> removeList = getDeleteData(copyOldList, copyNewList);
                VCLog.v(TAG , "removeList:" + removeList.toString());
                // Deletes first, then appends every record of the new list, including records that
                // were already stored.
                for(String id : removeList){
                    ContactRecordDB.deleteRecord(id);
                }
                //保存
                VCLog.v(TAG , "newList:" + copyNewList.toString());
                for(ContactRecord record : copyNewList){
                    VCLog.v(TAG, "record:" + record.toString());
                    ContactRecordDB.append(record);
                }
            }
        });
        // Returned before the sub thread runs, so true says nothing about whether the database
        // writes succeeded.
        return true;
    }

    private void mockData(){
        ArrayList<ContactRecord> contactList = new ArrayList<>();
        for(int i=0;i<20;i++){
            contactList.add(new ContactRecord("1000", "13800000000", "测试用户", "http://images.example/product/image/sample.png", "北京", "北京"));
        }
        mContactList = contactList;
    }

    @Override
    public void onEvent(Event event) {
        VCLog.d(TAG,"ContactManager msgType : " + event.eventType);
        // Only the ACCS friend-list event triggers a refetch; other event types are only logged.
        if (event.eventType.equals(ACCSEventType.ACCS_UPDATE_FRIENDLIST.getEvent())) {
            ayncRequestContactData(RefreshEnum.ACCS_NOTIFY_UPDATE);
        }
    }

    /**
     * 判断新同步的通讯录跟持有的通讯录是否相同
     */
    private boolean isContactChanged(List<ContactRecord> newList) {
        // Size first, then each position with ContactRecord.equals; a different order alone counts
        // as a change, which is why both lists are sorted by id.
        if(this.mContactList.size() != newList.size()){
            return true;
        }
        int length = this.mContactList.size();
        for(int i=0;i<length;i++){
            ContactRecord oldData = this.mContactList.get(i);
            ContactRecord newData = newList.get(i);
            if(!oldData.equals(newData)){
                return true;
            }
        }
        return false;
    }

    static class ContactComparatorById implements Comparator<ContactRecord> {
        @Override
        public int compare(ContactRecord r1, ContactRecord r2) {
            // Numeric order when both ids parse as int, so "9" sorts before "10". Otherwise,
            // including ids beyond int range, string order is used, and a null id compares equal
            // to anything.
            try {
                Integer i1 = Integer.parseInt(r1.getId());
                Integer i2 = Integer.parseInt(r2.getId());
                return i1.compareTo(i2);
            }catch (Exception e){
                if(r1.getId() == null || r2.getId() == null){
                    return 0;
                }
                return r1.getId().compareTo(r2.getId());
            }
        }
    }

    /**
     * 获得个人信息 phone、id、avatar并保存
     */
    private final String SELF_KEY_ID = "self_id";
    /**
     * Keys in the preferences file, one for each self-record field.
     */
    private final String SELF_KEY_PHONE = "self_phone";
    private final String SELF_KEY_AVATAR = "self_avatar";
    private final String SELF_KEY_NICK_NAME = "self_nick_name";
    private final String SELF_KEY_PROVINCE = "self_province";
    private final String SELF_KEY_CITY = "self_city";

    /**
     * Builds a record only when both the saved id and phone are non-blank; a missing key reads as
     * "" and gives null. VCAliRtcConfig.sContext must be set before this runs.
     */
    private ContactRecord getSelfUserInfoPreferences(){
        SharedPreferences preferences = VCAliRtcConfig.sContext.getSharedPreferences(SELF_INFO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(SELF_KEY_ID, "");
        String phone = preferences.getString(SELF_KEY_PHONE, "");
        String avatar = preferences.getString(SELF_KEY_AVATAR, "");
        String nickName = preferences.getString(SELF_KEY_NICK_NAME, "");
        String province = preferences.getString(SELF_KEY_PROVINCE, "");
        String city = preferences.getString(SELF_KEY_CITY, "");
        if(StringUtils.isNotBlank(id) && StringUtils.isNotBlank(phone)) {
            ContactRecord record = new ContactRecord(phone);
            record.setId(id);
            record.setPhoneNo(phone);
            record.setAvatarUrl(avatar);
            record.setNickName(nickName);
            record.setProvince(province);
            record.setCity(city);
            return record;
        }
        return null;
    }

    /**
     * Writes the six fields as separate edits, each applied on its own; record must not be null.
     */
    public void saveSelfUserInfoPreferences(ContactRecord record){
        SharedPreferences preferences = VCAliRtcConfig.sContext.getSharedPreferences(SELF_INFO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(SELF_KEY_ID, record.getId()).apply();
        preferences.edit().putString(SELF_KEY_PHONE, record.getPhoneNo()).apply();
        preferences.edit().putString(SELF_KEY_AVATAR, record.getAvatarUrl()).apply();
        preferences.edit().putString(SELF_KEY_NICK_NAME, record.getNickName()).apply();
        preferences.edit().putString(SELF_KEY_PROVINCE, record.getProvince()).apply();
        preferences.edit().putString(SELF_KEY_CITY, record.getCity()).apply();
    }

    /**
     * Clears the self-info preferences and all database records, resets self to null and the list
     * to empty rather than null, then posts the update event on the UI thread. The timer keeps its
     * schedule, so a later sync can fill both again.
     */
    public void removeAll() {
        SharedPreferences preferences = VCAliRtcConfig.sContext.getSharedPreferences(SELF_INFO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
        ContactRecordDB.deleteAll();
        getInstance().mSelfInfo = null;
        getInstance().mContactList = new ArrayList<>();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventKit.getGlobalInstance().post(new Event("contact_updated_all", null), true);
            }
        });
    }
}
