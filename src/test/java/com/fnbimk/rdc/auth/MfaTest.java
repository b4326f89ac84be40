/*
 * Signs in as seeded users who land on the security-question screen, and checks each way out of
 * it. Setup answers three questions, then opens home with a token stored. A challenge first
 * rejects wrong answers, then accepts the right ones. A locked account shows its dialog and
 * returns to sign-in. The cancel menu item also returns to sign-in and finishes the screen. The
 * header text tells setup mode from challenge mode.
 */
package com.fnbimk.rdc.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity;
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.MFAActivity;
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

/** Security questions after signing in: collect, challenge, locked account and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MfaTest {
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void collectChoosesAndAnswersThreeQuestionsThenOpensHome() {
        Activity mfa = App.signIn("ACME", "newuser", "Welcome123");
        assertTrue(mfa instanceof MFAActivity);
        assertEquals(mfa.getString(R.string.mfa_setup), App.header(mfa));

        // Next moves on to the answer fields. Idling runs what the click posted to the main looper
        // before any answer is typed.
        mfa.findViewById(R.id.next_button).performClick();
        App.idle();
        App.type(mfa, R.id.question_1_answer, "rex");
        App.type(mfa, R.id.question_2_answer, "civic");
        // With two of three answers typed the button stays disabled, and the third answer enables
        // it.
        assertFalse(mfa.findViewById(R.id.action_button).isEnabled());
        App.type(mfa, R.id.question_3_answer, "maple");
        assertTrue(mfa.findViewById(R.id.action_button).isEnabled());
        mfa.findViewById(R.id.action_button).performClick();

        assertTrue(App.next(mfa) instanceof HomeActivity);
        assertFalse(MobileRDC.AppSettings.getSecurityToken().isEmpty());
    }

    @Test
    public void challengeRejectsWrongAnswersThenAcceptsTheRightOnes() {
        // Answers are looked up by the question text the screen shows, so the test does not depend
        // on which two questions appear or in what order.
        Map<String, String> answers = new HashMap<>();
        answers.put("What was the name of your first pet?", "rex");
        answers.put("What was the make of your first car?", "civic");
        answers.put("What street did you grow up on?", "maple");
        Activity mfa = App.signIn("ACME", "secure", "Secure123");
        assertEquals(mfa.getString(R.string.mfa_challenge), App.header(mfa));

        App.type(mfa, R.id.question_1_answer, "wrong");
        App.type(mfa, R.id.question_2_answer, "wrong");
        mfa.findViewById(R.id.action_button).performClick();
        // Wrong answers leave the screen open with the invalid-answers message. The same two
        // fields are then typed over.
        assertEquals(mfa.getString(R.string.invalid_answers_message), App.pressOk());

        App.type(mfa, R.id.question_1_answer, answers.get(text(mfa, R.id.question_1)));
        App.type(mfa, R.id.question_2_answer, answers.get(text(mfa, R.id.question_2)));
        mfa.findViewById(R.id.action_button).performClick();
        assertTrue(App.next(mfa) instanceof HomeActivity);
    }

    @Test
    public void aLockedAccountShowsTheDialogAndReturnsToSignIn() {
        Activity mfa = App.signIn("ACME", "locked", "Locked123");

        // The locked dialog shows with no input at all. Pressing OK must lead back to the login
        // screen.
        assertEquals(mfa.getString(R.string.account_locked_message), App.pressOk());
        assertTrue(App.next(mfa) instanceof LoginActivity);
    }

    @Test
    public void cancelReturnsToSignIn() {
        Activity mfa = App.signIn("ACME", "secure", "Secure123");

        // Calling onOptionsItemSelected with a fake menu item plays the part of tapping cancel in
        // the action bar.
        mfa.onOptionsItemSelected(new RoboMenuItem(R.id.nav_cancel));
        assertTrue(App.next(mfa) instanceof LoginActivity);
        assertTrue(mfa.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
