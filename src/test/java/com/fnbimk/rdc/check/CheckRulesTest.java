/*
 * Checks the check model and the rules built on it. A Check must survive a JSON round trip and
 * derive isNew, getDataFieldsRead and getCheckImagesRead from what it was built with.
 * CheckViewModel.updateDataField must replace one field by name without touching the caller's
 * list. CheckActivity's deposit button must be enabled only with both pictures, an in-range amount
 * and valid data fields. The checks list must map each item status to an icon and a colour. BATCH,
 * field and item supply fixed fixtures.
 */
package com.fnbimk.rdc.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.bgulotta.rdareferenceapp.ui.check.Check;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckActivity;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel;
import com.example.bgulotta.rdareferenceapp.ui.check.events.ChecksFragment;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import telvatra.eps.mobile.rdc.models.Batch;
import telvatra.eps.mobile.rdc.models.DataField;
import telvatra.eps.mobile.rdc.models.Event;
import telvatra.eps.mobile.rdc.models.FieldType;
import telvatra.eps.mobile.rdc.models.Item;

/** The rules the check screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {
    /**
     * One shared batch with zero totals and a single event; the equality after a JSON round trip
     * covers it as part of each Check.
     */
    private static final Batch BATCH = new Batch("Main Street Branch", "ACME-LOC-1", "Q2", "B-1", "BatchStatus05", "Open",
            BigDecimal.ZERO, BigDecimal.ZERO, Collections.singletonList(new Event(new Date(0), "Opened")));
    /**
     * Required, empty and limited to exactly four digits, so it is invalid until set to a value
     * such as 1234.
     */
    private static final DataField INVOICE = field("InvoiceNumber", true, "", "^\\d{4}$");
    /**
     * Optional, with a pattern an empty value does not match; the button tests below still enable
     * with it empty, so an empty optional field does not fail validation.
     */
    private static final DataField MEMO = field("Memo", false, "", "^x$");

    @Test
    public void aCheckKeepsItsStateThroughJsonAndDerivesItsFlags() {
        // The one-argument constructor gives a new check with neither fields nor images read.
        Check fresh = new Check(BATCH);
        assertTrue(fresh.isNew());
        assertFalse(fresh.getDataFieldsRead());
        assertFalse(fresh.getCheckImagesRead());
        // Equality after toJson then fromJson shows that every compared property survives the
        // round trip.
        assertEquals(fresh, Check.fromJson(fresh.toJson()));

        // With an item, both picture strings and a data field, the check is no longer new and both
        // read flags are set.
        Check read = new Check(BATCH, item("I-1", "ItemStatus04", Arrays.asList(INVOICE)), "front", "back", false, false, true, 112, null);
        assertFalse(read.isNew());
        assertTrue(read.getDataFieldsRead());
        assertTrue(read.getCheckImagesRead());
        assertEquals(read, Check.fromJson(read.toJson()));
        // An empty back-picture string alone makes getCheckImagesRead false, even with the boolean
        // arguments changed.
        assertFalse(new Check(BATCH, read.getItem(), "front", "", true, true, true, 112, null).getCheckImagesRead());
    }

    @Test
    public void updateDataFieldReplacesTheFieldOfThatNameInACopy() {
        List<DataField> fields = Arrays.asList(INVOICE, MEMO);
        // The item holds the caller's list, fields; the last assertion shows that list is left
        // unchanged.
        CheckViewModel model = new CheckViewModel(null, new Check(BATCH, item("", "", fields), null, null, false, false, true));
        // Matched to InvoiceNumber by name, so only index 0 changes and MEMO keeps index 1.
        model.updateDataField(field("InvoiceNumber", true, "1234", "^\\d{4}$"));
        Check check = model.getState().getValue();
        assertEquals("1234", check.getItem().getDataFields().get(0).getValue());
        assertEquals(MEMO, check.getItem().getDataFields().get(1));
        assertTrue(check.getDataFieldsRead());
        // The original list still holds the empty INVOICE value, so the update worked on a copy.
        assertEquals("", fields.get(0).getValue());
    }

    @Test
    public void depositCheckNeedsBothPicturesAnAmountInRangeAndValidDataFields() {
        // Starts the real screen with a fresh check passed as JSON and takes the activity's own
        // view model from its ViewModelProvider, so model changes drive the button.
        Activity screen = App.start(new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class)
                .putExtra("Check", new Check(BATCH).toJson()));
        CheckViewModel model = new ViewModelProvider((FragmentActivity) screen).get(CheckViewModel.class);
        App.idle();
        // The front picture and an amount are not enough; the button enables only once the back
        // picture is set as well.
        model.setCheckFront("front");
        model.setAmount(new BigDecimal("12.34"));
        assertFalse(screen.findViewById(R.id.action_button).isEnabled());
        model.setCheckBack("back");
        assertTrue(screen.findViewById(R.id.action_button).isEnabled());
        // Zero is out of range.
        model.setAmount(BigDecimal.ZERO);
        assertFalse(screen.findViewById(R.id.action_button).isEnabled());
        // 21474836.47 is 2147483647 cents, the largest int, and is rejected; one cent less is
        // accepted, so 21474836.46 is the highest allowed amount.
        model.setAmount(new BigDecimal("21474836.47"));
        assertFalse(screen.findViewById(R.id.action_button).isEnabled());
        model.setAmount(new BigDecimal("21474836.46"));
        assertTrue(screen.findViewById(R.id.action_button).isEnabled());
        // Adding the fields brings in the required, empty INVOICE, which disables the button
        // again.
        model.setDataFields(Arrays.asList(INVOICE, MEMO));
        assertFalse(screen.findViewById(R.id.action_button).isEnabled());
        // Five digits fail the four-digit pattern; four digits pass, and the empty optional MEMO
        // does not block the button.
        model.updateDataField(field("InvoiceNumber", true, "12345", "^\\d{4}$"));
        assertFalse(screen.findViewById(R.id.action_button).isEnabled());
        model.updateDataField(field("InvoiceNumber", true, "1234", "^\\d{4}$"));
        assertTrue(screen.findViewById(R.id.action_button).isEnabled());
    }

    @Test
    public void checkStatusIconsAndColours() {
        Context context = RuntimeEnvironment.getApplication();
        int green = context.getColor(R.color.green);
        // Each row holds a status, its expected icon and its expected colour. ItemStatus12 and
        // ItemStatus13 share the check icon but differ in colour. The unlisted ItemStatus99 gets
        // the error icon with a transparent colour.
        Object[][] items = {
                {"ItemStatus04", R.drawable.outline_star_black_36, Color.BLUE},
                {"ItemStatus12", R.drawable.outline_check_black_36, Color.YELLOW},
                {"ItemStatus13", R.drawable.outline_check_black_36, green},
                {"ItemStatus05", R.drawable.outline_cancel_black_36, Color.RED},
                {"ItemStatus09", R.drawable.baseline_remove_circle_outline_black_36, Color.RED},
                {"ItemStatus02", R.drawable.outline_error_outline_black_36, Color.RED},
                {"ItemStatus99", R.drawable.outline_error_outline_black_36, Color.TRANSPARENT}};
        for (Object[] row : items) {
            // statusIcon takes only the status string, while statusColor needs a context and an
            // item, so item builds one with that status and no fields.
            assertEquals(row[0] + " icon", row[1], ChecksFragment.ChecksAdapter.Companion.statusIcon((String) row[0]));
            assertEquals(row[0] + " colour", row[2],
                    ChecksFragment.ChecksAdapter.Companion.statusColor(context, item("I", (String) row[0], Collections.emptyList())));
        }
    }

    /**
     * The name doubles as the label, and the error message is built from it: InvoiceNumber gives
     * "InvoiceNumber is not valid.".
     */
    private static DataField field(String name, boolean required, String value, String validation) {
        return new DataField(name, name, required, value, validation, name + " is not valid.", FieldType.Transaction);
    }

    /**
     * An item in batch B-1 with amount one and the given reference, status and fields; the other
     * strings are empty.
     */
    private static Item item(String reference, String status, List<DataField> fields) {
        return new Item(reference, "B-1", "", status, "", "", "", "", BigDecimal.ONE, "", Collections.emptyList(), fields, null);
    }
}
