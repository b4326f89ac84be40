/*
 * Holds the reply to a get-batches call. It uses the same envelope as the create-batch reply but
 * carries a list of batches, and the nested Deserializer builds it from a Fuel response body using
 * RdcService's Gson.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The response object containing the batches
 */
data class GetBatchesResponse(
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

    @SerializedName("Batches")
    var batches: List<Batch>? = null
) {
    class Deserializer : ResponseDeserializable<GetBatchesResponse> {
        /**
         * A missing "Batches" key leaves batches null rather than empty, so callers must handle
         * both cases.
         */
        override fun deserialize(content: String): GetBatchesResponse = RdcService.gson().fromJson(content, GetBatchesResponse::class.java)
    }
}
