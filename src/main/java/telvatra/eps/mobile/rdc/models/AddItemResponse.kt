/*
 * Models the server's reply to an add-item call, including any validation results and the
 * resulting item. Fuel hands the response body to the nested Deserializer, which parses it with
 * the Gson instance from RdcService.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var with a default, so a key missing from the JSON leaves that
 * property null.
 */
data class AddItemResponse(
        @SerializedName("RequestId")
        var requestId: String? = null,
        @SerializedName("Result")
        var result: ResponseResultType? = null,
        @SerializedName("ResultCode")
        var resultCode: String? = null,
        @SerializedName("ResultMessage")
        var resultMessage: String? = null,
        @SerializedName("Credentials")
        var credentials: TokenCredentials? = null,
        @SerializedName("ValidationResults")
        var validationResults: List<ValidationResult>? = null,
        @SerializedName("Item")
        var item: Item? = null) {
    class Deserializer : ResponseDeserializable<AddItemResponse> {
        /**
         * Malformed JSON makes Gson's fromJson throw instead of returning an object.
         */
        override fun deserialize(content: String): AddItemResponse? =
                RdcService.gson().fromJson(content, AddItemResponse::class.java)
    }
}
