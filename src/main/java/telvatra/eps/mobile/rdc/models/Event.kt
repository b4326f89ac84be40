/*
 * Pairs a date with a description. Its Deserializer reads a Fuel response body with GsonProvider's
 * Gson rather than RdcService's, so Date parsing follows that instance's setup.
 */
package telvatra.eps.mobile.rdc.models

import app.rda.gson.GsonProvider
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Represents an event with its date and description
 */
data class Event(
    @SerializedName("Date")
    var date: Date? = null,

    @SerializedName("Description")
    var description: String? = null
) {
    class Deserializer : ResponseDeserializable<Event> {
        override fun deserialize(content: String): Event = GsonProvider.getGson().fromJson(content, Event::class.java)
    }
}
