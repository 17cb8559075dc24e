/*
 * Sends mtopsdk statistics events to TBS.Ext.commitEvent through reflection, so the SDK does not
 * link against that class at compile time. Each of the three signatures used has its own cached
 * Method and a looked-up flag. All three share the loaded class, which is passed as the receiver
 * of the static call. Each commit overload gets its method lazily, invokes it when found, and logs
 * any failure as a warning without throwing. unInit clears the flags so the next commit looks the
 * methods up again.
 */
package mtopsdk.common.util;

import java.lang.reflect.Method;

/**
 * Commits UT events to TBS.Ext, looked up by reflection.
 */
public class UTAdapter {

    private static final String TAG                          = "mtopsdk.UTAdapter";

    private static final String MTOPSDK_UT_TAG               = "MTOPSDK";

    /**
     * commit(String, int, String) prefixes the page name with this, for example "login" becomes
     * "MTOPSDK.login".
     */
    private static final String MTOPSDK_UT_TAG_PREFIX        = MTOPSDK_UT_TAG + ".";

    /**
     * Public event IDs that callers pass as the int event argument.
     */
    public static final int MTOPSDK_EVENT_PERFORMANCE        = 64301;

    public static final int MTOPSDK_EVENT_CACHE               = 64302;

    public static final int MTOPSDK_EVENT_FILE_UPLOAD        = 64303;

    public static final int MTOPSDK_EVENT_LINK_MULTIPLEXING  = 64350;

    public static final int MTOPSDK_EVENT_PERFORMANCE_STATISTICS  = 64351;

    public static final int MTOPSDK_EVENT_ERROR_COMMON       = 64390;

    public static final int MTOPSDK_EVENT_ERROR              = 64391;

    /**
     * Paired with getMethod: once the flag is true the cached value is returned, even if it is
     * null after a failed lookup.
     */
    private static Method   commitMethod    = null;

    private static boolean  getMethod       = false;

    private static Method netPerfCommitMethod    = null;
    
    private static boolean  netPerfGetMethod       = false;

    private static Method netExcepCommitMethod    = null;
    
    private static boolean  netExcepGetMethod       = false;

    /**
     * Shared by all three lookups and overwritten by each one, and used only as the receiver of
     * the static invoke.
     */
    private static Class<?> cls             = null;

    public static void commit(int eventID, String arg1) {
        try {
            // The int is boxed into the array, and reflection unboxes it for the int parameter.
            Object[] param = new Object[]{MTOPSDK_UT_TAG, eventID, arg1};
            Method method = getMethod();
            // The returned method is the same object as commitMethod, so checking one and invoking
            // the other is equivalent.
            if (method != null && cls != null) {
                commitMethod.invoke(cls, param);
            }
        } catch (Exception e) {
            // Lookup and invocation errors, including exceptions thrown inside commitEvent, are
            // logged here and not propagated.
            TBSdkLog.w(TAG, StackTraceUtil.getCustomStackTrace(e, "UTAdapter commit(int eventId, String msg) failed ---"));
        }
    }

    public static void commit(String pageName, int eventId, String msg){

        try {
            // Unlike commit(int, String), the page name is sent with the prefix instead of the
            // bare tag.
            Object[] param = new Object[]{MTOPSDK_UT_TAG_PREFIX+pageName, eventId, msg};
            Method method = getMethod();
            if (method != null && cls != null) {
                commitMethod.invoke(cls, param);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG, StackTraceUtil.getCustomStackTrace(e, "UTAdapter commit(String pageName,int eventId, String msg) failed ---"));
        }
    }

    public static void commit(final String pageName, final int eventId, Object arg1, Object arg2, Object arg3, String... args){

        try {
        	// The varargs array is passed as a single element, so it binds to the String[]
        	// parameter. The page name is sent without a prefix.
        	Object[] param = new Object[]{pageName, eventId, arg1,arg2,arg3,args};
        	Class<?>[] paramType = new Class[]{String.class,int.class, Object.class,Object.class,Object.class,String[].class};
            // paramType matters only on the first lookup; later calls return the cached method
            // whatever types are passed.
            Method method = getNetPerfMethod(paramType);
            if (method != null && cls != null) {
            	netPerfCommitMethod.invoke(cls, param);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG, StackTraceUtil.getCustomStackTrace(e, "UTAdapter commit(String pageName,int eventId, Object arg1,Object arg2,Object arg3,String ... kvs) failed ---"));
        }
    
    }

    public static void commit(int eventId, Object arg1, Object arg2, Object arg3){

        try {
            // Matches commitEvent(int, Object, Object, Object), with the event ID first and no
            // page name.
            Object[] param = new Object[]{eventId,arg1,arg2,arg3};
            Class<?>[] paramType = new Class[]{int.class,Object.class,Object.class,Object.class};
            Method method = getNetExcepMethod(paramType);
            if (method != null && cls != null) {
            	netExcepCommitMethod.invoke(cls, param);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG, StackTraceUtil.getCustomStackTrace(e, "UTAdapter commit(int eventId, Object arg1,Object arg2,Object arg3) failed---"));
        }
    
    }
    
    
    /**
     * Looks up commitEvent(String, int, Object) through UTAdapter's own class loader, at most once
     * per unInit cycle.
     */
    public static Method getMethod() {
        if (getMethod) {
            return commitMethod;
        }
        try {
            String methodName = "commitEvent";
            Class<?>[] paramType = new Class[]{String.class, int.class, Object.class};
            // The binary name with "$" is needed because Ext is a nested class of TBS.
            String className = "com.taobao.statistic.TBS$Ext";
            ClassLoader loader = UTAdapter.class.getClassLoader();
            cls = loader.loadClass(className);
            if (cls != null) {
                commitMethod = cls.getDeclaredMethod(methodName, paramType);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG,
                    StackTraceUtil.getCustomStackTrace(e, "Connot Found \"TBS.Ext.commitEvent(String, int, Object)\" Method ---"));
        }

        // Set even after a failure, so a missing class or method is not searched for again on
        // every commit.
        getMethod = true;
        return commitMethod;
    }
    
    /**
     * Looks up the six-parameter commitEvent once and caches the result, or null, in
     * netPerfCommitMethod.
     */
    public static Method getNetPerfMethod(Class<?>[] paramType) {
        if (netPerfGetMethod) {
            return netPerfCommitMethod;
        }
        try {
            String methodName = "commitEvent";
            String className = "com.taobao.statistic.TBS$Ext";
            ClassLoader loader = UTAdapter.class.getClassLoader();
            cls = loader.loadClass(className);
            if (cls != null) {
            	netPerfCommitMethod = cls.getDeclaredMethod(methodName, paramType);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG,
                    StackTraceUtil.getCustomStackTrace(e, "Connot Found \"TBS.Ext.commitEvent(String, int, Object, Object, Object, String...)\" Method ---"));
        }

        // Set even when the lookup failed, caching the null result.
        netPerfGetMethod = true;
        return netPerfCommitMethod;
    }
    
    /**
     * Looks up the four-parameter commitEvent once and caches it in netExcepCommitMethod.
     */
    public static Method getNetExcepMethod(Class<?>[] paramType) {
        if (netExcepGetMethod) {
            return netExcepCommitMethod;
        }
        try {
            String methodName = "commitEvent";
            String className = "com.taobao.statistic.TBS$Ext";
            ClassLoader loader = UTAdapter.class.getClassLoader();
            cls = loader.loadClass(className);
            if (cls != null) {
            	netExcepCommitMethod = cls.getDeclaredMethod(methodName, paramType);
            }
        } catch (Exception e) {
            TBSdkLog.w(TAG, StackTraceUtil.getCustomStackTrace(e, "Connot Found \"TBS.Ext.commitEvent(int, Object, Object, Object)\" Method ---"));
        }

        // Set regardless of success, like the other two flags.
        netExcepGetMethod = true;
        return netExcepCommitMethod;
    }
    
    /**
     * Only the flags are reset; the cached methods stay until the next lookup overwrites them.
     */
    public static void unInit(){
    	getMethod = false;
    	netPerfGetMethod = false;
    	netExcepGetMethod = false;
    }
}
