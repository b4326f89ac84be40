/*
 * Works on one batch per test, opened by openDeposit after the base class has started the server,
 * and checks items through adding, listing, deleting and fetching their images. Added items count
 * toward their batch's totals and deleted ones stop counting. The images sent with AddItem come
 * back unchanged.
 */
package app.rda.callback;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Before;
import org.junit.Test;

import telvatra.eps.mobile.rdc.models.*;

/** AddItem, GetItems, UpdateItem (delete) and GetItemImages on a batch the test opens. */
public class RdcServiceItemTest extends RdcServiceBase {
    TokenCredentials t;
    String batchRef;

    @Before
    public void openDeposit() {
        t = token("ACME", "demo", "Passw0rd1");
        batchRef = openBatch(t);
    }

    @Test
    public void addedItemIsListedAndCountsInTheBatchTotals() {
        Item added = addItem(t, batchRef, FRONT, "1234").getItem();
        assertEquals("ItemStatus04", added.getStatus());
        assertEquals("Created", added.getEvents().get(0).getDescription());
        assertEquals("John Smith", added.getAccountName());

        List<Item> items = service.getItems(new GetItemsRequest(id(), new Date(), t, batchRef)).getItems();
        assertEquals(1, items.size());
        assertEquals(added.getItemReference(), items.get(0).getItemReference());
        // The invoice value comes back in the item's first data field.
        assertEquals("1234", items.get(0).getDataFields().get(0).getValue());

        Batch b = batch(t, batchRef);
        assertEquals(new BigDecimal("12.50"), b.getTotalAmount());
        assertEquals(BigDecimal.ONE, b.getTotalCount());
    }

    @Test
    public void deletedItemLeavesTheBatchTotals() {
        String ref = addItem(t, batchRef, FRONT, "1234").getItem().getItemReference();
        Item deleted = service.updateItem(new UpdateItemRequest(id(), new Date(), t, new UpdateItemCriteriaDeleteItem(ref))).getItem();
        assertEquals("ItemStatus05", deleted.getStatus());
        assertEquals("Deleted", deleted.getEvents().get(1).getDescription());
        // Only the count is checked: after the deletion it is back to zero.
        assertEquals(BigDecimal.ZERO, batch(t, batchRef).getTotalCount());
    }

    @Test
    public void itemImagesAreReturned() {
        String ref = addItem(t, batchRef, FRONT, "1234").getItem().getItemReference();
        Image images = service.getItemImages(new GetItemImagesRequest(id(), new Date(), t, ref)).getImages();
        assertEquals(FRONT, images.getFrontImage());
        assertEquals(REAR, images.getBackImage());
        assertEquals(ref, images.getItemReference());
    }

    @Test
    public void itemWithoutFrontImageIsRejected() {
        // An empty front image makes AddItem fail as Item-1003, with no item returned.
        AddItemResponse r = addItem(t, batchRef, "", "1234");
        assertEquals(ResponseResultType.ValidationError, r.getResult());
        assertNull(r.getItem());
        assertRejected("Item-1003");
    }
}
