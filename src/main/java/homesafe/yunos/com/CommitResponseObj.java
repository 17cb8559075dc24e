/*
 * Adds a docid field to the common response fields, marked @Expose so Gson includes it.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

public class CommitResponseObj extends ResponseObj {
    @Expose
    public String docid;
}
