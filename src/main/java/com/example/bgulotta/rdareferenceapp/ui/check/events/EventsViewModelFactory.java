/*
 * Creates EventsViewModel instances for a ViewModelProvider. Each view model gets a new RdcService
 * built from the stored service string and listener, plus the deposit whose items it loads.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit;

public final class EventsViewModelFactory extends ViewModelProvider.NewInstanceFactory  {
    private final String webService;
    private final ValidationListener callback;
    private final Deposit deposit;

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // A new service is built for each view model created; its listener can be replaced later
        // through EventsViewModel.setCallback.
        RdcService rdcService = new RdcService(webService, callback, 0, 4, null);
        return (T)new EventsViewModel(rdcService, deposit);
    }

    public EventsViewModelFactory(String webService, ValidationListener callback, Deposit deposit) {
        this.webService = webService;
        this.callback = callback;
        this.deposit = deposit;
    }
}
