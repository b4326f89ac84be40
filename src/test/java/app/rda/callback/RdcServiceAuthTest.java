/*
 * Drives the sign-in flows through RdcService against the seeded server and checks both the
 * replies and what the listener collected. A password sign-in returns a token, while a wrong or
 * expired password comes back as a ValidationError with exactly one validation result. MFA users
 * first get an MFADetail whose questions are answered through answer and sent back as
 * MFACredentials. Logout invalidates its token for later calls, UpdatePassword needs the current
 * password, and a stopped server makes calls return null with one error message.
 */
package app.rda.callback;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import telvatra.eps.mobile.rdc.models.*;

/** Authenticate (password, MFA collect and challenge), Logout, UpdatePassword, unreachable server. */
public class RdcServiceAuthTest extends RdcServiceBase {

    /** Answers every question of an MFA step from the map (id to answer). */
    AuthenticateResponse answer(MFADetail mfa, Map<Integer, String> answers) {
        // Only questions whose id is in the map are sent back, each with its answer filled in, and
        // the rest are dropped; the step's security token and status go back unchanged with them.
        List<MFAQuestion> answered = new ArrayList<>();
        for (MFAQuestion q : mfa.getQuestions())
            if (answers.containsKey(q.getId()))
                answered.add(new MFAQuestion(q.getId(), q.getQuestion(), answers.get(q.getId()), q.getTransactionId()));
        return authenticate(new MFACredentials(new MFADetail(mfa.getSecurityToken(), mfa.getStatus(), answered), "phone-1"));
    }

    @Test
    public void userCredentialsSignInReturnsToken() {
        AuthenticateResponse r = signIn("ACME", "demo", "Passw0rd1");
        assertEquals(ResponseResultType.Success, r.getResult());
        // Only checks that the token is longer than ten characters, not its form.
        assertTrue(r.getCredentials().getSecurityToken().length() > 10);
        assertNull(r.getMfa());
        assertTrue(errors.isEmpty() && validations.isEmpty());
    }

    @Test
    public void wrongPasswordIsReportedAsAuth1001() {
        AuthenticateResponse r = signIn("ACME", "demo", "wrong");
        assertEquals(ResponseResultType.ValidationError, r.getResult());
        assertNull(r.getCredentials());
        assertRejected("Auth-1001");
    }

    @Test
    public void expiredPasswordIsReportedAsAuth5102() {
        signIn("ACME", "expired", "OldPass123");
        assertRejected("Auth-5102");
        assertEquals("Your password has expired. Please change your password.", validations.get(0).getMessage());
    }

    @Test
    public void mfaCollectTakesThreeAnswersAndSignsIn() {
        MFADetail mfa = signIn("ACME", "newuser", "Welcome123").getMfa();
        assertEquals(MFAStatus.Collect, mfa.getStatus());
        // Collect offers nine questions, yet three answers are enough to finish sign-in.
        assertEquals(9, mfa.getQuestions().size());
        assertEquals("What was the name of your first pet?", mfa.getQuestions().get(0).getQuestion());

        AuthenticateResponse r = answer(mfa, Map.of(1, "rex", 2, "paris", 3, "doe"));
        assertEquals(ResponseResultType.Success, r.getResult());
        assertNotNull(r.getCredentials().getSecurityToken());
    }

    @Test
    public void mfaChallengeWithWrongAnswersChallengesAgainThenSignsIn() {
        MFADetail mfa = signIn("ACME", "secure", "Secure123").getMfa();
        assertEquals(MFAStatus.Challenge, mfa.getStatus());
        assertEquals(2, mfa.getQuestions().size());

        // The map covers ids 1, 4 and 7 although only two questions are asked; answer keeps just
        // the ids that were asked.
        AuthenticateResponse wrong = answer(mfa, Map.of(1, "tom", 4, "golf", 7, "oak"));
        assertNull(wrong.getCredentials());
        assertEquals(MFAStatus.Challenge, wrong.getMfa().getStatus());

        // The retry uses the new MFADetail from the rejected reply, not the first one.
        AuthenticateResponse right = answer(wrong.getMfa(), Map.of(1, "REX", 4, "civic", 7, "maple"));
        assertEquals(ResponseResultType.Success, right.getResult());
        assertNotNull(right.getCredentials().getSecurityToken());
        // The rejected answers were not reported to the listener: a renewed challenge is not a
        // validation result.
        assertTrue(errors.isEmpty() && validations.isEmpty());
    }

    @Test
    public void logoutEndsTheSession() {
        TokenCredentials t = token("ACME", "demo", "Passw0rd1");
        assertEquals(ResponseResultType.Success, service.logout(new LogoutRequest(id(), new Date(), t)).getResult());

        // The same token that signed in is now rejected, with Auth-5201.
        assertEquals(ResponseResultType.ValidationError, service.getSettings(new GetSettingsRequest(id(), new Date(), t)).getResult());
        assertRejected("Auth-5201");
    }

    @Test
    public void updatePasswordWithWrongCurrentPasswordIsRejected() {
        UpdatePasswordResponse r = service.updatePassword(
                new UpdatePasswordRequest(id(), new Date(), "ACME", "NewPass456", "nope", "phone-1", "expired"));
        assertEquals(ResponseResultType.ValidationError, r.getResult());
        assertRejected("Auth-1001");
    }

    @Test
    public void updatePasswordReturnsTokenAndNewPasswordSignsIn() {
        UpdatePasswordResponse r = service.updatePassword(
                new UpdatePasswordRequest(id(), new Date(), "ACME", "NewPass456", "OldPass123", "phone-1", "expired"));
        assertEquals(ResponseResultType.Success, r.getResult());
        assertNotNull(r.getCredentials().getSecurityToken());
        // token asserts Success, so signing in with the new password shows that the change took
        // effect.
        token("ACME", "expired", "NewPass456");
    }

    @Test
    public void unreachableServerReturnsNullAndReportsUnavailable() {
        server.stop();
        // Cleared so that stopServer does not stop the server a second time.
        server = null;
        assertNull(signIn("ACME", "demo", "Passw0rd1"));
        // Exactly one error, the unavailable message, and no validation result.
        assertEquals(List.of(UNAVAILABLE), errors);
        assertTrue(validations.isEmpty());
    }
}
