/*
 * Drives the deposit screens end to end under Robolectric against the test server: the history
 * list and open-deposit card on home, the create screen, the review screen with its checks list,
 * close and delete, and service errors. Tests change server state either through the UI or with
 * App.call requests (CreateBatch, AddItem, UpdateBatch), acting as another device of the same
 * user, then refresh home so the list fetches it again. Helpers fetch the fragment in
 * fragment_container, or its child checks fragment, and cast it to the refresh or error listener
 * it implements, so a test can trigger a refresh or deliver an error directly. Service errors are
 * expected as a dialog whose text pressOk returns, followed by the sign-in screen.
 */
package com.fnbimk.rdc.deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckActivity;
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit;
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositActivity;
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModel;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;
import com.fnbimk.rdc.home.HomeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import app.rda.callback.ValidationListener;

/** The deposit list, creating, reviewing, closing and deleting a deposit, and their errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DepositsTest {
    /**
     * A base64 image, sent as both front and rear of the check that openDepositElsewhere adds.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAAAAABawyK/AAAADklEQVR4nGM4AQQMIAIAH0oGQVCurpAAAAAASUVORK5CYII=";

    /**
     * New server rule per test; server.server gives access to expireSessions and stop.
     */
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void listShowsTheHistoryAndACreatedDepositComesBackAsTheOpenOne() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        RecyclerView list = home.findViewById(R.id.depositsList);
        App.waitFor("the deposit history", () -> list.getAdapter() != null);
        // This user's history holds two deposits, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        View closed = App.row(list, 0);
        // texts joins six fields in reading order; the count reads "1 check" here and "2 checks"
        // on the next row.
        assertEquals("1002 $45.25 1 check Closed Harbor Office 06/10/2024", texts(closed));
        assertEquals(R.drawable.outline_monetization_on_black_36, icon(closed));
        assertEquals("1001 $1,105.50 2 checks Deposited Main Street Branch 05/02/2024", texts(App.row(list, 1)));
        assertEquals(R.drawable.outline_check_black_36, icon(App.row(list, 1)));
        // With history present and no open deposit, both the no-history label and the card stay
        // INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_history).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.open_deposit).getVisibility());

        // The Started value is kept so the create screen's result can later be handed back to
        // home.
        App.Started started = create(home);
        Activity deposit = started.activity;
        // Index 2 of the location suggestions, checked once the adapter exists.
        assertEquals("Old Mill Office", ((AutoCompleteTextView) deposit.findViewById(R.id.location)).getAdapter().getItem(2));
        // The batch number field appears only after settings arrive. For this company it becomes
        // VISIBLE, unlike the company in the next test.
        App.waitFor("the custom batch id", () -> deposit.findViewById(R.id.batch_number_layout).getVisibility() == View.VISIBLE);
        Button create = deposit.findViewById(R.id.action_button);
        // Create is enabled only with both a location and a non-empty batch number. Clearing the
        // number disables it again.
        assertFalse(create.isEnabled());
        App.type(deposit, R.id.location, "Main Street Branch");
        App.type(deposit, R.id.batch_number, "June rent");
        assertTrue(create.isEnabled());
        App.type(deposit, R.id.batch_number, "");
        assertFalse(create.isEnabled());
        App.type(deposit, R.id.batch_number, "June rent");
        create.performClick();

        // Once the result reaches home, the new deposit shows on the card rather than as a row, so
        // the row count stays 2.
        App.returnResult(home, started);
        View card = home.findViewById(R.id.open_deposit);
        assertEquals(View.VISIBLE, card.getVisibility());
        // startsWith because the date, last in the text, is the creation day.
        assertTrue(texts(card).startsWith("June rent $0.00 0 checks Open Main Street Branch "));
        // While a deposit is open, the create button is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.button_create_deposit).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        // Another device replaces it with an open deposit whose number is generated: the card shows no name.
        String june = Deposit.Companion.fromJson(shadowOf(deposit).getResultIntent().getStringExtra("Deposit")).getBatch().getBatchReference();
        // Deletes the deposit through UpdateBatch with delete criteria, then creates another one
        // whose number is a random UUID at the location that the list names Harbor Office.
        App.call("UpdateBatch", "\"Criteria\":{\"__type\":\"UpdateBatchCriteriaDeleteBatch\",\"BatchReference\":\"" + june + "\"}");
        App.call("CreateBatch", "\"BatchNumber\":\"" + UUID.randomUUID() + "\",\"LocationReference\":\"ACME-LOC-2\"");
        refresh(home);
        // The wait is on the location name, since the refreshed list arrives after the refresh
        // call returns.
        App.waitFor("the other open deposit", () -> App.text(card, R.id.location_name).equals("Harbor Office"));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.deposit_name).getVisibility());
    }

    @Test
    public void withoutHistoryTheGeneratedBatchNumberIsNeverShownAsAName() {
        // This company has no history, so the no-history label is the sign that the list has
        // loaded.
        Activity home = App.signIn("GLOBEX", "jane", "Globex2024");
        App.waitFor("the no-history label", () -> home.findViewById(R.id.no_history).getVisibility() == View.VISIBLE);
        App.Started started = create(home);
        FragmentActivity deposit = (FragmentActivity) started.activity;
        DepositViewModel model = new ViewModelProvider(deposit).get(DepositViewModel.class);
        // The batch number field's visibility is set from these settings, so it is checked only
        // once they have arrived.
        App.waitFor("the settings", () -> model.getSettings().getValue() != null);
        assertEquals(View.INVISIBLE, deposit.findViewById(R.id.batch_number_layout).getVisibility());
        // With the number field hidden, a location is all that is needed and the button is already
        // enabled.
        assertTrue(deposit.findViewById(R.id.action_button).isEnabled());
        App.type(deposit, R.id.location, "Headquarters");
        deposit.findViewById(R.id.action_button).performClick();

        // The server picked the number, so the card hides the name and shows only the location.
        App.returnResult(home, started);
        View card = home.findViewById(R.id.open_deposit);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.deposit_name).getVisibility());
        assertEquals("Headquarters", App.text(card, R.id.location_name));
        // Once an open deposit exists, the no-history label hides.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_history).getVisibility());
    }

    @Test
    public void reviewShowsTheOpenDepositAndItsChecksAndCloseReturnsHome() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // Creates "Q2 rent" with one 12.34 check on the server; home learns of it only through the
        // refresh in openTheOpenDeposit.
        openDepositElsewhere(true);
        Activity deposit = openTheOpenDeposit(home);
        // Details load after the screen opens, so the test waits on the amount before reading the
        // other fields.
        App.waitFor("the details", () -> App.text(deposit, R.id.amount).equals("$12.34"));
        assertEquals("Q2 rent", App.text(deposit, R.id.depositName));
        assertEquals("1", App.text(deposit, R.id.checkCount));
        assertEquals("Main Street Branch", App.text(deposit, R.id.location));
        assertFalse(App.text(deposit, R.id.created).isEmpty());
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.button_delete_deposit).getVisibility());
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        App.waitFor("the checks", () -> checks.getAdapter() != null);
        assertEquals(1, checks.getAdapter().getItemCount());
        assertEquals("$12.34 Received", App.text(App.row(checks, 0), R.id.check_amount) + " " + App.text(App.row(checks, 0), R.id.check_status));
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.button_add_check).getVisibility());
        // Tapping a check row opens the check screen for a result.
        App.row(checks, 0).performClick();
        assertTrue(App.startedForResult(deposit, CheckActivity.class).activity instanceof CheckActivity);

        // Close leads back to home. The deposit now heads the list as Closed (3 rows) and the
        // create button returns.
        deposit.findViewById(R.id.button_close_deposit).performClick();
        Activity back = App.next(deposit);
        RecyclerView list = back.findViewById(R.id.depositsList);
        App.waitFor("the closed deposit in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(texts(App.row(list, 0)).startsWith("Q2 rent $12.34 1 check Closed Main Street Branch "));
        assertEquals(View.VISIBLE, back.findViewById(R.id.button_create_deposit).getVisibility());
    }

    @Test
    public void aClosedDepositOffersNoChangesAndNoNewChecks() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        RecyclerView list = home.findViewById(R.id.depositsList);
        App.waitFor("the deposit history", () -> list.getAdapter() != null);
        // Row 0 is the newest closed deposit in the history.
        App.row(list, 0).performClick();
        Activity deposit = App.startedForResult(home, DepositActivity.class).activity;
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        App.waitFor("the checks", () -> checks.getAdapter() != null);
        assertEquals(2, checks.getAdapter().getItemCount());
        // Close is GONE and takes no space, while add check is INVISIBLE and keeps its place.
        assertEquals(View.GONE, deposit.findViewById(R.id.button_close_deposit).getVisibility());
        assertEquals(View.INVISIBLE, deposit.findViewById(R.id.button_add_check).getVisibility());
    }

    @Test
    public void deleteAsksFirstAndNoKeepsTheDeposit() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // No check is needed, because this test only deletes.
        openDepositElsewhere(false);
        Activity deposit = openTheOpenDeposit(home);
        Button delete = deposit.findViewById(R.id.button_delete_deposit);
        // The button's visibility is set after the deposit's details load.
        App.waitFor("the delete button", () -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        AlertDialog confirm = App.dialog();
        assertEquals("Are you sure you want to delete this?", App.message(confirm));
        // Answering No dismisses the dialog, and the button keeps its label and stays clickable.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals("Delete Deposit", delete.getText().toString());
        assertTrue(delete.isClickable());

        delete.performClick();
        // Confirming deletes the deposit and returns home.
        App.pressOk();
        Activity back = App.next(deposit);
        RecyclerView list = back.findViewById(R.id.depositsList);
        App.waitFor("the list without the deposit", () -> back.findViewById(R.id.button_create_deposit).getVisibility() == View.VISIBLE);
        // The two history rows remain, the card hides, and create shows again.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, back.findViewById(R.id.open_deposit).getVisibility());
    }

    /** On a screen turned as a rotation does, which the service's answers still reach. */
    @Test
    public void aRejectedCreateShowsTheServiceMessageAndTheButtonWorksAgain() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // Only tapped here, because App.recreated takes the started activity and gives back a
        // recreated one.
        tapCreate(home);
        Activity deposit = App.recreated(home, DepositActivity.class);
        App.waitFor("the locations", () -> ((AutoCompleteTextView) deposit.findViewById(R.id.location)).getAdapter() != null);
        App.type(deposit, R.id.location, "Old Mill Office");
        App.type(deposit, R.id.batch_number, "Mill");
        Button create = deposit.findViewById(R.id.action_button);
        create.performClick();
        // The service rejects this location; pressOk closes the dialog and returns its message.
        assertEquals("Please select a valid location for the deposit.", App.pressOk());
        // After the error, the button shows its label again and the screen stays open, so the user
        // can retry.
        assertEquals("Create Deposit", create.getText().toString());
        assertFalse(deposit.isFinishing());
    }

    @Test
    public void anExpiredSessionOnTheListReturnsToSignIn() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        App.waitFor("the deposit history", () -> ((RecyclerView) home.findViewById(R.id.depositsList)).getAdapter() != null);
        // Once sessions expire, the refresh's request gets the expired-session answer.
        server.server.expireSessions();
        refresh(home);
        assertEquals("Your session has expired. Please sign in again.", App.pressOk());
        assertTrue(App.next(home) instanceof LoginActivity);
    }

    @Test
    public void aStoppedServiceWhileCreatingReturnsToSignIn() {
        Activity home = App.signIn("GLOBEX", "jane", "Globex2024");
        Activity deposit = create(home).activity;
        App.type(deposit, R.id.location, "Headquarters");
        // The service stops after the form is filled, so only the create call fails.
        server.server.stop();
        deposit.findViewById(R.id.action_button).performClick();
        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
        assertTrue(App.next(deposit) instanceof LoginActivity);
    }

    /** Turned as a rotation does, the review's new checks list still gets the service's errors. */
    @Test
    public void aTurnedReviewStillReportsAStoppedService() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        openDepositElsewhere(false);
        // Taps the card without taking the activity, which App.recreated then gives back in its
        // recreated form.
        tapTheOpenDeposit(home);
        FragmentActivity deposit = (FragmentActivity) App.recreated(home, DepositActivity.class);
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        App.waitFor("the checks", () -> checks.getAdapter() != null);
        server.server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) checksOf(deposit)).onRefresh();
        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
        assertTrue(App.next(deposit) instanceof LoginActivity);
    }

    /**
     * Errors that arrive once the list, create or review screen is gone (a tab change replaces the list, review leaves
     * as soon as Close is tapped) show nothing.
     */
    @Test
    public void errorsAfterTheDepositScreensAreGoneShowNothing() throws Exception {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // Kept before the tab change replaces this fragment, so an error can be delivered to it
        // afterwards.
        ValidationListener list = (ValidationListener) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        HomeTest.tab(home, R.id.nav_settings);
        list.onError("The service could not process the request.");
        HomeTest.tab(home, R.id.nav_deposits);
        tapCreate(home);
        ActivityController<? extends Activity> creating = App.controlled(home, DepositActivity.class);
        ValidationListener create = (ValidationListener) ((FragmentActivity) creating.get()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The create screen is destroyed before its fragment gets the error.
        creating.pause().stop().destroy();
        create.onError("The service could not process the request.");

        openDepositElsewhere(false);
        tapTheOpenDeposit(home);
        ActivityController<? extends Activity> reviewing = App.controlled(home, DepositActivity.class);
        FragmentActivity deposit = (FragmentActivity) reviewing.get();
        ValidationListener review = (ValidationListener) deposit.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Taken before Close, because afterwards the screen and its checks fragment are gone.
        ValidationListener checks = checksOf(deposit);
        deposit.findViewById(R.id.button_close_deposit).performClick();
        reviewing.pause().stop().destroy();
        review.onError("The service could not process the request.");
        checks.onError("The service could not process the request.");
        // All four errors were delivered to screens that are gone; after settling, no dialog
        // exists.
        App.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The checks list is a child fragment of the review fragment. The wait on its view ensures the
     * child exists before it is looked up.
     */
    private static ValidationListener checksOf(FragmentActivity deposit) {
        App.waitFor("the checks list", () -> deposit.findViewById(R.id.checksList) != null);
        return (ValidationListener) deposit.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.fragment_checks_container);
    }

    /**
     * Waits for the create button to be enabled, then taps it.
     */
    private static void tapCreate(Activity home) {
        App.waitFor("the create button", () -> home.findViewById(R.id.button_create_deposit).isEnabled());
        home.findViewById(R.id.button_create_deposit).performClick();
    }

    /**
     * Taps create and returns the started create screen once its location suggestions are set.
     */
    private static App.Started create(Activity home) {
        tapCreate(home);
        App.Started started = App.startedForResult(home, DepositActivity.class);
        App.waitFor("the locations", () -> ((AutoCompleteTextView) started.activity.findViewById(R.id.location)).getAdapter() != null);
        return started;
    }

    /** An open deposit made on another device of the same user, with one check when asked. */
    public static String openDepositElsewhere(boolean withCheck) {
        String reference = App.call("CreateBatch", "\"BatchNumber\":\"Q2 rent\",\"LocationReference\":\"ACME-LOC-1\"")
                .getAsJsonObject("Batch").get("BatchReference").getAsString();
        if (withCheck) {
            App.call("AddItem", "\"BatchReference\":\"" + reference + "\",\"Amount\":12.34,\"FrontImage\":\"" + PNG
                    + "\",\"RearImage\":\"" + PNG + "\",\"DataFields\":[{\"FieldName\":\"InvoiceNumber\",\"Value\":\"1234\"}]");
        }
        return reference;
    }

    /** Refreshes the list with a swipe and opens the open deposit's card. */
    public static Activity openTheOpenDeposit(Activity home) {
        tapTheOpenDeposit(home);
        return App.startedForResult(home, DepositActivity.class).activity;
    }

    /**
     * Waits for the first list before refreshing, then clicks the card once it is VISIBLE.
     */
    private static void tapTheOpenDeposit(Activity home) {
        App.waitFor("the first list", () -> ((RecyclerView) home.findViewById(R.id.depositsList)).getAdapter() != null);
        refresh(home);
        App.waitFor("the open deposit", () -> home.findViewById(R.id.open_deposit).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.open_deposit).performClick();
    }

    /**
     * The fragment in fragment_container implements OnRefreshListener; calling onRefresh does what
     * a swipe would.
     */
    static void refresh(Activity home) {
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).onRefresh();
    }

    /**
     * Robolectric's shadow reports the resource id the row's status drawable was created from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.status_image)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of a deposit row or card, in reading order. */
    private static String texts(View row) {
        String s = "";
        for (int id : new int[] {R.id.deposit_name, R.id.deposit_amount, R.id.deposit_check_count, R.id.deposit_status,
                R.id.location_name, R.id.deposit_date}) {
            s += " " + App.text(row, id);
        }
        return s.trim();
    }
}
