/*
 * Models the reply to an update-batch request: the request echo, result fields, validation
 * messages and a Batch. Fuel passes the body text to Deserializer, which maps it with the Gson
 * that RdcService supplies.
 */
package telvatra.eps.mobile.rdc.models

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

import app.rda.callback.RdcService

data class UpdateBatchResponse(@SerializedName("RequestId") var requestId:String? = null,
                               @SerializedName("Result") var result:ResponseResultType? = null,
                               @SerializedName("ResultCode") var resultCode:String? = null,
                               @SerializedName("ResultMessage") var resultMessage:String? = null,
                               @SerializedName("Credentials") var credentials:TokenCredentials? = null,
                               @SerializedName("ValidationResults") var validationResults:List<ValidationResult>? = null,
                               @SerializedName("Batch") var batch:Batch? = null) {

    class Deserializer : ResponseDeserializable<UpdateBatchResponse> {
        /**
         * Every field defaults to null, so keys missing from the body stay null. Gson returns null
         * for an empty body and throws on malformed JSON.
         */
        override fun deserialize(content: String): UpdateBatchResponse? {
            return RdcService.gson().fromJson(content, UpdateBatchResponse::class.java)
        }
    }
}
