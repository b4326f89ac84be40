/*
 * Holds one multi-factor authentication step: the server's MFA detail and up to three questions
 * the screen fills in. Collect status needs three answered questions, Challenge needs two, and any
 * other status is never complete. submitAuthentication sends the answered questions as credentials
 * from a background thread. On success it returns to the main thread and either stores and
 * publishes the security token or publishes a follow-up MFA detail. Each question must be set
 * before its answer, because the answer setters copy an existing question and otherwise leave
 * null.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.rda.callback.RdcService;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;

import telvatra.eps.mobile.rdc.models.AuthenticateRequest;
import telvatra.eps.mobile.rdc.models.AuthenticateResponse;
import telvatra.eps.mobile.rdc.models.DeviceTracking;
import telvatra.eps.mobile.rdc.models.MFACredentials;
import telvatra.eps.mobile.rdc.models.MFADetail;
import telvatra.eps.mobile.rdc.models.MFAQuestion;
import telvatra.eps.mobile.rdc.models.MFAStatus;
import telvatra.eps.mobile.rdc.models.ResponseResultType;
import telvatra.eps.mobile.rdc.models.TokenCredentials;

import java.util.List;
import java.util.UUID;

import java.util.Date;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class MfaViewModel extends ViewModel {
    private final RdcService webService;
    /**
     * Never replaced; each submission sends a copy that carries the current questions.
     */
    private final MFADetail mfaDetail;
    /**
     * Seeded with the initial detail in the constructor; later receives any follow-up MFA detail
     * from the server.
     */
    private final MutableLiveData<MFADetail> detailLiveData;
    /**
     * Receives the security token after a successful authentication.
     */
    private final MutableLiveData<String> messageLiveData;
    /**
     * Stays null until set; the not-null checks in areAnswersComplete and submitAuthentication
     * throw if a required question is missing.
     */
    private MFAQuestion firstQuestion;
    private MFAQuestion secondQuestion;
    private MFAQuestion thirdQuestion;

    public MfaViewModel(RdcService webService, MFADetail mfa) {
        Intrinsics.checkNotNullParameter(webService, "webService");
        Intrinsics.checkNotNullParameter(mfa, "mfa");
        this.webService = webService;
        this.mfaDetail = mfa;
        this.detailLiveData = new MutableLiveData<>();
        this.messageLiveData = new MutableLiveData<>();
        this.detailLiveData.setValue(this.mfaDetail);
    }

    public final boolean areAnswersComplete() {
        // An answer is missing when null or empty; a string of spaces counts as present. Checks
        // stop at the first missing answer. Example: Collect with answers "a" and "" returns false
        // without reading the third question.
        if (this.mfaDetail.getStatus() == MFAStatus.Collect) {
            MFAQuestion first = this.firstQuestion;
            Intrinsics.checkNotNull(first);
            CharSequence firstAnswer = first.getAnswer();
            boolean firstMissing = false;
            if (firstAnswer == null || firstAnswer.length() == 0) {
                firstMissing = true;
            }
            if (!firstMissing) {
                MFAQuestion second = this.secondQuestion;
                Intrinsics.checkNotNull(second);
                CharSequence secondAnswer = second.getAnswer();
                boolean thirdMissing = false;
                boolean secondMissing = false;
                if (secondAnswer == null || secondAnswer.length() == 0) {
                    secondMissing = true;
                }
                if (!secondMissing) {
                    MFAQuestion third = this.thirdQuestion;
                    Intrinsics.checkNotNull(third);
                    CharSequence thirdAnswer = third.getAnswer();
                    if (thirdAnswer == null || thirdAnswer.length() == 0) {
                        thirdMissing = true;
                    }
                    if (!thirdMissing) {
                        return true;
                    }
                }
            }
            return false;
        } else if (this.mfaDetail.getStatus() == MFAStatus.Challenge) {
            MFAQuestion first = this.firstQuestion;
            Intrinsics.checkNotNull(first);
            CharSequence firstAnswer = first.getAnswer();
            boolean secondMissing = false;
            boolean firstMissing = false;
            if (firstAnswer == null || firstAnswer.length() == 0) {
                firstMissing = true;
            }
            if (!firstMissing) {
                MFAQuestion second = this.secondQuestion;
                Intrinsics.checkNotNull(second);
                CharSequence secondAnswer = second.getAnswer();
                if (secondAnswer == null || secondAnswer.length() == 0) {
                    secondMissing = true;
                }
                if (!secondMissing) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public final LiveData<MFADetail> getDetailLiveData() {
        return this.detailLiveData;
    }

    public final LiveData<String> getMessageLiveData() {
        return this.messageLiveData;
    }

    public final void submitAuthentication() {
        // doAsync runs the request on a background thread, with this view model as the reference
        // that uiThread later hands back.
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<MfaViewModel>, Unit>() {
            public final void doInBackground(AnkoAsyncContext<MfaViewModel> context) {
                List questions;
                if (MfaViewModel.this.mfaDetail.getStatus() == MFAStatus.Collect) {
                    MFAQuestion first = MfaViewModel.this.firstQuestion;
                    Intrinsics.checkNotNull(first);
                    MFAQuestion second = MfaViewModel.this.secondQuestion;
                    Intrinsics.checkNotNull(second);
                    MFAQuestion third = MfaViewModel.this.thirdQuestion;
                    Intrinsics.checkNotNull(third);
                    questions = CollectionsKt.listOf(first, second, third);
                } else if (MfaViewModel.this.mfaDetail.getStatus() == MFAStatus.Challenge) {
                    MFAQuestion first = MfaViewModel.this.firstQuestion;
                    Intrinsics.checkNotNull(first);
                    MFAQuestion second = MfaViewModel.this.secondQuestion;
                    Intrinsics.checkNotNull(second);
                    questions = CollectionsKt.listOf(first, second);
                } else {
                    // Any other status sends an empty question list.
                    questions = CollectionsKt.emptyList();
                }
                // The detail is copied with its own token and status but with the questions
                // gathered above.
                MFACredentials mfaCredentials = new MFACredentials(MfaViewModel.this.mfaDetail.copy(MfaViewModel.this.mfaDetail.getSecurityToken(), MfaViewModel.this.mfaDetail.getStatus(), questions), "xxx");
                // Each request carries a fresh random UUID and the current time, along with fixed
                // device-tracking values.
                final AuthenticateResponse response = MfaViewModel.this.webService.authenticate(new AuthenticateRequest(UUID.randomUUID().toString(), new Date(), new DeviceTracking("eps.mobile.rdc", "1.0", "Mi A2", "Android", "9", "EPS"), mfaCredentials));
                // A null response or a non-success result ends the call without touching either
                // LiveData.
                ResponseResultType result = response != null ? response.getResult() : null;
                if (result != null && result == ResponseResultType.Success) {
                    // LiveData.setValue must run on the main thread, so results are applied
                    // through uiThread.
                    AsyncKt.uiThread(context, new Function1<MfaViewModel, Unit>() {
                        public final void onResult(MfaViewModel mfaViewModel) {
                            // Credentials take priority; the MFA detail is published only when no
                            // credentials came back, and a response with neither changes nothing.
                            if (response.getCredentials() != null) {
                                TokenCredentials tokenCredentials = response.getCredentials();
                                String securityToken = tokenCredentials.getSecurityToken();
                                // The token is saved in the app settings and also published to
                                // message observers.
                                MobileRDC.AppSettings.setSecurityToken(securityToken);
                                MfaViewModel.this.messageLiveData.setValue(securityToken);
                            } else if (response.getMfa() != null) {
                                MfaViewModel.this.detailLiveData.setValue(response.getMfa());
                            }
                        }

                        @Override
                        public Unit invoke(MfaViewModel viewModel) {
                            onResult(viewModel);
                            return Unit.INSTANCE;
                        }
                    });
                }
            }

            // Kotlin calls invoke; it forwards to the named method and returns Unit, as the
            // function type requires.
            @Override
            public Unit invoke(AnkoAsyncContext<MfaViewModel> receiver) {
                doInBackground(receiver);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Replaces the whole question, including any answer entered earlier for it.
     */
    public final void setFirstQuestion(MFAQuestion question) {
        Intrinsics.checkNotNullParameter(question, "question");
        this.firstQuestion = question;
    }

    public final void setFirstAnswer(String answer) {
        Intrinsics.checkNotNullParameter(answer, "answer");
        // Replaces the question with a copy that keeps its id, text and transaction id but holds
        // the new answer; before any question is set, the call has no effect.
        this.firstQuestion = this.firstQuestion != null ? this.firstQuestion.copy(this.firstQuestion.getId(), this.firstQuestion.getQuestion(), answer, this.firstQuestion.getTransactionId()) : null;
    }

    public final void setSecondQuestion(MFAQuestion question) {
        Intrinsics.checkNotNullParameter(question, "question");
        this.secondQuestion = question;
    }

    public final void setSecondAnswer(String answer) {
        Intrinsics.checkNotNullParameter(answer, "answer");
        // Same copy rule as the first answer; without a second question it stays null.
        this.secondQuestion = this.secondQuestion != null ? this.secondQuestion.copy(this.secondQuestion.getId(), this.secondQuestion.getQuestion(), answer, this.secondQuestion.getTransactionId()) : null;
    }

    public final void setThirdQuestion(MFAQuestion question) {
        Intrinsics.checkNotNullParameter(question, "question");
        this.thirdQuestion = question;
    }

    public final void setThirdAnswer(String answer) {
        Intrinsics.checkNotNullParameter(answer, "answer");
        // Same copy rule; the third answer is only read under Collect status.
        this.thirdQuestion = this.thirdQuestion != null ? this.thirdQuestion.copy(this.thirdQuestion.getId(), this.thirdQuestion.getQuestion(), answer, this.thirdQuestion.getTransactionId()) : null;
    }
}
