/*
 * Runs jobs and messages on one dedicated background thread that has its own Looper. The
 * constructor starts a JobThread and then blocks in getLooper until that thread has prepared its
 * Looper. It then binds a JobHandler to that Looper, and every post, send, remove and has call
 * goes through that handler. Messages reach the overridable handleMessage through a weak reference
 * held by the static JobHandler. Thread names come from a counter shared by all instances.
 */
package com.youku.raptor.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.youku.raptor.foundation.thread.ThreadAdapter;
import com.youku.raptor.foundation.utils.Log;

import java.lang.ref.WeakReference;

public class AsyncHandler {
    private static final String TAG = "AsyncHandler"; 
    private JobHandler mHandler = null;
    private JobThread mCurrThread = null;
    
    /**
     * Shared by every instance; the method is synchronized so concurrent constructions get
     * distinct numbers. Post-increment means the first thread is named AsyncHandler_0, the next
     * AsyncHandler_1.
     */
    private static int mThreadInitNumber = 0;
    private static synchronized int nextThreadNum() {
        return mThreadInitNumber++;
    }
    
    public AsyncHandler() {
        this(Process.THREAD_PRIORITY_DEFAULT);
    }
    
    /**
     * priority is an android.os.Process thread priority, applied inside the worker thread once its
     * Looper exists. start must come before getLooper, because getLooper returns null for a thread
     * that is not alive.
     */
    public AsyncHandler(int priority) {
        mCurrThread = new JobThread(priority);
        mCurrThread.start();
        mHandler = new JobHandler(this, mCurrThread.getLooper());
    } 
    
    public Thread getThread() {
        return mCurrThread.mThread;
    }
    
    /**
     * Returns -1 until the worker thread has begun run, and again after its loop has exited.
     */
    public int getThreadId() throws IllegalThreadStateException{
        if(mCurrThread == null) {
            throw new IllegalThreadStateException("thread doesn't run yet !");
        }
        return mCurrThread.getThreadId();
    }
    
    /**
     * Ends Looper.loop so the worker thread finishes. Returns false when the thread is no longer
     * alive.
     */
    public boolean quit() {
        return mCurrThread.quit();
    }
    
    /**
     * When the caller already is the worker thread, the job runs synchronously rather than being
     * queued behind pending messages.
     */
    public void runOnThread(Runnable job) {
        if (mCurrThread != null && Thread.currentThread() != mCurrThread.mThread) {
            post(job);
        } else {
            job.run();
        }
    }

    public void post(Runnable job) {
        mHandler.post(job);
    }

    public void postDelayed(Runnable job, long delayMillis) {
        mHandler.postDelayed(job, delayMillis);
    }

    public void postAtTime(Runnable job, long uptimeMillis) {
        mHandler.postAtTime(job, uptimeMillis);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * A delay of 0 or less sends at once; a positive delay is measured from now in uptime
     * milliseconds.
     */
    public boolean sendMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if(delayMillis > 0) {
            return mHandler.sendMessageDelayed(msg,delayMillis);
        }
        return mHandler.sendMessage(msg);
    }
    
    /**
     * A null obj matches messages with any obj.
     */
    public boolean hasMessages(int what) {
        return mHandler.hasMessages(what, null);
    }

    /**
     * @return true if the message exists in a queue.
     */
    public boolean hasMessages(int what,Object obj) {
        return mHandler.hasMessages(what, obj);
    }

    /**
     * Does nothing by default; subclasses override it to handle messages from sendMessage, and it
     * always runs on the worker thread.
     */
    public void handleMessage(Message msg) {
    }
    
    /**
     * Static, so it has no implicit link to the outer instance; the weak reference is its only
     * path to it.
     */
    protected static class JobHandler extends Handler {
        WeakReference<AsyncHandler> mThisWRef;
        
        public JobHandler(AsyncHandler thisWRef, Looper Looper) {
            super(Looper);
            mThisWRef = new WeakReference<AsyncHandler>(thisWRef);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null) return;
            
            AsyncHandler    thisRef = mThisWRef.get();
            // Once the AsyncHandler has been collected, each message is logged and dropped.
            if(thisRef == null) {
                Log.w(TAG, "JobHandler, handleMessage, refrence is null");
                return;
            }
            
            thisRef.handleMessage(msg);
        }
    }
    
    public class JobThread implements Runnable {
        Thread  mThread;
        Looper  mLooper;
        int     mTid = -1;
        String  mName;
        int     mPriority;
        
        public JobThread(int priority) {
            mName = "AsyncHandler_" + nextThreadNum();
            mPriority = priority;
            mThread = ThreadAdapter.newThread(this, mName);
        }
        
        public void run() {
            // The tid is recorded on the worker thread itself, so it reads -1 until the thread
            // actually runs.
            mTid = Process.myTid();
            Looper.prepare();
            // Publishing the Looper under the lock and calling notifyAll wakes any getLooper
            // caller waiting below.
            synchronized (this) {
                mLooper = Looper.myLooper();
                notifyAll();
            }
            // setThreadPriority affects the calling thread, which is why it is called here rather
            // than in the constructor.
            Process.setThreadPriority(mPriority);
            Looper.loop();
            // Reached only after quit makes Looper.loop return.
            mTid = -1;
        }
        
        void start() {
            mThread.start();
        }
        
        public Looper getLooper() {
            if (!mThread.isAlive()) {
                return null;
            }
            // If the thread has been started, wait until the looper has been created.
            synchronized (this) {
                // Rechecking isAlive keeps a waiter from blocking forever if the thread dies
                // before creating its Looper. Interrupts are swallowed and the wait continues.
                while (mThread.isAlive() && mLooper == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return mLooper;
        }
        
        public boolean quit() {
            Looper looper = getLooper();
            if (looper != null) {
                looper.quit();
                return true;
            }
            
            return false;
        }
        
        public int getThreadId() {
            return mTid;
        }
    }
}
