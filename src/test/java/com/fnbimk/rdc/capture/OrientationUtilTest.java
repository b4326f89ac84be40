/*
 * Checks how OrientationUtil converts degrees into quarter turns and how it derives display turns,
 * camera turns and reversed landscape from a requested orientation and the display. Default
 * qualifiers give a portrait device, while the land qualifier gives one that is landscape when
 * upright. setRotation on the shadow display simulates turning the device.
 */
package com.fnbimk.rdc.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.capture.OrientationUtil;

@RunWith(RobolectricTestRunner.class)
public class OrientationUtilTest {
    /**
     * Only 0, 90, 180 and 270 map to one turn per 90 degrees; anything else, including 45, the
     * full turn 360 and the negative -90, gives 0.
     */
    @Test
    public void onlyRightAnglesMapToQuarterTurns() {
        assertEquals(0, OrientationUtil.degreesToQuarterTurns(0));
        assertEquals(1, OrientationUtil.degreesToQuarterTurns(90));
        assertEquals(2, OrientationUtil.degreesToQuarterTurns(180));
        assertEquals(3, OrientationUtil.degreesToQuarterTurns(270));
        assertEquals(0, OrientationUtil.degreesToQuarterTurns(45));
        assertEquals(0, OrientationUtil.degreesToQuarterTurns(360));
        assertEquals(0, OrientationUtil.degreesToQuarterTurns(-90));
    }

    /**
     * A portrait phone upright: the display is not turned, the back camera's image needs a quarter turn, and requests
     * 2 and 3 add one to the display. Turned a quarter, the display counts one and the camera none.
     */
    @Test
    public void displayTurnsFollowTheDisplayAndReversedLandscapeAddsOneOnPortraitDevices() {
        Context context = RuntimeEnvironment.getApplication();
        // Indexed by the requested value: with the display unturned, 0 and 1 give no turn, and 2
        // and 3 give one.
        int[] expected = {0, 0, 1, 1};
        for (int requested = 0; requested < 4; requested++) {
            // On this portrait device, requests from 2 upward are the reversed-landscape ones.
            assertEquals(requested >= 2, OrientationUtil.isReversedLandscape(context, requested));
            assertEquals(expected[requested], OrientationUtil.getDisplayQuarterTurns(context, requested));
        }
        // The camera turn takes no request; it depends only on the display.
        assertEquals(1, OrientationUtil.getCameraQuarterTurns(context));

        shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Request 0 is used, so the reversed-landscape addition plays no part in the count.
        assertEquals(1, OrientationUtil.getDisplayQuarterTurns(context, 0));
        assertEquals(0, OrientationUtil.getCameraQuarterTurns(context));
    }

    /** A tablet, landscape when upright: no request counts as reversed landscape. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeDevicesAreNeverReversedLandscape() {
        Context context = RuntimeEnvironment.getApplication();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation 0 is set explicitly, so the result does not rest on the display's default
        // rotation.
        shadowOf(display).setRotation(Surface.ROTATION_0);
        for (int requested = 0; requested < 4; requested++) {
            assertFalse(OrientationUtil.isReversedLandscape(context, requested));
            assertEquals(0, OrientationUtil.getDisplayQuarterTurns(context, requested));
        }
    }
}
