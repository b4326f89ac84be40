/*
 * Carries the reference of a batch to delete as an update criteria. Its Serializer, once
 * registered with Gson, writes a JSON object with a "__type" hint first and then BatchReference.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

data class UpdateBatchCriteriaDeleteBatch(@SerializedName("BatchReference") val batchReference:String) {

    class Serializer : JsonSerializer<UpdateBatchCriteriaDeleteBatch> {
        override fun serialize(src: UpdateBatchCriteriaDeleteBatch, type: Type?, context: JsonSerializationContext): JsonElement {
            val result = JsonObject()
            result.addProperty("__type", "UpdateBatchCriteriaDeleteBatch:#TelvaTra.Eps.Mobile.RDC")
            result.addProperty("BatchReference", src.batchReference)
            return result;
        }
    }
}
