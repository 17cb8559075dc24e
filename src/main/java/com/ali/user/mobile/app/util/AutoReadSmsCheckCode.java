/*
 * Polls the device SMS inbox on a background thread for a check code and hands the first match to
 * a callback. readsms starts one worker thread. That thread first records the id of the newest
 * inbox message, then circleRead queries the inbox about every 2.5 seconds until a code is found,
 * the timeout passes or dispose is called. readSms fetches the five newest messages from a fixed
 * address. matchSmsContent keeps only messages newer than the recorded id, from an allowed sender
 * prefix, whose body matches the template. The flags mStop and mReading and the id mLastSmsId are
 * shared between the caller and the worker thread.
 */
package com.ali.user.mobile.app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ali.user.mobile.core.dataprovider.DataProviderFactory;
import com.ali.user.mobile.core.log.AliUserLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoReadSmsCheckCode {
    private static final String TAG = AutoReadSmsCheckCode.class.getSimpleName();
    private AutoReadSmsCheckCodeCallBack mCallBack;
    private long mlastSmsTime;
    private long mBaseTime;
    /**
     * Id of the newest inbox message when reading began; only messages with a larger id count, so
     * codes already in the inbox are ignored. Zero lets every message qualify.
     */
    private long mLastSmsId = 0;
    /**
     * mStop ends the polling loop and the row scan; mReading blocks a second worker thread while
     * one is running.
     */
    private boolean mStop = true;
    private boolean mReading = false;

    /**
     * The worker sees the stop at its next check of mStop, between polls or between cursor rows.
     */
    public void dispose() {
        mStop = true;
        mReading = false;
        mLastSmsId = 0;
    }

    public AutoReadSmsCheckCode(AutoReadSmsCheckCodeCallBack callBack) {
        mCallBack = callBack;
        mLastSmsId = 0;
        mlastSmsTime = System.currentTimeMillis();

    }

    /**
     * @param senderRule  sms sender prefixes, without any space.
     * @param template    check code template in sms, likes "\\d{6}"
     * @param temGroup    template role group
     * @param baseTime    wave baseline
     * @param readTime    read timeout in seconds
     * @param callBackTag message's tag
     */
    public void readsms(final String template, final int temGroup, final Long baseTime, final int readTime, final String callBackTag, final String... senderRule) {
        // Updated on every call, even while a read is already running; it is only written to the
        // log.
        mBaseTime = baseTime;
        // A call made while reading only refreshes mBaseTime and neither starts another thread nor
        // restarts the timeout.
        if (!mReading) {
            mReading = true;
            mStop = false;
            mLastSmsId = 0;
            Runnable currentRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        // Timeout in milliseconds, e.g. readTime 60 gives 60000.
                        long ts = readTime * 1000;
                        // Sets mLastSmsId to the newest inbox message before polling, so a code is
                        // taken only from a message that arrives after this point.
                        mlastSmsTime = readLastSmsDate();
                        circleRead(senderRule, template, temGroup, callBackTag, start, ts);
                    } catch (Exception e) {

                    } finally {
                        // Runs after a found code, a timeout or any exception, so a later readsms
                        // call can start a fresh read.
                        mReading = false;
                        mStop = true;
                        mLastSmsId = 0;

                    }
                }
            };
            new Thread(currentRunnable).start();
        }

    }

    /**
     * Loops while not stopped and within ts milliseconds of start; the first nonempty code is
     * passed to the callback on this worker thread, and the next loop check then exits.
     */
    private void circleRead(String[] senderRule, final String template, final int temGroup, final String callBackTag, long start, long ts) {
        String smsval = null;
        long lastTime = System.currentTimeMillis();
        while (!mStop && (System.currentTimeMillis() - start) < ts) {
            if (!TextUtils.isEmpty(smsval)) {
                break;
            }
            try {
                // Spaces reads about 2500 ms apart: if the last read began 1000 ms ago the thread
                // sleeps 1500 ms, and if it began over 2500 ms ago it does not sleep at all.
                long sleep = System.currentTimeMillis() - lastTime;
                sleep = 2500 - sleep;
                if (sleep > 0) {
                    Thread.sleep(sleep);
                }
            } catch (InterruptedException e) {
                // nothing
            }
            lastTime = System.currentTimeMillis();
            smsval = readSms(senderRule, template, temGroup);
            if (!TextUtils.isEmpty(smsval)) {
                mCallBack.OnAutoReadSms(smsval);
                AliUserLog.d(TAG, "sms is:" + smsval);
            } else {
                AliUserLog.d(TAG, "read sms value is empty");
            }
        }
    }

    /**
     * Returns the date of the newest inbox message and stores its id in mLastSmsId; with an empty
     * inbox or a SQLite error it returns the current time and leaves the id unchanged.
     */
    private long readLastSmsDate() {
        long lastDate = System.currentTimeMillis();
        Cursor cur = null;
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            String[] smsAttrs = new String[] { BaseColumns._ID, "date" };
            cur = DataProviderFactory.getApplicationContext().getContentResolver().query(uri, smsAttrs,
                null, null, "date desc "
                          + "limit 1");
            if (cur.moveToFirst()) {
                int indexDate = cur.getColumnIndex("date");
                mLastSmsId = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                lastDate = cur.getLong(indexDate);
                // A zero date is replaced by the current time.
                if (lastDate == 0) {
                    lastDate = System.currentTimeMillis();
                }
            }
        } catch (SQLiteException e) {
            AliUserLog.d(TAG, "can not read sms" + e.toString());

        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return lastDate;
    }

    // \\d{6}  template  1 group 
    private String readSms(String sender[], String template, int group) {
        String smsval = null;
        Pattern p = null;
        Cursor cur = null;
        try {
            p = Pattern.compile(template);
            Uri uri = Uri.parse("content://sms/inbox");
            String[] smsAttrs = new String[] { BaseColumns._ID, "address", "person", "body",
                "date", "type", "protocol", "read" };
            // Newest five messages from one fixed address, newest first; the sender prefixes are
            // checked afterwards in matchSmsContent.
            cur = DataProviderFactory.getApplicationContext().getContentResolver().query(uri, smsAttrs,
                "address=95188", null, "date desc limit "
                                       + "5");
            // matchSmsContent expects the cursor already on its first row; with no rows the result
            // stays null.
            if (cur.moveToFirst()) {
                int indexAddress = cur.getColumnIndex("address");
                int idIndex = cur.getColumnIndex(BaseColumns._ID);
                int indexBody = cur.getColumnIndex("body");
                int indexDate = cur.getColumnIndex("date");
                int indexType = cur.getColumnIndex("type");
                int indexProtocol = cur.getColumnIndex("protocol");
                smsval = matchSmsContent(sender, group, cur, p, indexAddress, indexBody, indexDate, indexType, indexProtocol, idIndex);
            }
        } catch (SQLiteException e) {
            AliUserLog.d(TAG, "can not read sms" + e.toString());

        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return smsval;
    }

    /**
     * Scans rows from the current one onward and returns the first code found, or null if none
     * matches or mStop is set.
     */
    private String matchSmsContent(String[] sender, int group, Cursor cur, Pattern p,
                                   int indexAddress, int indexBody, int indexDate, int indexType,
                                   int indexProtocol, int idIndex) {
        String smsval = null;
        do {
            if (mStop) {
                break;
            }
            String strAddress = cur.getString(indexAddress);
            String strbody = cur.getString(indexBody);
            long longDate = cur.getLong(indexDate);
            int intType = cur.getInt(indexType);
            int intProtocol = cur.getInt(indexProtocol);
            AliUserLog.d(TAG, "address:" + strAddress);
            AliUserLog.d(TAG, "body:" + strbody);
            long ts = longDate - mBaseTime;
            AliUserLog.d(TAG, "date:" + longDate);
            AliUserLog.d(TAG, "mBaseTime:" + mBaseTime);
            AliUserLog.d(TAG, "ts=date - mBaseTime:" + ts);
            Long smsId = cur.getLong(idIndex);
            AliUserLog.d(TAG, "smsId:" + smsId);
            boolean sendByAlipay = false;
            // Skips messages that were already present when reading began. Example: with
            // mLastSmsId 120, a message with id 121 is checked and one with id 118 is not.
            if (smsId > mLastSmsId) {
                // The address must start with one of the sender prefixes; an empty prefix list
                // matches nothing.
                for (String seder : sender) {
                    if (!TextUtils.isEmpty(strAddress) && strAddress.startsWith(seder)) {
                        sendByAlipay = true;
                        break;
                    }
                }

                if (sendByAlipay && intType == 1 && intProtocol == 0) {
                    Matcher m = p.matcher(strbody);
                    if (m.find()) {
                        // Example: template "\\d{6}" with group 0 on body "code 123456" gives
                        // "123456".
                        smsval = m.group(group);
                    }
                }
            } else {
                AliUserLog.d(TAG, "mLastSmsId:" + mLastSmsId);
            }
            if (!TextUtils.isEmpty(smsval)) {
                break;
            }
        } while (cur.moveToNext());
        return smsval;
    }
}
