/*
 * Serves the home screen. settings is fetched once, on its first read, while each
 * getMerchantResources call sends its own request and returns a fresh LiveData. The settings
 * request is authenticated with MobileRDC.securityToken, but merchant resources are asked for by
 * MobileRDC.company alone.
 */
package com.example.bgulotta.rdareferenceapp.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.rda.callback.RdcService
import com.example.bgulotta.rdareferenceapp.ui.MobileRDC
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.GetMerchantResourcesRequest
import telvatra.eps.mobile.rdc.models.GetMerchantResourcesResponse
import telvatra.eps.mobile.rdc.models.GetSettingsRequest
import telvatra.eps.mobile.rdc.models.GetSettingsResponse
import telvatra.eps.mobile.rdc.models.ResponseResultType
import telvatra.eps.mobile.rdc.models.TokenCredentials
import java.util.Date
import java.util.UUID

/**
 * Loads the signed-in company's settings, which it also keeps in MobileRDC's settings, and its
 * merchant resources. Settings are published only on Success; failures reach the callback.
 */
class HomeViewModel(private val webService: RdcService) : ViewModel() {

    /**
     * Lazy, so GetSettings is sent only on the first read; later reads get the same LiveData.
     */
    val settings: LiveData<GetSettingsResponse> by lazy {
        MutableLiveData<GetSettingsResponse>().also { settings ->
            doAsync {
                val request = GetSettingsRequest(UUID.randomUUID().toString(), Date(), TokenCredentials(MobileRDC.securityToken))
                val response = webService.getSettings(request)
                uiThread {
                    if (response?.result == ResponseResultType.Success) {
                        response.credentials?.let { MobileRDC.securityToken = it.securityToken }
                        // Written before settings is published, so code reacting to settings
                        // already finds these MobileRDC flags updated.
                        MobileRDC.allowSaveUsername = response.allowSaveUsername
                        MobileRDC.enablePassword = response.enablePasswordChange
                        settings.value = response
                    }
                }
            }
        }
    }

    /**
     * A null value means the resources could not be loaded.
     */
    fun getMerchantResources(): LiveData<GetMerchantResourcesResponse?> {
        val resources = MutableLiveData<GetMerchantResourcesResponse?>()
        doAsync {
            val response = webService.getMerchantResources(GetMerchantResourcesRequest(MobileRDC.company))
            // Posted whether or not it is null, so a failed call still delivers a value, null.
            uiThread { resources.value = response }
        }
        // Returned before the request finishes; the value arrives later on the main thread.
        return resources
    }
}
