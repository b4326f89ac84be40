/*
 * Keeps one deposit's batch in LiveData and sends its GetLocations, GetSettings, CreateBatch,
 * UpdateBatch and GetBatches calls through RdcService on a background thread with Anko's doAsync.
 * Each reply is then applied inside uiThread, on the main thread, where setting LiveData values is
 * allowed. Every request carries a fresh UUID, the current time and the token read from
 * MobileRDC.securityToken, and every Success reply writes its token back there, so calls made one
 * after another pass the session token along. setLocation only feeds the next createBatch.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.rda.callback.RdcService
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.MobileRDC
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.CreateBatchRequest
import telvatra.eps.mobile.rdc.models.GetBatchesRequest
import telvatra.eps.mobile.rdc.models.GetLocationsRequest
import telvatra.eps.mobile.rdc.models.GetSettingsRequest
import telvatra.eps.mobile.rdc.models.GetSettingsResponse
import telvatra.eps.mobile.rdc.models.Location
import telvatra.eps.mobile.rdc.models.ResponseResultType
import telvatra.eps.mobile.rdc.models.TokenCredentials
import telvatra.eps.mobile.rdc.models.UpdateBatchCriteriaCloseBatch
import telvatra.eps.mobile.rdc.models.UpdateBatchCriteriaDeleteBatch
import telvatra.eps.mobile.rdc.models.UpdateBatchRequest
import java.util.Date
import java.util.UUID

/**
 * Holds one deposit and runs its service calls off the main thread. Only a Success result changes
 * anything, and each one stores the returned security token; failures reach the callback.
 */
class DepositViewModel(private val webService: RdcService, deposit: Deposit) : ViewModel() {
    /**
     * Starts out holding the given deposit, and no code here sets it to null, which the !! reads
     * of current.value below rely on.
     */
    private val current = MutableLiveData(deposit)
    /**
     * Null until setLocation is called; createBatch then sends an empty location reference.
     */
    private var location: Location? = null

    val deposit: LiveData<Deposit>
        get() = current

    /**
     * Lazy, so GetLocations is sent once, on the first read of the property, and later reads get
     * the same LiveData; after a failed call it never receives a value.
     */
    val locations: LiveData<List<Location>> by lazy {
        MutableLiveData<List<Location>>().also { locations ->
            doAsync {
                val response = webService.getLocations(GetLocationsRequest(requestId(), Date(), credentials()))
                uiThread {
                    if (response?.result == ResponseResultType.Success) {
                        saveToken(response.credentials)
                        locations.value = response.locations
                    }
                }
            }
        }
    }

    /**
     * When the company asks for a custom batch id, the generated batch number of a new deposit is
     * dropped, so that the user has to give one.
     */
    val settings: LiveData<GetSettingsResponse> by lazy {
        MutableLiveData<GetSettingsResponse>().also { settings ->
            doAsync {
                val response = webService.getSettings(GetSettingsRequest(requestId(), Date(), credentials()))
                uiThread {
                    if (response?.result == ResponseResultType.Success) {
                        saveToken(response.credentials)
                        // The deposit is cleared before settings is published, so an observer of
                        // settings already sees the empty batch number.
                        if (response.showCustomBatchId && current.value!!.isNew) setBatchNumber("")
                        settings.value = response
                    }
                }
            }
        }
    }

    /** The screen that now shows this deposit, recreated over this view model, gets the callbacks. */
    fun setCallback(callback: ValidationListener) = webService.setCallback(callback)

    fun setLocation(location: Location) {
        this.location = location
    }

    /**
     * Replaces the deposit with a copy of its batch that differs only in batchNumber, so observers
     * of deposit are notified; it sets value directly, so it must run on the main thread.
     */
    fun setBatchNumber(batchNumber: String) {
        current.value = Deposit(current.value!!.batch.copy(batchNumber = batchNumber))
    }

    fun createBatch() {
        // Batch number and location are read on the calling thread when createBatch is called, so
        // later changes do not alter a request already in flight.
        val batchNumber = current.value!!.batch.batchNumber
        val locationReference = location?.locationReference ?: ""
        doAsync {
            val request = CreateBatchRequest(requestId(), Date(), credentials(), batchNumber, locationReference)
            val response = webService.createBatch(request)
            uiThread {
                if (response?.result == ResponseResultType.Success) {
                    saveToken(response.credentials)
                    // The server's batch replaces the local one and brings its batch reference,
                    // which closeBatch, deleteBatch and refresh read afterwards.
                    current.value = Deposit(response.batch!!)
                }
            }
        }
    }

    /**
     * Both put the current batch reference into their criteria object and share updateBatch's
     * reply handling.
     */
    fun closeBatch() = updateBatch(UpdateBatchCriteriaCloseBatch(current.value!!.batch.batchReference))

    fun deleteBatch() = updateBatch(UpdateBatchCriteriaDeleteBatch(current.value!!.batch.batchReference))

    /**
     * criteria is Any because close and delete use different criteria classes; either one is
     * placed into the request as it is.
     */
    private fun updateBatch(criteria: Any) {
        doAsync {
            val response = webService.updateBatch(UpdateBatchRequest(requestId(), Date(), credentials(), criteria))
            uiThread {
                if (response?.result == ResponseResultType.Success) {
                    saveToken(response.credentials)
                    current.value = Deposit(response.batch!!)
                }
            }
        }
    }

    /**
     * Reloads this deposit's batch from the batch list.
     */
    fun refresh() {
        // Captured before the call, so the reply is matched against the batch that was shown when
        // refresh started.
        val reference = current.value!!.batch.batchReference
        doAsync {
            val response = webService.getBatches(GetBatchesRequest(requestId(), Date(), credentials()))
            uiThread {
                if (response?.result == ResponseResultType.Success) {
                    saveToken(response.credentials)
                    // If no listed batch has that reference, for instance after the batch was
                    // deleted, the deposit is left unchanged.
                    response.batches?.firstOrNull { it.batchReference == reference }?.let { current.value = Deposit(it) }
                }
            }
        }
    }

    private fun requestId() = UUID.randomUUID().toString()

    /**
     * Reads the token when the request is built on the background thread, so it uses whatever the
     * last Success reply stored.
     */
    private fun credentials() = TokenCredentials(MobileRDC.securityToken)

    private fun saveToken(credentials: TokenCredentials?) {
        // A reply without credentials keeps the previous token.
        credentials?.let { MobileRDC.securityToken = it.securityToken }
    }
}
