/*
 * Keeps one instance per process that passes storage broadcasts on to its listeners. Adding the
 * first listener registers a receiver for the mounted, removed, unmounted, bad-removal and eject
 * broadcasts, and removing the last listener unregisters it. A mounted broadcast goes to
 * onSdCardMouted and the other four go to onSdCardRemoved. The list itself has no locking; the
 * broadcasts arrive on the main thread of the registering context.
 */
package com.yunos.tvhelper.ui.localprojection.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the external storage is removed or mounted. One receiver serves all
 * listeners; it is registered while at least one listener is set.
 */
public class ListenSDCardState {

    public interface ListenSDCardStateListener {
        void onSdCardRemoved();

        void onSdCardMouted();
    }

    private static ListenSDCardState mInst;

    private final Context mCtx;
    private final List<ListenSDCardStateListener> mListeners = new ArrayList<ListenSDCardStateListener>();
    /**
     * Tracks whether the receiver is registered, so it is registered once and unregistered only
     * when it was registered. unregisterReceiver throws IllegalArgumentException for a receiver
     * that isn't registered.
     */
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Works on a copy, so a listener that removes itself inside its callback doesn't break
            // the loop with a ConcurrentModificationException.
            List<ListenSDCardStateListener> listeners =
                    new ArrayList<ListenSDCardStateListener>(mListeners);
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                for (ListenSDCardStateListener l : listeners) {
                    l.onSdCardMouted();
                }
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                    || Intent.ACTION_MEDIA_EJECT.equals(action)) {
                for (ListenSDCardStateListener l : listeners) {
                    l.onSdCardRemoved();
                }
            }
        }
    };

    private ListenSDCardState(Context ctx) {
        // The application context is kept because the static instance outlives any one caller; a
        // context with no application context is kept as it is.
        mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized ListenSDCardState getListenSDCardState(Context ctx) {
        if (mInst == null) {
            mInst = new ListenSDCardState(ctx);
        }
        return mInst;
    }

    public void setListenSDCardStateListener(ListenSDCardStateListener l) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast.
        if (l == null || mListeners.contains(l)) {
            return;
        }
        mListeners.add(l);
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Storage broadcasts carry a file: uri, so a filter without this scheme would match
            // none of them.
            filter.addDataScheme("file");
            mCtx.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
    }

    public void removeListenSDCardStateListener(ListenSDCardStateListener l) {
        // Removing a listener that isn't in the list changes nothing, and the receiver stays
        // registered until the list is empty.
        mListeners.remove(l);
        if (mListeners.isEmpty() && mRegistered) {
            mCtx.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
