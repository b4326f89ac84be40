/*
 * Models the reply to a password change: the request echo, result fields, Credentials and
 * validation messages, with no payload object. Fuel passes the body to Deserializer, which maps it
 * with the Gson from RdcService.
 */
package telvatra.eps.mobile.rdc.models

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

import app.rda.callback.RdcService

data class UpdatePasswordResponse(@SerializedName("RequestId") var requestId:String? = null,
                                  @SerializedName("Result") var result:ResponseResultType? = null,
                                  @SerializedName("ResultCode") var resultCode:String? = null,
                                  @SerializedName("ResultMessage") var resultMessage:String? = null,
                                  @SerializedName("Credentials") var credentials:TokenCredentials? = null,
                                  @SerializedName("ValidationResults") var validationResults:List<ValidationResult>? = null) {

    class Deserializer : ResponseDeserializable<UpdatePasswordResponse> {
        /**
         * Absent keys stay null. An empty body gives null, and malformed JSON throws.
         */
        override fun deserialize(content: String): UpdatePasswordResponse? {
            return RdcService.gson().fromJson(content, UpdatePasswordResponse::class.java)
        }
    }
}
