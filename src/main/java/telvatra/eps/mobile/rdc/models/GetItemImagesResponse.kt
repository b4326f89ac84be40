/*
 * Carries the reply to an item-images request, in which Images maps to one Image object rather
 * than a list. Fuel calls the nested Deserializer with the response text. It maps that text onto
 * these mutable fields, which default to null, using RdcService.gson().
 */
package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The details of the GetItemImagesResponse
 */
internal data class GetItemImagesResponse(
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

    @SerializedName("Images")
    var images: Image? = null
) {
    class Deserializer : ResponseDeserializable<GetItemImagesResponse> {
        /**
         * Returns null for empty content and throws on malformed JSON.
         */
        override fun deserialize(content: String): GetItemImagesResponse? =
            RdcService.gson().fromJson(content, GetItemImagesResponse::class.java)
    }
}
