/*
 * Builds the deposit screen's DepositViewModel around a new RdcService made from the given service
 * URL and callback; modelClass is not consulted.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.RdcService
import app.rda.callback.ValidationListener

/**
 * The callback type is the screen that receives the service's errors.
 */
class DepositViewModelFactory<T : ValidationListener>(
    private val webService: String,
    private val callback: T,
    private val deposit: Deposit
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <V : ViewModel> create(modelClass: Class<V>): V =
        DepositViewModel(RdcService(webService, callback, 0, 4, null), deposit) as V
}
