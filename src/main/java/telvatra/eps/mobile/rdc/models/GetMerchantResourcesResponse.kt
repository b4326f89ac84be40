/*
 * Holds the help, about and mobile privacy policy texts from a JSON reply and parses them through
 * a Fuel deserializer backed by the Gson instance from RdcService.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

data class GetMerchantResourcesResponse(
    @SerializedName("HelpText") val helpText: String?,
    @SerializedName("AboutText") val aboutText: String?,
    @SerializedName("MobilePrivacyPolicy") val mobilePrivacyPolicy: String?

) {
    class Deserializer : ResponseDeserializable<GetMerchantResourcesResponse> {
        override fun deserialize(content: String): GetMerchantResourcesResponse? {
            // A key missing from the JSON leaves its text null.
            return RdcService.gson().fromJson(content, GetMerchantResourcesResponse::class.java)
        }
    }
}
