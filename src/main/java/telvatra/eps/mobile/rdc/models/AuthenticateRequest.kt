/*
 * Describes the authentication call. Its nested Serializer builds the JSON by hand instead of
 * reading the annotations, so it can add a "__type" entry that the annotated properties alone
 * cannot produce. The Serializer only runs once it is registered on the Gson instance that writes
 * this request.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.Date

data class AuthenticateRequest(@SerializedName("RequestId") val requestId: String,
                               @SerializedName("RequestDate") val requestDate: Date = Date(),
                               @SerializedName("DeviceTracking") val deviceTracking: DeviceTracking,
                               @SerializedName("Credentials") val credentials: Any) {

    class Serializer : JsonSerializer<AuthenticateRequest> {
        override fun serialize(src: AuthenticateRequest, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
            val jsonObject = JsonObject()
            // Gson's JsonObject keeps insertion order, so adding this entry first makes "__type"
            // the first key in the output.
            jsonObject.addProperty("__type", "AuthenticateRequest:#TelvaTra.Eps.Mobile.RDC")
            // These names are written literally. Changing a SerializedName annotation above does
            // not change this output.
            jsonObject.addProperty("RequestId", src.requestId)
            // Passing through the context applies the Gson instance's own date format and
            // adapters.
            jsonObject.add("RequestDate", context.serialize(src.requestDate))
            jsonObject.add("DeviceTracking", context.serialize(src.deviceTracking))
            // context.serialize with a single argument uses the object's runtime class, so every
            // field of the concrete credentials object is written.
            jsonObject.add("Credentials", context.serialize(src.credentials))
            return jsonObject
        }
    }
}
