/*
 * Describes the reply to a data-fields request, with the same fields as the other responses plus a
 * DataFields list. Its Deserializer lets Fuel turn a body string into this type through the shared
 * Gson from RdcService. Every property is nullable and stays null when its key is absent.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The details of the GetDataFieldsResponse
 */
internal data class GetDataFieldsResponse(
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

    @SerializedName("DataFields")
    var dataFields: List<DataField>? = null
) {
    class Deserializer : ResponseDeserializable<GetDataFieldsResponse> {
        /**
         * Any adapters registered on that Gson instance apply here too.
         */
        override fun deserialize(content: String): GetDataFieldsResponse? =
            RdcService.gson().fromJson(content, GetDataFieldsResponse::class.java)
    }
}
