/*
 * Exercises RaHistoryManager's stored list directly, with no screens. setUp creates SecurityGuard
 * if needed and a fresh SpMgr, then clears the history; tearDown frees both. One test saves a
 * repeated number and an empty one to show the order, de-duplication and refusal of empty input.
 */
package com.yunos.tvhelper.ui.remoteassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yunos.tvhelper.utils.securityguard.SecurityGuard;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaHistoryBean;
import com.yunos.tvhelper.ui.remoteassistant.util.RaHistoryManager;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The remote assistance numbers a connection saves: newest first, each once, kept across reads,
 * cleared by an empty update.
 */
@RunWith(RobolectricTestRunner.class)
public class RaHistoryTest {

    @Before
    public void setUp() {
        // SecurityGuard is created only when none exists, while SpMgr is always freed and
        // recreated.
        if (!SecurityGuard.haveInst()) {
            SecurityGuard.createInst();
        }
        SpMgr.freeInstIf();
        SpMgr.createInst();
        RaHistoryManager.updateRaHistory("");
    }

    @After
    public void tearDown() {
        SpMgr.freeInstIf();
        SecurityGuard.freeInstIf();
    }

    @Test
    public void savedNumbersAreNewestFirstAndOnce() {
        assertNull(RaHistoryManager.getRaHistory());
        RaHistoryManager.saveRaHistroyItem("12345678");
        RaHistoryManager.saveRaHistroyItem("87654321");
        // Saving 12345678 again moves it to the front instead of adding a copy, giving [12345678,
        // 87654321].
        RaHistoryManager.saveRaHistroyItem("12345678");
        // An empty number is not stored, so the size stays at 2.
        RaHistoryManager.saveRaHistroyItem("");

        List<RaHistoryBean> history = RaHistoryManager.getRaHistory();
        assertEquals(2, history.size());
        assertEquals("12345678", history.get(0).id);
        assertEquals("87654321", history.get(1).id);

        // An empty update leaves nothing stored, and the read gives null.
        RaHistoryManager.updateRaHistory("");
        assertNull(RaHistoryManager.getRaHistory());
    }
}
