/*
 * Wraps one batch reference, compared and hashed by value. It is serialized as a JSON object with
 * a __type tag and a BatchReference key.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

public final class UpdateBatchCriteriaCloseBatch {
    private String batchReference;

    public final String getBatchReference() {
        return batchReference;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The class is final, so an UpdateBatchCriteriaDeleteBatch with the same batchReference
        // is never equal, even though its hashCode matches.
        if (!(other instanceof UpdateBatchCriteriaCloseBatch)) return false;

        UpdateBatchCriteriaCloseBatch obj = (UpdateBatchCriteriaCloseBatch) other;
        if (!Objects.equals(this.batchReference, obj.batchReference)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is just the reference's String hash, or 0 when it is null, so it agrees with
        // the single-field equals.
        return batchReference != null ? batchReference.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateBatchCriteriaCloseBatch(");
        sb.append("batchReference=");
        // A null reference prints as UpdateBatchCriteriaCloseBatch(batchReference=null).
        sb.append(this.batchReference);
        sb.append(")");
        return sb.toString();
    }


    public static final class UpdateBatchCriteriaCloseBatchAdapter implements JsonSerializer<UpdateBatchCriteriaCloseBatch> {
        @Override
        public JsonElement serialize(UpdateBatchCriteriaCloseBatch src, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty("__type", "UpdateBatchCriteriaCloseBatch:#TelvaTra.Eps.Mobile.RDA");
            // A reference of "B1" gives an object holding the __type tag and
            // "BatchReference":"B1". A null reference becomes JsonNull and is left out of the text
            // the provider's Gson writes.
            json.addProperty("BatchReference", src.getBatchReference());
            return json;
        }
    }
}
