/*
 * Request parameter names, action names and table names, grouped in that order. All of them are
 * static but non-final strings, so none are compile-time constants.
 */
package homesafe.yunos.com;

public class ConstNames {
    /**
     * Parameter keys. accounttype maps to account_type, the only key whose string differs from the
     * suffix of its field name.
     */
    public static String param_name_requestid = "requestid";
    public static String param_name_taobaonickname = "taobaonickname";
    public static String param_name_token = "token";
    public static String param_name_action = "action";
    public static String param_name_devid = "devid";
    public static String param_name_raskey = "raskey";
    public static String param_name_taobaoid = "taobaoid";
    public static String param_name_devname = "devname";
    public static String param_name_extra = "extra";
    public static String param_name_timestamp = "timestamp";
    public static String param_name_accounttype = "account_type";
    public static String param_name_mmpno = "mmpno";

    /**
     * Action values. get_taobaoid_monitor maps to get_taobaoid_monitor_list and user_unbind maps
     * to userunbinddev, while the get_mmpno and get_kp actions drop the underscores. The rest
     * match their field suffix.
     */
    public static String action_name_register = "register";
    public static String action_name_undoregister = "undoregister";
    public static String action_name_grant = "grant";
    public static String action_name_ungrant = "ungrant";
    public static String action_name_get_taobaoid_monitor = "get_taobaoid_monitor_list";
    public static String action_name_get_monitor_granted = "get_monitor_granted";
    public static String action_name_user_unbind = "userunbinddev";
    public static String action_name_get_mmpno_by_nickname = "getmmpnobynickname";
    public static String action_name_get_kp_by_mmpno = "getkpbymmpno";

    /**
     * Table names. devmaptaobaoid and taobaoidmapdev name two tables whose strings list the same
     * parts in opposite order.
     */
    public static String table_name_device = "device";
    public static String table_name_devmaptaobaoid = "permission_device_taobaoid";
    public static String table_name_taobaoidmapdev = "permission_taobaoid_device";

}
