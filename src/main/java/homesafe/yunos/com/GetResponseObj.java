/*
 * Adds an exposed colmuns string map and a docid to the common response.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class GetResponseObj extends ResponseObj {
    @Expose
    public Map<String,String> colmuns;
    @Expose public String docid;
}
