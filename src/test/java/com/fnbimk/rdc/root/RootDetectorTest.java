package com.fnbimk.rdc.root;

import static org.junit.Assert.assertTrue;

import com.example.bgulotta.rdareferenceapp.ui.root.RootDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    @Test
    public void testKeysInTheBuildTagsMeanRooted() {
        ShadowBuild.setTags("release-keys,test-keys");

        assertTrue(RootDetector.companion.getInstance().isRooted(RuntimeEnvironment.getApplication()));
    }
}
