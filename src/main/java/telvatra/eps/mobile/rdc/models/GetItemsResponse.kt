/*
 * Models the JSON reply that carries a list of items, reading capitalized keys through Gson
 * annotations, and gives Fuel a deserializer that builds it from the body text.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

data class GetItemsResponse(
    @SerializedName("RequestId") val requestId: String?,
    @SerializedName("Result") val result: ResponseResultType?,
    @SerializedName("ResultCode") val resultCode: String?,
    @SerializedName("ResultMessage") val resultMessage: String?,
    @SerializedName("Credentials") val credentials: TokenCredentials?,
    @SerializedName("ValidationResults") val validationResults: List<ValidationResult>?,
    @SerializedName("Items") val items: List<Item>?
) {

    class Deserializer : ResponseDeserializable<GetItemsResponse> {
        override fun deserialize(content: String): GetItemsResponse? {
            // Uses the Gson instance from RdcService; keys absent from the JSON leave their fields
            // null.
            return RdcService.gson().fromJson(content, GetItemsResponse::class.java)
        }
    }
}
