/*
 * Stands alone instead of extending ResponseObj, exposing its own status, message and a data map
 * of strings.
 */
package homesafe.yunos.com;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class VerifyTaobaoIDTokenResponseObj {

    @Expose public int status;
    @Expose public String message;
    @Expose public Map<String,String> data;
}
