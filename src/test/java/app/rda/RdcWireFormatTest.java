/*
 * Checks, without a server, the JSON form that RdcService's Gson setup gives requests and reads
 * from responses. Dates are written and read as millisecond counts inside a /Date(...)/ string.
 * Requests carry a __type hint ahead of their PascalCase fields, and a GetBatches body decodes
 * into a typed result, status flags, amounts and dates. Key order matters here, so the tests
 * compare ordered key lists rather than sets.
 */
package app.rda;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import app.rda.callback.RdcService;
import app.rda.date.DateDeserializer;
import app.rda.date.DateSerializer;
import telvatra.eps.mobile.rdc.models.*;

/** The JSON shapes the service calls rely on: dates, request type hints, response enums. */
public class RdcWireFormatTest {

    /**
     * Gson's JsonObject keeps its keys in insertion order, so this list shows the order in which
     * the fields were written.
     */
    static List<String> keys(JsonObject o) {
        return new ArrayList<>(o.keySet());
    }

    @Test
    public void dateSerializerWritesMillisecondsThatTheDeserializerReadsBack() {
        TimeZone saved = TimeZone.getDefault();
        // A zone away from UTC shows that the serializer writes +0000 whatever the default zone
        // is; the finally block restores the zone so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JsonPrimitive written = (JsonPrimitive) new DateSerializer().serialize(new Date(1718013600123L), Date.class, null);
            assertEquals("/Date(1718013600123+0000)/", written.getAsString());
            assertEquals(1718013600123L, new DateDeserializer().deserialize(written, Date.class, null).getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void dateDeserializerReadsMillisecondsWithOrWithoutTheOffsetAndRejectsOtherInput() {
        // The offset is ignored when reading: with +0100 the result is still exactly 1000 ms, not
        // shifted by an hour.
        assertEquals(1000L, new DateDeserializer().deserialize(new JsonPrimitive("/Date(1000+0100)/"), Date.class, null).getTime());
        assertEquals(1000L, new DateDeserializer().deserialize(new JsonPrimitive("/Date(1000)/"), Date.class, null).getTime());
        // Negative millisecond counts parse too, here followed by a negative offset.
        assertEquals(-86400000L, new DateDeserializer().deserialize(new JsonPrimitive("/Date(-86400000-0500)/"), Date.class, null).getTime());
        // An ISO text date is not accepted: it raises JsonParseException rather than returning
        // null.
        assertThrows(JsonParseException.class,
                () -> new DateDeserializer().deserialize(new JsonPrimitive("2024-06-10T10:00:00Z"), Date.class, null));
    }

    @Test
    public void authenticateRequestLeadsWithTypeHintsAndPascalCaseKeys() {
        AuthenticateRequest request = new AuthenticateRequest("r1", new Date(0),
                new DeviceTracking("app.rda", "1.0", "Pixel", "Android", "14", "EPS"),
                new UserCredentials("demo", "ACME", "Passw0rd1", "phone-1"));
        JsonObject json = RdcService.gson().toJsonTree(request).getAsJsonObject();
        assertEquals(List.of("__type", "RequestId", "RequestDate", "DeviceTracking", "Credentials"), keys(json));
        assertEquals("AuthenticateRequest:#TelvaTra.Eps.Mobile.RDC", json.get("__type").getAsString());
        assertTrue(json.get("RequestDate").getAsString().startsWith("/Date("));
        JsonObject credentials = json.getAsJsonObject("Credentials");
        // The nested credentials get their own type hint, and their key order differs from the
        // order of the UserCredentials constructor arguments.
        assertEquals(List.of("__type", "PhoneKey", "UserName", "Company", "Password"), keys(credentials));
        assertEquals("UserCredentials:#TelvaTra.Eps.Mobile.RDC", credentials.get("__type").getAsString());
        assertEquals("ACME", credentials.get("Company").getAsString());
    }

    @Test
    public void getBatchesResponseReadsResultCodeAndEventDates() {
        // With both Result and ResultCode present, getResult reads Success; the JSON number
        // TotalAmount is read as a BigDecimal.
        GetBatchesResponse r = new GetBatchesResponse.Deserializer().deserialize("{\"RequestId\":\"r1\",\"Result\":\"1\","
                + "\"ResultCode\":\"Success\",\"ValidationResults\":[],\"Batches\":[{\"BatchNumber\":\"1002\","
                + "\"BatchReference\":\"B2\",\"Status\":\"BatchStatus05\",\"TotalAmount\":45.25,\"TotalCount\":1,"
                + "\"Events\":[{\"Date\":\"/Date(1718013600000+0000)/\",\"Description\":\"Opened\"}]}]}");
        assertEquals(ResponseResultType.Success, r.getResult());
        Batch b = r.getBatches().get(0);
        assertTrue(b.isBatchStatus05());
        // BigDecimal.equals also compares scale, so the amount must keep both decimals to match
        // 45.25.
        assertEquals(new BigDecimal("45.25"), b.getTotalAmount());
        assertEquals(1718013600000L, b.getEvents().get(0).getDate().getTime());
    }
}
