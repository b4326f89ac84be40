/*
 * Models a customer-name search criterion. Its Serializer writes it as a JSON object that holds a
 * "__type" tag followed by the name, and nothing else.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

internal data class GetCustomersCriteriaCustomerName(
    @SerializedName("CustomerName")
    val customerName: String
) {
    class Serializer : JsonSerializer<GetCustomersCriteriaCustomerName> {
        override fun serialize(src: GetCustomersCriteriaCustomerName, type: Type?, context: JsonSerializationContext): JsonElement {
            val jsonObject = JsonObject()
            // JsonObject keeps insertion order, so "__type" is emitted ahead of CustomerName.
            jsonObject.addProperty("__type", "GetCustomersCriteriaCustomerName:#TelvaTra.Eps.Mobile.RDC")
            // This key is hard-coded and bypasses @SerializedName, so keep the two in step.
            jsonObject.addProperty("CustomerName", src.customerName)
            return jsonObject
        }
    }
}
