// Stub: stand-in for the maker's UT analytics SDK (not served): tracks the page shown now and
// sends a page hit (event 2001) with its stay time when the page goes away.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class UTPageHitHelper {
    private static final UTPageHitHelper sInst = new UTPageHitHelper();

    private static class PageInfo {
        String name;
        long since;
        Map<String, String> props = new HashMap<>();
    }

    private final Map<Object, PageInfo> mPages = new WeakHashMap<>();
    private String mCurPage;
    private String mLastPage;

    public static UTPageHitHelper getInstance() {
        return sInst;
    }

    public synchronized String getCurrentPageName() {
        return mCurPage;
    }

    /**
     * A page shows; a page tracked as IUTPageTrack gives its own name and properties.
     */
    public void pageAppear(Object page) {
        if (page == null) {
            return;
        }
        IUTPageTrack track = page instanceof IUTPageTrack ? (IUTPageTrack) page : null;
        pageAppear(page, track != null ? track.getPageName() : null);
        if (track != null) {
            updatePageProperties(page, track.getPageProperties());
        }
    }

    /**
     * A page leaves: its page hit, if it appeared, is sent.
     */
    public void pageDisAppear(Object page) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(page);
    }

    synchronized void pageAppear(Object page, String name) {
        PageInfo info = new PageInfo();
        info.name = (name == null || name.isEmpty()) ? page.getClass().getSimpleName() : name;
        info.since = System.currentTimeMillis();
        mPages.put(page, info);
        mCurPage = info.name;
    }

    /**
     * Forgets a page that goes away without leaving, sending nothing.
     */
    public synchronized void pageDestroyed(Object page) {
        PageInfo info = mPages.remove(page);
        if (info != null && info.name.equals(mCurPage)) {
            mCurPage = null;
        }
    }

    synchronized void updatePageProperties(Object page, Map<String, String> props) {
        PageInfo info = mPages.get(page);
        if (info != null && props != null) {
            info.props.putAll(props);
        }
    }

    /**
     * The page hit of a page that leaves, or null when the page never appeared.
     */
    synchronized Map<String, String> pageLeft(Object page) {
        PageInfo info = mPages.remove(page);
        if (info == null) {
            return null;
        }
        Map<String, String> hit = new HashMap<>(info.props);
        hit.put(UTHitBuilders.FIELD_PAGE, info.name);
        hit.put(UTHitBuilders.FIELD_EVENTID, "2001");
        hit.put(UTHitBuilders.FIELD_ARG1, mLastPage == null ? "" : mLastPage);
        hit.put(UTHitBuilders.FIELD_ARG3, String.valueOf(System.currentTimeMillis() - info.since));
        mLastPage = info.name;
        if (info.name.equals(mCurPage)) {
            mCurPage = null;
        }
        return hit;
    }
}
