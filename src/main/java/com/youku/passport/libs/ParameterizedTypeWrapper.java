/*
 * Implements ParameterizedType by hand for a raw class and its type arguments. The arguments are
 * copied on the way in and on the way out, so callers cannot change them.
 */
package com.youku.passport.libs;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A generic type built at run time, e.g. CommonResult of User, for Gson to parse into.
 */
public class ParameterizedTypeWrapper implements ParameterizedType {
    private final Class<?> mRaw;
    private final Type[] mArgs;

    public ParameterizedTypeWrapper(Class<?> raw, Type[] args) {
        mRaw = raw;
        // A null argument array becomes an empty one. raw must be non-null, because equals and
        // hashCode call it.
        mArgs = null == args ? new Type[0] : args.clone();
    }

    @Override
    public Type[] getActualTypeArguments() {
        return mArgs.clone();
    }

    @Override
    public Type getRawType() {
        return mRaw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType p = (ParameterizedType) o;
        // Equal to any ParameterizedType with the same raw type, no owner and equal argument
        // arrays.
        return mRaw.equals(p.getRawType()) && null == p.getOwnerType()
                && Arrays.equals(mArgs, p.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mArgs) ^ mRaw.hashCode();
    }
}
