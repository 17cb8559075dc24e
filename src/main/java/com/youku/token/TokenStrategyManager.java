/*
 * Loads design tokens from a raw JSON resource and sends each one to a per-category singleton
 * manager chosen by its type string. Each array entry becomes a StrategyTokenJavaBean keyed by its
 * token name. Its value is a map from device-type key to a map of attribute names to string
 * values. The device type starts as DEV_PHONE and becomes DEV_HICAR at construction when
 * DeviceUtil.isHwHiCar() is true. setDeviceType swaps it and clears the caches of the same four
 * managers that received tokens.
 */
package com.youku.token;

import android.content.Context;

import com.alibaba.responsive.util.DeviceUtil;
import com.youku.resource.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenStrategyManager {


    /**
     * Device-type keys; only DEV_PHONE and DEV_HICAR are ever assigned inside this class, but
     * setDeviceType accepts any string.
     */
    protected static final String DEV_PHONE = "dev_phone";
    protected static final String DEV_PAD = "dev_pad";
    protected static final String DEV_HICAR = "dev_hicar";


    private static TokenStrategyManager instance = null;
    private String deviceType = DEV_PHONE;

    /**
     * Token name to parsed bean; when two entries share a token name, HashMap.put keeps the later
     * one.
     */
    private final Map<String, StrategyTokenJavaBean> tokens;


    public TokenStrategyManager(Context context) {
        if (DeviceUtil.isHwHiCar()) {
            deviceType = DEV_HICAR;
        }

        // The whole resource is read to a string first; a JSON error part-way still yields the
        // entries parsed before it.
        tokens = parse(getString(context.getResources().openRawResource(R.raw.token)));

        // HashMap iteration order is unspecified, so the order in which managers receive their
        // tokens is not fixed.
        for (StrategyTokenJavaBean strategyTokenJavaBean : tokens.values()) {
            switch (strategyTokenJavaBean.type) {
                case "foundation-dimen":
                    DimenStrategyTokenManager.getInstance().addToken(strategyTokenJavaBean);
                    break;
                case "foundation-color":
                    ColorStrategyTokenManager.getInstance().addToken(strategyTokenJavaBean);
                    break;
                case "foundation-ratio":
                    RatioValueStrategyTokenManager.getInstance().addToken(strategyTokenJavaBean);
                    break;
                case "foundation-font":
                    FontStrategyTokenManager.getInstance().addToken(strategyTokenJavaBean);
                    break;
                // These types stay in tokens but are not handed to any manager.
                case "component":
                    break;
                case "atom-button":
                    break;
                case "container":
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: [{"token":"t","type":"foundation-font","value":{"dev_phone":{"a":"1"}}}] gives bean
     * t with value {"dev_phone" -> {"a" -> "1"}}. A missing token, type or value, or a non-object
     * value, throws JSONException and ends the whole loop.
     */
    private Map<String, StrategyTokenJavaBean> parse(String json) {
        Map<String, StrategyTokenJavaBean> hashMap = new HashMap<String, StrategyTokenJavaBean>();
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                StrategyTokenJavaBean bean = new StrategyTokenJavaBean();
                bean.token = object.getString("token");
                bean.type = object.getString("type");
                bean.value = new HashMap<>();
                JSONObject value = object.getJSONObject("value");
                for (Iterator<String> iter = value.keys(); iter.hasNext(); ) {
                    // Shadows the field: this is a JSON key from the entry, not the current device
                    // type.
                    String deviceType = iter.next();
                    Map<String, String> map = new HashMap<>();
                    JSONObject attrs = value.getJSONObject(deviceType);
                    for (Iterator<String> attrIter = attrs.keys(); attrIter.hasNext(); ) {
                        String attrName = attrIter.next();
                        String attrValue = attrs.getString(attrName);
                        map.put(attrName, attrValue);
                    }
                    bean.value.put(deviceType, map);
                }

                // A bean is stored only after all its fields parse, so a failing entry never
                // leaves a partial bean.
                hashMap.put(bean.token, bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * The context is used only when the instance is first built; later calls return that instance
     * whatever context they pass.
     */
    public static TokenStrategyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenStrategyManager.class) {
                instance = new TokenStrategyManager(context);

            }
        }

        return instance;
    }

    /**
     * Decodes UTF-8 line by line and appends "\n" after each line, so non-empty output ends with a
     * newline. An IOException returns the text read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    protected void setDeviceType(String deviceType) {
        // Case is ignored, and an unchanged type returns early so the managers' caches are kept.
        if (deviceType.equalsIgnoreCase(this.deviceType)) {
            return;
        }
        this.deviceType = deviceType;
        resetCache();
    }

    private void resetCache() {
        DimenStrategyTokenManager.getInstance().resetCache();
        FontStrategyTokenManager.getInstance().resetCache();
        RatioValueStrategyTokenManager.getInstance().resetCache();
        ColorStrategyTokenManager.getInstance().resetCache();
    }

    protected String getDeviceType() {
        return deviceType;
    }
}
