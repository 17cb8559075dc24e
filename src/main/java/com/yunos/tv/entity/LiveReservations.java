/*
 * Holds one live entry tied to a match, with team names, badges and goals, live and match status
 * and ids. An entry is built from an org.json object or copied from another instance, and equals
 * compares it by liveId alone.
 */
package com.yunos.tv.entity;

import android.util.Log;

import com.yunos.tv.config.BusinessConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveReservations implements Serializable{
    public String guestTeamBadge;
    public int guestTeamGoal;
    public String guestTeamName;
    public String homeTeamBadge; // 主队Logo
    public int homeTeamGoal; // 主队得分
    public String homeTeamName; // 主队名称
    public String isPay ;
    public String liveId ; // 直播id
    public int liveStatus ;  //直播状态
    public String mark;
    public String matchId; // 关联对阵ID
    public int matchStatus; // 关联对阵状态
    public String matchTime;// 开始时间
    public String matchTitle; // 对阵标题
    public String programId; // 关联节目ID
    public String liveUri;
    /**
     * Neither parseFromJson nor the copy constructor sets date, so it stays 0 on both paths.
     */
    public long date;

    public LiveReservations() {
    }

    /**
     * Returns a new instance even for a null object, with every field left at its default. For a
     * non-null object, missing keys give "" through optString and 0 through optInt, so no string
     * field is null afterwards. When BusinessConfig.DEBUG is on, liveStatus and the raw JSON are
     * logged first.
     */
    public static LiveReservations parseFromJson(JSONObject obj) {
        LiveReservations liveInfo = new LiveReservations();
        if(obj != null) {
        	  if (BusinessConfig.DEBUG) {
        		  Log.d("ReservationInfo", obj.optInt("liveStatus") +"=ReservationInfo===" + obj.toString());
                  }
                liveInfo.guestTeamBadge=obj.optString("guestTeamBadge");
        		liveInfo.guestTeamGoal=obj.optInt("guestTeamGoal");
        		liveInfo.guestTeamName=obj.optString("guestTeamName");
        		liveInfo.homeTeamBadge=obj.optString("homeTeamBadge");
        		liveInfo.homeTeamGoal=obj.optInt("homeTeamGoal");
        		liveInfo.homeTeamName =obj.optString("homeTeamName");
        		liveInfo.isPay=obj.optString("isPay");
        		liveInfo.liveId=obj.optString("liveId");
        		liveInfo.liveStatus=obj.optInt("liveStatus");
        		liveInfo.mark=obj.optString("mark");
        		liveInfo.matchId=obj.optString("matchId");
        		liveInfo.matchStatus=obj.optInt("matchStatus");
        		liveInfo.matchTime=obj.optString("matchTime");
        		liveInfo.matchTitle=obj.optString("matchTitle");
        		liveInfo.programId=obj.optString("programId");
        		liveInfo.liveUri=obj.optString("liveUri");
        	
        }
        return liveInfo;
    }
    	
    /**
     * Copies every field except date; a null argument yields an object with default values.
     */
    public LiveReservations(LiveReservations info) {
        if(info != null) {
            this.guestTeamBadge=info.guestTeamBadge;
            this.guestTeamGoal=info.guestTeamGoal;
            this.guestTeamName=	info.guestTeamName;
            this.homeTeamBadge=info.homeTeamBadge;
            this.homeTeamGoal=info.homeTeamGoal;
            this.homeTeamName =info.homeTeamName;
            this.isPay=info.isPay;
            this.liveId=info.liveId;
            this.liveStatus=info.liveStatus;
            this.mark=info.mark;
            this.matchId=info.matchId;
            this.matchStatus=info.matchStatus;
            this.matchTime=info.matchTime;
            this.matchTitle=info.matchTitle;
            this.programId=info.programId;
            this.liveUri=	info.liveUri;
        }
    }

    /**
     * Two entries are equal when their liveIds are equal or both null, whatever the other fields
     * hold, so a copy with updated goals still compares equal to the older one.
     */
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        return (obj instanceof LiveReservations) &&
                (((LiveReservations)obj).liveId == null ? liveId == null : ((LiveReservations)obj).liveId.equals(liveId));
    }
}
