// Stub: stand-in for the maker's file uploader SDK (not served): the uploader's global settings.
package com.uploader.export;

import android.content.Context;
import android.util.SparseArray;

public class UploaderGlobal {
    private static Context sCtx;
    private static final SparseArray<String> sElements = new SparseArray<>();
    private static IUploaderDependency sDependency;

    public static synchronized void setContext(Context ctx) {
        sCtx = ctx;
    }

    public static synchronized Context retrieveContext() {
        return sCtx;
    }

    /**
     * Element 0 is the app key.
     */
    public static synchronized void putElement(int index, String value) {
        sElements.put(index, value);
    }

    public static synchronized String getElement(int index) {
        return sElements.get(index);
    }

    public static synchronized void putDependency(IUploaderDependency dependency) {
        sDependency = dependency;
    }

    public static synchronized IUploaderDependency getDependency() {
        return sDependency;
    }
}
