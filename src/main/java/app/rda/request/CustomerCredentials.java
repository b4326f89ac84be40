/*
 * Carries four string fields (phone key, user name, company and password), compared by value. A
 * Gson serializer writes them as a flat JSON object tagged with __type.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Login fields, nested as Credentials inside AuthenticateRequest.
 */
public final class CustomerCredentials {
    private String phoneKey;
    private String username;
    private String company;
    private String password;

    public final String getCompany() {
        return company;
    }

    public final String getPassword() {
        return password;
    }

    public final String getPhoneKey() {
        return phoneKey;
    }

    public final String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CustomerCredentials)) return false;

        CustomerCredentials obj = (CustomerCredentials) other;
        if (!Objects.equals(this.phoneKey, obj.phoneKey)) return false;
        if (!Objects.equals(this.username, obj.username)) return false;
        if (!Objects.equals(this.company, obj.company)) return false;
        if (!Objects.equals(this.password, obj.password)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = phoneKey != null ? phoneKey.hashCode() : 0;
        // Follows the field order of equals. All-null credentials hash to 0, and a lone username
        // "a" gives 97 * 31^2 = 93217.
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints each field as it is, in declaration order, and a null field prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("CustomerCredentials(");
        sb.append("phoneKey=");
        sb.append(this.phoneKey);
        sb.append(", ");
        sb.append("username=");
        sb.append(this.username);
        sb.append(", ");
        sb.append("company=");
        sb.append(this.company);
        sb.append(", ");
        sb.append("password=");
        sb.append(this.password);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Only serialization is defined here. Gson reads this type with its default reflective
     * mapping, which expects the Java field names rather than PhoneKey or UserName.
     */
    public static final class CustomerCredentialsAdapter implements JsonSerializer<CustomerCredentials> {
        @Override
        public JsonElement serialize(CustomerCredentials src, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty("__type", "CustomerCredentials:#TelvaTra.Eps.Mobile.RDA");
            // addProperty stores a null string as JsonNull, which the provider's Gson omits when
            // writing, since its builder leaves serializeNulls off.
            json.addProperty("PhoneKey", src.getPhoneKey());
            // The key spelling differs from the field: username is written as UserName.
            json.addProperty("UserName", src.getUsername());
            json.addProperty("Company", src.getCompany());
            json.addProperty("Password", src.getPassword());
            return json;
        }
    }
}
