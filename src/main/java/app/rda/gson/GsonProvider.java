/*
 * Builds one shared Gson instance when the class is initialized and hands it out through the
 * static getGson or through the companion accessor, which forwards to it. The builder maps Date to
 * the /Date(ms+offset)/ string form. It gives each request class its own serializer, so outgoing
 * objects carry a __type tag and the key names those adapters choose. Nested values serialized
 * through the context, such as the date and credentials inside an authentication request, reach
 * these same adapters.
 */
package app.rda.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.rda.date.DateDeserializer;
import app.rda.date.DateSerializer;
import app.rda.request.AuthenticateRequest;
import app.rda.request.CustomerCredentials;
import app.rda.request.DeviceTracking;
import app.rda.request.UpdateBatchCriteriaCloseBatch;
import app.rda.request.UpdateBatchCriteriaDeleteBatch;
import app.rda.request.UpdateItemCriteriaDeleteItem;

import java.util.Date;

public final class GsonProvider {
    public static final GsonProviderAccessor companion = new GsonProviderAccessor();
    private static final Gson gson;

    public static final class GsonProviderAccessor {
        private GsonProviderAccessor() {
            super();
        }

        public final Gson getGson() {
            return GsonProvider.getGson();
        }
    }

    public static final Gson getGson() {
        return gson;
    }

    static {
        GsonBuilder builder = new GsonBuilder();
        // Date gets two registrations, one per direction, and Gson joins them: writing goes
        // through DateSerializer and reading through DateDeserializer.
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(AuthenticateRequest.class, new AuthenticateRequest.AuthenticateRequestAdapter());
        builder.registerTypeAdapter(CustomerCredentials.class, new CustomerCredentials.CustomerCredentialsAdapter());
        builder.registerTypeAdapter(DeviceTracking.class, new DeviceTracking.DeviceTrackingAdapter());
        builder.registerTypeAdapter(UpdateBatchCriteriaCloseBatch.class, new UpdateBatchCriteriaCloseBatch.UpdateBatchCriteriaCloseBatchAdapter());
        builder.registerTypeAdapter(UpdateBatchCriteriaDeleteBatch.class, new UpdateBatchCriteriaDeleteBatch.UpdateBatchCriteriaDeleteBatchAdapter());
        builder.registerTypeAdapter(UpdateItemCriteriaDeleteItem.class, new UpdateItemCriteriaDeleteItem.UpdateItemCriteriaDeleteItemAdapter());
        gson = builder.create();
    }
}
