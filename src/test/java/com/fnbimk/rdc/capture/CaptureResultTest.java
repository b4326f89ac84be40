/*
 * Drives the capture workflow activity under Robolectric and checks what it returns when it
 * finishes. A back press and bad job settings must finish it as cancelled, with a result code and
 * no picture. A manual still capture must finish it with RESULT_OK, a picture of the expected
 * size, four corners and MIBI data naming the document. Each test builds the activity through
 * start, which puts the job settings in the intent, runs setup and lets the main looper run
 * briefly. A finally block then pauses, stops and destroys it, so a failing assertion does not
 * leave it alive.
 */
package com.fnbimk.rdc.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;

import com.fnbimk.rdc.App;
import com.miteksystems.renbedex.events.CaptureCurrentFrameEvent;
import com.miteksystems.renbedex.events.SetCaptureModeEvent;
import com.miteksystems.renbedex.misnapworkflow_UX2.RenbeDexWorkflowActivity_UX2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/** RenbeDexFragment's result codes and result intent, as the workflow activity hosting CaptureFragment returns them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureResultTest {
    /**
     * Result-intent extra keys used by both the cancel and success checks; on cancel the picture
     * key must be absent.
     */
    private static final String PICTURE = "com.miteksystems.renbedex.PICTURE";
    private static final String RESULT_CODE = "com.miteksystems.renbedex.ResultCode";

    @Test
    public void backPressCancelsWithoutAPicture() {
        ActivityController<RenbeDexWorkflowActivity_UX2> capture = start("{\"RenbeDexDocumentType\":\"CheckFront\"}");
        try {
            // The back press is sent straight to the activity, and App.idle is called before the
            // result is read.
            capture.get().onBackPressed();
            App.idle();
            assertCancelled(capture.get(), "Cancelled");
        } finally {
            capture.pause().stop().destroy();
        }
    }

    @Test
    public void badJobSettingsCancelWithTheIntentParametersError() {
        // Two bad inputs: an empty document type, and null, for which start leaves the JobSettings
        // extra out entirely; both must give the same intent-parameters error.
        for (String jobSettings : new String[] {"{\"RenbeDexDocumentType\":\"\"}", null}) {
            ActivityController<RenbeDexWorkflowActivity_UX2> capture = start(jobSettings);
            try {
                // No user action is needed; the error result is already set by the time start
                // returns.
                assertCancelled(capture.get(), "RESULT_ERROR_INTENT_PARAMETERS");
            } finally {
                capture.pause().stop().destroy();
            }
        }
    }

    /** The phone is upright (portrait), so the landscape still is turned a quarter, as video frames are. */
    @Test
    public void manualPictureReturnsTheStillResultIntent() throws Exception {
        ActivityController<RenbeDexWorkflowActivity_UX2> capture = start("{\"RenbeDexDocumentType\":\"CheckBack\"}");
        try {
            // The mode event is posted on the default bus before the capture request, so the
            // request is handled under that mode.
            EventBus.getDefault().post(new SetCaptureModeEvent(1));
            EventBus.getDefault().post(new CaptureCurrentFrameEvent());
            // The activity starting to finish is taken as the sign that its result has been set.
            App.waitFor("the picture", capture.get()::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
            Intent result = shadowOf(capture.get()).getResultIntent();
            assertEquals("SuccessStillCamera", result.getStringExtra(RESULT_CODE));
            byte[] picture = result.getByteArrayExtra(PICTURE);
            // inJustDecodeBounds makes decodeByteArray read only the width and height into bounds,
            // without building a bitmap.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, bounds);
            // Width before height: a 1600 by 1200 still turned a quarter gives 1200 by 1600.
            assertEquals(Arrays.asList(1200, 1600), Arrays.asList(bounds.outWidth, bounds.outHeight));
            // Corners run top-right, bottom-right, bottom-left, top-left, each at the last pixel
            // index of the 1200 by 1600 picture, so 1199 and 1599 rather than 1200 and 1600.
            assertEquals(Arrays.asList(new Point(1199, 0), new Point(1199, 1599), new Point(0, 1599), new Point(0, 0)),
                    result.getParcelableArrayListExtra("com.miteksystems.renbedex.FourCorners"));
            // The MIBI data is a JSON string; it must echo the job's document type and the same
            // result code as the extra.
            JSONObject mibi = new JSONObject(result.getStringExtra("com.miteksystems.renbedex.MIBI_DATA"));
            assertEquals("CheckBack", mibi.getString("Document"));
            assertEquals("SuccessStillCamera", mibi.getString("ResultCode"));
        } finally {
            capture.pause().stop().destroy();
        }
    }

    /**
     * Builds the workflow activity with the given JobSettings JSON, or with no such extra when it
     * is null. setup takes it through create, start and resume, then the main looper is advanced
     * 100 ms so that delayed startup work runs before the caller asserts.
     */
    private static ActivityController<RenbeDexWorkflowActivity_UX2> start(String jobSettings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenbeDexWorkflowActivity_UX2.class);
        if (jobSettings != null) {
            intent.putExtra("renbedex.miteksystems.com.JobSettings", jobSettings);
        }
        ActivityController<RenbeDexWorkflowActivity_UX2> capture = Robolectric.buildActivity(RenbeDexWorkflowActivity_UX2.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return capture;
    }

    /**
     * Checks the cancelled contract: finishing, RESULT_CANCELED, the given result-code extra and
     * no picture extra; the result intent must be non-null here, or the calls on it throw.
     */
    private static void assertCancelled(Activity capture, String resultCode) {
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals(resultCode, shadowOf(capture).getResultIntent().getStringExtra(RESULT_CODE));
        assertFalse(shadowOf(capture).getResultIntent().hasExtra(PICTURE));
    }
}
