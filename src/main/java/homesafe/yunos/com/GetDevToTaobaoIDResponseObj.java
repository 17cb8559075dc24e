/*
 * Adds an exposed TaobaoIDList, a list of string-to-string maps, to the common response fields.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Map;

public class GetDevToTaobaoIDResponseObj extends ResponseObj {
    @Expose
    public ArrayList<Map<String,String>> TaobaoIDList;
}
