/*
 * Wraps an MFA detail and a phone key and writes them as a JSON object tagged with a __type name;
 * the nested MFA detail goes through the serialization context.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

internal data class MFACredentials(
    @SerializedName("MFA") val mfa: MFADetail,
    @SerializedName("PhoneKey") val phoneKey: String,
) {
    class Serializer : JsonSerializer<MFACredentials> {
        override fun serialize(
            src: MFACredentials,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonObject = JsonObject()
            // The tag is added first so it leads the output object, since JsonObject keeps
            // properties in the order they are added.
            jsonObject.addProperty("__type", "MFACredentials:#TelvaTra.Eps.Mobile.RDC")
            jsonObject.addProperty("PhoneKey", src.phoneKey)
            jsonObject.add("MFA", context.serialize(src.mfa))
            return jsonObject
        }
    }
}
