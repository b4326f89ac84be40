/*
 * Walks from sign-in to the add-check screen, then takes each side's picture through the capture
 * workflow activity. That activity runs under its own controller until it finishes. Each result is
 * handed back by hand with receiveResult. The test then checks the check view model's stored
 * picture, the side's background bitmap and the cleared button label. openAddCheck comes first.
 * capture then runs once per side, front before back, since the back must still be null after the
 * front.
 */
package com.fnbimk.rdc.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.bgulotta.rdareferenceapp.ui.check.Check;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;
import com.miteksystems.renbedex.misnapworkflow_UX2.RenbeDexWorkflowActivity_UX2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** The add-check screen takes the front and back pictures through the capture screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobTest {
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void frontAndBackPicturesAreTakenShownAndStored() {
        Activity check = openAddCheck();
        Check state = capture(check, R.id.button_front_image, R.id.front_image_layout);
        // After only the front is taken, the back picture is still unset.
        assertNull(state.getCheckBack());
        state = capture(check, R.id.button_back_image, R.id.back_image_layout);
        assertTrue(state.getCheckFront().length() > 0 && state.getCheckBack().length() > 0);
    }

    /** Home → create a deposit → open it → add a check. */
    private static Activity openAddCheck() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // Waiting for the button to become enabled lets home's background work finish before the
        // click.
        App.waitFor("the create-deposit button", () -> home.findViewById(R.id.button_create_deposit).isEnabled());
        home.findViewById(R.id.button_create_deposit).performClick();
        // Robolectric only records the for-result request, so the test starts the create-deposit
        // screen itself from that intent.
        IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        Activity deposit = App.start(create.intent);
        // Locations arrive from background work, and the field's adapter is set only once they do.
        App.waitFor("the locations", () -> ((AutoCompleteTextView) deposit.findViewById(R.id.location)).getAdapter() != null);
        App.type(deposit, R.id.location, "Main Street Branch");
        App.type(deposit, R.id.batch_number, "B-7");
        // Idling runs the work that the typed text posted to the main looper before the action
        // button is pressed.
        App.idle();
        deposit.findViewById(R.id.action_button).performClick();
        App.waitFor("the new deposit", deposit::isFinishing);
        // The deposit's result goes to home by hand, as the system would deliver it once the
        // deposit screen finishes.
        shadowOf(home).receiveResult(create.intent, shadowOf(deposit).getResultCode(), shadowOf(deposit).getResultIntent());
        // The open-deposit control becomes clickable once home has handled the new deposit.
        App.waitFor("the open deposit", () -> home.findViewById(R.id.open_deposit).isClickable());
        home.findViewById(R.id.open_deposit).performClick();
        Activity review = App.next(home);
        App.waitFor("the add-check button", () -> review.findViewById(R.id.button_add_check).isEnabled());
        review.findViewById(R.id.button_add_check).performClick();
        // The review screen starts the add-check screen, and that screen is what openAddCheck
        // returns.
        return App.next(review);
    }

    /** Presses the side's button, lets the camera's frames run until capture ends, and hands its result back. */
    private static Check capture(Activity check, int button, int layout) {
        check.findViewById(button).performClick();
        // Reading the recorded request consumes it, so each button press is matched with exactly
        // one read.
        IntentForResult started = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(RenbeDexWorkflowActivity_UX2.class.getName(), started.intent.getComponent().getClassName());
        // The capture activity runs under a controller so that it can be paused, stopped and
        // destroyed afterward, whatever happens.
        ActivityController<RenbeDexWorkflowActivity_UX2> controller =
                Robolectric.buildActivity(RenbeDexWorkflowActivity_UX2.class, started.intent).setup();
        Intent result;
        try {
            Activity capture = controller.get();
            long end = System.currentTimeMillis() + 20000;
            // Capture runs its frames on the main looper. Each round advances the looper clock by
            // 100 ms and sleeps 10 ms so background work can post its results, and the loop gives
            // up after 20 seconds.
            while (!capture.isFinishing()) {
                assertTrue("capture ends", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            result = shadowOf(capture).getResultIntent();
        } finally {
            // Tearing down in finally releases the capture activity even when an assertion above
            // fails.
            controller.pause().stop().destroy();
        }
        // The add-check screen receives the capture result as RESULT_OK, which was just asserted.
        shadowOf(check).receiveResult(started.intent, Activity.RESULT_OK, result);
        App.idle();

        Check state = new ViewModelProvider((FragmentActivity) check).get(CheckViewModel.class).getState().getValue();
        // The view model stores the picture bytes from the result extra as Base64 without line
        // breaks, so the expected string is built the same way.
        String picture = Base64.encodeToString(result.getByteArrayExtra("com.miteksystems.renbedex.PICTURE"), Base64.NO_WRAP);
        assertEquals(picture, button == R.id.button_front_image ? state.getCheckFront() : state.getCheckBack());
        // The side's layout must now show the picture as a bitmap background, and the side's
        // button label must be cleared.
        assertNotNull(((BitmapDrawable) check.findViewById(layout).getBackground()).getBitmap());
        assertEquals("", ((Button) check.findViewById(button)).getText().toString());
        return state;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
