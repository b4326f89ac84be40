/*
 * Names the batch to close and serializes it by hand as a JSON object holding a __type tag and the
 * batch reference.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

internal data class UpdateBatchCriteriaCloseBatch(
    @SerializedName("BatchReference") val batchReference: String,
) {
    class Serializer : JsonSerializer<UpdateBatchCriteriaCloseBatch> {
        override fun serialize(
            src: UpdateBatchCriteriaCloseBatch,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonObject = JsonObject()
            // The tag comes before BatchReference in the output because JsonObject keeps the order
            // in which properties are added.
            jsonObject.addProperty("__type", "UpdateBatchCriteriaCloseBatch:#TelvaTra.Eps.Mobile.RDC")
            jsonObject.addProperty("BatchReference", src.batchReference)
            return jsonObject
        }
    }
}
