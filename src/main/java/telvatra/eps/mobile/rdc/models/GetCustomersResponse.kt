/*
 * Holds a get-customers reply: the request echo, the result status, code and message, credentials,
 * validation results and the customer list. Fuel passes the body text to the nested Deserializer,
 * which fills the object through RdcService.gson(). Keys missing from the JSON leave their fields
 * null.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The details of the GetCustomersResponse
 */
internal data class GetCustomersResponse(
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

    @SerializedName("Customers")
    var customers: List<Customer>? = null
) {
    class Deserializer : ResponseDeserializable<GetCustomersResponse> {
        /**
         * Empty content yields null, and malformed JSON throws.
         */
        override fun deserialize(content: String): GetCustomersResponse? =
            RdcService.gson().fromJson(content, GetCustomersResponse::class.java)
    }
}
