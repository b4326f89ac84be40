/*
 * Robolectric tests of the root check: one adds "test-keys" to the build tags and expects a rooted
 * result; the other runs the su check with cat, which waits for input, then restores the command
 * and waits on any leftover cat child.
 */
package com.fnbimk.rdc.root;

import static org.junit.Assert.assertTrue;

import com.example.bgulotta.rdareferenceapp.ui.root.RootDetector;
import com.example.bgulotta.rdareferenceapp.ui.root.ShellExecutor;
import com.example.bgulotta.rdareferenceapp.ui.root.ShellExecutor.ShellCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    @Test
    public void testKeysInTheBuildTagsMeanRooted() {
        ShadowBuild.setTags("release-keys,test-keys");

        assertTrue(RootDetector.companion.getInstance().isRooted(RuntimeEnvironment.getApplication()));
    }

    /** A started program that waits for input, as su does, ends with the check. */
    @Test
    public void aStartedCommandDoesNotOutliveTheCheck() throws Exception {
        String[] su = ShellCommand.CHECK_SU_BINARY_8.getCommand();
        ShellCommand.CHECK_SU_BINARY_8.setCommand(new String[] {"cat"});
        try {
            assertTrue(new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_8));
        } finally {
            // Restored in finally, even when the assertion fails, because the command sits on a
            // static constant that other tests share.
            ShellCommand.CHECK_SU_BINARY_8.setCommand(su);
        }
        for (ProcessHandle child : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
            // Children whose command is unknown give "" and are skipped.
            if (child.info().command().orElse("").endsWith("/cat")) {
                // A cat still running after ten seconds makes get throw TimeoutException, which
                // fails the test.
                child.onExit().get(10, TimeUnit.SECONDS);
            }
        }
    }
}
