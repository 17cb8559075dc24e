/*
 * Exercises PriorityJobScheduler and EventKit's global bus. Each scheduler test pauses the
 * scheduler, schedules a "held" job and sleeps so that job is already taken, then queues more jobs
 * and resumes. Jobs run off the test thread, so a latch counts finished jobs and a synchronized
 * list records their order. The event test posts an event before subscribing, then checks delivery
 * by type and that unsubscribeAll stops delivery.
 */
package com.youku.raptor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;
import com.youku.raptor.framework.scheduler.Job;
import com.youku.raptor.framework.scheduler.JobPriority;
import com.youku.raptor.framework.scheduler.PriorityJobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Raptor's job scheduler and event kit, which the pages' data loading and items rely on. */
@RunWith(RobolectricTestRunner.class)
public class RaptorSchedulerEventTest {

    /**
     * Builds a Job that records its own key and counts the latch down, so a test can wait for N
     * jobs and then read the order they ran in.
     */
    private static Job job(String key, JobPriority priority, final List<String> ran, final CountDownLatch done) {
        return new Job(key, priority) {
            @Override
            public void run() {
                ran.add(getKey());
                done.countDown();
            }
        };
    }

    @Test
    public void waitingJobsRunByPriority() throws Exception {
        PriorityJobScheduler scheduler = new PriorityJobScheduler(1, 10);
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(4);
        scheduler.pause();
        scheduler.scheduleJob(job("held", JobPriority.LOW, ran, done));
        // held is LOW yet expected first: the 200 ms wait lets it leave the waiting queue before
        // the other jobs arrive.
        Thread.sleep(200);
        scheduler.scheduleJob(job("low", JobPriority.LOW, ran, done));
        scheduler.scheduleJob(job("high", JobPriority.HIGH, ran, done));
        scheduler.scheduleJob(job("medium", JobPriority.MEDIUM, ran, done));
        scheduler.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // After resume the three waiting jobs run HIGH, MEDIUM, LOW, although they were scheduled
        // as low, high, medium.
        assertEquals(java.util.Arrays.asList("held", "high", "medium", "low"), ran);
    }

    @Test
    public void rescheduledJobReplacesTheWaitingOneWithItsKey() throws Exception {
        PriorityJobScheduler scheduler = new PriorityJobScheduler(1, 10);
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        scheduler.pause();
        scheduler.scheduleJob(job("held", JobPriority.HIGH, ran, done));
        Thread.sleep(200);
        scheduler.scheduleJob(new Job("page", JobPriority.MEDIUM) {
            @Override
            public void run() {
                ran.add("old");
                done.countDown();
            }
        });
        // Same key "page" as the waiting job, so reScheduleJob replaces "old" and only "new" runs.
        scheduler.reScheduleJob(new Job("page", JobPriority.MEDIUM) {
            @Override
            public void run() {
                ran.add("new");
                done.countDown();
            }
        });
        scheduler.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The latch counts only two jobs, so this extra wait gives a stray "old" run time to
        // appear in ran before the check.
        Thread.sleep(100);
        assertEquals(java.util.Arrays.asList("held", "new"), ran);
    }

    @Test
    public void eventsReachSubscribersOfTheirType() {
        final List<Object> got = new ArrayList<Object>();
        ISubscriber subscriber = new ISubscriber() {
            @Override
            public void onEvent(Event event) {
                got.add(event.param);
            }
        };
        EventKit kit = EventKit.getGlobalInstance();
        // Posted before the subscriber exists, yet got holds "kept" right after subscribe, so
        // subscribing hands over this earlier event.
        kit.post(new Event("raptor_test_sticky", "kept"), false);
        kit.subscribe(subscriber, new String[]{"raptor_test", "raptor_test_sticky"}, 0, true, 0);
        assertEquals(Collections.<Object>singletonList("kept"), got);

        // got is checked straight after these posts with no looper idled, so delivery has already
        // happened when post returns.
        kit.post(new Event("raptor_test", "now"), true);
        kit.post(new Event("other_type", "ignored"), true);
        // The other type and the null type are both left out; only "now" is added.
        kit.post(new Event(null, "invalid"), true);
        assertEquals(java.util.Arrays.<Object>asList("kept", "now"), got);

        kit.unsubscribeAll(subscriber);
        // After unsubscribeAll nothing more arrives, so got keeps its two entries.
        kit.post(new Event("raptor_test", "after"), true);
        assertEquals(2, got.size());
    }
}
