/*
 * Wraps one batch reference with value equality and a Gson serializer. Its output shape matches
 * the close-batch criteria, and only the __type tag tells the two apart.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

public final class UpdateBatchCriteriaDeleteBatch {
    private String batchReference;

    public final String getBatchReference() {
        return batchReference;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UpdateBatchCriteriaDeleteBatch)) return false;

        UpdateBatchCriteriaDeleteBatch obj = (UpdateBatchCriteriaDeleteBatch) other;
        if (!Objects.equals(this.batchReference, obj.batchReference)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Reuses the String hash of the reference, or 0 for null, which keeps it consistent with
        // the one-field equals.
        return batchReference != null ? batchReference.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateBatchCriteriaDeleteBatch(");
        sb.append("batchReference=");
        // A null reference prints literally as batchReference=null.
        sb.append(this.batchReference);
        sb.append(")");
        return sb.toString();
    }


    public static final class UpdateBatchCriteriaDeleteBatchAdapter implements JsonSerializer<UpdateBatchCriteriaDeleteBatch> {
        @Override
        public JsonElement serialize(UpdateBatchCriteriaDeleteBatch src, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            json.addProperty("__type", "UpdateBatchCriteriaDeleteBatch:#TelvaTra.Eps.Mobile.RDA");
            // A reference of "B7" becomes "BatchReference":"B7" next to the tag. The JsonNull from
            // a null reference is omitted by the provider's Gson on output.
            json.addProperty("BatchReference", src.getBatchReference());
            return json;
        }
    }
}
