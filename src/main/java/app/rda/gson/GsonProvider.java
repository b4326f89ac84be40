package app.rda.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.rda.date.DateDeserializer;
import app.rda.date.DateSerializer;
import app.rda.request.AuthenticateRequest2;
import app.rda.request.CustomerCredentials;
import app.rda.request.DeviceTracking2;
import app.rda.request.UpdateBatchCriteriaCloseBatch2;
import app.rda.request.UpdateBatchCriteriaDeleteBatch2;
import app.rda.request.UpdateItemCriteriaDeleteItem2;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds one Gson, built at class load and shared. Gson instances are thread-safe, so callers reuse
 * this one.
 */
public final class GsonProvider {
    public static final GsonProviderAccessor companion = new GsonProviderAccessor(null);
    private static final Gson gson;

    public static final class GsonProviderAccessor {
        private GsonProviderAccessor() {
            super();
        }

        /**
         * The marker argument is ignored. It only forwards to the private constructor, and the
         * static field passes null.
         */
        public GsonProviderAccessor(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same instance as GsonProvider.getGson().
         */
        public final Gson getGson() {
            return GsonProvider.getGson();
        }
    }

    public static final Gson getGson() {
        return gson;
    }

    static {
        GsonBuilder builder = new GsonBuilder();
        // Date gets both directions: writes go through DateSerializer and reads through
        // DateDeserializer.
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        // Request types get serializers only, so reading them falls back to Gson's field-based
        // handling.
        builder.registerTypeAdapter(AuthenticateRequest2.class, new AuthenticateRequest2.AuthenticateRequestAdapter());
        builder.registerTypeAdapter(CustomerCredentials.class, new CustomerCredentials.CustomerCredentialsAdapter());
        builder.registerTypeAdapter(DeviceTracking2.class, new DeviceTracking2.DeviceTrackingAdapter());
        builder.registerTypeAdapter(UpdateBatchCriteriaCloseBatch2.class, new UpdateBatchCriteriaCloseBatch2.UpdateBatchCriteriaCloseBatchAdapter());
        builder.registerTypeAdapter(UpdateBatchCriteriaDeleteBatch2.class, new UpdateBatchCriteriaDeleteBatch2.UpdateBatchCriteriaDeleteBatchAdapter());
        builder.registerTypeAdapter(UpdateItemCriteriaDeleteItem2.class, new UpdateItemCriteriaDeleteItem2.UpdateItemCriteriaDeleteItemAdapter());
        gson = builder.create();
    }
}
