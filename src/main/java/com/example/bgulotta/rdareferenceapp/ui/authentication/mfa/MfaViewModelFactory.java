/*
 * Builds MfaViewModel instances for a ViewModelProvider. Each call to create wraps the stored
 * service string and validation listener in a new RdcService.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

import telvatra.eps.mobile.rdc.models.MFADetail;

import kotlin.jvm.internal.Intrinsics;

public final class MfaViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ValidationListener callback;
    private final MFADetail mfaDetail;
    /**
     * A string, passed as the first RdcService constructor argument.
     */
    private final String webService;

    public MfaViewModelFactory(String webService, MFADetail mfa, ValidationListener callback) {
        Intrinsics.checkNotNullParameter(webService, "webService");
        Intrinsics.checkNotNullParameter(mfa, "mfa");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.webService = webService;
        this.mfaDetail = mfa;
        this.callback = callback;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked and the cast is unchecked, so only a request for MfaViewModel
        // gives a usable result.
        return (T) new MfaViewModel(new RdcService(this.webService, this.callback, 0, 4, null), this.mfaDetail);
    }
}
