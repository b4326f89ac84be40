/*
 * Checks MfaViewModel.areAnswersComplete without screens or a server. The answering helper builds
 * a model for a status and fills up to three question slots. It gives the first few slots an
 * answer and the rest an empty string. Collect needs three answers and Challenge needs two.
 * Blocked is never complete, even with all three slots answered.
 */
package com.fnbimk.rdc.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.MfaViewModel;

import org.junit.Test;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;
import telvatra.eps.mobile.rdc.models.ValidationResult;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import telvatra.eps.mobile.rdc.models.MFADetail;
import telvatra.eps.mobile.rdc.models.MFAQuestion;
import telvatra.eps.mobile.rdc.models.MFAStatus;

@RunWith(RobolectricTestRunner.class)
public class MfaRulesTest {
    /**
     * This listener ignores both callbacks and is only there to fill the service constructor.
     */
    private static final ValidationListener LISTENER = new ValidationListener() {
        @Override
        public void onValidationResult(ValidationResult result) {
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * Only slots 0 to 2 are set, so any count above three just loops. For example, questions 3 and
     * answers 2 give slots one and two "answer" and slot three "".
     */
    private static MfaViewModel answering(MFAStatus status, int questions, int answers) {
        MfaViewModel model = new MfaViewModel(new RdcService("http://localhost", LISTENER, 0, 4, null), new MFADetail("token", status, Collections.emptyList()));
        for (int i = 0; i < questions; i++) {
            // Each question's id is its slot index.
            MFAQuestion question = new MFAQuestion(i, "Question " + i, null, "t");
            String answer = i < answers ? "answer" : "";
            if (i == 0) { model.setFirstQuestion(question); model.setFirstAnswer(answer); }
            if (i == 1) { model.setSecondQuestion(question); model.setSecondAnswer(answer); }
            if (i == 2) { model.setThirdQuestion(question); model.setThirdAnswer(answer); }
        }
        return model;
    }

    @Test
    public void collectNeedsThreeAnswers() {
        // One empty answer out of three keeps collect incomplete, and the third answer completes
        // it.
        assertFalse(answering(MFAStatus.Collect, 3, 2).areAnswersComplete());
        assertTrue(answering(MFAStatus.Collect, 3, 3).areAnswersComplete());
    }

    @Test
    public void challengeNeedsTwoAnswers() {
        assertFalse(answering(MFAStatus.Challenge, 2, 1).areAnswersComplete());
        assertTrue(answering(MFAStatus.Challenge, 2, 2).areAnswersComplete());
    }

    @Test
    public void noOtherStatusIsEverComplete() {
        // A blocked status with three questions all answered is still not complete.
        assertFalse(answering(MFAStatus.Blocked, 3, 3).areAnswersComplete());
    }
}
