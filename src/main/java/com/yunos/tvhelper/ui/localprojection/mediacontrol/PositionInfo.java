package com.yunos.tvhelper.ui.localprojection.mediacontrol;

public class PositionInfo {
    /** Track duration, formatted as H:MM:SS */
    private String trackDuration = "00:00:00"; 
    /** 媒体信息 */
    private String trackURI = "";
    /** relative time position */
    private String relTime = "00:00:00";         
    /** absolute time position */
    private String absTime = "00:00:00";                             
    /** relative time position */      
    @SuppressWarnings("unused")
    private int relCount = Integer.MAX_VALUE;
    /** absolute time position */                   
    @SuppressWarnings("unused")
    private int absCount = Integer.MAX_VALUE;                       

    public PositionInfo(long trackNr, String trackDuration, String trackURI, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    /**
     * Total duration of the track.
     */
    public String getTrackDuration(){
        return this.trackDuration;
    }
    
    /**
     * Scheme specific part of the current track's URI.
     */
    public String getTrackURI() {
        return trackURI;
    }

    /**
     * Elapsed time of the current track.
     */
    public String getRelTime() {
        return relTime;
    }
    
    /**
     * A null duration counts as 0 seconds.
     */
    public long getTrackDurationSeconds() {
        return getTrackDuration() == null ? 0 : fromTimeString(getTrackDuration());
    }

    /**
     * An elapsed time of null or "NOT_IMPLEMENTED" counts as 0 seconds.
     */
    public long getTrackElapsedSeconds() {
        return getRelTime() == null || getRelTime().equals("NOT_IMPLEMENTED")
                ? 0 : fromTimeString(getRelTime());
    }

    /**
     * Example: 45 s of 180 s gives 45 / 1.8 = 25. A zero on either side returns 0, which also
     * keeps the division away from a zero duration.
     */
    public int getElapsedPercent() {
        long elapsed =  getTrackElapsedSeconds();
        long duration = getTrackDurationSeconds();
        if(elapsed != 0 && duration != 0) {
            return new Double(elapsed / (duration / 100.0)).intValue();
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "(PositionInfo) " + " RelTime: " + getRelTime() + " Duration: " + getTrackDuration()
            + " Percent: " + getElapsedPercent();
    }

    /**
     * Parses an H:MM:SS time string.
     *
     * @return The time in seconds.
     */
    public static long fromTimeString(String timeString) {
        // Example: "1:02:03" gives 3600 + 120 + 3 = 3723. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, a fraction of the seconds is dropped, and other non-digits
        // throw NumberFormatException. Fields after the third are ignored.
        String[] t = timeString.split(":");
        return Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2].split("\\.")[0]);
    }
}
