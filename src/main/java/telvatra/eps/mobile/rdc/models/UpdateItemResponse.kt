/*
 * Models the reply to an update-item request: the request echo, result fields, validation messages
 * and an Item. Deserializer receives the body text from Fuel and maps it with the Gson from
 * RdcService.
 */
package telvatra.eps.mobile.rdc.models

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

import app.rda.callback.RdcService

data class UpdateItemResponse(@SerializedName("RequestId") var requestId:String? = null,
                              @SerializedName("Result") var result:ResponseResultType? = null,
                              @SerializedName("ResultCode") var resultCode:String? = null,
                              @SerializedName("ResultMessage") var resultMessage:String? = null,
                              @SerializedName("Credentials") var credentials:TokenCredentials? = null,
                              @SerializedName("ValidationResults") var validationResults:List<ValidationResult>? = null,
                              @SerializedName("Item") var item:Item? = null) {

    class Deserializer : ResponseDeserializable<UpdateItemResponse> {
        /**
         * With every field nullable and defaulted, missing keys leave nulls. Gson returns null for
         * an empty body and throws on malformed JSON.
         */
        override fun deserialize(content: String): UpdateItemResponse? {
            return RdcService.gson().fromJson(content, UpdateItemResponse::class.java)
        }
    }
}
