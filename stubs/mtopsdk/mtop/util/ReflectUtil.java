/* Stand-in for the mtop SDK's data conversions (stubs/). */
package mtopsdk.mtop.util;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectUtil {
    /** The map as a JSON object of strings: {"k":"v",...}; null entries are left out. */
    public static String convertMapToDataStr(Map<String, String> map) {
        Map<String, String> clean = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    clean.put(e.getKey(), e.getValue());
                }
            }
        }
        return JSON.toJSONString(clean);
    }
}
