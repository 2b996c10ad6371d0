/*
 * Tests MEKTaskQueue with the default MEKTaskManager and POSTCALLBACK tasks that log their id. The
 * queue callback logs each finished task and the end of the queue into the same list. The
 * pre-execute callback adds a third task, so tasks may still join at that point, while addTask
 * after execute returns false.
 */
package com.pelvirel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MEKTaskQueueTest {
    private final List<String> log = new ArrayList<>();

    private class Step extends MEKTask {
        Step(int id) {
            super(id, MODE.POSTCALLBACK);
        }

        @Override
        protected void executeTask() {
            log.add("run" + getId());
        }
    }

    private class Recorder implements MEKTaskQueue.MEKTaskQueueCallback {
        boolean cancelAfterFirst;

        public void onMEKTaskQueueFinished(MEKTaskQueue queue) {
            log.add("finished");
        }

        public void onMEKTaskQueueFinishedTask(MEKTaskQueue queue, MEKTask task) {
            log.add("done" + task.getId());
            if (cancelAfterFirst) {
                // Calling cancel(false) inside the first task's callback must stop tasks 2 and 3,
                // yet finished is still logged.
                queue.cancel(false);
            }
        }

        public void onMEKTaskQueuePreExecute(MEKTaskQueue queue) {
            queue.addTask(new Step(3));
        }

        public void onMEKTaskQueuePreExecuteTask(MEKTaskQueue queue, MEKTask task) {
        }
    }

    private MEKTaskQueue run(Recorder recorder) {
        MEKTaskQueue queue = new MEKTaskQueue();
        queue.setTaskManager(MEKTaskManager.getDefault());
        queue.addTask(new Step(1));
        queue.addTask(new Step(2));
        queue.execute(recorder);
        // Once execute has been called, addTask refuses task 4, so it never appears in the log.
        assertFalse(queue.addTask(new Step(4)));
        shadowOf(Looper.getMainLooper()).idle();
        return queue;
    }

    @Test
    public void runsInOrderThenFinishesOnce() {
        Recorder recorder = new Recorder();
        run(recorder);
        // Task 3, added in onMEKTaskQueuePreExecute, runs after tasks 1 and 2, and finished
        // appears once, after the last done entry.
        assertEquals(List.of("run1", "done1", "run2", "done2", "run3", "done3", "finished"), log);
    }

    @Test
    public void cancelStopsLaterTasks() {
        Recorder recorder = new Recorder();
        recorder.cancelAfterFirst = true;
        MEKTaskQueue queue = run(recorder);
        assertEquals(List.of("run1", "done1", "finished"), log);
        assertTrue(queue.isCancelled());
    }
}
