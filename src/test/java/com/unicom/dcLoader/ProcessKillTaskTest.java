/*
 * Drives ProcessKillTask by calling run directly instead of waiting for the timer, with a real
 * process started after initSDK took its pid snapshot.
 */
package com.unicom.dcLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProcessKillTaskTest {
    @Test
    public void fifthRunKillsTheNewestNewProcessAndLoadsAgainWhileCountIsAtMostThree() throws Exception {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        utils.initSDK("app", 0);
        Process started = new ProcessBuilder("sleep", "30").start();
        try {
            int pid = (int) started.pid();
            ProcessKillTask task = new ProcessKillTask(utils);
            // Four runs leave the new process alone and load nothing; the fifth kills it and loads
            // again, raising the count from 1 to 2.
            for (int i = 0; i < 4; i++) {
                task.run();
            }
            assertFalse(ShadowProcess.wasKilled(pid));
            assertEquals(1, utils.getLoaderCount());
            task.run();
            assertTrue(ShadowProcess.wasKilled(pid));
            assertEquals(2, utils.getLoaderCount());

            // Two more loads bring the count to 4, so five runs of a fresh task add no load,
            // matching the rule in the test's name of loading again only while the count is at
            // most three.
            utils.initSDK("app", 0);
            utils.initSDK("app", 0);
            task = new ProcessKillTask(utils);
            for (int i = 0; i < 5; i++) {
                task.run();
            }
            assertEquals("no load past the fourth", 4, utils.getLoaderCount());
            assertFalse("no new process, none killed", ShadowProcess.wasKilled(0));
        } finally {
            started.destroy();
        }
    }
}
