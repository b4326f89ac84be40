/*
 * Wraps one item reference, compared by value. It is serialized as a JSON object with a __type tag
 * and an ItemReference key.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

public final class UpdateItemCriteriaDeleteItem {
    private String itemReference;

    public final String getItemReference() {
        return itemReference;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The class is final, so instanceof here means the exact class, and other one-field
        // criteria holding the same string never match.
        if (!(other instanceof UpdateItemCriteriaDeleteItem)) return false;

        UpdateItemCriteriaDeleteItem obj = (UpdateItemCriteriaDeleteItem) other;
        if (!Objects.equals(this.itemReference, obj.itemReference)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Equal to the reference's String hash, or 0 when it is null, so "a" hashes to 97.
        return itemReference != null ? itemReference.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateItemCriteriaDeleteItem(");
        sb.append("itemReference=");
        sb.append(this.itemReference);
        sb.append(")");
        return sb.toString();
    }


    public static final class UpdateItemCriteriaDeleteItemAdapter implements JsonSerializer<UpdateItemCriteriaDeleteItem> {
        @Override
        public JsonElement serialize(UpdateItemCriteriaDeleteItem src, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty("__type", "UpdateItemCriteriaDeleteItem:#TelvaTra.Eps.Mobile.RDA");
            // With "I1" the output holds the tag and "ItemReference":"I1". A null reference turns
            // into JsonNull, which the provider's Gson leaves out, so only the tag is written.
            json.addProperty("ItemReference", src.getItemReference());
            return json;
        }
    }
}
