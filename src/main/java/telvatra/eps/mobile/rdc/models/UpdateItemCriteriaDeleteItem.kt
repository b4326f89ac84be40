/*
 * Carries the reference of an item to delete as an update criteria. Its Serializer, once
 * registered with Gson, writes a "__type" hint first and then ItemReference.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

data class UpdateItemCriteriaDeleteItem(@SerializedName("ItemReference") val itemReference:String) {

    class Serializer : JsonSerializer<UpdateItemCriteriaDeleteItem> {
        override fun serialize(src: UpdateItemCriteriaDeleteItem, type: Type?, context: JsonSerializationContext): JsonElement {
            val result = JsonObject()
            result.addProperty("__type", "UpdateItemCriteriaDeleteItem:#TelvaTra.Eps.Mobile.RDC")
            result.addProperty("ItemReference", src.itemReference)
            return result;
        }
    }
}
