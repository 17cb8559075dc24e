/*
 * Provides static checks that either throw or log. Each message names the check's caller, found by
 * walking the stack.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

/**
 * Checks of conditions the code relies on. A failed logic check logs and throws
 * {@link AssertError}; a failed warn check only logs.
 */
public class AssertEx {
    private static final String TAG = "AssertEx";

    /** Thrown when a checked condition does not hold. */
    public static class AssertError extends RuntimeException {
        public AssertError(String msg) {
            super(msg);
        }
    }

    public static void logic(boolean condition) {
        logic("", condition);
    }

    public static void logic(String msg, boolean condition) {
        if (!condition) {
            // For example, logic("send pending", false) gives "assert failed: send pending,
            // caller: X.m(F.java:n)". An empty message leaves out the ": ..." part.
            String desc = "assert failed" + (StrUtil.isValidStr(msg) ? (": " + msg) : "") + ", caller: " + caller();
            LogEx.e(TAG, desc);
            throw new AssertError(desc);
        }
    }

    public static void warn(String msg, boolean condition) {
        if (!condition) {
            LogEx.w(TAG, "warning: " + msg + ", caller: " + caller());
        }
    }

    /** The array must be empty; each left-over element is logged before the check fails. */
    public static void checkEmptyArr(Object[] arr, String desc) {
        // A null or empty array passes. Otherwise every element is logged before the failing logic
        // check throws.
        if (arr != null && arr.length > 0) {
            for (Object obj : arr) {
                LogEx.e(TAG, "left-over " + desc + ": " + obj);
            }
            logic("not empty: " + desc + ", count: " + arr.length, false);
        }
    }

    /**
     * Skips frames of AssertEx, Thread and dalvik, so the first remaining frame is the code that
     * called the check.
     */
    private static String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stack) {
            String cls = e.getClassName();
            if (!cls.equals(AssertEx.class.getName()) && !cls.equals(Thread.class.getName())
                    && !cls.startsWith("dalvik.") && !cls.startsWith("java.lang.Thread")) {
                return LogEx.tag(cls) + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
            }
        }
        return "unknown";
    }
}
