/*
 * Checks the two stores the chat keeps. DialRecordManager writes call records to SQLite on the
 * chat's worker and reloads them per account through initData. ContactManager fetches the
 * signed-in account's friends from a local MtopStubServer and stores them. Writes happen on
 * ThreadUtils' worker, so drainWorker waits on it before anything is read back, and clear()
 * empties the memory so reads come from the table.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.ContactRecordDB;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mtopserver.MtopStubServer;

/**
 * The video chat's own data: call records kept in its SQLite table and read back, and the
 * signed-in account's contact list fetched from the cloud (stand-in server) and stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoChatDataTest {
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VCAliRtcConfig.sContext = app;
        VCAliRtcConfig.mApplication = app;
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        MTopSDK.initMtopSDKTVhelper(app);
        ContactManager.getInstance().removeAll();
        DialRecordManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        PassportManager.getInstance().logout();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    /**
     * Queues an empty task on ThreadUtils' worker and waits for it. If the worker runs tasks in
     * order, every write queued earlier is done once the latch opens; 5 s without that fails the
     * test.
     */
    private static void drainWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Builds an outgoing record with a fixed 12 length. Only the phone, date and status vary
     * between calls.
     */
    private static ContactRecord call(String phone, String date, String status) {
        ContactRecord r = new ContactRecord(phone);
        r.nickName = "n" + phone;
        r.dialDate = date;
        r.dialOut = DialTypeStatus.DIAL_TYPE_OUT;
        r.dialStatus = status;
        r.dialLength = "12";
        r.avatarUrl = "";
        return r;
    }

    @Test
    public void callRecordIsStoredAndReadBackPerAccount() throws Exception {
        DialRecordManager mgr = DialRecordManager.getInstance();
        // yt1 is loaded first so the manager holds a list for the record being added.
        mgr.initData("yt1", 30);
        mgr.addRecord("yt1", new ArrayList<>(Collections.singletonList(call("13800000002", "1000", DialTypeStatus.DIAL_STATUS_TYPE_OK))));
        drainWorker();

        // clear() drops the in-memory list, so the initData that follows reads the record back
        // from the table written above.
        mgr.clear();
        ArrayList<ContactRecord> again = mgr.initData("yt1", 30);
        assertEquals(1, again.size());
        assertEquals("13800000002", again.get(0).phoneNo);
        assertEquals(DialTypeStatus.DIAL_STATUS_TYPE_OK, again.get(0).dialStatus);

        mgr.clear();
        // yt2 has nothing, so records belong to the account they were written under.
        assertTrue(mgr.initData("yt2", 30).isEmpty());
    }

    @Test
    public void groupCallIsOneMultiRecord() throws Exception {
        DialRecordManager mgr = DialRecordManager.getInstance();
        mgr.initData("yt3", 30);
        ArrayList<ContactRecord> both = new ArrayList<>();
        both.add(call("13800000002", "2000", DialTypeStatus.DIAL_STATUS_TYPE_OK));
        both.add(call("13800000003", "2001", DialTypeStatus.DIAL_STATUS_TYPE_OK));
        // Both numbers go in one addRecord, which is stored as one group record with count "2",
        // not two records.
        mgr.addRecord("yt3", both);
        drainWorker();

        mgr.clear();
        ArrayList<ContactRecord> again = mgr.initData("yt3", 30);
        assertEquals(1, again.size());
        assertTrue(again.get(0).checkMultiRecord());
        assertEquals("2", again.get(0).count);
    }

    @Test
    public void contactsComeFromTheCloudPerAccountAndAreStored() throws Exception {
        // signed out, the cloud lists nobody
        ContactManager.getInstance().ayncRequestContactData(ContactManager.RefreshEnum.INIT);
        long end = System.currentTimeMillis() + 10000;
        // The only sign of the signed-out refusal is ContactManager's log line, so the log is
        // polled for up to 10 s.
        while (!refused() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(refused());
        // The refusal leaves the list empty.
        assertTrue(ContactManager.getInstance().getContactList().isEmpty());

        // signed in (the passport's sign-in page takes any account), the account's own friends
        PassportManager.getInstance().init(new PassportConfig.Builder(RuntimeEnvironment.getApplication()).build());
        // Signing in as 13800000002 makes this account, not the earlier signed-out state, the
        // owner of the LOGIN_CHANGED fetch.
        PassportManager.getInstance().loginWithPassword("13800000002", "secret");
        ContactManager.getInstance().ayncRequestContactData(ContactManager.RefreshEnum.LOGIN_CHANGED);
        end = System.currentTimeMillis() + 10000;
        while (ContactManager.getInstance().getContactList().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The account has two friends, and the fetch also fills getSelfInfo with the account's own
        // phone.
        assertEquals(2, ContactManager.getInstance().getContactList().size());
        ContactRecord self = ContactManager.getInstance().getSelfInfo();
        assertNotNull(self);
        assertEquals("13800000002", self.phoneNo);
        // 13800000005 is one of this account's friends and 13800000003 is not, so the lookup
        // covers only the fetched list.
        assertNotNull(ContactManager.getInstance().getContactInfoByPhone("13800000005"));
        assertNull(ContactManager.getInstance().getContactInfoByPhone("13800000003"));
        // stored on the chat's worker
        drainWorker();
        // Both fetched contacts reach the table, not just memory.
        assertEquals(2, ContactRecordDB.getRecordFromDB().size());
    }

    private static boolean refused() {
        // Scans what Robolectric's ShadowLog captured under the VC-ContactManager tag for the
        // request's error message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VC-ContactManager")) {
            if (item.msg.contains("Request onNormalError")) {
                return true;
            }
        }
        return false;
    }
}
