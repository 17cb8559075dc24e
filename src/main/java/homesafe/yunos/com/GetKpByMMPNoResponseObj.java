/*
 * Adds a public kp string field, exposed to Gson, to the common response.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

public class GetKpByMMPNoResponseObj extends ResponseObj {
    @Expose
    public String kp;
}
