/*
 * Holds call state in one shared instance: the contacts in the call, a room id, a called flag, a
 * call type and a use time, each with a plain getter and setter. The holder class creates the
 * instance on the first getInstance call, and class initialization makes sure only one is built.
 */
package com.youku.videochatbase.data;

import com.youku.videochatbase.bean.ContactRecord;

import java.util.ArrayList;

public class StoreDataFloatingWindow {
    private ArrayList<ContactRecord> mCallingList = new ArrayList<>();
    private String roomId;
    private boolean isCalled;
    private int mCallType;
    private long useTime = 0;

    private static class SingleHolder {
        private static final StoreDataFloatingWindow INSTANCE = new StoreDataFloatingWindow();
    }

    public static StoreDataFloatingWindow getInstance() {
        return SingleHolder.INSTANCE;
    }


    /**
     * Returns the live list, so a caller's changes alter the stored state.
     */
    public ArrayList<ContactRecord> getmCallingList() {
        return mCallingList;
    }

    public void setmCallingList(ArrayList<ContactRecord> mCallingList1) {
        // Stores a shallow clone, so later adds or removes on the caller's list do not show here,
        // but the ContactRecord objects are shared; a null argument throws.
        this.mCallingList = (ArrayList<ContactRecord>) mCallingList1.clone();

    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isCalled() {
        return isCalled;
    }

    public void setCalled(boolean called) {
        isCalled = called;
    }

    public int getmCallType() {
        return mCallType;
    }

    public void setmCallType(int mCallType) {
        this.mCallType = mCallType;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    /**
     * Empties only the calling list; room id, flag, type and use time keep their values.
     */
    public void clearData(){
        if (this.mCallingList !=null ) {
            this.mCallingList.clear();
        }

    }
}
