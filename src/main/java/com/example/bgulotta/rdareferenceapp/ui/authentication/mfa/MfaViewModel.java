package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;
import androidx.lifecycle.v;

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

import kotlin.b0.m;
import kotlin.g0.d.k;
import kotlin.y;

import lib.async.core.AsyncContext;
import lib.async.core.AsyncTasks;

/**
 * Collects answers to the MFA questions and submits them. Collect status uses three questions,
 * Challenge uses two, and any other status uses none. A token is published through
 * messageLiveData, and a further MFA detail through detailLiveData.
 */
public final class MfaViewModel extends v {
    private final RdcService webService;
    private final MFADetail mfaDetail;
    private final o<MFADetail> detailLiveData;
    private final o<String> messageLiveData;
    private MFAQuestion firstQuestion;
    private MFAQuestion secondQuestion;
    private MFAQuestion thirdQuestion;

    public MfaViewModel(RdcService rdcService, MFADetail mfa) {
        k.e(rdcService, "webService");
        k.e(mfa, "mfa");
        this.webService = rdcService;
        this.mfaDetail = mfa;
        this.detailLiveData = new o<>();
        this.messageLiveData = new o<>();
        // The initial detail is published at construction, so observers see it immediately.
        this.detailLiveData.k(this.mfaDetail);
    }

    /**
     * Null and empty answers both count as missing. Collect needs all three answered and Challenge
     * the first two. Any other status is never complete.
     */
    public final boolean areAnswersComplete() {
        if (this.mfaDetail.getStatus() == MFAStatus.Collect) {
            MFAQuestion first = this.firstQuestion;
            k.c(first);
            CharSequence answer = first.getAnswer();
            boolean firstMissing = false;
            if (answer == null || answer.length() == 0) {
                firstMissing = true;
            }
            // Checking stops at the first missing answer, and later questions are not read.
            if (!firstMissing) {
                MFAQuestion second = this.secondQuestion;
                k.c(second);
                CharSequence answer2 = second.getAnswer();
                boolean thirdMissing = false;
                boolean secondMissing = false;
                if (answer2 == null || answer2.length() == 0) {
                    secondMissing = true;
                }
                if (!secondMissing) {
                    MFAQuestion third = this.thirdQuestion;
                    k.c(third);
                    CharSequence answer3 = third.getAnswer();
                    if (answer3 == null || answer3.length() == 0) {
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
            k.c(first);
            CharSequence answer4 = first.getAnswer();
            boolean secondMissing = false;
            boolean firstMissing = false;
            if (answer4 == null || answer4.length() == 0) {
                firstMissing = true;
            }
            if (!firstMissing) {
                MFAQuestion second = this.secondQuestion;
                k.c(second);
                CharSequence answer5 = second.getAnswer();
                if (answer5 == null || answer5.length() == 0) {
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

    /**
     * The request runs off the UI thread. Results are applied on the UI thread only when the
     * response is Success. A null response or any other result changes nothing.
     */
    public final void submitAuthentication() {
        AsyncTasks.doAsync(this, null, new kotlin.g0.c.l() {
            public final void doInBackground(AsyncContext<MfaViewModel> context) {
                List questions;
                k.e(context, "$receiver");
                if (MfaViewModel.this.mfaDetail.getStatus() == MFAStatus.Collect) {
                    MFAQuestion first = MfaViewModel.this.firstQuestion;
                    k.c(first);
                    MFAQuestion second = MfaViewModel.this.secondQuestion;
                    k.c(second);
                    MFAQuestion third = MfaViewModel.this.thirdQuestion;
                    k.c(third);
                    // Questions are sent in the order first, second, third.
                    questions = m.g(first, second, third);
                } else if (MfaViewModel.this.mfaDetail.getStatus() == MFAStatus.Challenge) {
                    MFAQuestion first = MfaViewModel.this.firstQuestion;
                    k.c(first);
                    MFAQuestion second = MfaViewModel.this.secondQuestion;
                    k.c(second);
                    questions = m.g(first, second);
                } else {
                    questions = m.d();
                }
                // The copied detail carries the chosen question list. mfaDetail itself stays as it
                // was constructed.
                MFACredentials mfaCredentials = new MFACredentials(MFADetail.copy$default(MfaViewModel.this.mfaDetail, null, null, questions, 3, null), "xxx");
                // Every submission sends a fresh random UUID.
                final AuthenticateResponse response = MfaViewModel.this.webService.authenticate(new AuthenticateRequest(UUID.randomUUID().toString(), null, new DeviceTracking("eps.mobile.rdc", "1.0", "Mi A2", "Android", "9", null, 32, null), mfaCredentials, 2, null));
                ResponseResultType result = response != null ? response.getResult() : null;
                if (result != null && result == ResponseResultType.Success) {
                    AsyncTasks.uiThread(context, new kotlin.g0.c.l() {
                        public final void onResult(MfaViewModel mfaViewModel) {
                            k.e(mfaViewModel, "it");
                            // Credentials take precedence over a returned MFA detail. If neither
                            // is present, nothing is published.
                            if (response.getCredentials() != null) {
                                TokenCredentials tokenCredentials = response.getCredentials();
                                k.c(tokenCredentials);
                                String securityToken = tokenCredentials.getSecurityToken();
                                // The token is stored in the shared settings before observers
                                // receive it.
                                MobileRDC.settings.setSecurityToken(securityToken);
                                MfaViewModel.this.messageLiveData.k(securityToken);
                            } else if (response.getMfa() != null) {
                                MfaViewModel.this.detailLiveData.k(response.getMfa());
                            }
                        }

                        @Override
                        public Object h(Object viewModel) {
                            onResult((MfaViewModel) viewModel);
                            return y.a;
                        }
                    });
                }
            }

            @Override
            public Object h(Object receiver) {
                doInBackground((AsyncContext<MfaViewModel>) receiver);
                return y.a;
            }
        }, 1, null);
    }

    /**
     * Replaces the whole question, including any answer it already carries.
     */
    public final void setFirstQuestion(MFAQuestion question) {
        k.e(question, "question");
        this.firstQuestion = question;
    }

    public final void setFirstAnswer(String answer) {
        k.e(answer, "answer");
        // Does nothing while no first question is set. Otherwise a new question instance carries
        // the answer.
        this.firstQuestion = this.firstQuestion != null ? MFAQuestion.copy$default(this.firstQuestion, 0, null, answer, null, 11, null) : null;
    }

    public final void setSecondQuestion(MFAQuestion question) {
        k.e(question, "question");
        this.secondQuestion = question;
    }

    public final void setSecondAnswer(String answer) {
        k.e(answer, "answer");
        // Same rule as setFirstAnswer, applied to the second question.
        this.secondQuestion = this.secondQuestion != null ? MFAQuestion.copy$default(this.secondQuestion, 0, null, answer, null, 11, null) : null;
    }

    public final void setThirdQuestion(MFAQuestion question) {
        k.e(question, "question");
        this.thirdQuestion = question;
    }

    public final void setThirdAnswer(String answer) {
        k.e(answer, "answer");
        // Same rule as setFirstAnswer, applied to the third question.
        this.thirdQuestion = this.thirdQuestion != null ? MFAQuestion.copy$default(this.thirdQuestion, 0, null, answer, null, 11, null) : null;
    }
}
