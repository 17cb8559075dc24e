/*
 * Builds a MainPresenter over the shared AudioPlayer instance with three statements. Each test
 * then sets the current id and the highest recorded id to check what the page shows and allows.
 * Ids map 1 to 3 onto the array. The presenter is rebuilt before every test, so no test sees ids
 * left by another.
 */
package com.yunos.tvhelper.ui.trunk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yunos.tvhelper.ui.trunk.tts.contact.MainPresenter;
import com.yunos.tvhelper.ui.trunk.tts.player.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the voice recording page: which statement shows, when the user may go on, and
 * when the recordings may be submitted for training.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterRulesTest {

    private MainPresenter mPresenter;

    @Before
    public void setUp() {
        mPresenter = new MainPresenter(AudioPlayer.getInstance());
        mPresenter.setStatements(new String[] {"one", "two", "three"});
    }

    @Test
    public void statementIdsCountFromOne() {
        mPresenter.setCurrentId(0);
        // Id 0 lies below the range and id 4 above it; both give an empty string instead of
        // throwing.
        assertEquals("", mPresenter.getCurrentStatement());
        mPresenter.setCurrentId(1);
        assertEquals("one", mPresenter.getCurrentStatement());
        mPresenter.setCurrentId(3);
        assertEquals("three", mPresenter.getCurrentStatement());
        mPresenter.setCurrentId(4);
        assertEquals("", mPresenter.getCurrentStatement());
    }

    @Test
    public void goingOnNeedsTheCurrentStatementRecorded() {
        mPresenter.setCurrentId(2);
        mPresenter.setRecordMaxId(1);
        // At id 2 with only id 1 recorded, moving right is refused; once the maximum reaches 2 it
        // is allowed.
        assertFalse(mPresenter.canGoRight());
        mPresenter.setRecordMaxId(2);
        assertTrue(mPresenter.canGoRight());
        // the maximum only rises
        mPresenter.setRecordMaxId(1);
        assertEquals(2, mPresenter.getRecordMaxId());
    }

    @Test
    public void submitOnlyOnTheLastStatementWithAllRecorded() {
        mPresenter.setCurrentId(3);
        mPresenter.setRecordMaxId(2);
        assertTrue(mPresenter.isLastStatment());
        // At the last id, 3, with a maximum of 2, neither moving on nor submitting is allowed;
        // submitting opens only when the maximum reaches 3.
        assertFalse(mPresenter.canGoRight());
        assertFalse(mPresenter.canSubmit());
        mPresenter.setRecordMaxId(3);
        assertTrue(mPresenter.canSubmit());
    }

    @Test
    public void nothingRecordedMeansNothingToPlay() {
        mPresenter.setCurrentId(1);
        assertFalse(mPresenter.isRecordInRespository());
        assertFalse(mPresenter.isRecording());
        // With nothing recorded, the records come back as the text of an empty JSON array.
        assertEquals("[]", mPresenter.getRecords());
    }
}
