/*
 * Creates PasswordViewModel instances, each with its own RdcService built from the stored service
 * path and ValidationListener.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.password;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

public final class PasswordViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ValidationListener callback;
    private final String webService;

    /**
     * Ignores modelClass and always builds a PasswordViewModel; because of the unchecked cast,
     * asking for any other class fails with ClassCastException where the result is used.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        return (T) new PasswordViewModel(new RdcService(webService, callback, 0, 4, null));
    }

    /**
     * The webService argument is passed first to RdcService, as its base path.
     */
    public PasswordViewModelFactory(String webService, ValidationListener callback) {
        super();
        this.webService = webService;
        this.callback = callback;
    }
}
