/*
 * An AspectJ aspect that runs after any method or constructor annotated with UtTrack, when its
 * arguments match either a single View or the four-argument shape (parent, view, position, id).
 * Both advice methods do the same thing. They read the view's tag stored under R.string.ut_tagkey
 * and, if it is a UTArgs, pass it to the UtManager singleton to send. A null view is ignored, and
 * a missing or wrong-typed tag is only logged.
 */
package com.yunos.tv.ut;

import android.util.Log;
import android.view.View;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.businesscommon.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class UtTrackImpl {
    protected static final String TAG = "UtTrackImpl";

    @Pointcut("execution(@com.yunos.tv.ut.UtTrack * *(..))")
    public void onAspectAnnattnUtTrackMethod() {
    }

    @Pointcut("execution(@com.yunos.tv.ut.UtTrack *.new(..))")
    public void onAspectAnnattnUtTrackConstructor() {
    }

    @After(value = "(onAspectAnnattnUtTrackMethod() || onAspectAnnattnUtTrackConstructor())&&args(view)", argNames = "view")
    public void onViewClick(JoinPoint joinPoint, View view) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "onViewClick view:" + view);
        }

        if (null == view) {
            return;
        }

        // The key is a resource id, so only a tag stored under that same key is found here; a tag
        // set with plain setTag is not.
        Object utTagHolder = view.getTag(R.string.ut_tagkey);
        // Anything that is not a UTArgs, including a missing tag, is logged instead of sent, so
        // nothing is reported for that click.
        if(null != utTagHolder && utTagHolder instanceof UTArgs) {
            UTArgs utArgs = (UTArgs)utTagHolder;

            UtManager.getInstance().send(utArgs);
        } else {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "utTagHolder error:" + utTagHolder);
            }
        }
    }

    /**
     * Binds only four-argument signatures whose second argument is a View and whose last two are
     * int and long; parent may be any type, and position and id are only logged.
     */
    @After(value = "(onAspectAnnattnUtTrackMethod() || onAspectAnnattnUtTrackConstructor())&&args(parent,view,position,id)", argNames = "parent,view,position,id")
    public void onItemClick(JoinPoint joinPoint, Object parent, View view, int position, long id) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "onItemClick view:" + view + " position:" + position);
        }

        if (null == view) {
            return;
        }

        Object utTagHolder = view.getTag(R.string.ut_tagkey);
        if(null != utTagHolder && utTagHolder instanceof UTArgs) {
            UTArgs utArgs = (UTArgs)utTagHolder;

            UtManager.getInstance().send(utArgs);
        } else {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "utTagHolder error:" + utTagHolder);
            }
        }
    }
}
