/*
 * Common body of service responses as bound by Gson: taobaoid, devid, message, kp, havanaid,
 * status and requestid. Each field is marked @Expose and has a plain getter and setter. Subclasses
 * add fields specific to each action on top of these.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

public class ResponseObj {
    public String getTaobaoid() {
        return taobaoid;
    }
    public void setTaobaoid(String taobaoid) {
        this.taobaoid = taobaoid;
    }
    public String getDevid() {
        return devid;
    }
    public void setDevid(String devid) {
        this.devid = devid;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    @Expose
    private String taobaoid;
    @Expose
    private String devid;
    @Expose
    private String message;
    @Expose
    private String kp;
    public String getKp() {
        return kp;
    }
    public void setKp(String kp) {
        this.kp = kp;
    }

    @Expose
    private String havanaid;

    public String getHavanaid() {
        return havanaid;
    }
    public void setHavanaid(String havanaid) {
        this.havanaid = havanaid;
    }

    /**
     * status is a primitive int, so when the JSON lacks the key it stays 0. Callers therefore
     * cannot tell a missing status from an explicit 0.
     */
    @Expose
    private int status;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    @Expose
    private String requestid;
    public String getRequestid() {
        return requestid;
    }
    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

}
