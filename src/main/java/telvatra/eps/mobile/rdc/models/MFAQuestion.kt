/*
 * Represents one MFA question with its id, text, optional answer and transaction id, and
 * serializes it by hand into a __type-tagged JSON object.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class MFAQuestion(
    @SerializedName("Id") val id: Int,
    @SerializedName("Question") val question: String,
    @SerializedName("Answer") val answer: String?,
    @SerializedName("TransactionId") val transactionId: String
) {
    class Serializer : JsonSerializer<MFAQuestion> {
        override fun serialize(
            src: MFAQuestion,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonObject = JsonObject()
            jsonObject.addProperty("__type", "MFAQuestion:#TelvaTra.Eps.Mobile.RDC")
            // Written as a JSON number, for example 3 rather than "3".
            jsonObject.addProperty("Id", src.id)
            jsonObject.addProperty("Question", src.question)
            // A null answer becomes a JSON null in the tree; whether it shows in the final text
            // depends on the Gson instance writing it.
            jsonObject.addProperty("Answer", src.answer)
            jsonObject.addProperty("TransactionId", src.transactionId)
            return jsonObject
        }
    }
}
