/*
 * Covers the batch lifecycle as the server reports it. The seeded list comes newest first with
 * totals and events. A new batch opens as BatchStatus05 with a generated number, and a second open
 * batch is rejected. An empty batch cannot be closed, closing moves a batch to BatchStatus02 with
 * its totals kept, and deleting moves it to BatchStatus07 and drops it from GetBatches.
 */
package app.rda.callback;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Test;

import telvatra.eps.mobile.rdc.models.*;

/** GetBatches, CreateBatch and UpdateBatch (close, delete). */
public class RdcServiceBatchTest extends RdcServiceBase {

    TokenCredentials demo() {
        return token("ACME", "demo", "Passw0rd1");
    }

    /**
     * criteria is passed through as it is, either close or delete criteria.
     */
    UpdateBatchResponse update(TokenCredentials t, Object criteria) {
        return service.updateBatch(new UpdateBatchRequest(id(), new Date(), t, criteria));
    }

    @Test
    public void batchesNewestFirstWithTotalsAndEvents() {
        List<Batch> batches = service.getBatches(new GetBatchesRequest(id(), new Date(), demo())).getBatches();
        assertEquals(2, batches.size());
        Batch latest = batches.get(0);
        assertEquals("ACME-BATCH-0002", latest.getBatchReference());
        assertEquals(new BigDecimal("45.25"), latest.getTotalAmount());
        // Counts are BigDecimal too, so they are compared with BigDecimal values of the same
        // scale.
        assertEquals(BigDecimal.ONE, latest.getTotalCount());
        assertEquals("Opened", latest.getEvents().get(0).getDescription());
        assertEquals(1718013600000L, latest.getEvents().get(0).getDate().getTime()); // 2024-06-10T10:00:00Z
        assertEquals(new BigDecimal("1105.50"), batches.get(1).getTotalAmount());
    }

    @Test
    public void createdBatchIsOpenAndASecondOpenBatchIsRejected() {
        TokenCredentials t = demo();
        // An empty batch number makes the server assign one, here 1003, and the location name is
        // filled in from the location reference.
        Batch b = service.createBatch(new CreateBatchRequest(id(), new Date(), t, "", "ACME-LOC-1")).getBatch();
        assertEquals("BatchStatus05", b.getStatus());
        assertEquals("1003", b.getBatchNumber());
        assertEquals("Main Street Branch", b.getLocationName());
        assertEquals(BigDecimal.ZERO, b.getTotalCount());
        assertEquals("Opened", b.getEvents().get(0).getDescription());

        // Using another location does not help: the first batch is still open, so this one is
        // rejected as Batch-1002.
        CreateBatchResponse second = service.createBatch(new CreateBatchRequest(id(), new Date(), t, "", "ACME-LOC-2"));
        assertEquals(ResponseResultType.ValidationError, second.getResult());
        assertNull(second.getBatch());
        assertRejected("Batch-1002");
    }

    @Test
    public void closingAnEmptyBatchIsRejected() {
        TokenCredentials t = demo();
        UpdateBatchResponse r = update(t, new UpdateBatchCriteriaCloseBatch(openBatch(t)));
        assertEquals(ResponseResultType.ValidationError, r.getResult());
        assertRejected("Batch-1007");
    }

    @Test
    public void closingABatchKeepsItsTotals() {
        TokenCredentials t = demo();
        String ref = openBatch(t);
        // One 12.50 item makes the batch non-empty so it can be closed; its totals then read 12.50
        // and 1.
        addItem(t, ref, FRONT, "1234");
        Batch closed = update(t, new UpdateBatchCriteriaCloseBatch(ref)).getBatch();
        assertEquals("BatchStatus02", closed.getStatus());
        assertEquals(new BigDecimal("12.50"), closed.getTotalAmount());
        assertEquals(BigDecimal.ONE, closed.getTotalCount());
        // Events are kept in order, with the opening event first and the closing one second.
        assertEquals("Closed", closed.getEvents().get(1).getDescription());
    }

    @Test
    public void deletedBatchLeavesTheList() {
        TokenCredentials t = demo();
        String ref = openBatch(t);
        assertEquals("BatchStatus07", update(t, new UpdateBatchCriteriaDeleteBatch(ref)).getBatch().getStatus());
        // The deleted batch no longer appears in the GetBatches list.
        assertNull(batch(t, ref));
    }
}
