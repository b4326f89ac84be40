/*
 * Runs the check screens end to end against a test service started afresh by the App.Server rule.
 * From a deposit the user adds a check, types an amount, fills data fields, picks a customer,
 * takes both pictures and deposits it, or reviews or deletes an existing check. A deleted batch,
 * an expired session or a stopped service must show a dialog, and the last two must lead back to
 * sign-in. Helpers open the deposit through DepositsTest, wait for lists that load asynchronously
 * and return a made-up capture result, so no camera runs. Two tests recreate an activity as a
 * rotation does and check the same behaviour.
 */
package com.fnbimk.rdc.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckActivity;
import com.example.bgulotta.rdareferenceapp.ui.check.create.AssociateCustomerActivity;
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositActivity;
import com.fnbimk.rdc.App;
import com.fnbimk.rdc.R;
import com.fnbimk.rdc.deposit.DepositsTest;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.miteksystems.renbedex.misnapworkflow_UX2.RenbeDexWorkflowActivity_UX2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

/** Adding a check (amount, data fields, customer, pictures), reviewing and deleting it, and their errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChecksTest {
    /**
     * A new service for each test; tests reach it as server.server to expire sessions or stop it.
     */
    @Rule
    public App.Server server = new App.Server();

    @Test
    public void aCheckWithAmountDataFieldsAndPicturesIsDepositedAndListed() {
        Activity deposit = openDeposit(false);
        App.Started started = addCheck(deposit);
        Activity check = started.activity;
        EditText amount = check.findViewById(R.id.amount);
        TextInputLayout amountLayout = check.findViewById(R.id.amountLayout);
        // A value over the maximum shows the over-maximum error, and clearing the field then shows
        // Required.
        amount.setText("$99,999,999.99");
        assertEquals("The amount is over the maximum allowed.", String.valueOf(amountLayout.getError()));
        amount.setText("");
        assertEquals("Required", String.valueOf(amountLayout.getError()));
        // Digits are appended one at a time, as typing does, and fill from the right: 1, 2, 3, 4
        // gives $12.34.
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            amount.append(digit);
        }
        assertEquals("$12.34", amount.getText().toString());
        assertTrue(TextUtils.isEmpty(amountLayout.getError()));

        RecyclerView fields = dataFields(check);
        // The service's settings give two fields, and row 0 is the invoice number, shown with its
        // spaced hint.
        assertEquals(2, fields.getAdapter().getItemCount());
        TextInputLayout invoice = (TextInputLayout) App.row(fields, 0);
        assertEquals("Invoice Number", String.valueOf(invoice.getHint()));
        // Two digits fail the exact-four rule, while an empty value shows Required instead, so an
        // empty field reports Required rather than the pattern message.
        invoice.getEditText().setText("12");
        assertEquals("Invoice Number must be exactly 4 digits.", String.valueOf(invoice.getError()));
        invoice.getEditText().setText("");
        assertEquals("Required", String.valueOf(invoice.getError()));

        // Both pictures are in, but the invoice is still empty, so the button stays disabled until
        // 1234 is typed.
        picture(check, R.id.button_front_image, "CheckFront");
        picture(check, R.id.button_back_image, "CheckBack");
        Button depositCheck = check.findViewById(R.id.action_button);
        assertFalse(depositCheck.isEnabled());
        invoice.getEditText().setText("1234");
        assertTrue(depositCheck.isEnabled());
        depositCheck.performClick();

        // Depositing opens the review screen; the reference comes from the service later, hence
        // the wait for its TRN prefix.
        Activity review = App.next(check);
        App.waitFor("its reference", () -> App.text(review, R.id.tranRef).startsWith("TRN"));
        assertEquals("$12.34 ItemStatus04", App.text(review, R.id.amount) + " " + App.text(review, R.id.status));
        assertTrue(check.isFinishing());
        // The check screen has finished; its result is handed back to the deposit, which then must
        // list the check and show the new total.
        App.returnResult(deposit, started);
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        App.waitFor("the check in the deposit", () -> checks.getAdapter().getItemCount() == 1);
        App.waitFor("the deposit's new total", () -> App.text(deposit, R.id.amount).equals("$12.34"));
    }

    /**
     * A name search finds two matches; an account search and a customer-number search then find
     * one customer each. A number with no match shows the no-results view. The chosen customer is
     * returned to the check screen and then removed.
     */
    @Test
    public void aCustomerIsFoundByNameAccountOrNumberAndCanBeRemoved() {
        Activity check = addCheck(openDeposit(false)).activity;
        check.findViewById(R.id.button_associate_customer).performClick();
        App.Started started = App.startedForResult(check, AssociateCustomerActivity.class);
        Activity search = started.activity;
        RecyclerView found = search.findViewById(R.id.search_list_view);
        search(search, "smith");
        assertEquals(2, found.getAdapter().getItemCount());
        ((MaterialButtonToggleGroup) search.findViewById(R.id.search_group)).check(R.id.radio_account);
        search(search, "100023456");
        assertEquals("Mary Johnson", App.text(App.row(found, 0), R.id.customer_name));
        ((MaterialButtonToggleGroup) search.findViewById(R.id.search_group)).check(R.id.radio_customer);
        // A search with no match shows the no-results view; a matching one hides it as INVISIBLE,
        // not GONE.
        search(search, "HB9999");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results_found).getVisibility());
        search(search, "HB1005");
        assertEquals(View.INVISIBLE, search.findViewById(R.id.no_results_found).getVisibility());
        // Tapping the first row chooses that customer; once the result is returned, the
        // selected-customer layout shows its name and home-banking id.
        App.row(found, 0).performClick();

        App.returnResult(check, started);
        View chosen = check.findViewById(R.id.selected_customer_layout);
        assertEquals("Wei Chen HB1005", App.text(chosen, R.id.customer_name) + " " + App.text(chosen, R.id.customer_home_banking_id));
        // Removing hides the selection entirely and brings back the button for associating a
        // customer.
        check.findViewById(R.id.button_remove_customer).performClick();
        assertEquals(View.GONE, chosen.getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.button_associate_customer).getVisibility());
    }

    @Test
    public void aDepositedCheckShowsItsDetailsPicturesEventsAndDataFields() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        RecyclerView list = home.findViewById(R.id.depositsList);
        App.waitFor("the deposit history", () -> list.getAdapter() != null);
        // Row 1 of the history opens the deposit whose first check is reviewed here.
        App.row(list, 1).performClick();
        Activity check = openCheck(App.startedForResult(home, DepositActivity.class).activity);
        // The download button turning disabled is taken as the sign that the pictures have loaded.
        App.waitFor("the pictures", () -> !check.findViewById(R.id.button_download_images).isEnabled());
        assertEquals("$125.50 ItemStatus02 ProcessingStatus03 TRN0000000001", App.text(check, R.id.amount) + " "
                + App.text(check, R.id.status) + " " + App.text(check, R.id.processingStatus) + " " + App.text(check, R.id.tranRef));
        assertFalse(App.text(check, R.id.created).isEmpty());
        assertEquals("John Smith HB1001", App.text(check, R.id.customer_name) + " " + App.text(check, R.id.customer_home_banking_id));
        // The delete button is gone for this deposited check.
        assertEquals(View.GONE, check.findViewById(R.id.button_delete_check).getVisibility());
        RecyclerView events = check.findViewById(R.id.events_list);
        // Two events, the second reading Deposited.
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("Deposited", App.text(App.row(events, 1), R.id.event_text));
        RecyclerView fields = dataFields(check);
        assertEquals(2, fields.getAdapter().getItemCount());
        assertEquals("4411", ((TextInputLayout) App.row(fields, 0)).getEditText().getText().toString());

        // Tapping the back picture opens a dialog whose custom view holds the image; the bitmap is
        // checked by its width of 4 pixels.
        check.findViewById(R.id.back_image_layout).performClick();
        AlertDialog picture = App.dialog();
        assertEquals("Back of check", App.text(picture.getWindow().getDecorView(), R.id.alertTitle));
        ImageView image = (ImageView) ((ViewGroup) picture.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCheckOfTheOpenDepositCanBeDeleted() {
        // The delete button appears only after the check has loaded; deleting it changes the
        // status to ItemStatus05 and hides the button.
        Activity check = openCheck(openDeposit(true));
        Button delete = check.findViewById(R.id.button_delete_check);
        App.waitFor("the delete button", () -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        App.waitFor("the deleted check", () -> App.text(check, R.id.status).equals("ItemStatus05"));
        assertEquals(View.GONE, delete.getVisibility());
    }

    /** On a screen turned as a rotation does, which the service's answers still reach. */
    @Test
    public void aRejectedCheckShowsTheMessageAndTheButtonWorksAgain() {
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        // The open deposit is made through a separate call, and its reference is kept so the batch
        // can later be deleted while the screen is open.
        String reference = DepositsTest.openDepositElsewhere(false);
        Activity deposit = DepositsTest.openTheOpenDeposit(home);
        tapAddCheck(deposit);
        // The check screen is recreated as a rotation would, then made ready to deposit.
        Activity check = App.recreated(deposit, CheckActivity.class);
        readyToDeposit(check);
        // Deleting the batch directly on the service makes the deposit fail with the not-found
        // message.
        App.call("UpdateBatch", "\"Criteria\":{\"__type\":\"UpdateBatchCriteriaDeleteBatch\",\"BatchReference\":\"" + reference + "\"}");
        Button depositCheck = check.findViewById(R.id.action_button);
        depositCheck.performClick();
        assertEquals("The deposit was not found.", App.pressOk());
        // Once the error is dismissed, the button shows its normal label and is enabled again, so
        // the user can retry.
        assertEquals("Deposit Check", depositCheck.getText().toString());
        assertTrue(depositCheck.isEnabled());
    }

    @Test
    public void anExpiredSessionWhileDepositingReturnsToSignIn() {
        Activity check = addCheck(openDeposit(false)).activity;
        readyToDeposit(check);
        // Sessions expire only after the form is ready, so the deposit call is the first request
        // to meet the expired session.
        server.server.expireSessions();
        check.findViewById(R.id.action_button).performClick();
        assertEquals("Your session has expired. Please sign in again.", App.pressOk());
        assertTrue(App.next(check) instanceof LoginActivity);
    }

    @Test
    public void aStoppedServiceWhileReviewingReturnsToSignIn() {
        Activity deposit = openDeposit(true);
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        // Waits for the list before stopping the service, so the deposit has loaded and only
        // opening the check meets the stopped service.
        App.waitFor("the checks", () -> checks.getAdapter() != null);
        server.server.stop();
        Activity check = openCheck(deposit);
        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
        assertTrue(App.next(check) instanceof LoginActivity);
    }

    /** Turned as a rotation does, the review keeps one data-field list and one events list and still gets the service's errors. */
    @Test
    public void aTurnedReviewKeepsItsPartsAndReportsAStoppedService() {
        Activity deposit = openDeposit(true);
        tapFirstCheck(deposit);
        FragmentActivity check = (FragmentActivity) App.recreated(deposit, CheckActivity.class);
        // Child fragments of the container's fragment are counted to catch any that recreation
        // added a second time; two means each list appears once.
        assertEquals(2, check.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments().size());
        Button delete = check.findViewById(R.id.button_delete_check);
        App.waitFor("the delete button", () -> delete.getVisibility() == View.VISIBLE);
        server.server.stop();
        delete.performClick();
        assertEquals("Service is unavailable. Check your connection and try again.", App.pressOk());
        assertTrue(App.next(check) instanceof LoginActivity);
    }

    /** Signs in to ACME and opens its open deposit, made elsewhere with one check or none. */
    private static Activity openDeposit(boolean withCheck) {
        // Signs in first; the deposit made elsewhere afterwards is then found from the home screen
        // by openTheOpenDeposit.
        Activity home = App.signIn("ACME", "demo", "Passw0rd1");
        DepositsTest.openDepositElsewhere(withCheck);
        return DepositsTest.openTheOpenDeposit(home);
    }

    /**
     * Taps add check and returns the started check activity together with its request, so a test
     * can later hand its result back to the deposit.
     */
    private static App.Started addCheck(Activity deposit) {
        tapAddCheck(deposit);
        return App.startedForResult(deposit, CheckActivity.class);
    }

    private static void tapAddCheck(Activity deposit) {
        // The button is waited for before the tap, since it becomes visible only after the deposit
        // has loaded.
        App.waitFor("the add-check button", () -> deposit.findViewById(R.id.button_add_check).getVisibility() == View.VISIBLE);
        deposit.findViewById(R.id.button_add_check).performClick();
    }

    private static Activity openCheck(Activity deposit) {
        tapFirstCheck(deposit);
        return App.startedForResult(deposit, CheckActivity.class).activity;
    }

    private static void tapFirstCheck(Activity deposit) {
        RecyclerView checks = deposit.findViewById(R.id.checksList);
        // The adapter is set only after the checks have loaded, so row 0 exists only after this
        // wait.
        App.waitFor("the checks", () -> checks.getAdapter() != null);
        App.row(checks, 0).performClick();
    }

    /** Waits for the data-field list, which exists only once GetSettings has answered, and for its fields. */
    private static RecyclerView dataFields(Activity check) {
        // findViewById can return null until the list is inflated, so both the view and its
        // adapter are checked.
        App.waitFor("the data fields", () -> {
            RecyclerView fields = check.findViewById(R.id.data_field_entry_list);
            return fields != null && fields.getAdapter() != null;
        });
        return check.findViewById(R.id.data_field_entry_list);
    }

    /**
     * Fills the form so that deposit is allowed. Appending 5 gives $0.05, since digits fill from
     * the right. The required invoice then gets a valid four digits, and both pictures are added.
     * The assertion confirms the form passes every rule.
     */
    private static void readyToDeposit(Activity check) {
        ((EditText) check.findViewById(R.id.amount)).append("5");
        RecyclerView fields = dataFields(check);
        ((TextInputLayout) App.row(fields, 0)).getEditText().setText("4321");
        picture(check, R.id.button_front_image, "CheckFront");
        picture(check, R.id.button_back_image, "CheckBack");
        assertTrue(check.findViewById(R.id.action_button).isEnabled());
    }

    /** Takes a picture the way the capture screen hands it back: a PNG with its side in the MIBI data. */
    private static void picture(Activity check, int button, String side) {
        // A one-second sleep before each tap means two pictures in a row take at least two
        // seconds.
        try {
            Thread.sleep(1000); // the picture buttons take one tap a second
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        check.findViewById(button).performClick();
        // The tap must have started the capture activity for a result; its request intent is used
        // to deliver the answer.
        ShadowActivity.IntentForResult request = App.requested(check, RenbeDexWorkflowActivity_UX2.class);
        // An 8 by 4 grey bitmap is handed back as the picture; PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The result carries the three extras the capture activity returns: result code, MIBI data
        // naming the side, and the picture bytes.
        shadowOf(check).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.miteksystems.renbedex.ResultCode", "SuccessStillCamera")
                .putExtra("com.miteksystems.renbedex.MIBI_DATA", "{\"Document\":\"" + side + "\"}")
                .putExtra("com.miteksystems.renbedex.PICTURE", png.toByteArray()));
        App.idle();
    }

    private static void search(Activity search, String text) {
        // Types the text, fires the send action as the keyboard would, and waits until the refresh
        // spinner stops, which marks the search as done.
        App.type(search, R.id.search_text, text);
        ((TextView) search.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        App.waitFor("the search", () -> !((SwipeRefreshLayout) search.findViewById(R.id.swipe_container)).isRefreshing());
    }
}
