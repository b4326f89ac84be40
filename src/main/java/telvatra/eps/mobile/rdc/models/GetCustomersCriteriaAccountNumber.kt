/*
 * Wraps an account number as the criteria for a customer search. Its Serializer, once registered
 * with Gson, emits a "__type" hint before the number so the receiver can tell this kind of
 * criteria apart.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The criteria used to retrieve Customers by Account Number
 */
data class GetCustomersCriteriaAccountNumber(
    @SerializedName("AccountNumber")
    val accountNumber: String
) {
    class Serializer : JsonSerializer<GetCustomersCriteriaAccountNumber> {
        override fun serialize(src: GetCustomersCriteriaAccountNumber, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
            val result = JsonObject()
            result.addProperty("__type", "GetCustomersCriteriaAccountNumber:#TelvaTra.Eps.Mobile.RDC")
            // This key is spelled out by hand, so it must stay in step with the @SerializedName
            // above.
            result.addProperty("AccountNumber", src.accountNumber)
            return result
        }
    }
}
