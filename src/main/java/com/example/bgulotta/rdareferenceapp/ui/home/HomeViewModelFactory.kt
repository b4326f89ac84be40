/*
 * Creates the home screen's HomeViewModel with a new RdcService built from the given service URL
 * and callback, whatever modelClass is requested.
 */
package com.example.bgulotta.rdareferenceapp.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.RdcService
import app.rda.callback.ValidationListener

class HomeViewModelFactory(private val webLink: String, private val callback: ValidationListener) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HomeViewModel(RdcService(webLink, callback, 0, 4, null)) as T
}
