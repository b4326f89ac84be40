/*
 * Models the logout reply; its nested Deserializer lets Fuel turn a response body into this class
 * using the shared Gson from RdcService.gson().
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so keys missing from the reply stay null.
 */
data class LogoutResponse(
    @SerializedName("RequestId") var requestId: String? = null,
    @SerializedName("Result") var result: ResponseResultType? = null,
    @SerializedName("ResultCode") var resultCode: String? = null,
    @SerializedName("ResultMessage") var resultMessage: String? = null,
    @SerializedName("Credentials") var credentials: TokenCredentials? = null,
    @SerializedName("ValidationResults") var validationResults: List<ValidationResult>? = null,
) {
    class Deserializer : ResponseDeserializable<LogoutResponse> {
        override fun deserialize(content: String): LogoutResponse =
            RdcService.gson().fromJson(content, LogoutResponse::class.java)
    }
}
