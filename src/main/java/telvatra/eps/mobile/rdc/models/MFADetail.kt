/*
 * Bundles a security token, an MFA status and a question list, and serializes them by hand with a
 * leading __type tag, handing status and questions to the context.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class MFADetail(
    @SerializedName("SecurityToken") val securityToken: String,
    @SerializedName("Status") val status: MFAStatus,
    @SerializedName("Questions") val questions: List<MFAQuestion>
) {
    class Serializer : JsonSerializer<MFADetail> {
        override fun serialize(
            src: MFADetail,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonObject = JsonObject()
            jsonObject.addProperty("__type", "MFADetail:#TelvaTra.Eps.Mobile.RDC")
            jsonObject.addProperty("SecurityToken", src.securityToken)
            // The enum goes out through its SerializedName value, so Authenticated is written as
            // the string "2".
            jsonObject.add("Status", context.serialize(src.status))
            // Each question is written by whatever adapter the context holds for MFAQuestion.
            jsonObject.add("Questions", context.serialize(src.questions))
            return jsonObject
        }
    }
}
