/*
 * Adds a toString that prints the current referent, which shows as null once the referent has been
 * collected.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.lang.ref.WeakReference;

/**
 * A weak reference that shows its referent in logs.
 */
public class WeakReferenceEx<T> extends WeakReference<T> {
    public WeakReferenceEx(T referent) {
        super(referent);
    }

    @Override
    public String toString() {
        return "WeakReferenceEx[" + get() + "]";
    }
}
