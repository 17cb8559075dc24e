/*
 * Defines a string check interface with two implementations: one accepts every value, the other
 * rejects null or empty. A factory maps integer type constants to shared instances of these
 * checks. Callers look a check up by type and call checkValue on it.
 */
package com.yunos.tv.ut;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ValueCheck {
    /**
     * The four-character text "null", not a null reference.
     */
    protected static final String NullValue = "null";

    public interface IValueCheck {
        boolean checkValue(String value);
    }

    public static class EmptyValueCheckImpl implements IValueCheck {
        @Override
        public boolean checkValue(String value) {
            // Accepts everything, including null and the empty string.
            return true;
        }
    }

    public static class NotEmptyValueCheck implements IValueCheck {
        @Override
        public boolean checkValue(String value) {
            // TextUtils.isEmpty counts both null and length zero as empty, so a single space still
            // passes.
            return !TextUtils.isEmpty(value);
        }
    }

    public static final int EMPTY_VALUE_CHECK_TYPE = 0;
    public static final int NOTEMPTY_VALUE_CHECK_TYPE = 1;

    public static class ValueCheckFactory {
        /**
         * Filled once by the static block below; every caller gets the same instances, so
         * implementations must hold no per-call state.
         */
        protected static Map<Integer, IValueCheck> mValueCheckMap = new HashMap<Integer, IValueCheck>();
        protected static ValueCheckFactory mInstance = new ValueCheckFactory();

        static {
            mValueCheckMap.put(EMPTY_VALUE_CHECK_TYPE, new EmptyValueCheckImpl());
            mValueCheckMap.put(NOTEMPTY_VALUE_CHECK_TYPE, new NotEmptyValueCheck());
        }

        private ValueCheckFactory() {
        }

        public static ValueCheckFactory getInstance() {
            return mInstance;
        }

        public static IValueCheck getCheckValueImplByType(int type) {
            // The int is autoboxed as the key; any type other than 0 or 1 returns null.
            return mValueCheckMap.get(type);
        }
    }
}
