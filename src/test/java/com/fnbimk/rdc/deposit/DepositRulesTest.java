/*
 * Checks two rules of the deposits screen under Robolectric against a fresh test server. The first
 * rule is which open deposit goes on the card and when a batch number is hidden; the second is the
 * icon and colour chosen for each batch status. The first test signs in, pushes four batches into
 * the list's view model and reads the card and rows. The second test calls the status resolver
 * directly for a table of statuses. The batch helper gives every batch the same location, amounts
 * and single event, so only reference, number and status vary.
 */
package com.fnbimk.rdc.deposit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit;
import com.example.bgulotta.rdareferenceapp.ui.deposit.batch.BatchListViewModel;
import com.example.bgulotta.rdareferenceapp.ui.deposit.batch.DepositsFragment;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import telvatra.eps.mobile.rdc.models.Batch;
import telvatra.eps.mobile.rdc.models.Event;

/** The rules the deposit list rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DepositRulesTest {
    /**
     * A new server rule per test, so each test starts from the server's own data.
     */
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void onlyTheFirstOpenDepositGetsTheCardAndGeneratedNumbersAreNeverShown() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        RecyclerView list = home.findViewById(R.id.depositsList);
        // The adapter is set only once the history has arrived; asserting before that would read
        // an empty list.
        App.waitFor("the deposit history", () -> list.getAdapter() != null);
        // The view model is taken from the fragment in fragment_container, so deposits added here
        // reach the same model that the shown list observes.
        BatchListViewModel model = new ViewModelProvider(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).get(BatchListViewModel.class);
        // Each added deposit goes first, so they are added from the last to the first.
        model.addDeposit(new Deposit(batch("D", "{" + UUID.randomUUID() + "}", "BatchStatus02")));
        // This status differs from the next batch's only in letter case, which decides whether it
        // is treated as open.
        model.addDeposit(new Deposit(batch("C", UUID.randomUUID().toString(), "batchstatus05")));
        model.addDeposit(new Deposit(batch("B", "Second", "BatchStatus05")));
        model.addDeposit(new Deposit(batch("A", "First", "BatchStatus05")));
        // Lets the added deposits reach the card and the rows before they are read.
        App.idle();

        // Trace: the list order is A, B, C, D, then history 1002, 1001; A is the first open one
        // and takes the card.
        assertEquals("First", App.text(home.findViewById(R.id.open_deposit), R.id.deposit_name));
        // Four rows: C, D, 1002 and 1001. B, also open with the exact status, appears neither here
        // nor on the card, while C, whose status is only lowercase, stays as a row.
        assertEquals(4, list.getAdapter().getItemCount());
        // Rows 0 and 1 are C and D, whose numbers are UUIDs with or without braces; their name is
        // INVISIBLE, so the row keeps its layout space.
        assertEquals(View.INVISIBLE, App.row(list, 0).findViewById(R.id.deposit_name).getVisibility());
        assertEquals(View.INVISIBLE, App.row(list, 1).findViewById(R.id.deposit_name).getVisibility());
        assertEquals("1002", App.text(App.row(list, 2), R.id.deposit_name));
    }

    /**
     * Reads the icon and colour from the resolver; no screen is involved.
     */
    @Test
    public void batchStatusIconsAndColours() {
        Context context = RuntimeEnvironment.getApplication();
        int green = context.getColor(R.color.green);
        // Each row holds status, expected drawable and expected colour. The same icon can carry
        // different colours (04 and 05), and an unknown status (99) gives the clear icon with
        // colour 0.
        Object[][] batches = {
                {"BatchStatus01", R.drawable.round_clear_black_36, Color.RED},
                {"BatchStatus02", R.drawable.outline_monetization_on_black_36, green},
                {"BatchStatus04", R.drawable.outline_camera_alt_black_36, Color.YELLOW},
                {"BatchStatus05", R.drawable.outline_camera_alt_black_36, green},
                {"BatchStatus07", R.drawable.round_clear_black_36, Color.YELLOW},
                {"BatchStatus08", R.drawable.outline_check_black_36, green},
                {"BatchStatus09", R.drawable.outline_check_black_36, Color.BLUE},
                {"BatchStatus99", R.drawable.round_clear_black_36, 0}};
        for (Object[] row : batches) {
            // Reference and number are left empty because only the status varies across the rows.
            Batch batch = batch("", "", (String) row[0]);
            // The message starts with the status, so a failure names the row. The icon takes only
            // the status string, while the colour takes the whole batch.
            assertEquals(row[0] + " icon", row[1], DepositsFragment.DepositsAdapter.StatusResolver.getStatusIcon((String) row[0]));
            assertEquals(row[0] + " colour", row[2], DepositsFragment.DepositsAdapter.StatusResolver.getStatusColor(context, batch));
        }
    }

    /**
     * Builds a batch at a fixed location with amounts of one and a single "Opened" event, dated
     * now.
     */
    private static Batch batch(String reference, String number, String status) {
        return new Batch("Harbor Office", "ACME-LOC-2", number, reference, status, "Status", BigDecimal.ONE, BigDecimal.ONE,
                Collections.singletonList(new Event(new Date(), "Opened")));
    }
}
