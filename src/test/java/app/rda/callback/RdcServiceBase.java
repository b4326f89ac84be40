/*
 * Shared fixture for the RdcService tests. Each test gets a server started from the seed file and
 * an RdcService pointed at it, whose listener appends every error message and validation result to
 * lists that the tests inspect. The helpers build the requests the tests repeat, such as sign-in,
 * token, batch opening, item adding and batch lookup, each with a fresh request id and the current
 * time.
 */
package app.rda.callback;

import static org.junit.Assert.*;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.*;

import org.junit.After;
import org.junit.Before;

import stubs.rdcserver.RdcServer;
import telvatra.eps.mobile.rdc.models.*;

/** Runs the app's RdcService against a freshly seeded stand-in server per test. */
abstract class RdcServiceBase {
    /**
     * The listener's message when the server cannot be reached; tests compare it word for word.
     */
    static final String UNAVAILABLE = "Service is unavailable. Check your connection and try again.";
    /**
     * Fixed image strings that the item tests send and expect back unchanged.
     */
    static final String FRONT = "RlJPTlQ=", REAR = "UkVBUg==";

    RdcServer server;
    RdcService service;
    /**
     * JUnit makes a new instance for each test, so these lists start empty in every test.
     */
    final List<String> errors = new ArrayList<>();
    final List<ValidationResult> validations = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // The seed file path is relative to the working directory the tests run in.
        server = RdcServer.start(0, Paths.get("stubs/host/rdc-data.json"));
        service = newService(server.webServiceUrl());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    RdcService newService(String url) {
        return new RdcService(url, new ValidationListener() {
            @Override public void onValidationResult(ValidationResult result) { validations.add(result); }
            @Override public void onError(String message) { errors.add(message); }
        }, 0, 4, null);
    }

    static String id() {
        return UUID.randomUUID().toString();
    }

    AuthenticateResponse authenticate(Object credentials) {
        DeviceTracking device = new DeviceTracking("app.rda", "1.0", "JVM", "Android", "14", "EPS");
        // credentials may be UserCredentials or MFACredentials; both go into the same
        // AuthenticateRequest.
        return service.authenticate(new AuthenticateRequest(id(), new Date(), device, credentials));
    }

    AuthenticateResponse signIn(String company, String user, String password) {
        return authenticate(new UserCredentials(user, company, password, "phone-1"));
    }

    /** Signs in and returns the session credentials. */
    TokenCredentials token(String company, String user, String password) {
        AuthenticateResponse r = signIn(company, user, password);
        assertEquals(ResponseResultType.Success, r.getResult());
        assertNotNull(r.getCredentials().getSecurityToken());
        return r.getCredentials();
    }

    /** The listener got exactly one validation result with this code and no error message. */
    void assertRejected(String code) {
        assertEquals(1, validations.size());
        assertEquals(code, validations.get(0).getCode());
        assertTrue(errors.isEmpty());
    }

    /**
     * Opens a batch with an empty batch number at the first location; if creation is rejected,
     * getBatch() is null and the chained call throws a NullPointerException.
     */
    String openBatch(TokenCredentials t) {
        return service.createBatch(new CreateBatchRequest(id(), new Date(), t, "", "ACME-LOC-1")).getBatch().getBatchReference();
    }

    AddItemResponse addItem(TokenCredentials t, String batch, String front, String invoice) {
        // The one data field is the required InvoiceNumber, and 12.50 is the amount that the
        // batch-total tests expect to see.
        List<DataField> fields = List.of(new DataField("InvoiceNumber", "Invoice Number", true, invoice, "", "", FieldType.Transaction));
        return service.addItem(new AddItemRequest(id(), new Date(), t, "ACME-LOC-1", new BigDecimal("12.50"), batch,
                front, REAR, "ACME-CUST-1001", fields, null));
    }

    Batch batch(TokenCredentials t, String reference) {
        // Scans the GetBatches list and returns null when no batch has the reference, which the
        // delete test relies on.
        for (Batch b : service.getBatches(new GetBatchesRequest(id(), new Date(), t)).getBatches())
            if (b.getBatchReference().equals(reference)) return b;
        return null;
    }
}
