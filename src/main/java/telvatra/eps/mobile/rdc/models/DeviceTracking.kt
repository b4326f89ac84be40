/*
 * Describes the app and device a request comes from. The nested Serializer, once registered with a
 * Gson instance, writes it as a JSON object that starts with a "__type" hint naming the class and
 * namespace, followed by the six fields.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * Contains the device information from the mobile device
 */
data class DeviceTracking(
    @SerializedName("AppBundleId")
    val appBundleId: String,

    @SerializedName("AppVersion")
    val appVersion: String,

    @SerializedName("DeviceModel")
    val deviceModel: String,

    @SerializedName("DeviceSystemName")
    val deviceSystemName: String,

    @SerializedName("DeviceSystemVersion")
    val deviceSystemVersion: String,

    @SerializedName("Vendor")
    val vendor: String = "EPS"
) {
    class Serializer : JsonSerializer<DeviceTracking> {
        override fun serialize(src: DeviceTracking, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
            val result = JsonObject()
            // Keys are written out literally here, so this serializer ignores the @SerializedName
            // values above. A renamed or added field must also be changed in this method.
            result.addProperty("__type", "DeviceTracking:#TelvaTra.Eps.Mobile.RDC")
            result.addProperty("AppBundleId", src.appBundleId)
            result.addProperty("AppVersion", src.appVersion)
            result.addProperty("DeviceModel", src.deviceModel)
            result.addProperty("DeviceSystemName", src.deviceSystemName)
            result.addProperty("DeviceSystemVersion", src.deviceSystemVersion)
            result.addProperty("Vendor", src.vendor)
            return result
        }
    }
}
