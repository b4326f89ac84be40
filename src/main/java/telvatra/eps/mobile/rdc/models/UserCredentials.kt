/*
 * Holds the login fields sent as credentials. When its Serializer is registered with Gson, the
 * object is written as a JSON object whose first key is a "__type" hint, followed by PhoneKey,
 * UserName, Company and Password.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

data class UserCredentials(@SerializedName("UserName") val username: String,
                                 @SerializedName("Company") val company: String,
                                 @SerializedName("Password") val password: String,
                                 @SerializedName("PhoneKey") val phoneKey: String) {

    class Serializer : JsonSerializer<UserCredentials> {
        override fun serialize(src: UserCredentials, type: Type?, context: JsonSerializationContext): JsonElement {
            val result = JsonObject()
            result.addProperty("__type", "UserCredentials:#TelvaTra.Eps.Mobile.RDC")
            result.addProperty("PhoneKey", src.phoneKey)
            result.addProperty("UserName", src.username)
            result.addProperty("Company", src.company)
            result.addProperty("Password", src.password)
            return result;
        }
    }
}
