/*
 * Adds an exposed mmpno string field to the common response fields.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

public class GetMMPNoByNickNameResponseObj extends ResponseObj {
    @Expose
    public String mmpno;
}
