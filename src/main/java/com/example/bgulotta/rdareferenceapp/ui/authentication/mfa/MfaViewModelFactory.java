package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

import telvatra.eps.mobile.rdc.models.MFADetail;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every call builds a new MfaViewModel with its own RdcService, created from the stored endpoint
 * string and callback. All of them share the same MFA detail.
 */
public final class MfaViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ValidationListener callback;
    private final MFADetail mfaDetail;
    private final String webService;

    public MfaViewModelFactory(String webService, MFADetail mfa, ValidationListener validationListener) {
        Intrinsics.checkNotNullParameter(webService, "webService");
        Intrinsics.checkNotNullParameter(mfa, "mfa");
        Intrinsics.checkNotNullParameter(validationListener, "callback");
        this.webService = webService;
        this.mfaDetail = mfa;
        this.callback = validationListener;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // The requested class is not checked, and an MfaViewModel is always returned.
        return (T) new MfaViewModel(new RdcService(this.webService, this.callback, 0, 4, null), this.mfaDetail);
    }
}
