/*
 * Holds a reservation and decides when two reservations are the same one: equals matches on any
 * single non-empty id among id, show_id and liveId. Because two records can match on different
 * ids, no one id can serve as the hash, so hashCode returns 0 for all. Equal objects therefore
 * always share a hash, and hash-based collections compare each item by equals.
 */
package com.yunos.tv.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A programme or live show the user reserved.
 */
public class UserReservations implements Serializable {
    public String id;
    public String show_id;
    public String liveId;
    public String name;
    public String picUrl;
    public long date;

    public UserReservations() {
    }

    public UserReservations(String id, String showId, String liveId) {
        this.id = id;
        this.show_id = showId;
        this.liveId = liveId;
    }

    /** Never null; missing keys give "". */
    public static UserReservations parseFromJson(JSONObject obj) {
        UserReservations r = new UserReservations();
        if (obj != null) {
            r.id = obj.optString("id");
            r.show_id = obj.optString("show_id");
            r.liveId = obj.optString("liveId");
            r.name = obj.optString("name");
            r.picUrl = obj.optString("picUrl");
            // optLong gives 0 when date is absent or not a number.
            r.date = obj.optLong("date");
        }
        return r;
    }

    private static boolean same(String a, String b) {
        // Null or empty ids never match, so two records whose ids are all empty are unequal unless
        // they are the same object.
        return a != null && a.length() > 0 && a.equals(b);
    }

    /** Equal when any of the ids (id, show_id, liveId) match. */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserReservations)) {
            return false;
        }
        UserReservations o = (UserReservations) obj;
        return same(id, o.id) || same(show_id, o.show_id) || same(liveId, o.liveId);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
