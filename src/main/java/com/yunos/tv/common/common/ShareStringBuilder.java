/*
 * Gives each thread one reusable builder with an initial capacity of 256 characters, held in a
 * ThreadLocal and cleared on every getStringBuilder call. The append overloads chain, and toString
 * reads the text. A builder must be used up before the same thread calls getStringBuilder again,
 * since that call empties the text it holds.
 */
package com.yunos.tv.common.common;

/**
 * A per-thread reused StringBuilder: getStringBuilder hands back this thread's builder emptied.
 */
public class ShareStringBuilder {
    private static final ThreadLocal<ShareStringBuilder> sLocal = new ThreadLocal<ShareStringBuilder>() {
        @Override
        protected ShareStringBuilder initialValue() {
            return new ShareStringBuilder();
        }
    };

    private final StringBuilder mBuilder = new StringBuilder(256);

    public static ShareStringBuilder getStringBuilder() {
        ShareStringBuilder builder = sLocal.get();
        // setLength(0) keeps the allocated capacity, so repeated use avoids reallocating. A nested
        // getStringBuilder call on the same thread wipes an outer caller's text.
        builder.mBuilder.setLength(0);
        return builder;
    }

    public ShareStringBuilder append(String s) {
        mBuilder.append(s);
        return this;
    }

    public ShareStringBuilder append(Object o) {
        mBuilder.append(o);
        return this;
    }

    public ShareStringBuilder append(int i) {
        mBuilder.append(i);
        return this;
    }

    public ShareStringBuilder append(long l) {
        mBuilder.append(l);
        return this;
    }

    public ShareStringBuilder append(char c) {
        mBuilder.append(c);
        return this;
    }

    public ShareStringBuilder append(boolean b) {
        mBuilder.append(b);
        return this;
    }

    public int length() {
        return mBuilder.length();
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
