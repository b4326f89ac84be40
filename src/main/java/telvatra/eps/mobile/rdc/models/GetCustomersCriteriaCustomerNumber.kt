/*
 * Models a customer-number search criterion. Its Serializer writes a JSON object that holds a
 * "__type" tag and then the number, with no other properties.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

internal data class GetCustomersCriteriaCustomerNumber(
    @SerializedName("CustomerNumber")
    val customerNumber: String
) {
    /**
     * This applies only where it is registered with Gson. Otherwise default reflection writes just
     * CustomerNumber, with no tag.
     */
    class Serializer : JsonSerializer<GetCustomersCriteriaCustomerNumber> {
        override fun serialize(src: GetCustomersCriteriaCustomerNumber, type: Type?, context: JsonSerializationContext): JsonElement {
            val jsonObject = JsonObject()
            jsonObject.addProperty("__type", "GetCustomersCriteriaCustomerNumber:#TelvaTra.Eps.Mobile.RDC")
            // This key must match the @SerializedName value by hand.
            jsonObject.addProperty("CustomerNumber", src.customerNumber)
            return jsonObject
        }
    }
}
