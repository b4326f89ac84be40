package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The response object for a [GetLocationsRequest].
 *
 *
 * @property requestId A String containing the identifier of the request.
 * @property result A [ResponseResultType] describing the result.
 * @property resultCode A String containing a code describing the result.
 * @property resultMessage A String containing the result message.
 * @property credentials The credentials returned with the response.
 * @property validationResults A list containing validation results for the request.
 * @property locations A list of [locations][Location].
 *
 */
data class GetLocationsResponse(
    @SerializedName("RequestId") val requestId: String?,
    @SerializedName("Result") val result: ResponseResultType?,
    @SerializedName("ResultCode") val resultCode: String?,
    @SerializedName("ResultMessage") val resultMessage: String?,
    @SerializedName("Credentials") val credentials: TokenCredentials?,
    @SerializedName("ValidationResults") val validationResults: List<ValidationResult>?,
    @SerializedName("Locations") val locations: List<Location>?
) {

    /**
     * Passed to Fuel so that a response body is turned into a GetLocationsResponse.
     */
    class Deserializer : ResponseDeserializable<GetLocationsResponse> {
        override fun deserialize(content: String): GetLocationsResponse? {
            // Parsing goes through the shared RdcService instance, so all response models are read
            // the same way; a null return means no object was produced.
            return RdcService.gson().fromJson(content, GetLocationsResponse::class.java)
        }
    }
}
