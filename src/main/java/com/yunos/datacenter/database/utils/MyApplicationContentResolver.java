/*
 * Builds a ContentResolver that gets and releases content providers by calling hidden methods on
 * the app's main-thread object through reflection. The constructor unwraps the context to its base
 * and reads its mMainThread field. It then checks that each abstract ContentResolver method has a
 * matching method declared here, and caches handles to the main thread's acquire, release,
 * provider-died and not-responding methods, choosing either the plain signature or the one with an
 * extra int user id. Each override invokes whichever handle was found on the cached main-thread
 * object and logs a failure instead of throwing. Callers should check isInitSuccess first, because
 * an early return leaves some handles null.
 */
package com.yunos.datacenter.database.utils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IContentProvider;
import android.os.IBinder;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MyApplicationContentResolver extends ContentResolver {
    private static final String TAG="MyACResolver";

    /**
     * Read from the base context's mMainThread field; it is the receiver of every reflected call
     * below, so setup stops if it is null.
     */
    private Object mainThread;
    /**
     * Read from the context's mUser field only when the user-id form of acquireProvider exists;
     * its id is passed as the user argument.
     */
    private UserHandle mUser;
    /**
     * Each acquire pair holds at most one handle: the plain form takes (Context, String, boolean),
     * and the New form, looked up only when the plain one is missing, adds an int user id before
     * the boolean.
     */
    private Method acquireProviderNew;
    private Method acquireProvider;
    private Method acquireExistingProviderNew;
    private Method acquireExistingProvider;
    private Method releaseProvider;
    private Method handleUnstableProviderDied;
    private Method appNotRespondingViaProvider;
    /**
     * Static ContentProvider helpers for splitting a user id out of an authority;
     * getAuthorityWithoutUserId is looked up only if getUserIdFromAuthority was found.
     */
    private Method getUserIdFromAuthority;
    private Method getAuthorityWithoutUserId;
    private Method getIdentifier;
    /**
     * Set true only after every required lookup completes without throwing; any early return or
     * caught exception leaves it false.
     */
    private boolean initSuccess = false;

    public MyApplicationContentResolver(Context context) {
        super(context);
        Context mContext = context;
        Log.d(TAG, "MyApplicationContentResolver start");
        try {
            // Unwrap one level of ContextWrapper so the field lookups run against the wrapped base
            // context and not the wrapper class.
            if(mContext instanceof ContextWrapper){
                mContext = ((ContextWrapper)mContext).getBaseContext();
            }
            Class contextCls = mContext.getClass();
            Field mainThreadF = null;
            Field mContextF = null;
            // Lookup failures are swallowed here; a missing mMainThread field is handled by the
            // fallback below.
            try {
                mainThreadF = contextCls.getDeclaredField("mMainThread");
            } catch (Exception e) {
            }
            try {
                mContextF = ContentResolver.class.getDeclaredField("mContext");
                mContextF.setAccessible(true);
            } catch (Exception e1) {
            }
            // Fallback: take the mContext held by this context's own ContentResolver and retry the
            // field lookup on its class. If mContextF itself was not found, this line throws into
            // the outer catch and setup fails.
            if(mainThreadF == null){
                mContext = (Context)mContextF.get(mContext.getContentResolver());
                contextCls = mContext.getClass();
                mainThreadF = contextCls.getDeclaredField("mMainThread");
            }
            // When the context was unwrapped or replaced, also store the resolved context in this
            // resolver's inherited mContext field.
            if(context != mContext && mContextF != null){
                mContextF.set(this, mContext);
            }
            mainThreadF.setAccessible(true);
            mainThread = mainThreadF.get(mContext);
            // Without a main-thread object there is nothing to invoke on, so setup stops with
            // initSuccess still false.
            if(mainThread == null){
                return;
            }
            Class mainThreadCls = mainThread.getClass();
            boolean flag = false;
            // Check that every abstract method of ContentResolver has a method declared in this
            // class with the same name, return type and parameter types in order. For example,
            // acquireProvider(Context, String) returning IContentProvider matches the override
            // below. If any abstract method has no match, setup stops.
            Method[] methodArr = ContentResolver.class.getDeclaredMethods();
            Method[] myMethodArr = MyApplicationContentResolver.class.getDeclaredMethods();
            for(Method method : methodArr){
                if(Modifier.isAbstract(method.getModifiers())){
                    flag = false;
                    for(Method findM : myMethodArr){
                        if(findM.getName().equals(method.getName())
                                && findM.getReturnType().equals(method.getReturnType())){
                            Class[] parms = findM.getParameterTypes();
                            Class[] parms1 = method.getParameterTypes();
                            // flag starts true for a same-length candidate and is cleared at the
                            // first parameter type that differs.
                            if(parms.length == parms1.length){
                                flag = true;
                                for(int i=0;i<parms.length;i++){
                                    if(!parms[i].equals(parms1[i])){
                                        flag = false;
                                        break;
                                    }
                                }
                                if(flag){
                                    break;
                                }
                            }
                        }
                    }
                    if(!flag){
                        Log.w(TAG, "MyApplicationContentResolver find not Impl Method:" + method.getName());
                        return;
                    }
                }
            }
            // Try the three-argument signature first; if it is absent, fall back to the form with
            // an int user id, and if that is also missing, getDeclaredMethod throws into the outer
            // catch.
            try {
                acquireProvider = mainThreadCls.getDeclaredMethod("acquireProvider", Context.class, String.class, boolean.class);
                acquireProvider.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
            if(acquireProvider == null){
                acquireProviderNew = mainThreadCls.getDeclaredMethod("acquireProvider", Context.class, String.class, int.class, boolean.class);
                acquireProviderNew.setAccessible(true);
            }
            try {
                acquireExistingProvider = mainThreadCls.getDeclaredMethod("acquireExistingProvider", Context.class, String.class, boolean.class);
                acquireExistingProvider.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
            if(acquireExistingProvider == null){
                acquireExistingProviderNew = mainThreadCls.getDeclaredMethod("acquireExistingProvider", Context.class, String.class, int.class, boolean.class);
                acquireExistingProviderNew.setAccessible(true);
            }
            // Required: getDeclaredMethod throws when the method is absent, so a missing
            // releaseProvider or handleUnstableProviderDied fails setup through the outer catch.
            releaseProvider = mainThreadCls.getDeclaredMethod("releaseProvider", IContentProvider.class, boolean.class);
            if(releaseProvider == null){
                return;
            }
            releaseProvider.setAccessible(true);
            handleUnstableProviderDied = mainThreadCls.getDeclaredMethod("handleUnstableProviderDied", IBinder.class, boolean.class);
            if(handleUnstableProviderDied == null){
                return;
            }
            handleUnstableProviderDied.setAccessible(true);
            
            // Optional: if it is not found, appNotRespondingViaProvider only logs.
            try  {
                appNotRespondingViaProvider = mainThreadCls.getDeclaredMethod("appNotRespondingViaProvider", IBinder.class);
                appNotRespondingViaProvider.setAccessible(true);
            } catch(NoSuchMethodException e){
            }
            // User-id setup runs only for the New acquire form; mUser and getIdentifier are
            // required there, while the authority helpers are optional.
            if(acquireProviderNew != null){
                Field mUserF = contextCls.getDeclaredField("mUser");
                mUserF.setAccessible(true);
                mUser = (UserHandle)mUserF.get(mContext);
                try {
                    getUserIdFromAuthority = ContentProvider.class.getDeclaredMethod("getUserIdFromAuthority", String.class, int.class);
                    getUserIdFromAuthority.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                if(getUserIdFromAuthority != null){
                    getAuthorityWithoutUserId = ContentProvider.class.getDeclaredMethod("getAuthorityWithoutUserId", String.class);
                    getAuthorityWithoutUserId.setAccessible(true);
                }
                getIdentifier = UserHandle.class.getDeclaredMethod("getIdentifier");
                getIdentifier.setAccessible(true);
            }
            initSuccess = true;
            Log.d(TAG, "MyApplicationContentResolver isInitSuccess Success");
        } catch (Exception e) {
            Log.w(TAG, "MyApplicationContentResolver isInitSuccess fail");
            e.printStackTrace();
        }
    }

    public boolean isInitSuccess(){
        return initSuccess;
    }

    /**
     * Stable acquisition reuses the unstable path, so both kinds go through the same reflected
     * acquireProvider call.
     */
    protected IContentProvider acquireProvider(Context context, String name) {
        return acquireUnstableProvider(context, name);
    }

    /**
     * Uses whichever acquireExistingProvider form was found, with false as the trailing flag. With
     * the user-id form, if the authority helpers exist, the name is stripped of its user id and
     * the id is resolved separately; otherwise the whole name is passed with the context user's
     * id. A missing handle or a thrown exception yields null.
     */
    protected IContentProvider acquireExistingProvider(Context context, String name) {
        if(acquireExistingProvider != null){
            try {
                Log.d(TAG, "MyApplicationContentResolver acquireExistingProvider acquireExistingProvider");
                return (IContentProvider)acquireExistingProvider.invoke(mainThread, context, name, false);
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver acquireExistingProvider acquireExistingProvider fail");
                e.printStackTrace();
            }
        } else if(acquireExistingProviderNew != null){
            try {
                if(getUserIdFromAuthority != null){
                    Log.d(TAG, "MyApplicationContentResolver acquireExistingProvider acquireExistingProviderNew 1");
                    return (IContentProvider)acquireExistingProviderNew.invoke(mainThread, context, getAuthorityWithoutUserId.invoke(null, name), resolveUserIdFromAuthority(name), false);
                } else {
                    Log.d(TAG, "MyApplicationContentResolver acquireExistingProvider acquireExistingProviderNew 2");
                    return (IContentProvider)acquireExistingProviderNew.invoke(mainThread, context, name, getIdentifier.invoke(mUser), false);
                }
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver acquireExistingProvider acquireExistingProviderNew fail");
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver acquireExistingProvider null");
        return null;
    }

    /**
     * Stable release reuses the unstable path, so the reflected releaseProvider always gets false
     * as its flag.
     */
    public boolean releaseProvider(IContentProvider provider) {
        return releaseUnstableProvider(provider);
    }

    /**
     * Same branching as acquireExistingProvider, but it calls the main thread's acquireProvider
     * and returns null when nothing could be invoked.
     */
    protected IContentProvider acquireUnstableProvider(Context context, String name) {
        if(acquireProvider != null){
            try {
                Log.d(TAG, "MyApplicationContentResolver acquireUnstableProvider acquireProvider");
                return (IContentProvider)acquireProvider.invoke(mainThread, context, name, false);
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver acquireUnstableProvider acquireProvider fail");
                e.printStackTrace();
            }
        } else if(acquireProviderNew != null){
            try {
                if(getUserIdFromAuthority != null){
                    Log.d(TAG, "MyApplicationContentResolver acquireUnstableProvider acquireProviderNew 1");
                    return (IContentProvider)acquireProviderNew.invoke(mainThread, context, getAuthorityWithoutUserId.invoke(null, name), resolveUserIdFromAuthority(name), false);
                } else {
                    Log.d(TAG, "MyApplicationContentResolver acquireUnstableProvider acquireProviderNew 2");
                    return (IContentProvider)acquireProviderNew.invoke(mainThread, context, name, getIdentifier.invoke(mUser), false);
                }
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver acquireUnstableProvider acquireProviderNew fail");
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver acquireUnstableProvider null");
        return null;
    }

    /**
     * Returns the reflected boolean; if the handle is missing or the invoke throws (including a
     * null result failing the Boolean unboxing), it returns true.
     */
    public boolean releaseUnstableProvider(IContentProvider icp) {
        if(releaseProvider != null){
            try {
                Log.d(TAG, "MyApplicationContentResolver releaseUnstableProvider");
                return (Boolean)releaseProvider.invoke(mainThread, icp, false);
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver releaseUnstableProvider fail");
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver releaseUnstableProvider null");
        return true;
    }

    /**
     * Passes the provider's binder with true as the flag; any exception is logged, not thrown.
     */
    public void unstableProviderDied(IContentProvider icp) {
        if(handleUnstableProviderDied != null){
            try {
                Log.d(TAG, "MyApplicationContentResolver unstableProviderDied");
                handleUnstableProviderDied.invoke(mainThread, icp.asBinder(), true);
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver unstableProviderDied fail");
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver unstableProviderDied null");
    }

    /**
     * Passes only the provider's binder; when the method was not found at setup, this only logs.
     */
    public void appNotRespondingViaProvider(IContentProvider icp) {
        if(appNotRespondingViaProvider != null){
            try {
                Log.d(TAG, "MyApplicationContentResolver appNotRespondingViaProvider");
                appNotRespondingViaProvider.invoke(mainThread, icp.asBinder());
            } catch (Exception e) {
                Log.w(TAG, "MyApplicationContentResolver appNotRespondingViaProvider fail");
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver appNotRespondingViaProvider null");
    }

    /**
     * Calls the static getUserIdFromAuthority with the authority and the context user's id, which
     * getIdentifier reads from mUser. Returns 0 when either handle is missing or the call fails.
     */
    protected int resolveUserIdFromAuthority(String name) {
        if(getUserIdFromAuthority != null && getIdentifier != null){
            try {
                return (Integer)getUserIdFromAuthority.invoke(null, name, getIdentifier.invoke(mUser));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.w(TAG, "MyApplicationContentResolver resolveUserIdFromAuthority null");
        return 0;
    }
}
