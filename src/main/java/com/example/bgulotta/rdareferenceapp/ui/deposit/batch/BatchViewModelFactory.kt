/*
 * Gives the batch screen a BatchListViewModel built on a new RdcService for the given service URL,
 * whose errors and validation results go to the given callback.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.RdcService
import app.rda.callback.ValidationListener

class BatchViewModelFactory(private val webService: String, private val callback: ValidationListener) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BatchListViewModel(RdcService(webService, callback, 0, 4, null)) as T
}
