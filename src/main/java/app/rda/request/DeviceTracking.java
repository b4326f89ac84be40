/*
 * Holds six device and app strings that have no setters or constructor shown here. equals,
 * hashCode and toString compare, hash and print all six, and the nested adapter writes them as a
 * JSON object under PascalCase keys after a __type hint. Because each of these four members lists
 * the fields by hand, a new field has to be added to all four or it will be ignored by equality,
 * hashing, logging or the wire form.
 */
package app.rda.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Client app and device details, sent as DeviceTracking inside AuthenticateRequest.
 */
public final class DeviceTracking {
    /**
     * Each field may be null; equals treats two nulls as equal, hashCode counts a null as 0, and
     * the adapter writes it as a JSON null.
     */
    private String appBundleId;
    private String appVersion;
    private String deviceModel;
    private String deviceSystemName;
    private String deviceSystemVersion;
    private String vendor;

    public final String getAppBundleId() {
        return appBundleId;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final String getDeviceSystemName() {
        return deviceSystemName;
    }

    public final String getDeviceSystemVersion() {
        return deviceSystemVersion;
    }

    @Override
    public boolean equals(Object other) {
        // Comparing an object with itself returns true before any field is read.
        if (this == other) return true;
        // A null argument fails instanceof, so equals(null) is false; because the class is final,
        // instanceof admits only DeviceTracking itself.
        if (!(other instanceof DeviceTracking)) return false;

        DeviceTracking obj = (DeviceTracking) other;
        // All six fields take part, including vendor, whose getter sits below. hashCode covers the
        // same six, so keep the two in step.
        if (!Objects.equals(this.appBundleId, obj.appBundleId)) return false;
        if (!Objects.equals(this.appVersion, obj.appVersion)) return false;
        if (!Objects.equals(this.deviceModel, obj.deviceModel)) return false;
        if (!Objects.equals(this.deviceSystemName, obj.deviceSystemName)) return false;
        if (!Objects.equals(this.deviceSystemVersion, obj.deviceSystemVersion)) return false;
        if (!Objects.equals(this.vendor, obj.vendor)) return false;
        // This is reached only when all six pairs have matched.
        return true;
    }

    public final String getVendor() {
        return vendor;
    }

    @Override
    public int hashCode() {
        // The arithmetic overflows silently, which is harmless for hashing. With appBundleId "a"
        // and the rest null: 97*31^5 = 2,777,027,647, which wraps to -1,517,939,649.
        int result = appBundleId != null ? appBundleId.hashCode() : 0;
        // The running result is multiplied by 31 before each field is added, so the position of a
        // value matters: appVersion "a" with everything else null gives 97*31^4 = 89,581,537,
        // while appBundleId "a" gives a different hash.
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (deviceSystemName != null ? deviceSystemName.hashCode() : 0);
        result = 31 * result + (deviceSystemVersion != null ? deviceSystemVersion.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null field is printed as the text null, because StringBuilder.append writes that for a
        // null String.
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceTracking(");
        sb.append("appBundleId=");
        sb.append(this.appBundleId);
        sb.append(", ");
        sb.append("appVersion=");
        sb.append(this.appVersion);
        sb.append(", ");
        sb.append("deviceModel=");
        sb.append(this.deviceModel);
        sb.append(", ");
        sb.append("deviceSystemName=");
        sb.append(this.deviceSystemName);
        sb.append(", ");
        sb.append("deviceSystemVersion=");
        sb.append(this.deviceSystemVersion);
        sb.append(", ");
        sb.append("vendor=");
        sb.append(this.vendor);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Gson uses this adapter only when it is registered for DeviceTracking; otherwise it falls
     * back to field names.
     */
    public static final class DeviceTrackingAdapter implements JsonSerializer<DeviceTracking> {
        @Override
        public JsonElement serialize(DeviceTracking src, Type type, JsonSerializationContext context) {
            // A new JsonObject is built on each call, so no state is shared between calls.
            JsonObject json = new JsonObject();

            // The __type hint is first because JsonObject keeps insertion order.
            json.addProperty("__type", "DeviceTracking:#TelvaTra.Eps.Mobile.RDA");
            // The keys are fixed strings, so renaming a field leaves the JSON unchanged, but
            // changing a key changes what is sent.
            json.addProperty("AppBundleId", src.getAppBundleId());
            json.addProperty("AppVersion", src.getAppVersion());
            json.addProperty("DeviceModel", src.getDeviceModel());
            json.addProperty("DeviceSystemName", src.getDeviceSystemName());
            json.addProperty("DeviceSystemVersion", src.getDeviceSystemVersion());
            // A null getter value is stored as JsonNull.
            json.addProperty("Vendor", src.getVendor());
            // With every field null, the tree still holds the __type hint plus six JsonNull
            // values.
            return json;
        }
    }
}
