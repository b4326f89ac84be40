package telvatra.eps.mobile.rdc.models

import app.rda.callback.RdcService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName

/**
 * The response object for a [GetSettingsRequest].
 *
 *
 * @property requestId A String containing the identifier of the request.
 * @property result A [ResponseResultType] describing the result.
 * @property resultCode A String containing a code describing the result.
 * @property resultMessage A String containing the result message.
 * @property credentials The credentials returned with the response.
 * @property validationResults A list containing validation results for the request.
 * @property allowSaveUsername A Boolean that indicates whether saving the username is allowed.
 * @property enablePasswordChange A Boolean that indicates whether password change is enabled.
 * @property showCustomBatchId A Boolean that indicates whether a custom Batch ID is shown.
 * @property showDataEntry A Boolean that indicates whether data entry is shown.
 * @property geoLocationAccess The [GeoLocationAccess] setting.
 *
 */
data class GetSettingsResponse(

    @SerializedName("RequestId") val requestId: String?,

    @SerializedName("Result") val result: ResponseResultType?,

    @SerializedName("ResultCode") val resultCode: String?,

    @SerializedName("ResultMessage") val resultMessage: String?,

    @SerializedName("Credentials") val credentials: TokenCredentials?,

    @SerializedName("ValidationResults") val validationResults: List<ValidationResult>?,

    @SerializedName("AllowSaveUsername") val allowSaveUsername: Boolean,

    @SerializedName("EnablePasswordChange") val enablePasswordChange: Boolean,

    @SerializedName("ShowCustomBatchId") val showCustomBatchId: Boolean,

    @SerializedName("ShowDataEntry") val showDataEntry: Boolean,

    @SerializedName("GeoLocationAccess") val geoLocationAccess: GeoLocationAccess?

) {
    /**
     * The four flags are non-nullable Booleans: when Gson builds this class without calling its
     * constructor, a flag missing from the JSON reads as false, while the other fields read as
     * null.
     */
    class Deserializer : ResponseDeserializable<GetSettingsResponse> {
        override fun deserialize(content: String): GetSettingsResponse? {
            // Uses the shared RdcService instance for parsing, like the other response models; a
            // null return gives the caller no settings.
            return RdcService.gson().fromJson(content, GetSettingsResponse::class.java)
        }
    }
}
