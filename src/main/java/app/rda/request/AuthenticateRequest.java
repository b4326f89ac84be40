/*
 * Holds an authentication request: an id, a timestamp, device tracking data and customer
 * credentials, with value equality over all four fields. Its adapter turns it into a JSON object
 * with a __type tag. The date and the two nested objects go back through the Gson context, so
 * their own registered serializers shape them, and the credentials end up under the key
 * Credentials.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Objects;

public final class AuthenticateRequest {
    private String requestId;
    private Date requestDate;
    private DeviceTracking deviceTracking;
    private CustomerCredentials customerCredentials;

    public final CustomerCredentials getCustomerCredentials() {
        return customerCredentials;
    }

    public final DeviceTracking getDeviceTracking() {
        return deviceTracking;
    }

    public final Date getRequestDate() {
        return requestDate;
    }

    public final String getRequestId() {
        return requestId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AuthenticateRequest)) return false;

        AuthenticateRequest obj = (AuthenticateRequest) other;
        // Objects.equals treats two nulls as equal, which matches the 0 that hashCode uses
        // for a null field.
        if (!Objects.equals(this.requestId, obj.requestId)) return false;
        if (!Objects.equals(this.requestDate, obj.requestDate)) return false;
        if (!Objects.equals(this.deviceTracking, obj.deviceTracking)) return false;
        if (!Objects.equals(this.customerCredentials, obj.customerCredentials)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals, so equal requests hash alike, and int
        // overflow wraps silently. With requestId "a" (hash 97) and the rest null, the result is
        // 97 * 31^3 = 2889727.
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (requestDate != null ? requestDate.hashCode() : 0);
        result = 31 * result + (deviceTracking != null ? deviceTracking.hashCode() : 0);
        result = 31 * result + (customerCredentials != null ? customerCredentials.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null field prints as "null", and nested objects print through their own toString, e.g.
        // AuthenticateRequest(requestId=null, requestDate=null, deviceTracking=null,
        // customerCredentials=null).
        StringBuilder sb = new StringBuilder();
        sb.append("AuthenticateRequest(");
        sb.append("requestId=");
        sb.append(this.requestId);
        sb.append(", ");
        sb.append("requestDate=");
        sb.append(this.requestDate);
        sb.append(", ");
        sb.append("deviceTracking=");
        sb.append(this.deviceTracking);
        sb.append(", ");
        sb.append("customerCredentials=");
        sb.append(this.customerCredentials);
        sb.append(")");
        return sb.toString();
    }


    public static final class AuthenticateRequestAdapter implements JsonSerializer<AuthenticateRequest> {
        @Override
        public JsonElement serialize(AuthenticateRequest src, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty("__type", "AuthenticateRequest:#TelvaTra.Eps.Mobile.RDA");
            // A null id is stored as JsonNull, which the provider's Gson drops from the written
            // text because its builder leaves serializeNulls off.
            json.addProperty("RequestId", src.getRequestId());
            // With the provider's Gson, a date of 1000 ms becomes the string "/Date(1000+0000)/",
            // and a null date comes back as JsonNull.
            json.add("RequestDate", context.serialize(src.getRequestDate()));
            json.add("DeviceTracking", context.serialize(src.getDeviceTracking()));
            json.add("Credentials", context.serialize(src.getCustomerCredentials()));
            return json;
        }
    }
}
