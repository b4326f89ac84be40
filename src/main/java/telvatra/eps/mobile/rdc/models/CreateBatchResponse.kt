/*
 * Holds the reply to a create-batch call: request id, result status, code and message,
 * credentials, validation results and the new batch. The nested Deserializer builds it from a Fuel
 * response body using RdcService's Gson.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The response object containing the batch information
 */
data class CreateBatchResponse(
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

    @SerializedName("Batch")
    var batch: Batch? = null
) {
    class Deserializer : ResponseDeserializable<CreateBatchResponse> {
        /**
         * Every property has a default, so any key missing from the body stays null.
         */
        override fun deserialize(content: String): CreateBatchResponse = RdcService.gson().fromJson(content, CreateBatchResponse::class.java)
    }
}
