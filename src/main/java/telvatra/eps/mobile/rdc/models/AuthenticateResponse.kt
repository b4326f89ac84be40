/*
 * Models the server's reply to authentication: result codes, validation results, the token
 * credentials, an owner id, MFA details and a flag for showing terms and conditions. The nested
 * Deserializer parses the body with RdcService's Gson for Fuel.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

data class AuthenticateResponse(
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
        @SerializedName("PromptTermsAndConditions")
        var promptTermsAndConditions: Boolean = false,
        @SerializedName("MFA")
        var mfa: MFADetail? = null,
        @SerializedName("OwnerId")
        var ownerId: String? = null) {

    /**
     * Malformed JSON makes Gson's fromJson throw.
     */
    class Deserializer : ResponseDeserializable<AuthenticateResponse> {
        override fun deserialize(content: String): AuthenticateResponse? =
                RdcService.gson().fromJson(content, AuthenticateResponse::class.java)
    }
}
