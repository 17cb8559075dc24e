/*
 * Plain data holder, with public fields, for one token entry read from the token file.
 */
package com.youku.token;

import java.util.Map;

/**
 * One token of the token file: its name, its type ("foundation-dimen", "foundation-color", ...)
 * and its values per device type, each a map of attributes such as "value".
 */
public class StrategyTokenJavaBean {
    public String token;
    public String type;
    public Map<String, Map<String, String>> value;
}
