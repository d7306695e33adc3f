package com.calvolia.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tick scheduler: TaskRunner calls a registered Task on every tick until it is removed. */
@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {

    @Test
    public void runsATaskOnItsTicksUntilRemoved() throws Exception {
        CountDownLatch ticks = new CountDownLatch(3);
        AtomicInteger count = new AtomicInteger();
        Task task = () -> {
            count.incrementAndGet();
            ticks.countDown();
        };
        DrawableCache cache = DrawableCache.getInstance();
        cache.addTask(task);
        assertTrue(ticks.await(2, TimeUnit.SECONDS));

        cache.removeTask(task);
        assertFalse(cache.contains(task));
        Thread.sleep(3 * DrawableCache.TIMER_INTERVAL);
        int after = count.get();
        Thread.sleep(5 * DrawableCache.TIMER_INTERVAL);
        assertTrue(count.get() == after);
    }
}
