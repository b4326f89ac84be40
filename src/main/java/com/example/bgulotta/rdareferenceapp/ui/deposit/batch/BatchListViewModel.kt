/*
 * Holds the deposit list shown by the batch screen. reload replaces it with the batches GetBatches
 * returns, each wrapped in a Deposit, and addDeposit lets a deposit made or changed elsewhere
 * appear at once without another call. Both write the LiveData value directly, reload from
 * uiThread, so addDeposit must be called on the main thread.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.rda.callback.RdcService
import com.example.bgulotta.rdareferenceapp.ui.MobileRDC
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.GetBatchesRequest
import telvatra.eps.mobile.rdc.models.ResponseResultType
import telvatra.eps.mobile.rdc.models.TokenCredentials
import java.util.Date
import java.util.UUID

/**
 * The user's deposits, loaded with GetBatches. A failed load keeps the last list.
 */
class BatchListViewModel(private val webService: RdcService) : ViewModel() {
    private val deposits = MutableLiveData<List<Deposit>>()

    fun getDeposits(): LiveData<List<Deposit>> = deposits

    fun reload() {
        doAsync {
            val request = GetBatchesRequest(UUID.randomUUID().toString(), Date(), TokenCredentials(MobileRDC.securityToken))
            val response = webService.getBatches(request)
            uiThread {
                if (response?.result == ResponseResultType.Success) {
                    response.credentials?.let { MobileRDC.securityToken = it.securityToken }
                    // A Success reply with no batches publishes an empty list.
                    deposits.value = response.batches.orEmpty().map { Deposit(it) }
                }
            }
        }
    }

    /**
     * Puts the deposit first, in place of an older copy of the same batch.
     */
    fun addDeposit(deposit: Deposit) {
        // Example: with [B1, B2] and a new copy of B2, the result is [B2', B1]; with an empty or
        // not yet loaded list it is just [deposit].
        deposits.value = listOf(deposit) + deposits.value.orEmpty().filter { it.batch.batchReference != deposit.batch.batchReference }
    }
}
